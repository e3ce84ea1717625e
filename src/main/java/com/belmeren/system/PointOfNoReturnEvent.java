/*
 * Runs a timed event in one world at a time. tryTrigger checks its gates, places one gray and one
 * echo near each player, fixes the time of day and stores the entry in ACTIVE_EVENTS. Each server
 * tick, tickWorld reapplies the time, steps each gray toward its player and, on the first close
 * approach, gives that player a 200-tick class_1293, plays BE_QUIET and schedules the end 200
 * ticks later. finishEvent discards the spawned entities, resets tension, records the cooldown
 * start, sets the time of day to 1000, hands out a book and removes the entry, whether it is
 * reached by timeout, blackout or server stop.
 */
package com.belmeren.system;

import com.belmeren.entity.EchoEntity;
import com.belmeren.entity.GrayManEntity;
import com.belmeren.entity.ModEntities;
import com.belmeren.sound.ModSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_9262;
import net.minecraft.class_9302;
import net.minecraft.class_9334;

public final class PointOfNoReturnEvent {
    /**
     * 12000 ticks is both the event's longest run and the duration argument passed to method_27910
     * on every tick.
     */
    private static final long EVENT_DURATION_TICKS = 12000;
    private static final long COOLDOWN_TICKS = 72000;
    /**
     * At most one event per world. A world's entry exists from trigger until finishEvent removes
     * it, at the latest when the server stops.
     */
    private static final Map<class_1937, ActiveEvent> ACTIVE_EVENTS = new HashMap<>();
    private PointOfNoReturnEvent() {
    }
    /**
     * The tick handler visits every world from method_3738, but tickWorld returns at once for a
     * world without an entry. The stop handler iterates a copy because finishEvent removes entries
     * from ACTIVE_EVENTS, which would break iteration of the live map.
     */
    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (class_3218 world : server.method_3738()) {
                tickWorld(world);
            }
        });
        // An event still running when the server stops ends then, before its world is saved.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> new HashMap<>(ACTIVE_EVENTS).forEach((world, event) -> finishEvent((class_3218) world, event)));
    }
    /**
     * Gates, in order: the world key must equal class_1937.field_25179, no event may be running
     * there, the cooldown must have passed, and at least one player must be present. Any failure
     * returns false with nothing changed.
     */
    public static boolean tryTrigger(class_3218 world) {
        if (!world.method_27983().equals(class_1937.field_25179)) {
            return false;
        }
        if (ACTIVE_EVENTS.containsKey(world)) {
            return false;
        }
        BelmeRenWorldState worldState = BelmeRenWorldState.get(world);
        long now = world.method_8510();
        // Example: with the last finish recorded at 100000, a call at 150000 gives 50000 < 72000
        // and fails, while a call at 172000 gives exactly 72000 and passes.
        if (now - worldState.getPointOfNoReturnTime() < COOLDOWN_TICKS) {
            return false;
        }
        if (world.method_18456().isEmpty()) {
            return false;
        }
        // Returns true even if no entity spawned. With no gray recorded, the blackout can never
        // start, so the event then runs the full 12000 ticks.
        ActiveEvent event = new ActiveEvent(now, now + EVENT_DURATION_TICKS);
        for (class_3222 player : world.method_18456()) {
            spawnEventEntitiesForPlayer(world, player, event);
        }
        world.method_29199(onCurrentDay(world, 18000L));
        world.method_27910(0, (int) EVENT_DURATION_TICKS, true, true);
        ACTIVE_EVENTS.put(world, event);
        return true;
    }
    private static void tickWorld(class_3218 world) {
        ActiveEvent event = ACTIVE_EVENTS.get(world);
        if (event == null) {
            return;
        }
        long now = world.method_8510();
        // The time and the method_27910 call are reapplied every tick, so any other change to them
        // is undone on the next tick until finishEvent runs.
        world.method_29199(onCurrentDay(world, 18000L));
        world.method_27910(0, (int) EVENT_DURATION_TICKS, true, true);
        // A gray not found in this world, or one whose player is offline, is skipped but kept in
        // the map, so finishEvent still tries to discard it.
        for (Map.Entry<UUID, UUID> entry : event.grayToPlayer().entrySet()) {
            GrayManEntity gray = getGray(world, entry.getKey());
            class_3222 player = world.method_8503().method_3760().method_14602(entry.getValue());
            if (gray == null || player == null) {
                continue;
            }
            moveTowardsPlayer(gray, player, 0.05);
            // Only one blackout per event: the first gray whose method_5739 to its player is at
            // most 3.0 sets blackoutUntilTick, and later approaches are ignored because the value
            // is no longer negative. A player walking up to the gray also counts.
            if (gray.method_5739(player) <= 3.0F && event.blackoutUntilTick() < 0) {
                event.setBlackoutUntilTick(now + 200);
                player.method_6092(new class_1293(class_1294.field_5919, 200, 1));
                world.method_8396(null, player.method_24515(), ModSounds.BE_QUIET, player.method_5634(), 0.9F, 0.85F);
            }
        }
        // && binds before ||, so the event ends when a started blackout has expired or when
        // endTick is reached. Example: a blackout starting at tick 5000 ends the event at 5200,
        // long before endTick.
        if (event.blackoutUntilTick() > 0 && now >= event.blackoutUntilTick() || now >= event.endTick()) {
            finishEvent(world, event);
        }
    }
    private static void finishEvent(class_3218 world, ActiveEvent event) {
        for (UUID id : event.grayToPlayer().keySet()) {
            if (world.method_14190(id) != null) {
                world.method_14190(id).method_31472();
            }
        }
        for (UUID id : event.echoIds()) {
            if (world.method_14190(id) != null) {
                world.method_14190(id).method_31472();
            }
        }
        BelmeRenWorldState worldState = BelmeRenWorldState.get(world);
        worldState.setTension(20.0F);
        worldState.setPointOfNoReturnTime(world.method_8510());
        world.method_27910(1200, 0, false, false);
        world.method_29199(onCurrentDay(world, 1000L));
        for (class_3222 player : world.method_18456()) {
            giveObserverBook(player);
        }
        ACTIVE_EVENTS.remove(world);
    }
    /**
     * If either entity fails to be created, neither is placed for this player. Each is recorded in
     * the event and in BelmeRenWorldState only if method_8649 accepts it, so finishEvent discards
     * only placed entities.
     */
    private static void spawnEventEntitiesForPlayer(class_3218 world, class_3222 player, ActiveEvent event) {
        GrayManEntity gray = ModEntities.GRAY_MAN.method_5883(world);
        EchoEntity echo = ModEntities.ECHO.method_5883(world);
        if (gray == null || echo == null) {
            return;
        }
        class_243 look = player.method_5828(1.0F).method_1029();
        class_243 horizontal = new class_243(look.field_1352, 0.0, look.field_1350);
        // Looking straight up or down leaves almost no horizontal component, so +x is used instead
        // of normalizing a near-zero vector.
        if (horizontal.method_1027() < 1.0E-6) {
            horizontal = new class_243(1.0, 0.0, 0.0);
        } else {
            horizontal = horizontal.method_1029();
        }
        // The gray goes 12 blocks ahead along the horizontal look, at the column's method_8598
        // height, facing the player's yaw plus 180. Example: a player at (100, 64, 100) looking
        // along +z gives column (100, 112) and a position of x 100.5, z 112.5.
        class_2338 grayPos = world.method_8598(class_2902.class_2903.field_13203, class_2338.method_49638(player.method_19538().method_1019(horizontal.method_1021(12.0))));
        gray.method_5808(grayPos.method_10263() + 0.5, grayPos.method_10264(), grayPos.method_10260() + 0.5, player.method_36454() + 180.0F, 0.0F);
        gray.setTargetPlayerUuid(player.method_5667());
        gray.enablePointOfNoReturnMode();
        BelmeRenWorldState worldState = BelmeRenWorldState.get(world);
        if (world.method_8649(gray)) {
            event.grayToPlayer().put(gray.method_5667(), player.method_5667());
            worldState.addActiveEntity(gray.method_5667());
        }
        class_2338 echoPos = world.method_8598(class_2902.class_2903.field_13203, player.method_24515().method_10069(-2, 0, -2));
        echo.method_5808(echoPos.method_10263() + 0.5, echoPos.method_10264(), echoPos.method_10260() + 0.5, player.method_36454(), 0.0F);
        echo.setTargetPlayerUuid(player.method_5667());
        echo.enablePointOfNoReturnMode();
        if (world.method_8649(echo)) {
            event.echoIds().add(echo.method_5667());
            worldState.addActiveEntity(echo.method_5667());
        }
    }
    /**
     * The given time of day on the world's current day, so setting it keeps the day count (and with
     * it the act).
     */
    private static long onCurrentDay(class_3218 world, long timeOfDay) {
        // Example: a method_8532 of 50000 floors to 48000, so 18000 gives 66000 and 1000 gives
        // 49000, a step back from 50000 within the same day.
        return world.method_8532() / 24000L * 24000L + timeOfDay;
    }
    private static GrayManEntity getGray(class_3218 world, UUID id) {
        if (world.method_14190(id) instanceof GrayManEntity gray) {
            return gray;
        }
        return null;
    }
    private static void moveTowardsPlayer(GrayManEntity gray, class_3222 player, double speedPerTick) {
        class_243 delta = player.method_19538().method_1020(gray.method_19538());
        class_243 horizontal = new class_243(delta.field_1352, 0.0, delta.field_1350);
        // Like the gray's own point-of-no-return mode, it stops at 3 blocks and never steps inside
        // them. With almost no horizontal gap there is no direction to normalize, so the gray is
        // left where it is.
        double step = Math.min(speedPerTick, gray.method_5739(player) - 3.0);
        if (horizontal.method_1027() < 1.0E-6 || step <= 0.0) {
            return;
        }
        // The stepped position is kept, at the height method_8598 returns for its column.
        class_243 next = gray.method_19538().method_1019(horizontal.method_1029().method_1021(step));
        class_2338 top = player.method_51469().method_8598(class_2902.class_2903.field_13203, class_2338.method_49638(next));
        // The yaw is method_15349(z, x) scaled by 57.29578 degrees per radian, minus 90; pitch is
        // reset to 0.
        float yaw = (float) (class_3532.method_15349(horizontal.field_1350, horizontal.field_1352) * 57.29578F) - 90.0F;
        gray.method_5808(next.field_1352, top.method_10264(), next.field_1350, yaw, 0.0F);
    }
    /**
     * Builds one class_1799 of class_1802.field_8360 carrying a one-page class_9302 under
     * class_9334.field_49606, then hands it to the player with method_7270.
     */
    private static void giveObserverBook(class_3222 player) {
        class_1799 book = new class_1799(class_1802.field_8360);
        class_9302 content = new class_9302(
            class_9262.method_57137("Observer"),
            "Observer Notes",
            1,
            List.of(class_9262.method_57137(class_2561.method_43470("Day ???:\nToo close.\nToo long.\nToo much fear.\n\nThey fed."))),
            true
        );
        book.method_57379(class_9334.field_49606, content);
        player.method_7270(book);
    }

    /**
     * Mutable state of one running event: grayToPlayer maps each placed gray's UUID to its target
     * player's UUID, echoIds holds the placed echoes, and blackoutUntilTick stays -1 until the
     * first close approach.
     */
    private static final class ActiveEvent {
        private final long startTick;
        private final long endTick;
        private final Map<UUID, UUID> grayToPlayer = new HashMap<>();
        private final Set<UUID> echoIds = new HashSet<>();
        private long blackoutUntilTick = -1;

        private ActiveEvent(long startTick, long endTick) {
            this.startTick = startTick;
            this.endTick = endTick;
        }

        private long startTick() {
            return startTick;
        }

        private long endTick() {
            return endTick;
        }

        private Map<UUID, UUID> grayToPlayer() {
            return grayToPlayer;
        }

        private Set<UUID> echoIds() {
            return echoIds;
        }

        private long blackoutUntilTick() {
            return blackoutUntilTick;
        }

        private void setBlackoutUntilTick(long blackoutUntilTick) {
            this.blackoutUntilTick = blackoutUntilTick;
        }
    }
}
