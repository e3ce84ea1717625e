/*
 * Runs the server side of scripted music. Rule breaks the act allows count toward a per-player
 * looping track, and the first allowed rule break starts a world-wide loop for everyone online. A
 * rare "happy calm" window, stored in the world state, suppresses mob spawns and plays a one-shot
 * sound. Loop state lives in the world state and in per-player data, so the join hook resends it
 * and the death hook stops the per-player loop. Only the calm cooldown is held in a static map,
 * which the tick handler prunes to online players and the stop hook clears.
 */
package com.belmeren.system;

import com.belmeren.network.ModNetworking;
import com.belmeren.sound.ModSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class MusicScenarioSystem {
    /**
     * 1,120 ticks is 56 seconds at 20 ticks per second.
     */
    private static final long HAPPY_DURATION_TICKS = 1120L;
    private static final long HAPPY_COOLDOWN_TICKS = 20L * 60L * 30L;
    /**
     * A roll above this value fails, so about 12% of eligible calls start a calm.
     */
    private static final float HAPPY_TRIGGER_CHANCE = 0.12f;

    /**
     * Holds the tick of each player's last started calm. Entries are dropped when the player goes
     * offline, so leaving and rejoining resets that player's cooldown.
     */
    private static final Map<UUID, Long> LAST_HAPPY_TRIGGER_TICK = new HashMap<>();

    private MusicScenarioSystem() {
    }

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(MusicScenarioSystem::onServerTick);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> LAST_HAPPY_TRIGGER_TICK.clear());
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> resyncPlayerMusicState(handler.method_32311()));
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof class_3222 player) {
                onPlayerDeath(player);
            }
        });
    }

    /**
     * Counts only breaks the current act allows that also pass isMeaningfulRuleBreak. The third
     * counted break starts the looping track, and the active flag stops later breaks from sending
     * it again. onPlayerDeath clears only the flag, so while the count stays at 3 or more, the
     * next counted break restarts the loop.
     */
    public static void onEncounterRuleBreak(class_3222 player, RuleBreakSystem.RuleBreak breakInfo) {
        if (!HorrorActManager.isEventAllowed(player.method_51469(), HorrorEventType.RULE_BREAK)) {
            return;
        }

        if (!isMeaningfulRuleBreak(breakInfo)) {
            return;
        }

        PlayerEncounterData data = PlayerDataAccess.get(player);
        data.incrementRuleBreaksSeen();

        if (data.getRuleBreaksSeen() >= 3 && !data.isFamiliarAirActive()) {
            data.setFamiliarAirActive(true);
            ModNetworking.sendLoopMusic(player, ModSounds.FAMILIAR_AIR, true);
        }
    }

    public static void triggerWaitingCreepyIfNeeded(class_3222 sourcePlayer) {
        if (!HorrorActManager.isEventAllowed(sourcePlayer.method_51469(), HorrorEventType.RULE_BREAK)) {
            return;
        }

        // A one-time latch in the world state: the first qualifying call sets it and starts the
        // loop for everyone online. Players who join later get the loop through
        // resyncPlayerMusicState.
        BelmeRenWorldState state = BelmeRenWorldState.get(sourcePlayer.method_51469());
        if (state.isFirstRuleBreakMusicPlayed()) {
            return;
        }

        state.setFirstRuleBreakMusicPlayed(true);

        for (class_3222 online : sourcePlayer.method_5682().method_3760().method_14571()) {
            ModNetworking.sendLoopMusic(online, ModSounds.WAITING_CREEPY, true);
        }
    }

    /**
     * Runs on join. The per-player loop is always sent with its current flag, so a false value
     * actively stops it, while the world loop is sent only once it has started.
     */
    public static void resyncPlayerMusicState(class_3222 player) {
        BelmeRenWorldState state = BelmeRenWorldState.get(player.method_51469());
        if (state.isFirstRuleBreakMusicPlayed()) {
            ModNetworking.sendLoopMusic(player, ModSounds.WAITING_CREEPY, true);
        }

        PlayerEncounterData data = PlayerDataAccess.get(player);
        ModNetworking.sendLoopMusic(player, ModSounds.FAMILIAR_AIR, data.isFamiliarAirActive());
    }

    public static boolean tryTriggerHappyCalm(class_3222 player) {
        if (!HorrorActManager.getCurrentAct(player.method_51469()).isAtLeast(HorrorAct.INTRUSION)) {
            return false;
        }

        long now = player.method_51469().method_8510();
        // A missing entry reads as tick 0, so no calm can start while world time is below 36,000.
        long lastTrigger = LAST_HAPPY_TRIGGER_TICK.getOrDefault(player.method_5667(), 0L);
        if (now - lastTrigger < HAPPY_COOLDOWN_TICKS) {
            return false;
        }

        if (player.method_59922().method_43057() > HAPPY_TRIGGER_CHANCE) {
            return false;
        }

        startHappyCalm(player, now);
        return true;
    }

    /**
     * Skips the act, cooldown and chance checks, but still goes through startHappyCalm's check
     * against shortening the calm.
     */
    public static void forceTriggerHappyCalm(class_3222 player) {
        startHappyCalm(player, player.method_51469().method_8510());
    }

    /**
     * The calm end time is held per world, so one player's calm suppresses spawns for everyone in
     * that world.
     */
    public static boolean isMobSpawnSuppressed(class_3218 world) {
        long now = world.method_8510();
        return BelmeRenWorldState.get(world).isHappyCalmActive(now);
    }

    /**
     * Only class_1308 entities are blocked, and only while the calm is active.
     */
    public static boolean shouldBlockMobSpawn(class_3218 world, class_1297 entity) {
        return entity instanceof class_1308 && isMobSpawnSuppressed(world);
    }

    public static void onMobKilled(class_3222 killer, class_1309 victim) {
    }

    /**
     * Rebuilds the online set on every tick and drops cooldown entries for anyone not in it.
     */
    private static void onServerTick(MinecraftServer server) {
        Set<UUID> online = new HashSet<>();
        for (class_3222 player : server.method_3760().method_14571()) {
            online.add(player.method_5667());
        }

        LAST_HAPPY_TRIGGER_TICK.keySet().removeIf(uuid -> !online.contains(uuid));
    }

    /**
     * The calm can only be extended. If the current end is 5,000, a start at tick 4,000 moves it
     * to 5,120, but a start at tick 3,000 (end 4,120) returns early without recording the cooldown
     * or playing the sound. The sound reaches only the triggering player.
     */
    private static void startHappyCalm(class_3222 player, long now) {
        BelmeRenWorldState state = BelmeRenWorldState.get(player.method_51469());
        long until = now + HAPPY_DURATION_TICKS;

        if (until <= state.getHappyCalmUntil()) {
            return;
        }

        state.setHappyCalmUntil(until);
        LAST_HAPPY_TRIGGER_TICK.put(player.method_5667(), now);

        ModNetworking.sendLocalSound(player, ModSounds.HAPPY, 1.0f, 1.0f);
    }

    private static void onPlayerDeath(class_3222 player) {
        PlayerEncounterData data = PlayerDataAccess.get(player);

        if (data.isFamiliarAirActive()) {
            data.setFamiliarAirActive(false);
            ModNetworking.sendLoopMusic(player, ModSounds.FAMILIAR_AIR, false);
        }

    }

    /**
     * A broken rule always counts. Otherwise only the five listed variants count, compared
     * case-insensitively, and a null variant matches none because equalsIgnoreCase is called on
     * the literals.
     */
    private static boolean isMeaningfulRuleBreak(RuleBreakSystem.RuleBreak breakInfo) {
        if (breakInfo == null) {
            return false;
        }

        if (breakInfo.isBroken()) {
            return true;
        }

        String variant = breakInfo.variantId();
        return "teleport_face".equalsIgnoreCase(variant)
            || "rush".equalsIgnoreCase(variant)
            || "behind_lock".equalsIgnoreCase(variant)
            || "hello_text".equalsIgnoreCase(variant)
            || "echo_vengeance".equalsIgnoreCase(variant);
    }
}
