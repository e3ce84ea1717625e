/*
 * Every 20 ticks, samples each online player's sleep, nearness to spawn, movement over 4x4 ground
 * cells, look-arounds and position, and records the results in that player's PlayerEncounterData.
 * Fabric event hooks add deaths, mining, door use and block placement, and pass attacks on
 * GrayManEntity to EventDirector. init() must run once to register everything. onServerTick drives
 * tickPlayer for each online player and then drops runtime entries of players who left.
 * RuntimeState holds the last observed values so each transition is recorded once rather than on
 * every sample; only the encounter data persists.
 */
package com.belmeren.system;

import com.belmeren.entity.GrayManEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Passive environmental tracking inputs for long-term adaptive memory.
 */
public final class WorldMemorySystem {

    /**
     * Sampling period in ticks, and also the amount credited to home time for each qualifying
     * sample, so home time grows in steps of 20.
     */
    private static final long SAMPLE_INTERVAL_TICKS = 20L;
    /**
     * Used squared (576) in isNearHome.
     */
    private static final double HOME_RADIUS = 24.0d;

    /**
     * Keyed by player UUID and held in memory only. An entry is dropped when its player is
     * offline or the server stops, so a rejoin starts with a fresh state: it samples at once and
     * resets the road day.
     */
    private static final Map<UUID, RuntimeState> RUNTIME = new HashMap<>();

    private WorldMemorySystem() {
    }

