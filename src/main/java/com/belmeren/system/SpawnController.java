/*
 * Runs a per-player timer from the server tick. Each overworld player gets a check every 6000
 * ticks, and each check runs a fixed chain of gates before rolling a spawn chance. A passing roll
 * spawns either an echo or a gray man through EncounterSystem, after HushSystem has had the first
 * try. getSpawnBlockReason and estimateCurrentSpawnChance repeat the gates and the chance formula
 * without randomness, for reporting.
 */
package com.belmeren.system;

import com.belmeren.BelmeRenMod;
import com.belmeren.config.ModConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.server.MinecraftServer;

/**
 * EN: Periodically tries to spawn discrete gray-people events
 * based on activity, loneliness, tension, and cooldown constraints.
 *
 * KO: 모험 활동, 고립, 긴장도, 쿨다운을 기반으로
 * 회색 사람 이벤트를 주기적으로 스폰 시도한다.
 *
 * JA: 冒険活動・孤立・緊張度・クールダウンを元に
 * 灰色の人イベントを定期的にスポーン試行する。
 *
 * ZH: 基于探险活跃度、独处时长、紧张值和冷却时间，
 * 周期性尝试触发灰色人事件。
 */
public final class SpawnController {
    private static final long CHECK_INTERVAL_TICKS = 6000L;
    private static final float BASE_SPAWN_CHANCE = 0.05F;
    private static final float ECHO_CHANCE = 0.30F;
    /**
     * Keyed by player UUID. It is private, so only the tick callback and the query helpers below
     * read or write it. It is emptied when the server stops.
     */
    private static final Map<UUID, Long> NEXT_SPAWN_CHECK_TICK = new HashMap<>();

    private SpawnController() {
    }

