/*
 * Counts the meat each player eats, and once one meat type clearly leads, starts timed
 * "recognitions" on nearby mobs of the matching kind. Each server tick runs a per-player scan,
 * throttled to one every 20 ticks, that may start a recognition. It then advances every active
 * recognition, ending it on timeout, distance, death or the player's absence. Two static maps hold
 * the shared state: per-player runtime (scan schedule and cooldowns) and active recognitions keyed
 * by mob UUID, each keeping the mob's original flag so it can be put back. Killing a recognized
 * mob can chain into a witness recognition or a gray man spawn, and public helpers read status,
 * edit meat counts or force a recognition.
 */
package com.belmeren.system;

import com.belmeren.config.ModConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1428;
import net.minecraft.class_1430;
import net.minecraft.class_1431;
import net.minecraft.class_1452;
import net.minecraft.class_1462;
import net.minecraft.class_1463;
import net.minecraft.class_1472;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_4174;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public final class KinRecognitionSystem {
    /**
     * Per-player scan schedule and cooldowns, keyed by player UUID; entries are created lazily by
     * ensureRuntime and pruned each tick for players no longer online.
     */
    private static final Map<UUID, PlayerRuntime> PLAYER_RUNTIME = new HashMap<>();
    /**
     * Active recognitions keyed by the mob's UUID, so a mob can be recognized by at most one
     * player at a time; startRecognition refuses a UUID already present.
     */
    private static final Map<UUID, RecognitionState> RECOGNIZED_MOBS = new HashMap<>();
    /**
     * Minimum gap between two kin scans for one player, in world ticks.
     */
    private static final long PLAYER_SCAN_INTERVAL_TICKS = 20L;

    private KinRecognitionSystem() {
    }

    /**
     * Registers the tick, stop, disconnect and death hooks; call it once, since each call
     * registers every listener again.
     */
    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(KinRecognitionSystem::onServerTick);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> PLAYER_RUNTIME.clear());
        // A leaving player's mobs get their flag back at once, before they are saved with it.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> RECOGNIZED_MOBS.values().removeIf(state -> {
            // The disconnect lambda both restores and removes entries, so removeIf returns true
            // only for the leaving player's recognitions and leaves other players' entries
            // untouched.
            boolean mine = state.playerUuid().equals(handler.method_32311().method_5667());
            class_3218 world = server.method_3847(state.worldKey());
            class_1308 left = mine && world != null ? findMob(world, state.mobUuid()) : null;
            if (left != null) {
                restoreAnimal(left, state);
            }
            return mine;
        }));
        // Only deaths whose attacker is a player reach onEntityKilled; a recognized mob that dies
        // any other way is dropped later by tickRecognitions when findMob or its checks fail.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            class_1297 attacker = source.method_5529();
            if (attacker instanceof class_3222 player) {
                onEntityKilled(player, entity);
            }
        });
    }

    /**
     * Only meat types listed in MeatType count, and creative or spectator players (the two method
     * checks) are ignored. A food item in no type's set leaves the counts unchanged.
     */
    public static void onFoodEaten(class_3222 player, class_1799 consumedStack, @Nullable class_4174 foodComponent) {
        if (!ModConfig.enableMod() || !ModConfig.kinRecognitionEnabled() || consumedStack.method_7960() || player.method_7337() || player.method_7325()) {
            return;
        }

        MeatType type = MeatType.fromFoodItem(consumedStack.method_7909());
        if (type == null) {
            return;
        }

        // Each call is one item eaten. The mixin runs at HEAD, before eating takes that item from
        // the stack, so even the last item of a stack is still in it.
        PlayerEncounterData data = PlayerDataAccess.get(player);
        data.recordConsumedMeat(type.key(), 1);
        ensureRuntime(player);
    }

    /**
     * The 16 and 32 thresholds for the pattern label match recognitionChanceForCount, so the label
     * shows which chance tier the scan is using, e.g. a dominant count of 20 reads "forming" and
     * uses the 16 tier.
     */
    public static class_2561 buildStatusLine(class_3222 player) {
        PlayerEncounterData data = PlayerDataAccess.get(player);
        PlayerEncounterData.DominantConsumedMeatType dominant = data.getDominantConsumedMeatType(
                ModConfig.kinRecognitionMinMeatEatenForRecognition(),
                ModConfig.kinRecognitionDominantRequiredLead()
        );
        String dominantText = dominant == null ? "none" : dominant.meatType() + " x" + dominant.count();
        String pattern = dominant == null ? "inactive" : dominant.count() >= 32 ? "recognized" : dominant.count() >= 16 ? "forming" : "faint";
        return class_2561.method_43470(
                "Kin: preferred flesh=" + dominantText
                        + " | pattern=" + pattern
                        + " | active=" + countActiveRecognitionsForPlayer(player.method_5667())
                        + " | cooldown=" + getDominantCooldownSeconds(player)
        );
    }

    /**
     * One summary line followed by one line per MeatType in declaration order, with each count
     * read by key, including types never eaten.
     */
    public static List<class_2561> buildDetailedStatus(class_3222 player) {
        List<class_2561> lines = new ArrayList<>();
        PlayerEncounterData data = PlayerDataAccess.get(player);
        lines.add(buildStatusLine(player));
        for (MeatType type : MeatType.values()) {
            lines.add(class_2561.method_43470(type.key() + "=" + data.getConsumedMeatCount(type.key())));
        }
        return lines;
    }

    /**
     * Unknown keys are ignored silently; matching is case-insensitive through fromKey, and the
     * stored key is always the lower-case enum key.
     */
    public static void addConsumedMeat(class_3222 player, String meatKey, int amount) {
        MeatType type = MeatType.fromKey(meatKey);
        if (type == null) {
            return;
        }
        PlayerDataAccess.get(player).recordConsumedMeat(type.key(), amount);
    }

    public static void setConsumedMeat(class_3222 player, String meatKey, int amount) {
        MeatType type = MeatType.fromKey(meatKey);
        if (type == null) {
            return;
        }
        PlayerDataAccess.get(player).setConsumedMeatCount(type.key(), amount);
    }

    /**
     * Besides the saved counts, this resets per-type cooldowns and the gray man timestamp, so an
     * online player can be recognized again on the next scan once the counts rebuild. The scan
     * schedule is left as is.
     */
    public static void clearConsumedMeat(class_3222 player) {
        PlayerDataAccess.get(player).clearConsumedMeatCounts();
        PlayerRuntime runtime = PLAYER_RUNTIME.get(player.method_5667());
        if (runtime != null) {
            runtime.typeCooldownUntil.clear();
            runtime.lastGrayManWitnessTick = 0L;
        }
    }

    /**
     * Forces a recognition on the nearest eligible mob within 20 blocks, skipping the random roll,
     * the cooldown and the nearby cap that tickPlayer applies. It is stored in witness mode, so it
     * lasts until the 40-block limit is exceeded or the configured minimum duration runs out.
     */
    public static boolean triggerRecognition(class_3222 player) {
        PlayerEncounterData data = PlayerDataAccess.get(player);
        PlayerEncounterData.DominantConsumedMeatType dominant = data.getDominantConsumedMeatType(
                ModConfig.kinRecognitionMinMeatEatenForRecognition(),
                ModConfig.kinRecognitionDominantRequiredLead()
        );
        if (dominant == null) {
            return false;
        }
        MeatType type = MeatType.fromKey(dominant.meatType());
        if (type == null) {
            return false;
        }
        // allowAlreadyLooking false: a mob already facing the player is not picked here.
        class_1308 target = findNearestEligibleMob(player, type, 20.0D, false);
        if (target == null) {
            return false;
        }
        startRecognition(player, target, type, 20 * ModConfig.kinRecognitionDurationMinSeconds(), true);
        return true;
    }

    /**
     * Like triggerRecognition but searches 40 blocks and accepts mobs already facing the player,
     * with a fixed 8-second (160-tick) duration.
     */
    public static boolean triggerSilentWitness(class_3222 player) {
        PlayerEncounterData data = PlayerDataAccess.get(player);
        PlayerEncounterData.DominantConsumedMeatType dominant = data.getDominantConsumedMeatType(
                ModConfig.kinRecognitionMinMeatEatenForRecognition(),
                ModConfig.kinRecognitionDominantRequiredLead()
        );
        if (dominant == null) {
            return false;
        }
        MeatType type = MeatType.fromKey(dominant.meatType());
        if (type == null) {
            return false;
        }
        class_1308 witness = findNearestEligibleMob(player, type, 40.0D, true);
        if (witness == null) {
            return false;
        }
        startRecognition(player, witness, type, 20 * 8, true);
        return true;
    }

    public static Collection<String> meatTypeKeys() {
        List<String> keys = new ArrayList<>();
        for (MeatType type : MeatType.values()) {
            keys.add(type.key());
        }
        return keys;
    }

    /**
     * Player ticks run before tickRecognitions, so a recognition started this tick is also
     * advanced this tick.
     */
    private static void onServerTick(MinecraftServer server) {
        Set<UUID> online = new HashSet<>();
        for (class_3222 player : server.method_3760().method_14571()) {
            online.add(player.method_5667());
            tickPlayer(player);
        }
        // Runtime state lives only while the player is online (and the server runs). On reconnect
        // the scan schedule, per-type cooldowns and gray man cooldown all start fresh.
        PLAYER_RUNTIME.keySet().removeIf(uuid -> !online.contains(uuid));
        tickRecognitions(server);
    }

    /**
     * Gates are checked cheapest first. nextScanTick advances before the dominant-meat lookup, so
     * a scan that finds nothing still waits the full 20 ticks.
     */
    private static void tickPlayer(class_3222 player) {
        if (!ModConfig.enableMod() || !ModConfig.kinRecognitionEnabled()) {
            return;
        }

        if (!HorrorActManager.isEventAllowed(player.method_51469(), HorrorEventType.KIN_RECOGNITION)) {
            return;
        }

        if (player.method_7337() || player.method_7325()) {
            return;
        }

        if (player.field_13974 == null) {
            return;
        }

        class_1934 gameMode = player.field_13974.method_14257();
        // Only two game modes pass; any other mode skips the scan without advancing the schedule.
        if (gameMode != class_1934.field_9215 && gameMode != class_1934.field_9216) {
            return;
        }

        PlayerRuntime runtime = ensureRuntime(player);
        long now = player.method_51469().method_8510();
        if (now < runtime.nextScanTick) {
            return;
        }

        runtime.nextScanTick = now + PLAYER_SCAN_INTERVAL_TICKS;
        PlayerEncounterData data = PlayerDataAccess.get(player);
        PlayerEncounterData.DominantConsumedMeatType dominant = data.getDominantConsumedMeatType(
                ModConfig.kinRecognitionMinMeatEatenForRecognition(),
                ModConfig.kinRecognitionDominantRequiredLead()
        );
        if (dominant == null) {
            return;
        }

        MeatType type = MeatType.fromKey(dominant.meatType());
        if (type == null) {
            return;
        }

        // Cooldowns are per meat type, so when the dominant type changes the new type can trigger
        // at once.
        if (now < runtime.typeCooldownUntil.getOrDefault(type.key(), 0L)) {
            return;
        }

        // Caps how many of this player's recognized mobs may be within 20 blocks; at the cap no
        // new one starts, however many more are eligible.
        if (countActiveRecognitionsNear(player, 20.0D) >= ModConfig.kinRecognitionMaxRecognitionMobsNearPlayer()) {
            return;
        }

        // The scan radius is 14 blocks, below the 24-block limit at which tickRecognitions ends a
        // normal recognition, so a freshly picked mob is not dropped on its first check.
        class_1308 candidate = findNearestEligibleMob(player, type, 14.0D, false);
        if (candidate == null) {
            return;
        }

        float chance = recognitionChanceForCount(dominant.count());
        // A roll above chance skips this scan, so for example chance 0.25 lets about one scan in
        // four start a recognition once a candidate exists.
        if (player.method_59922().method_43057() > chance) {
            return;
        }

        startRecognition(player, candidate, type, randomDurationTicks(player.method_59922()), false);
    }

    private static void tickRecognitions(MinecraftServer server) {
        // UUIDs are gathered and removed after the loop because removing from RECOGNIZED_MOBS
        // while iterating its values view would throw ConcurrentModificationException.
        List<UUID> expired = new ArrayList<>();
        for (RecognitionState state : RECOGNIZED_MOBS.values()) {
            class_3222 player = server.method_3760().method_14602(state.playerUuid());
            class_3218 world = server.method_3847(state.worldKey());
            // If the player is offline or the world is gone, the entry is dropped without
            // restoreAnimal; a player who leaves has had the flags put back on disconnect.
            if (player == null || world == null) {
                expired.add(state.mobUuid());
                continue;
            }

            class_1308 animal = findMob(world, state.mobUuid());
            if (animal == null || !animal.method_5805() || animal.method_31481()) {
                expired.add(state.mobUuid());
                continue;
            }

            // Ends the recognition at expiresAt, or once the mob is more than 24 blocks away (40 for
            // a witness, the distance witnesses are searched at). Only this path (and a disconnect)
            // restores the original flag.
            double keepDistance = state.witnessMode() ? 40.0D : 24.0D;
            // Both sides are compared squared: a normal recognition ends beyond 576 (24 squared)
            // and a witness beyond 1600 (40 squared).
            if (world.method_8510() >= state.expiresAt() || animal.method_5858(player) > keepDistance * keepDistance) {
                restoreAnimal(animal, state);
                expired.add(state.mobUuid());
                continue;
            }

            tickRecognitionState(player, animal, state, world.method_8510());
        }

        for (UUID uuid : expired) {
            RECOGNIZED_MOBS.remove(uuid);
        }
    }

    /**
     * Runs every tick while the recognition lasts, so these calls repeatedly override the mob's
     * own movement rather than setting it once.
     */
    private static void tickRecognitionState(class_3222 player, class_1308 animal, RecognitionState state, long now) {
        // Reapplies the flag if something cleared it mid-recognition, but only for mobs that did
        // not already have it before, whose stored flag is already true and is what restoreAnimal
        // will put back.
        if (!state.originalSilent() && !animal.method_5701()) {
            animal.method_5803(true);
        }

        animal.method_5942().method_6340();
        animal.method_5962().method_6239(animal.method_23317(), animal.method_23318(), animal.method_23321(), 0.0D);
        animal.method_5988().method_6226(player, 6.0F, 6.0F);
        animal.method_36457(class_3532.method_16439(0.12F, animal.method_36455(), 0.0F));
        // The first and third components are scaled by 0.35 each tick and the second is kept, so
        // for example 0.2 becomes 0.07 after one tick and about 0.0086 after three.
        animal.method_18799(animal.method_18798().method_18805(0.35D, 1.0D, 0.35D));
    }

    private static void onEntityKilled(class_3222 player, class_1309 entity) {
        if (!ModConfig.enableMod() || !ModConfig.kinRecognitionEnabled()) {
            return;
        }

        // Removing first means the dead mob no longer counts as active and cannot be returned by
        // the witness search below. No restoreAnimal is needed because the mob is dead.
        RecognitionState state = RECOGNIZED_MOBS.remove(entity.method_5667());
        // Only the player who owns the recognition triggers follow-ups; killing another player's
        // recognized mob still clears its entry.
        if (state == null || !state.playerUuid().equals(player.method_5667())) {
            return;
        }

        // The silent witness and gray man checks are independent, so a single kill can trigger
        // both.
        if (ModConfig.kinRecognitionSilentWitnessEnabled() && player.method_59922().method_43057() <= ModConfig.kinRecognitionSilentWitnessChance()) {
            triggerWitnessFromKill(player, state.meatType(), entity.method_19538());
        }

        if (ModConfig.kinRecognitionGrayManWitnessEnabled()) {
            maybeSpawnGrayManWitness(player);
        }
    }

    /**
     * The witness is sought 20 to 40 blocks from the kill point, and also within 40 of the player,
     * with the same meat type as the killed mob rather than the player's current dominant type.
     */
    private static void triggerWitnessFromKill(class_3222 player, MeatType type, class_243 center) {
        class_1308 witness = findWitnessMob(player.method_51469(), player, type, center, 20.0D, 40.0D);
        if (witness == null) {
            return;
        }
        startRecognition(player, witness, type, 20 * 10, true);
    }

    /**
     * The gates run in order: no active entities in the world, tension at least 45, phase past
     * OBSERVING, cooldown elapsed, then a random roll.
     */
    private static void maybeSpawnGrayManWitness(class_3222 player) {
        if (StateTracker.world(player.method_51469()).hasActiveEntities()) {
            return;
        }

        float tension = StateTracker.world(player.method_51469()).getTension();
        if (tension < 45.0F || ProgressionSystem.phaseFor(PlayerDataAccess.get(player)) == ProgressionSystem.AwarenessPhase.OBSERVING) {
            return;
        }

        PlayerRuntime runtime = ensureRuntime(player);
        long now = player.method_51469().method_8510();
        // Cooldown seconds become ticks, e.g. 300 seconds needs 6000 ticks since the last success.
        // The timestamp starts at 0 and is cleared on reconnect, so the first kill after joining
        // passes as soon as world time exceeds the cooldown.
        if (now - runtime.lastGrayManWitnessTick < ModConfig.kinRecognitionGrayManWitnessCooldownSeconds() * 20L) {
            return;
        }

        if (player.method_59922().method_43057() > ModConfig.kinRecognitionGrayManWitnessChance()) {
            return;
        }

        // The timestamp is stamped only when the spawn succeeds, so a failed spawn lets the next
        // qualifying kill try again.
        if (EncounterSystem.spawnJudgementWitness(player).success()) {
            runtime.lastGrayManWitnessTick = now;
        }
    }

    /**
     * The original flag is read before it is overwritten, and that stored value is what
     * restoreAnimal puts back. Every path, including forced and witness ones, sets the type
     * cooldown and adds 1 tension.
     */
    private static void startRecognition(class_3222 player, class_1308 animal, MeatType type, int durationTicks, boolean witnessMode) {
        if (RECOGNIZED_MOBS.containsKey(animal.method_5667())) {
            return;
        }

        long now = player.method_51469().method_8510();
        RecognitionState state = new RecognitionState(
                animal.method_5667(),
                player.method_5667(),
                player.method_51469().method_27983(),
                type,
                now,
                now + Math.max(20, durationTicks),
                animal.method_5701(),
                witnessMode
        );
        RECOGNIZED_MOBS.put(animal.method_5667(), state);
        PlayerRuntime runtime = ensureRuntime(player);
        runtime.typeCooldownUntil.put(type.key(), now + ModConfig.kinRecognitionCooldownSecondsPerMobType() * 20L);

        animal.method_5942().method_6340();
        animal.method_5803(true);
        TensionSystem.addTension(player.method_51469(), 1.0F);
    }

    private static void restoreAnimal(class_1308 animal, RecognitionState state) {
        animal.method_5803(state.originalSilent());
    }

    /**
     * Both bounds are clamped: min is at least 5 seconds, and max is never below min. With a
     * configured min of 3 and max of 2, both become 5 and every recognition lasts 100 ticks.
     */
    private static int randomDurationTicks(class_5819 random) {
        int min = Math.max(5, ModConfig.kinRecognitionDurationMinSeconds());
        int max = Math.max(min, ModConfig.kinRecognitionDurationMaxSeconds());
        // The +1 puts max itself in the drawn range, e.g. min 8 and max 15 give 8 to 15 seconds,
        // which is 160 to 300 ticks.
        return 20 * (min + random.method_43048(max - min + 1));
    }

    /**
     * Tiers by count: 32 or more uses the 32 chance, 16 to 31 the 16 chance, and below that the
     * base chance. A count of 15 still gets only the base chance.
     */
    private static float recognitionChanceForCount(int count) {
        if (count >= 32) {
            return ModConfig.kinRecognitionChanceAt32();
        }
        if (count >= 16) {
            return ModConfig.kinRecognitionChanceAt16();
        }
        return ModConfig.kinRecognitionBaseChance();
    }

    /**
     * Counts only recognitions owned by this player in the player's current world whose mob can be
     * found and is within radius; mobs in other worlds or unloaded are not counted.
     */
    private static int countActiveRecognitionsNear(class_3222 player, double radius) {
        int count = 0;
        for (RecognitionState state : RECOGNIZED_MOBS.values()) {
            if (!state.playerUuid().equals(player.method_5667()) || !state.worldKey().equals(player.method_51469().method_27983())) {
                continue;
            }
            class_1308 animal = findMob(player.method_51469(), state.mobUuid());
            if (animal != null && animal.method_5858(player) <= radius * radius) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts every recognition owned by the player, in any world and at any distance, unlike
     * countActiveRecognitionsNear.
     */
    private static int countActiveRecognitionsForPlayer(UUID playerUuid) {
        int count = 0;
        for (RecognitionState state : RECOGNIZED_MOBS.values()) {
            if (state.playerUuid().equals(playerUuid)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Reports whole seconds left on the dominant type's cooldown, rounded down, e.g. 59 ticks
     * shows as 2. It also creates a runtime entry for the player if none exists.
     */
    private static long getDominantCooldownSeconds(class_3222 player) {
        PlayerEncounterData data = PlayerDataAccess.get(player);
        PlayerEncounterData.DominantConsumedMeatType dominant = data.getDominantConsumedMeatType(
                ModConfig.kinRecognitionMinMeatEatenForRecognition(),
                ModConfig.kinRecognitionDominantRequiredLead()
        );
        if (dominant == null) {
            return 0L;
        }
        PlayerRuntime runtime = ensureRuntime(player);
        long until = runtime.typeCooldownUntil.getOrDefault(dominant.meatType(), 0L);
        return Math.max(0L, until - player.method_51469().method_8510()) / 20L;
    }

    @Nullable
    private static class_1308 findNearestEligibleMob(class_3222 player, MeatType type, double radius, boolean allowAlreadyLooking) {
        // The box query is a cube around the player; isEligibleMob applies the true spherical
        // radius and the other rules.
        List<class_1308> candidates = player.method_51469().method_8390(
                class_1308.class,
                player.method_5829().method_1014(radius),
                animal -> isEligibleMob(player, animal, type, radius, allowAlreadyLooking)
        );
        // Sorted by squared distance to the player, so the closest eligible mob wins; an empty
        // list yields null.
        candidates.sort(Comparator.comparingDouble(player::method_5858));
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    @Nullable
    private static class_1308 findWitnessMob(class_3218 world, class_3222 player, MeatType type, class_243 center, double minRadius, double maxRadius) {
        // The box is centred on the kill point, 2 × maxRadius wide on both horizontal axes and 18
        // tall, so witnesses far above or below the kill are never considered.
        class_238 box = class_238.method_30048(center, maxRadius * 2.0D, 18.0D, maxRadius * 2.0D);
        List<class_1308> candidates = world.method_8390(class_1308.class, box, animal -> {
            if (!matchesType(animal, type) || RECOGNIZED_MOBS.containsKey(animal.method_5667()) || !animal.method_5805() || isBaby(animal)) {
                return false;
            }
            double distance = animal.method_19538().method_1022(center);
            // The ring is measured from the kill point, but the winner is then chosen by distance
            // to the player.
            return distance >= minRadius && distance <= maxRadius && animal.method_5858(player) <= maxRadius * maxRadius;
        });
        candidates.sort(Comparator.comparingDouble(player::method_5858));
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    @Nullable
    private static class_1308 findMob(class_3218 world, UUID uuid) {
        return world.method_14190(uuid) instanceof class_1308 animal ? animal : null;
    }

    /**
     * A candidate must be alive, not removed, not a baby, of the right kind, and not already
     * recognized. It must lie between 6 blocks (36 squared) and radius from the player. Beyond 8
     * blocks (64 squared) it must also pass method_6057.
     */
    private static boolean isEligibleMob(class_3222 player, class_1308 animal, MeatType type, double radius, boolean allowAlreadyLooking) {
        if (!animal.method_5805() || animal.method_31481() || isBaby(animal) || !matchesType(animal, type)) {
            return false;
        }
        if (RECOGNIZED_MOBS.containsKey(animal.method_5667())) {
            return false;
        }
        double distanceSq = animal.method_5858(player);
        // The 6-block floor keeps mobs right beside the player from being chosen; with radius 14
        // the accepted band is squared distance 36 to 196.
        if (distanceSq > radius * radius || distanceSq < 36.0D) {
            return false;
        }
        if (!animal.method_6057(player) && distanceSq > 64.0D) {
            return false;
        }
        return allowAlreadyLooking || !isAlreadyFacingPlayer(animal, player);
    }

    private static boolean isAlreadyFacingPlayer(class_1308 animal, class_3222 player) {
        class_243 look = animal.method_5828(1.0F).method_1029();
        class_243 toPlayer = player.method_19538().method_1020(animal.method_19538()).method_1029();
        // A mob counts as facing the player when the score of `look` against `toPlayer` exceeds
        // 0.84; such mobs are skipped unless allowAlreadyLooking is set.
        return look.method_1026(toPlayer) > 0.84D;
    }

    private static boolean matchesType(class_1308 animal, MeatType type) {
        // The switch expression has no default, so adding a MeatType constant without a case here
        // fails to compile.
        return switch (type) {
            case BEEF -> animal instanceof class_1430;
            case PORK -> animal instanceof class_1452;
            case CHICKEN -> animal instanceof class_1428;
            case MUTTON -> animal instanceof class_1472;
            case RABBIT -> animal instanceof class_1463;
            case COD -> animal instanceof class_1431;
            case SALMON -> animal instanceof class_1462;
        };
    }

    private static boolean isBaby(class_1308 animal) {
        // Only mobs of class_1296 can count as babies; any other mob is never excluded by this
        // check.
        return animal instanceof class_1296 passive && passive.method_6109();
    }

    /**
     * Creates the runtime lazily with nextScanTick 0, so a new player's first tickPlayer scan can
     * run immediately.
     */
    private static PlayerRuntime ensureRuntime(class_3222 player) {
        return PLAYER_RUNTIME.computeIfAbsent(player.method_5667(), ignored -> new PlayerRuntime());
    }

    /**
     * Each constant ties a lower-case key to an entity type and its food items; several items may
     * map to one type, and the key is what is stored in player data and used for cooldowns.
     */
    public enum MeatType {
        BEEF("beef", class_1299.field_6085, class_1802.field_8046, class_1802.field_8176),
        PORK("pork", class_1299.field_6093, class_1802.field_8389, class_1802.field_8261),
        CHICKEN("chicken", class_1299.field_6132, class_1802.field_8726, class_1802.field_8544),
        MUTTON("mutton", class_1299.field_6115, class_1802.field_8748, class_1802.field_8347),
        RABBIT("rabbit", class_1299.field_6140, class_1802.field_8504, class_1802.field_8752),
        COD("cod", class_1299.field_6070, class_1802.field_8429, class_1802.field_8373),
        SALMON("salmon", class_1299.field_6073, class_1802.field_8209, class_1802.field_8509);

        private final String key;
        private final class_1299<?> entityType;
        private final Set<class_1792> foods;

        MeatType(String key, class_1299<?> entityType, class_1792... foods) {
            this.key = key;
            this.entityType = entityType;
            this.foods = Set.of(foods);
        }

        public String key() {
            return key;
        }

        public class_1299<?> entityType() {
            return entityType;
        }

        @Nullable
        public static MeatType fromFoodItem(class_1792 item) {
            for (MeatType type : values()) {
                if (type.foods.contains(item)) {
                    return type;
                }
            }
            return null;
        }

        @Nullable
        public static MeatType fromKey(String key) {
            for (MeatType type : values()) {
                if (type.key.equalsIgnoreCase(key)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Runtime state per online player, all measured in world ticks: the next allowed scan, the
     * last successful gray man spawn, and cooldown end ticks per meat key.
     */
    private static final class PlayerRuntime {
        private long nextScanTick;
        private long lastGrayManWitnessTick;
        private final Map<String, Long> typeCooldownUntil = new HashMap<>();
    }

    /**
     * One active recognition. worldKey locates the mob on later ticks, expiresAt is the absolute
     * world tick at which it ends, originalSilent is the flag restored at the end, and witnessMode
     * selects the 40-block keep distance.
     */
    private record RecognitionState(
            UUID mobUuid,
            UUID playerUuid,
            class_5321<class_1937> worldKey,
            MeatType meatType,
            long startedAt,
            long expiresAt,
            boolean originalSilent,
            boolean witnessMode
    ) {
    }
}
