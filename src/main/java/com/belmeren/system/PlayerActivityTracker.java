/*
 * Keeps, per player UUID, the last tick at which each online player moved, turned their view, or
 * broke or used a block, along with the view origin and direction at the last turn. A server-tick
 * handler compares every listed player's position and rotation with the stored values, while the
 * block-break and use-block callbacks stamp the busy tick through markBusy. Getters and handlers
 * all go through ensure, which creates an entry lazily, and the disconnect handler removes it.
 * init must run once before movement and look ticks ever advance.
 */
package com.belmeren.system;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Per-player activity timestamps, keyed by player UUID. Entries are created on first lookup and
 * removed when their player disconnects.
 */
public final class PlayerActivityTracker {
    /**
     * Holds one mutable PlayerActivity per UUID. The handlers and every getter share it, so a
     * player's entry lasts from their first lookup until they disconnect.
     */
    private static final Map<UUID, PlayerActivity> ACTIVITIES = new HashMap<>();
    private PlayerActivityTracker() {
    }
    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(PlayerActivityTracker::onServerTick);
        // A returning player gets a fresh entry from ensure, with every tick stamped at that first
        // lookup rather than carrying the old values.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> ACTIVITIES.remove(handler.method_32311().method_5667()));
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (player instanceof class_3222 serverPlayer) {
                markBusy(serverPlayer);
            }
        });
        // Marks busy only when method_8608 is false for the world and the player is a class_3222,
        // and returns class_1269.field_5811 in both cases, whether or not anything was marked.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (!world.method_8608() && player instanceof class_3222 serverPlayer) {
                markBusy(serverPlayer);
            }
            return class_1269.field_5811;
        });
    }
    public static long getLastMovementTick(class_3222 player) {
        return ensure(player).lastMovementTick();
    }
    public static long getLastLookAroundTick(class_3222 player) {
        return ensure(player).lastLookAroundTick();
    }
    public static long getLastBusyActionTick(class_3222 player) {
        return ensure(player).lastBusyActionTick();
    }
    public static class_243 getLastLookOrigin(class_3222 player) {
        return ensure(player).lastLookOrigin();
    }
    public static class_243 getLastLookDirection(class_3222 player) {
        return ensure(player).lastLookDirection();
    }
    /**
     * Public so other code can stamp busy time too. The tick comes from the player's own world via
     * method_51469, the same clock that onServerTick and ensure read.
     */
    public static void markBusy(class_3222 player) {
        long now = player.method_51469().method_8510();
        PlayerActivity activity = ensure(player);
        activity.setLastBusyActionTick(now);
    }
    private static void onServerTick(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            PlayerActivity activity = ensure(player);
            long now = player.method_51469().method_8510();
            class_243 currentPos = player.method_19538();
            // lastPos moves only when the player passes the 0.0025 threshold, so small steps add
            // up against the last recorded point rather than the previous tick's position; a
            // player creeping a little each tick still registers once the total exceeds it.
            if (activity.lastPos() == null || currentPos.method_1025(activity.lastPos()) > 0.0025) {
                activity.setLastMovementTick(now);
                activity.setLastPos(currentPos);
            }
            // Unlike position, yaw and pitch are overwritten every tick, so these are per-tick
            // changes: turning more than 4 in yaw or 3 in pitch within one tick counts, while a
            // slow steady turn below those rates never does.
            float yawDiff = Math.abs(player.method_36454() - activity.lastYaw());
            float pitchDiff = Math.abs(player.method_36455() - activity.lastPitch());
            if (yawDiff > 4.0F || pitchDiff > 3.0F) {
                activity.setLastLookAroundTick(now);
                // Origin and normalized direction are captured only on a detected turn, so the
                // getters return where the player was looking at the last turn, not where they
                // look now.
                activity.setLastLookOrigin(player.method_5836(1.0F));
                activity.setLastLookDirection(player.method_5828(1.0F).method_1029());
            }
            activity.setLastYaw(player.method_36454());
            activity.setLastPitch(player.method_36455());
        }
    }
    /**
     * Creates the entry on first use with all three ticks set to now and yaw and pitch equal to
     * the current ones, so a new entry reads as fully active and its first server tick sees no
     * turn.
     */
    private static PlayerActivity ensure(class_3222 player) {
        return ACTIVITIES.computeIfAbsent(player.method_5667(), ignored -> {
            long now = player.method_51469().method_8510();
            return new PlayerActivity(
                now,
                now,
                now,
                player.method_19538(),
                player.method_5836(1.0F),
                player.method_5828(1.0F).method_1029(),
                player.method_36454(),
                player.method_36455()
            );
        });
    }

    /**
     * Mutable state owned by ACTIVITIES; every field is assigned by the constructor, so the
     * getters never see an unset default.
     */
    private static final class PlayerActivity {
        private long lastMovementTick;
        private long lastLookAroundTick;
        private long lastBusyActionTick;
        private class_243 lastPos;
        private class_243 lastLookOrigin;
        private class_243 lastLookDirection;
        private float lastYaw;
        private float lastPitch;

        private PlayerActivity(
            long lastMovementTick,
            long lastLookAroundTick,
            long lastBusyActionTick,
            class_243 lastPos,
            class_243 lastLookOrigin,
            class_243 lastLookDirection,
            float lastYaw,
            float lastPitch
        ) {
            this.lastMovementTick = lastMovementTick;
            this.lastLookAroundTick = lastLookAroundTick;
            this.lastBusyActionTick = lastBusyActionTick;
            this.lastPos = lastPos;
            this.lastLookOrigin = lastLookOrigin;
            this.lastLookDirection = lastLookDirection;
            this.lastYaw = lastYaw;
            this.lastPitch = lastPitch;
        }

        private long lastMovementTick() {
            return lastMovementTick;
        }

        private long lastLookAroundTick() {
            return lastLookAroundTick;
        }

        private long lastBusyActionTick() {
            return lastBusyActionTick;
        }

        private class_243 lastPos() {
            return lastPos;
        }

        private class_243 lastLookOrigin() {
            return lastLookOrigin;
        }

        private class_243 lastLookDirection() {
            return lastLookDirection;
        }

        private float lastYaw() {
            return lastYaw;
        }

        private float lastPitch() {
            return lastPitch;
        }

        private void setLastMovementTick(long value) {
            this.lastMovementTick = value;
        }

        private void setLastLookAroundTick(long value) {
            this.lastLookAroundTick = value;
        }

        private void setLastBusyActionTick(long value) {
            this.lastBusyActionTick = value;
        }

        private void setLastPos(class_243 value) {
            this.lastPos = value;
        }

        private void setLastLookOrigin(class_243 value) {
            this.lastLookOrigin = value;
        }

        private void setLastLookDirection(class_243 value) {
            this.lastLookDirection = value;
        }

        private void setLastYaw(float value) {
            this.lastYaw = value;
        }

        private void setLastPitch(float value) {
            this.lastPitch = value;
        }
    }
}