    /**
     * Registers periodic spawn checks.
     */
    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(SpawnController::onServerTick);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> NEXT_SPAWN_CHECK_TICK.clear());
    }

    private static void onServerTick(MinecraftServer server) {
        // This is checked every tick, so disabling the config freezes the schedule and the stored
        // target ticks stay as they are.
        if (!ModConfig.enableMod() || !ModConfig.spawnEnabled()) {
            return;
        }

        for (class_3222 player : server.method_3760().method_14571()) {
            class_3218 world = player.method_51469();
            // Only overworld players are scheduled. A player who leaves keeps any stored tick and
            // is checked as soon as they return if that tick has passed.
            if (!world.method_27983().equals(class_1937.field_25179)) {
                continue;
            }

            long now = world.method_8510();
            // First sighting schedules the initial check one interval ahead.
            long nextCheck = NEXT_SPAWN_CHECK_TICK.computeIfAbsent(player.method_5667(), id -> now + resolveCheckIntervalTicks(PlayerDataAccess.get(player)));

            if (now < nextCheck) {
                continue;
            }

            // The next check is booked before the attempt, so a blocked or failed attempt still
            // waits a full interval. For example, a player first seen at tick 1000 is checked at
            // 7000, then at 13000, and so on.
            NEXT_SPAWN_CHECK_TICK.put(player.method_5667(), now + resolveCheckIntervalTicks(PlayerDataAccess.get(player)));
            tryAutoSpawn(player);
        }
    }

    private static void tryAutoSpawn(class_3222 player) {
        if (!ModConfig.enableMod() || !ModConfig.spawnEnabled()) {
            return;
        }
        if (!isPlayerAlone(player)) {
            return;
        }

        class_3218 world = player.method_51469();
        BelmeRenWorldState worldState = BelmeRenWorldState.get(world);

        if (!HorrorActManager.isEventAllowed(world, HorrorEventType.GRAY_MAN_MINOR)) {
            return;
        }

        // Hush 시스템이 먼저 시도
        if (HushSystem.tryAutoSpawn(player)) {
            return;
        }

        if (worldState.hasActiveEntities()) {
            return;
        }

        PlayerEncounterData playerData = PlayerDataAccess.get(player);
        long now = world.method_8510();
        long minimumGap = ProgressionSystem.getMinimumEncounterGapTicks(playerData);
        if (now - playerData.getLastEncounterTime() < minimumGap) {
            return;
        }

        long lastMovement = PlayerActivityTracker.getLastMovementTick(player);
        // Going 2400 ticks without movement (two minutes, at the 20 ticks per second used in
        // getSecondsUntilNextCheck) counts as idle and blocks the spawn.
        if (now - lastMovement > 2400L) {
            return;
        }

        long lastLookAround = PlayerActivityTracker.getLastLookAroundTick(player);
        // A look-around within the last 600 ticks blocks the spawn unless EncounterSystem reports
        // a recent spawn-opportunity check.
        if (now - lastLookAround < 600L && !EncounterSystem.hasRecentlyCheckedSpawnOpportunity(player)) {
            return;
        }

        // Example: a recently busy player at night with tension 70 gets 0.05 * 4 * 2 * 2 = 0.80.
        // With a progression multiplier of 1, a non-HAUNTED player under the major cooldown keeps
        // 22% of that, which is 0.176.
        float chance = calculateChance(player, worldState, now);
        chance *= ProgressionSystem.getBaseSpawnMultiplier(playerData);
        boolean majorCooldownActive = now < worldState.getMajorEncounterCooldownUntil();
        if (majorCooldownActive) {
            chance *= ProgressionSystem.phaseFor(playerData) == ProgressionSystem.AwarenessPhase.HAUNTED ? 0.50F : 0.22F;
        }

        if (chance <= 0.0F) {
            return;
        }

        float roll = world.method_8409().method_43057();
        if (roll > chance) {
            return;
        }

        // An echo needs its own permission, no active major cooldown, progression allowance, and a
        // second draw under the echo chance derived from ECHO_CHANCE. Once an echo is chosen the
        // method returns even if it fails, so there is no gray-man fallback in the same check.
        boolean spawnEcho = HorrorActManager.isEventAllowed(world, HorrorEventType.ECHO)
            && !majorCooldownActive
            && ProgressionSystem.allowsEcho(playerData, world)
            && world.method_8409().method_43057() < ProgressionSystem.getEchoChance(playerData, ECHO_CHANCE, world);
        if (spawnEcho) {
            EncounterSystem.EchoSpawnResult result = EncounterSystem.spawnEchoForPlayer(player);
            if (!result.success()) {
                if (ModConfig.debugEnabled() || ModConfig.debugLogEncounters()) {
                    BelmeRenMod.LOGGER.debug("[The Watching] Auto-spawn echo failed: {}", result.message());
                }
            }
            return;
        }

        EncounterSystem.GrayManSpawnResult result =
            EncounterSystem.spawnGrayManForPlayer(player, RuleBreakSystem.BreakCategory.NONE, majorCooldownActive);
        if (!result.success()) {
            if (ModConfig.debugEnabled() || ModConfig.debugLogEncounters()) {
                BelmeRenMod.LOGGER.debug("[The Watching] Auto-spawn gray man failed: {}", result.message());
            }
        }
    }

    /**
     * Every player gets the same 6000-tick interval here.
     */
    private static long resolveCheckIntervalTicks(PlayerEncounterData playerData) {
        return CHECK_INTERVAL_TICKS;
    }

    public static long getSecondsUntilNextCheck(class_3222 player) {
        class_3218 world = player.method_51469();
        long now = world.method_8510();
        long nextCheck = NEXT_SPAWN_CHECK_TICK.getOrDefault(player.method_5667(), now + resolveCheckIntervalTicks(PlayerDataAccess.get(player)));
        // A player with no entry yet reports the full interval of 300 seconds. Integer division
        // drops partial seconds, and an overdue check reports 0.
        return Math.max(0L, (nextCheck - now) / 20L);
    }

    /**
     * Repeats the chance formula and cooldown scaling from tryAutoSpawn without its gates or
     * draws, then clamps the result to 0..1.
     */
    public static float estimateCurrentSpawnChance(class_3222 player) {
        if (!ModConfig.enableMod() || !ModConfig.spawnEnabled()) {
            return 0.0F;
        }

        class_3218 world = player.method_51469();
        BelmeRenWorldState worldState = BelmeRenWorldState.get(world);
        PlayerEncounterData playerData = PlayerDataAccess.get(player);
        float chance = calculateChance(player, worldState, world.method_8510());
        chance *= ProgressionSystem.getBaseSpawnMultiplier(playerData);
        if (world.method_8510() < worldState.getMajorEncounterCooldownUntil()) {
            chance *= ProgressionSystem.phaseFor(playerData) == ProgressionSystem.AwarenessPhase.HAUNTED ? 0.50F : 0.22F;
        }
        return class_3532.method_15363(chance, 0.0F, 1.0F);
    }

    /**
     * Checks the gates in tryAutoSpawn's order and names the first that fails. It does not consult
     * HorrorActManager or HushSystem and rolls nothing, so "ready" means only that these gates
     * pass.
     */
    public static String getSpawnBlockReason(class_3222 player) {
        if (!ModConfig.enableMod()) {
            return "mod_disabled";
        }
        if (!ModConfig.spawnEnabled()) {
            return "spawn_disabled";
        }

        class_3218 world = player.method_51469();
        if (!world.method_27983().equals(class_1937.field_25179)) {
            return "not_overworld";
        }

        if (!isPlayerAlone(player)) {
            return "near_other_player";
        }

        BelmeRenWorldState worldState = BelmeRenWorldState.get(world);
        if (worldState.hasActiveEntities()) {
            return "active_entity";
        }

        PlayerEncounterData data = PlayerDataAccess.get(player);
        long now = world.method_8510();
        long minimumGap = ProgressionSystem.getMinimumEncounterGapTicks(data);
        if (now - data.getLastEncounterTime() < minimumGap) {
            return "encounter_gap";
        }

        if (now - PlayerActivityTracker.getLastMovementTick(player) > 2400L) {
            return "afk";
        }

        if (now - PlayerActivityTracker.getLastLookAroundTick(player) < 600L && !EncounterSystem.hasRecentlyCheckedSpawnOpportunity(player)) {
            return "looked_around_recently";
        }

        return "ready";
    }

    private static float calculateChance(class_3222 player, BelmeRenWorldState worldState, long now) {
        class_3218 world = player.method_51469();
        float chance = BASE_SPAWN_CHANCE;

        // Any busy action within 3600 ticks multiplies the chance by 4, the largest single factor.
        long busySince = now - PlayerActivityTracker.getLastBusyActionTick(player);
        if (busySince <= 3600L) {
            chance *= 4.0F;
        }

        if (worldState.getTension() > 60.0F) {
            chance *= 2.0F;
        }

        if (worldState.getWorldPersonality().aggressionLevel() >= 8) {
            chance *= 1.5F;
        }

        // A time of day past 13000 in the 24000-tick day doubles the chance.
        if (world.method_8532() % 24000L > 13000L) {
            chance *= 2.0F;
        }

        if (world.method_22339(player.method_24515()) < 7) {
            chance *= 1.5F;
        }

        // The worst case is 0.05 * 4 * 2 * 1.5 * 2 * 1.5 = 1.8, which this clamp caps at 1.
        return class_3532.method_15363(chance, 0.0F, 1.0F);
    }

    private static boolean isPlayerAlone(class_3222 player) {
        for (class_3222 other : player.method_51469().method_18456()) {
            if (other == player) {
                continue;
            }
            // Distance is compared squared, so 10000 means a 100-block radius, the same radius
            // TensionSystem uses for its nearby-player check.
            if (other.method_5858(player) <= 10000.0D) {
                return false;
            }
        }
        return true;
    }
}
