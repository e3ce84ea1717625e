/*
 * Decides when and where a Hush appears near a player, and places it. tryAutoSpawn applies the
 * automatic gates: config, the act manager, a per-player cooldown, encounter count, a tension
 * band, no active entities, a wait after the point of no return, and a random roll. It then
 * delegates to spawnForPlayer, which can also be called directly with ignoreActiveBlock to skip
 * the act-manager and active-entity checks. spawnForPlayer gets a focus from chooseFocus, either a
 * nearby Gray Man or a surface point beside or behind the player. It places the Hush to one side
 * through findSpawnPos, turns it toward the focus with yawToward and adds it to the world. The
 * only shared state is the cooldown map.
 */
package com.belmeren.system;

import com.belmeren.config.ModConfig;
import com.belmeren.entity.GrayManEntity;
import com.belmeren.entity.HushEntity;
import com.belmeren.entity.ModEntities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

public final class HushSystem {
    /**
     * A random float above this value cancels the automatic spawn, so it goes ahead only on a draw
     * of at most 0.03.
     */
    private static final float AUTO_SPAWN_CHANCE = 0.03F;
    private static final long AUTO_COOLDOWN_TICKS = 72000L;

    /**
     * Maps a player's UUID to the earliest world tick at which tryAutoSpawn may spawn for them
     * again; a missing entry counts as 0, meaning no cooldown.
     */
    private static final Map<UUID, Long> NEXT_AUTO_HUSH_TICK = new HashMap<>();

    static {
        // Registered once when the class loads, so the map is emptied whenever a server stops and
        // does not carry over to a later server in the same process.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> NEXT_AUTO_HUSH_TICK.clear());
    }

    private HushSystem() {
    }

    /**
     * Returns true only if a Hush was placed; every cheaper gate is checked first, so the random
     * draw happens only when all other conditions hold.
     */
    public static boolean tryAutoSpawn(class_3222 player) {
        if (!ModConfig.enableMod() || !ModConfig.hushEnabled()) {
            return false;
        }

        class_3218 world = player.method_51469();
        if (!HorrorActManager.isEventAllowed(world, HorrorEventType.HUSH)) {
            return false;
        }
        long now = world.method_8510();
        if (now < NEXT_AUTO_HUSH_TICK.getOrDefault(player.method_5667(), 0L)) {
            return false;
        }

        PlayerEncounterData data = PlayerDataAccess.get(player);
        BelmeRenWorldState worldState = BelmeRenWorldState.get(world);

        // Requires at least 5 recorded encounters for the player.
        if (data.getEncounterCount() < 5) {
            return false;
        }
        // Tension must lie between 40 and 90 inclusive.
        if (worldState.getTension() < 40.0F || worldState.getTension() > 90.0F) {
            return false;
        }
        if (worldState.hasActiveEntities()) {
            return false;
        }
        // A recorded point-of-no-return time blocks automatic spawns for 14400 ticks after it;
        // e.g. a time of 100000 blocks them until tick 114400. A value of 0 means none is
        // recorded.
        if (worldState.getPointOfNoReturnTime() > 0L && now - worldState.getPointOfNoReturnTime() < 14400L) {
            return false;
        }
        if (world.method_8409().method_43057() > AUTO_SPAWN_CHANCE) {
            return false;
        }

        boolean spawned = spawnForPlayer(player, false);
        if (spawned) {
            // The cooldown is set only on success, so a failed placement can retry on the next
            // call. 72000 ticks is 60 minutes at 20 ticks per second. Entries are kept only in
            // memory and are removed only when the server stops.
            NEXT_AUTO_HUSH_TICK.put(player.method_5667(), now + AUTO_COOLDOWN_TICKS);
        }
        return spawned;
    }

    /**
     * With ignoreActiveBlock true, the act-manager and active-entity checks are skipped, but the
     * config, dimension and one-Hush-within-96-blocks limits still apply.
     */
    public static boolean spawnForPlayer(class_3222 player, boolean ignoreActiveBlock) {
        if (!ModConfig.enableMod() || !ModConfig.hushEnabled()) {
            return false;
        }

        class_3218 world = player.method_51469();
        if (!ignoreActiveBlock && !HorrorActManager.isEventAllowed(world, HorrorEventType.HUSH)) {
            return false;
        }
        // Spawns only in the dimension whose key is class_1937.field_25179, and never in the
        // memory world.
        if (!world.method_27983().equals(class_1937.field_25179) || world.method_27983().equals(MemoryDimensionEvent.MEMORY_WORLD_KEY)) {
            return false;
        }

        BelmeRenWorldState worldState = BelmeRenWorldState.get(world);
        // A Gray Man within 128 blocks lets the spawn proceed even while other entities are
        // active, and it also becomes the focus.
        GrayManEntity activeGrayMan = findGrayManForPlayer(world, player, 128.0D);
        // Counts any Hush in a box reaching 96 blocks from the player's block, so one near a box
        // corner still blocks a new spawn.
        if (countNearbyHush(world, player.method_24515(), 96.0D) >= 1) {
            return false;
        }

        if (!ignoreActiveBlock && worldState.hasActiveEntities() && activeGrayMan == null) {
            return false;
        }

        HushEntity hush = ModEntities.HUSH.method_5883(world);
        if (hush == null) {
            return false;
        }

        FocusTarget focus = chooseFocus(player, activeGrayMan);

        class_243 spawnPos = findSpawnPos(player, focus.pos());
        float yaw = yawToward(spawnPos, focus.pos().method_46558());
        hush.method_5808(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, yaw, 6.0F);
        // The two random arguments range from 20*20 = 400 to 20*40 = 800, and from 30 to 60.
        hush.initializeForPlayer(
                player,
                focus.pos(),
                focus.entityUuid(),
                20 * (20 + world.method_8409().method_43048(21)),
                30 + world.method_8409().method_43048(31)
        );

        // If the world does not accept the entity, the call fails and tryAutoSpawn leaves the
        // cooldown unset.
        if (!world.method_8649(hush)) {
            return false;
        }

        return true;
    }

