/*
 * Decides, every 20 ticks and for each online player, whether they are settled in a sheltered,
 * furnished spot; when they are, it sends a comfort pulse to their client and plays particles,
 * water and door sounds near them. init() hooks a tick handler that runs tickPlayer for each
 * player. tickPlayer throttles the work, filters dimensions and calls detect, which scores roof,
 * walls, block light, nearby furnishings and time spent in one 8-block cell. Per-player timers and
 * the cell counter live in a RuntimeState held in a UUID map that is cleared on disconnect.
 */
package com.belmeren.system;

import com.belmeren.network.ModNetworking;
import com.belmeren.sound.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2281;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3865;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;

/**
 * Lightweight "sheltered home" comfort channel.
 *
 * Activates only when player has a cozy, lived-in indoor setup.
 * Provides subtle sound/particle atmosphere.
 */
public final class HomeVibeSystem {

    /**
     * AUTO leaves the decision to the score. FORCE_ON and FORCE_OFF replace the score result in
     * detect, but they do not bypass the dimension check in tickPlayer.
     */
    public enum DebugOverride {
        AUTO,
        FORCE_ON,
        FORCE_OFF
    }

    /**
     * Ticks between samples. It is also the amount added to zoneTicks per sample, so zone time
     * grows in steps of 20.
     */
    private static final long SAMPLE_INTERVAL_TICKS = 20L;
    /**
     * A pulse sent on each sample lasts 35 ticks, which outlasts the 20-tick gap before the next
     * sample.
     */
    private static final int ACTIVE_PULSE_TICKS = 35;
    /**
     * Entering a cell sets zoneTicks to 20 and each later sample adds 20, so the 25th sample in
     * the same cell reaches 500 and earns the long-stay bonus.
     */
    private static final int REQUIRED_ZONE_TICKS = 500;

    private static final Set<class_5321<class_1937>> ALLOWED_DIMENSIONS = Set.of(class_1937.field_25179);

    /**
     * Keyed by player UUID. An entry is created on first access through runtime() and dropped when
     * its player disconnects.
     */
    private static final Map<UUID, RuntimeState> RUNTIME = new HashMap<>();