    /**
     * Each callback returns the same class_1269.field_5811 value on every path, so tracking never
     * changes the outcome of the interaction.
     */
    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(WorldMemorySystem::onServerTick);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> RUNTIME.clear());

        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (!(entity instanceof class_3222 player)) {
                return;
            }
            PlayerEncounterData data = PlayerDataAccess.get(player);
            long day = worldDay(player.method_51469());
            // Rolling the data over to the current day first means the death is counted against
            // today.
            data.ensureDay(day);
            data.recordDeath(day);
        });

        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            // Skips worlds where method_8608 is true and non-server players, so each break is
            // handled once, on the server.
            if (world.method_8608() || !(player instanceof class_3222 serverPlayer) || !(world instanceof class_3218 serverWorld)) {
                return;
            }
            onBlockBroken(serverPlayer, serverWorld, pos, state);
        });

        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (world.method_8608() || !(player instanceof class_3222 serverPlayer) || !(world instanceof class_3218 serverWorld)) {
                return class_1269.field_5811;
            }
            onUseBlock(serverPlayer, serverWorld, hitResult.method_17777(), hitResult.method_17780());
            return class_1269.field_5811;
        });

        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (world.method_8608() || !(player instanceof class_3222 serverPlayer)) {
                return class_1269.field_5811;
            }
            if (entity instanceof GrayManEntity grayMan) {
                EventDirector.onGrayManAttacked(serverPlayer, grayMan);
            }
            return class_1269.field_5811;
        });
    }

    private static void onServerTick(MinecraftServer server) {
        // Ids are collected while ticking so the cleanup below can drop state for anyone no longer
        // listed.
        Set<UUID> online = new HashSet<>();
        for (class_3222 player : server.method_3760().method_14571()) {
            online.add(player.method_5667());
            tickPlayer(player);
        }
        RUNTIME.keySet().removeIf(id -> !online.contains(id));
    }

    private static void tickPlayer(class_3222 player) {
        RuntimeState runtime = RUNTIME.computeIfAbsent(player.method_5667(), ignored -> new RuntimeState());
        class_3218 world = player.method_51469();
        long now = world.method_8510();
        // Throttles each player separately: after a sample at tick 1000, the next sample happens
        // at tick 1020 or later.
        if (now < runtime.nextSampleTick) {
            return;
        }
        runtime.nextSampleTick = now + SAMPLE_INTERVAL_TICKS;

        PlayerEncounterData data = PlayerDataAccess.get(player);
        data.ensureDay(worldDay(world));
        // Both the saved data and the runtime road map roll over to the current day before
        // anything below is recorded.
        syncRuntimeDay(runtime, worldDay(world));

        long lookTick = PlayerActivityTracker.getLastLookAroundTick(player);
        // Only a look-around tick newer than the last one seen counts, so a single look is
        // registered once even though samples repeat.
        if (lookTick > runtime.lastLookTick) {
            data.registerLookAround();
            runtime.lastLookTick = lookTick;
        }

        boolean sleeping = player.method_6113();
        // Records only the change into sleeping, not every sample taken while asleep.
        if (sleeping && !runtime.wasSleeping) {
            data.recordSleep(now);
        }
        runtime.wasSleeping = sleeping;

        boolean nearHome = isNearHome(player);
        boolean indoors = !world.method_8311(player.method_24515());
        // Home time needs both conditions, nearness to spawn and method_8311 false at the player's
        // position, and adds 20 ticks per sample.
        if (nearHome && indoors) {
            data.addHomeTicks(SAMPLE_INTERVAL_TICKS);
        }
        // Recorded on the change from away to near; because wasNearHome starts false, a player
        // whose first sample is near home also counts.
        if (nearHome && !runtime.wasNearHome) {
            data.recordReturnHome(now);
        }
        runtime.wasNearHome = nearHome;

        if (player.method_24828()) {
            // Shifting right by 2 floors x and z into 4x4 cells, including negatives: x = -1 maps
            // to cell -1 and x = 5 maps to cell 1. Fixing y at 0 ignores height.
            class_2338 roadCell = new class_2338(player.method_31477() >> 2, 0, player.method_31479() >> 2);
            long cellKey = roadCell.method_10063();
            // Counting only when the player enters a different cell keeps standing still from
            // adding visits.
            if (runtime.lastRoadCellKey != cellKey) {
                runtime.lastRoadCellKey = cellKey;
                int visits = runtime.roadVisits.getOrDefault(cellKey, 0) + 1;
                runtime.roadVisits.put(cellKey, visits);
                // Reports a revisit on the 4th and 8th entry into the same cell, so at most twice
                // per cell per day.
                if (visits == 4 || visits == 8) {
                    data.recordRoadRevisit();
                }
            }
        }

        data.updateBuildMemoryVisits(player.method_24515(), now);
    }

    private static void onBlockBroken(class_3222 player, class_3218 world, class_2338 pos, class_2680 state) {
        // Only blocks in the listed tags count, and only where method_8311 is false for the broken
        // position.
        if (!isMiningBlock(state)) {
            return;
        }
        if (world.method_8311(pos)) {
            return;
        }
        PlayerDataAccess.get(player).recordMineAction();
    }

    private static void onUseBlock(class_3222 player, class_3218 world, class_2338 pos, class_2350 side) {
        PlayerEncounterData data = PlayerDataAccess.get(player);
        class_2680 state = world.method_8320(pos);
        // Using a door that is currently open closes it
        if (state.method_26204() instanceof class_2323
            && state.method_28498(class_2323.field_10945)
            && state.method_11654(class_2323.field_10945)) {
            data.recordDoorClose();
        }

        // Any held item of type class_1747 counts as a build action, whether or not a block is
        // placed.
        if (player.method_6047().method_7909() instanceof class_1747) {
            data.recordBuildAction();
            class_2338 placedPos = pos.method_10093(side);
            // The neighbour on the clicked face must pass method_45474 before a placement with the
            // item's registry id and the current tick is recorded.
            if (world.method_8320(placedPos).method_45474()) {
                data.recordBuildPlacement(
                    placedPos,
                    class_7923.field_41178.method_10221(player.method_6047().method_7909()),
                    world.method_8510()
                );
            }
        }
    }

    /**
     * Clearing on a new day keeps revisit counts per day and keeps the map from growing across
     * days. Resetting lastRoadCellKey makes the current cell count again as today's first visit.
     */
    private static void syncRuntimeDay(RuntimeState runtime, long worldDay) {
        if (runtime.currentDay == worldDay) {
            return;
        }
        runtime.currentDay = worldDay;
        runtime.roadVisits.clear();
        runtime.lastRoadCellKey = Long.MIN_VALUE;
    }

    private static boolean isMiningBlock(class_2680 state) {
        return state.method_26164(class_3481.field_25806)
            || state.method_26164(class_3481.field_29822)
            || state.method_26164(class_3481.field_29193)
            || state.method_26164(class_3481.field_29195)
            || state.method_26164(class_3481.field_28988)
            || state.method_26164(class_3481.field_23062)
            || state.method_26164(class_3481.field_28990)
            || state.method_26164(class_3481.field_29194)
            || state.method_26164(class_3481.field_28991)
            || state.method_26164(class_3481.field_28989);
    }

    private static boolean isNearHome(class_3222 player) {
        class_2338 spawnPos = player.method_26280();
        if (spawnPos == null) {
            return false;
        }
        // A spawn point stored for another dimension is not home; when that dimension is null,
        // only the distance is checked.
        if (player.method_26281() != null && !player.method_26281().equals(player.method_37908().method_27983())) {
            return false;
        }

        // Squared distance over all three axes against 576, so a spawn 24 blocks straight above or
        // below still counts.
        return player.method_24515().method_10262(spawnPos) <= HOME_RADIUS * HOME_RADIUS;
    }

    private static long worldDay(class_3218 world) {
        // Floors the time at 0 and divides by 24000 ticks, so 50000 gives day 2.
        return Math.max(0L, world.method_8532() / 24000L);
    }

    /**
     * Initial values mean nothing has been seen yet: currentDay -1 forces a day sync on the first
     * sample, and nextSampleTick 0 makes that first sample happen immediately.
     */
    private static final class RuntimeState {
        private long nextSampleTick;
        private long lastLookTick;
        private boolean wasSleeping;
        private boolean wasNearHome;
        private long currentDay = -1L;
        private long lastRoadCellKey = Long.MIN_VALUE;
        private final Map<Long, Integer> roadVisits = new HashMap<>();
    }
}