    /**
     * With a Gray Man the focus is its block and UUID. Otherwise it is a surface point 8 to 20
     * blocks away: behind the player when a draw falls below 0.35, else to a random side, with a
     * null UUID.
     */
    private static FocusTarget chooseFocus(class_3222 player, GrayManEntity grayMan) {
        class_3218 world = player.method_51469();
        if (grayMan != null) {
            return new FocusTarget(grayMan.method_24515().method_10062(), grayMan.method_5667());
        }

        class_5819 random = world.method_8409();
        class_243 look = player.method_5828(1.0F);
        class_243 horizontalLook = new class_243(look.field_1352, 0.0, look.field_1350);
        // Looking straight up or down leaves a near-zero horizontal vector that cannot be
        // normalized, so +X is used instead.
        if (horizontalLook.method_1027() < 1.0E-6) {
            horizontalLook = new class_243(1.0, 0.0, 0.0);
        } else {
            horizontalLook = horizontalLook.method_1029();
        }

        // Rotates the flat direction 90 degrees about the vertical axis: (x, z) becomes (-z, x),
        // e.g. (1, 0) gives (0, 1).
        class_243 side = new class_243(-horizontalLook.field_1350, 0.0, horizontalLook.field_1352);
        boolean useBehind = random.method_43057() < 0.35F;
        class_243 direction;
        if (useBehind) {
            direction = horizontalLook.method_1021(-1.0);
        } else {
            direction = side.method_1021(random.method_43056() ? 1.0 : -1.0);
        }

        double distance = 8.0D + (random.method_43058() * 12.0D);
        // Replaces the point's height with the column top from the world's heightmap, so the focus
        // sits on the surface.
        class_2338 top = world.method_8598(
                class_2902.class_2903.field_13203,
                class_2338.method_49638(player.method_19538().method_1019(direction.method_1021(distance)))
        );
        return new FocusTarget(top.method_10062(), null);
    }

    /**
     * Places the Hush perpendicular to the player-to-focus line, so it stands off to one side of
     * the player rather than at the focus.
     */
    private static class_243 findSpawnPos(class_3222 player, class_2338 focusPos) {
        class_3218 world = player.method_51469();
        class_243 focus = focusPos.method_46558();
        class_243 fromPlayer = focus.method_1020(player.method_19538());
        class_243 horizontal = new class_243(fromPlayer.field_1352, 0.0, fromPlayer.field_1350);
        if (horizontal.method_1027() < 1.0E-6) {
            horizontal = new class_243(1.0, 0.0, 0.0);
        } else {
            horizontal = horizontal.method_1029();
        }

        class_243 side = new class_243(-horizontal.field_1350, 0.0, horizontal.field_1352)
                .method_1021(player.method_59922().method_43056() ? 1.0 : -1.0);
        // Always beyond the 6 blocks at which the Hush fades, even after centring on its block.
        class_243 desired = player.method_19538().method_1019(side.method_1021(8.0 + (player.method_59922().method_43058() * 3.0)));
        // For a far focus the Hush spawns closer, 7 to 9 blocks instead of 8 to 11.
        if (focus.method_1022(player.method_19538()) > 18.0) {
            desired = player.method_19538().method_1019(side.method_1021(7.0 + (player.method_59922().method_43058() * 2.0)));
        }

        class_2338 top = world.method_8598(
                class_2902.class_2903.field_13203,
                class_2338.method_49638(desired)
        );
        // Centres on the block's X and Z and keeps the heightmap Y.
        return new class_243(top.method_10263() + 0.5D, top.method_10264(), top.method_10260() + 0.5D);
    }

    /**
     * The box query is a cube, and the squared-distance check trims it to a sphere of the given
     * radius. It returns the first match in query order, not the nearest.
     */
    private static GrayManEntity findGrayManForPlayer(class_3218 world, class_3222 player, double radius) {
        List<GrayManEntity> entities = world.method_8390(
                GrayManEntity.class,
                new class_238(player.method_24515()).method_1014(radius),
                grayMan -> true
        );
        for (GrayManEntity entity : entities) {
            if (entity.method_5858(player) <= (radius * radius)) {
                return entity;
            }
        }
        return null;
    }

    private static int countNearbyHush(class_3218 world, class_2338 center, double radius) {
        List<HushEntity> hushEntities = world.method_8390(
                HushEntity.class,
                new class_238(center).method_1014(radius),
                entity -> true
        );
        return hushEntities.size();
    }

    /**
     * Converts the atan2 angle from radians to degrees and subtracts 90, so a target straight
     * along +Z (dx 0, dz 1) gives 90 - 90 = 0.
     */
    private static float yawToward(class_243 from, class_243 to) {
        double dx = to.field_1352 - from.field_1352;
        double dz = to.field_1350 - from.field_1350;
        return (float) (class_3532.method_15349(dz, dx) * 57.2957763671875D) - 90.0F;
    }

    /**
     * entityUuid is null when the focus is a ground point rather than a Gray Man.
     */
    private record FocusTarget(class_2338 pos, UUID entityUuid) {
    }
}