    private HomeVibeSystem() {
    }

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(HomeVibeSystem::onServerTick);
        // Dropping the entry on disconnect resets the override, cell time and timers, so a player
        // who rejoins starts fresh.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> RUNTIME.remove(handler.method_32311().method_5667()));
    }

    public static void setOverride(class_3222 player, DebugOverride override) {
        RuntimeState state = runtime(player);
        state.debugOverride = override == null ? DebugOverride.AUTO : override;
    }

    public static DebugOverride getOverride(class_3222 player) {
        return runtime(player).debugOverride;
    }

    /**
     * Runs a real detect, so each call also adds 20 ticks to the player's cell time, or starts a
     * new cell, just as a sample would.
     */
    public static String getDebugSummary(class_3222 player) {
        RuntimeState state = runtime(player);
        class_3218 world = player.method_51469();
        DetectionSnapshot snapshot = detect(world, player, state);
        return "HouseVibe: mode=" + state.debugOverride.name().toLowerCase()
                + " active=" + snapshot.active()
                + " strength=" + String.format("%.2f", snapshot.strength())
                + " roof=" + snapshot.roof()
                + " walls=" + snapshot.wallCount()
                + " blockLight=" + snapshot.blockLight()
                + " anchors=" + snapshot.anchorCount()
                + " zoneSec=" + (snapshot.zoneTicks() / 20);
    }

    public static void triggerTestPulse(class_3222 player, float strength, int durationTicks) {
        // Clamps strength into 0..1 and raises the duration to at least 20 ticks, so (1.5, 5) is
        // sent as (1.0, 20); no dimension or score check applies.
        float value = class_3532.method_15363(strength, 0.0f, 1.0f);
        ModNetworking.sendHouseVibe(player, value, Math.max(20, durationTicks));
    }

    private static void onServerTick(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            tickPlayer(player);
        }
    }

    private static void tickPlayer(class_3222 player) {
        class_3218 world = player.method_51469();
        RuntimeState state = runtime(player);
        long now = world.method_8510();

        // Sampling follows world time. nextSampleTick starts at 0, so the first tick after a state
        // is created samples at once.
        if (now < state.nextSampleTick) {
            return;
        }
        state.nextSampleTick = now + SAMPLE_INTERVAL_TICKS;

        if (!ALLOWED_DIMENSIONS.contains(world.method_27983())
                || world.method_27983().equals(MemoryDimensionEvent.MEMORY_WORLD_KEY)) {
            // Outside the allowed dimensions, and in the memory world, the stored snapshot is
            // reset and no pulse or ambience runs, but zone time is left unchanged.
            state.lastSnapshot = DetectionSnapshot.inactive(0.0f);
            return;
        }

        DetectionSnapshot snapshot = detect(world, player, state);
        state.lastSnapshot = snapshot;

        if (!snapshot.active()) {
            return;
        }

        // Pulses and ambience follow only an active result, so FORCE_ON sends pulses whenever the
        // dimension checks pass.
        ModNetworking.sendHouseVibe(player, snapshot.strength(), ACTIVE_PULSE_TICKS);
        tickAmbient(world, player, state, snapshot);
    }

    private static DetectionSnapshot detect(class_3218 world, class_3222 player, RuntimeState state) {
        class_2338 playerPos = player.method_24515();

        // Zones are 8x8x8 block cells; staying in one cell accumulates time
        long zoneKey = class_2338.method_10064(
                playerPos.method_10263() >> 3,
                playerPos.method_10264() >> 3,
                playerPos.method_10260() >> 3
        );
        // Shifting by 3 floors each coordinate to a multiple of 8: x = -1 falls in cell -1, which
        // covers -8..-1, and x = 7 falls in cell 0. Crossing any cell edge changes the packed key
        // and restarts the count at one sample.
        if (state.zoneKey == zoneKey) {
            state.zoneTicks += (int) SAMPLE_INTERVAL_TICKS;
        } else {
            state.zoneKey = zoneKey;
            state.zoneTicks = (int) SAMPLE_INTERVAL_TICKS;
        }

        // roof holds only when method_8311 is false both at the player's block and at the block
        // above it.
        boolean roof = !world.method_8311(playerPos) && !world.method_8311(playerPos.method_10084());
        int wallCount = countNearbyWalls(world, playerPos);
        int blockLight = world.method_8314(class_1944.field_9282, playerPos);
        int anchorCount = countAnchors(world, playerPos, 6);
        boolean longStay = state.zoneTicks >= REQUIRED_ZONE_TICKS;

        // Points are roof 2, at least two walls 1, block light of 7 or more 1, two or more anchors
        // 2 and long stay 2. The maximum is 8 and 5 activates, so roof, walls and two anchors
        // activate without any waiting.
        int score = 0;
        if (roof) {
            score += 2;
        }
        if (wallCount >= 2) {
            score += 1;
        }
        if (blockLight >= 7) {
            score += 1;
        }
        if (anchorCount >= 2) {
            score += 2;
        }
        if (longStay) {
            score += 2;
        }

        boolean active = score >= 5;
        if (state.debugOverride == DebugOverride.FORCE_ON) {
            active = true;
        } else if (state.debugOverride == DebugOverride.FORCE_OFF) {
            active = false;
        }

        // Adds capped parts to a 0.22 base: zoneTicks/2400 up to 0.24, 0.04 per anchor up to four,
        // and tension/250 kept within 0..0.16. For 500 zone ticks, 3 anchors and tension 20 this
        // gives 0.22+0.208+0.12+0.08 = 0.628; every part at its cap totals 0.78, which is clamped
        // to 0.70.
        float strength = 0.22f
                + Math.min(0.24f, state.zoneTicks / 2400.0f)
                + Math.min(0.16f, anchorCount * 0.04f)
                + Math.max(0.0f, Math.min(0.16f, BelmeRenWorldState.get(world).getTension() / 250f));
        strength = class_3532.method_15363(strength, 0.18f, 0.70f);

        return new DetectionSnapshot(active, roof, wallCount, blockLight, anchorCount, state.zoneTicks, strength);
    }

    private static void tickAmbient(
            class_3218 world,
            class_3222 player,
            RuntimeState state,
            DetectionSnapshot snapshot
    ) {
        class_5819 random = world.method_8409();
        long now = world.method_8510();

        // Each effect keeps its own deadline, rescheduled by a fixed base plus a random offset
        // from method_43048, so the effects fire independently and irregularly.
        if (now >= state.nextAshTick) {
            state.nextAshTick = now + 120L + random.method_43048(120);
            world.method_14199(
                    class_2398.field_23956,
                    player.method_23317(),
                    player.method_23318() + 0.8,
                    player.method_23321(),
                    2,
                    0.55,
                    0.30,
                    0.55,
                    0.002
            );
        }

        // Fires only while world.method_8419() holds. Volume grows with strength (0.5 gives 0.14 +
        // 0.08 = 0.22), and pitch is 0.72 plus 0.08 times method_43057().
        if (world.method_8419() && now >= state.nextRainTick) {
            state.nextRainTick = now + 140L + random.method_43048(160);
            world.method_8396(
                    null,
                    player.method_24515(),
                    ModSounds.CLASSIC_AMBIENT_WATER,
                    class_3419.field_15256,
                    0.14f + (snapshot.strength() * 0.16f),
                    0.72f + (random.method_43057() * 0.08f)
            );
        }

        if (now >= state.nextDoorTick) {
            class_2338 nearestDoor = findNearbyDoor(world, player.method_24515(), 6);
            // The timer is reset whether or not a door is found, so a place without doors still
            // waits at least 260 ticks before the next search.
            state.nextDoorTick = now + 260L + random.method_43048(260);
            // A found door plays a sound only when method_43057() is below 0.38; method_43056
            // chooses between the open and close sounds.
            if (nearestDoor != null && random.method_43057() < 0.38f) {
                class_3414 doorSound = random.method_43056() ? ModSounds.CLASSIC_DOOR_OPEN : ModSounds.CLASSIC_DOOR_CLOSE;
                world.method_8396(
                        null,
                        nearestDoor,
                        doorSound,
                        class_3419.field_15245,
                        0.18f + (snapshot.strength() * 0.12f),
                        0.80f
                );
            }
        }
    }

    private static int countNearbyWalls(class_3218 world, class_2338 center) {
        int count = 0;
        // Each direction adds at most one: the break stops at the first position within distance 1
        // or 2 where method_26212 holds, so a two-block-thick wall still counts once.
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            for (int distance = 1; distance <= 2; distance++) {
                class_2338 sample = center.method_10079(direction, distance);
                if (world.method_8320(sample).method_26212(world, sample)) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    private static int countAnchors(class_3218 world, class_2338 center, int radius) {
        int count = 0;
        // Scans a box 13 wide, 5 tall and 13 deep around the player, which is 845 positions per
        // sample, and each matching position adds one.
        class_2338 min = center.method_10069(-radius, -2, -radius);
        class_2338 max = center.method_10069(radius, 2, radius);

        for (class_2338 pos : class_2338.method_10097(min, max)) {
            class_2680 state = world.method_8320(pos);
            if (state.method_26204() instanceof class_2244
                    || state.method_26204() instanceof class_2281
                    || state.method_26204() instanceof class_3865
                    || state.method_26204() instanceof class_2323
                    || state.method_27852(class_2246.field_9980)
                    || state.method_27852(class_2246.field_16328)
                    || state.method_27852(class_2246.field_16334)
                    || state.method_27852(class_2246.field_16333)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Scans the same 13x5x13 box and returns the first class_2323 position in iteration order, not
     * the closest, or null when there is none.
     */
    private static class_2338 findNearbyDoor(class_3218 world, class_2338 center, int radius) {
        class_2338 min = center.method_10069(-radius, -2, -radius);
        class_2338 max = center.method_10069(radius, 2, radius);
        for (class_2338 pos : class_2338.method_10097(min, max)) {
            class_2680 state = world.method_8320(pos);
            if (state.method_26204() instanceof class_2323) {
                return pos.method_10062();
            }
        }
        return null;
    }

    private static RuntimeState runtime(class_3222 player) {
        // Creates the state on first use, so every public method works for a player who has not
        // yet been sampled.
        return RUNTIME.computeIfAbsent(player.method_5667(), ignored -> new RuntimeState());
    }

    private record DetectionSnapshot(
            boolean active,
            boolean roof,
            int wallCount,
            int blockLight,
            int anchorCount,
            int zoneTicks,
            float strength
    ) {
        private static DetectionSnapshot inactive(float strength) {
            return new DetectionSnapshot(false, false, 0, 0, 0, 0, strength);
        }
    }

    private static final class RuntimeState {
        private long nextSampleTick = 0L;
        /**
         * Long.MIN_VALUE serves as a marker meaning no cell has been recorded yet.
         */
        private long zoneKey = Long.MIN_VALUE;
        private int zoneTicks = 0;

        private long nextAshTick = 0L;
        private long nextRainTick = 0L;
        private long nextDoorTick = 0L;

        private DebugOverride debugOverride = DebugOverride.AUTO;
        private DetectionSnapshot lastSnapshot = DetectionSnapshot.inactive(0.0f);
    }
}
