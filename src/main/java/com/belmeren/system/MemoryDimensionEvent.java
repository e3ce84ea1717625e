/*
 * Runs the old-home memory event. trigger checks the act lock, the memory world, the caller's
 * world and a per-player cooldown. It then copies a box around the home center to a fixed anchor
 * in the memory world, rings the box with walls and a world border, plays sounds at the home and
 * teleports the player in. While players stand in the memory world, the server tick keeps the
 * border set and schedules random nearby sounds for each of them, and a break hook there removes
 * blocks without a normal break. returnToOverworld sends a player to the top block above their
 * overworld spawn or the world spawn.
 */
package com.belmeren.system;

import com.belmeren.BelmeRenMod;
import com.belmeren.sound.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2784;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Copies a box around the player's home into the memory world, walls it off and moves the player
 * there. Cooldowns and ambient timers are kept only in these static maps, which are emptied when
 * the server stops.
 */
public final class MemoryDimensionEvent {
    /**
     * Every check for being inside the memory world compares a world key against this key.
     */
    public static final class_5321<class_1937> MEMORY_WORLD_KEY = class_5321.method_29179(
        class_7924.field_41223,
        class_2960.method_60655("belmeren", "old_home")
    );

    /**
     * Before clamping, the copied box spans 57 by 57 columns (-28 to 28) and 69 layers (home Y -
     * 14 to home Y + 54). That is 224,181 positions, each written twice per trigger: once cleared,
     * once copied.
     */
    private static final int SCAN_RADIUS_XZ = 28;
    private static final int SCAN_MIN_Y_OFFSET = -14;
    private static final int SCAN_MAX_Y_OFFSET = 54;
    /**
     * Copies always land around this point wherever the home is, so a later trigger clears and
     * rewrites the same region. Home Y maps to Y 90, so an unclamped home at Y 64 fills Y 76 to
     * 144.
     */
    private static final class_2338 MEMORY_ANCHOR = new class_2338(0, 90, 0);
    /**
     * The border width is (28 + 10) * 2 + 1 = 77, so it reaches 38.5 blocks from the anchor's
     * block center, 9 blocks past the wall ring at ±29.
     */
    private static final int BORDER_PADDING_XZ = 10;
    private static final int BARRIER_RING_OFFSET = 1;
    private static final int BARRIER_FLOOR_DEPTH = 2;
    private static final int BARRIER_WALL_EXTRA_HEIGHT = 3;
    /**
     * 36,000 ticks is 30 minutes at 20 ticks per second.
     */
    private static final long COOLDOWN_TICKS = 20L * 60L * 30L;
    /**
     * Holds the per-player game time before which an unforced trigger is refused. A missing entry
     * reads as 0, so a first trigger is not held back by the cooldown.
     */
    private static final Map<UUID, Long> NEXT_ALLOWED_TRIGGER = new HashMap<>();
    /**
     * Holds the per-player game time of the next ambient sound. trigger sets it 40 ticks ahead, so
     * the first sound comes two seconds after arrival.
     */
    private static final Map<UUID, Long> NEXT_AMBIENT_TICK = new HashMap<>();

    private MemoryDimensionEvent() {
    }

    /**
     * Call this once at startup. The stop hook empties both maps, so cooldowns do not carry into a
     * later server run in the same process.
     */
    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(MemoryDimensionEvent::onServerTick);
        PlayerBlockBreakEvents.BEFORE.register(MemoryDimensionEvent::beforeBlockBreak);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            NEXT_ALLOWED_TRIGGER.clear();
            NEXT_AMBIENT_TICK.clear();
        });
    }

    /**
     * In the memory world it sets the block to the same state that mapToOldState uses for air and
     * returns false, which cancels the normal break. Anywhere else it returns true and the break
     * goes ahead.
     */
    private static boolean beforeBlockBreak(class_1937 world, class_1657 player, class_2338 pos, class_2680 state, class_2586 blockEntity) {
        if (world instanceof class_3218 serverWorld && serverWorld.method_27983().equals(MEMORY_WORLD_KEY)) {
            // 3 = notify neighbors and listeners
            serverWorld.method_8652(pos, class_2246.field_10124.method_9564(), 3);
            return false;
        }
        return true;
    }

    /**
     * force skips the act lock and the cooldown, but not the missing-dimension check or the
     * refusal inside the memory world.
     */
    public static TriggerResult trigger(class_3222 player, boolean force) {
        class_3218 source = player.method_51469();
        if (!force && !HorrorActManager.isEventAllowed(source, HorrorEventType.OLD_HOME)) {
            return TriggerResult.fail("Old Home is locked until the late act");
        }

        class_3218 memoryWorld = player.method_5682().method_3847(MEMORY_WORLD_KEY);
        if (memoryWorld == null) {
            return TriggerResult.fail("Memory dimension is missing (data/belmeren/dimension/old_home.json)");
        }
        // From inside, the copy would clear the very blocks it reads.
        if (source == memoryWorld) {
            return TriggerResult.fail("Already inside the memory dimension");
        }

        // Time comes from the source world, and the cooldown stored below uses the same clock.
        long now = source.method_8510();
        if (!force) {
            long nextAllowed = NEXT_ALLOWED_TRIGGER.getOrDefault(player.method_5667(), 0L);
            if (now < nextAllowed) {
                // Integer division truncates, so 1,250 ticks left reports 62s.
                long leftSeconds = (nextAllowed - now) / 20L;
                return TriggerResult.fail("Memory event is on cooldown: " + leftSeconds + "s");
            }
        }

        // Copying, the border and the sounds all run before the teleport, so the box is built
        // before the player arrives, and the scan sounds play at the home in the source world.
        class_2338 homeCenter = resolveHomeCenter(player);
        class_2338 destinationCenter = mapCenterToMemory();

        copyHomeAreaToMemory(source, memoryWorld, homeCenter, destinationCenter);
        configureMemoryBorder(memoryWorld, destinationCenter);
        playScanSoundscape(source, homeCenter);

        double targetX = destinationCenter.method_10263() + 0.5;
        // Two blocks above the anchor, which matches home Y + 2 in the copied box.
        double targetY = destinationCenter.method_10264() + 2;
        double targetZ = destinationCenter.method_10260() + 0.5;

        player.method_14251(memoryWorld, targetX, targetY, targetZ, player.method_36454(), player.method_36455());
        // The cooldown is recorded even for forced triggers, so a forced run also blocks the next
        // unforced one for 30 minutes.
        NEXT_ALLOWED_TRIGGER.put(player.method_5667(), now + COOLDOWN_TICKS);
        NEXT_AMBIENT_TICK.put(player.method_5667(), now + 40L);

        return TriggerResult.ok("Old home memory dimension opened");
    }

    /**
     * It does not check which world the player is in, so calling it from the overworld simply
     * moves the player to the return spot.
     */
    public static TriggerResult returnToOverworld(class_3222 player) {
        MinecraftServer server = player.method_5682();
        class_3218 overworld = server.method_30002();
        if (overworld == null) {
            return TriggerResult.fail("Overworld is not available");
        }

        // With no spawn point in the overworld the world's spawn is used. Only X/Z matter, because Y
        // is taken from the heightmap top below.
        class_2338 returnPos = player.method_26280() != null && overworld.method_27983().equals(player.method_26281())
                ? player.method_26280() : overworld.method_43126();
        class_2338 top = overworld.method_8598(class_2902.class_2903.field_13203, returnPos);
        player.method_14251(overworld, top.method_10263() + 0.5, top.method_10264() + 1, top.method_10260() + 0.5, player.method_36454(), player.method_36455());
        return TriggerResult.ok("Returned to overworld");
    }

    private static void onServerTick(MinecraftServer server) {
        // Runs every tick for each online player but acts only on those whose current world is the
        // memory world.
        for (class_3222 player : server.method_3760().method_14571()) {
            if (!player.method_51469().method_27983().equals(MEMORY_WORLD_KEY)) {
                continue;
            }

            // The border is reapplied every tick, once for each player present, so changes made to
            // it elsewhere are overwritten on the next tick.
            configureMemoryBorder(player.method_51469(), mapCenterToMemory());

            long now = player.method_51469().method_8510();
            long nextTick = NEXT_AMBIENT_TICK.getOrDefault(player.method_5667(), 0L);
            // A missing entry, for example after the stop hook cleared the map, reads as 0, so a
            // sound plays at once.
            if (now < nextTick) {
                continue;
            }

            playAmbientNearPlayer(player);
            // The delay is 35 ticks plus a random 0 to 59, so sounds are spaced 35 to 94 ticks
            // (1.75 to 4.7 seconds) apart.
            long delay = 35L + player.method_59922().method_43048(60);
            NEXT_AMBIENT_TICK.put(player.method_5667(), now + delay);
        }
    }

    /**
     * Picks a spot within 6 blocks on X and Z and -1 to +2 on Y of the player's block, then plays
     * a random sound there at volume 0.45 to 0.8 and pitch 0.85 to 1.15.
     */
    private static void playAmbientNearPlayer(class_3222 player) {
        class_3218 world = player.method_51469();
        class_5819 random = world.method_8409();
        class_2338 base = player.method_24515();
        class_2338 at = base.method_10069(
            random.method_39332(-6, 6),
            random.method_39332(-1, 2),
            random.method_39332(-6, 6)
        );

        class_3414 sound = pickClassicSound(random);
        float volume = 0.45f + random.method_43057() * 0.35f;
        float pitch = 0.85f + random.method_43057() * 0.3f;
        world.method_8396(null, at, sound, class_3419.field_15256, volume, pitch);
    }

    private static class_3414 pickClassicSound(class_5819 random) {
        // Seven equally weighted outcomes; the default arm takes the seventh, so water comes up
        // one time in seven.
        return switch (random.method_43048(7)) {
            case 0 -> ModSounds.CLASSIC_DOOR_OPEN;
            case 1 -> ModSounds.CLASSIC_DOOR_CLOSE;
            case 2 -> ModSounds.CLASSIC_STEP_WOOD;
            case 3 -> ModSounds.CLASSIC_STEP_STONE;
            case 4 -> ModSounds.CLASSIC_STEP_GRASS;
            case 5 -> ModSounds.CLASSIC_DIG_STONE;
            default -> ModSounds.CLASSIC_AMBIENT_WATER;
        };
    }

    /**
     * Plays eight sounds at random spots within 10 blocks on X and Z and -2 to +3 on Y of the home
     * center, in the source world, so they are heard at the home rather than inside the memory
     * world.
     */
    private static void playScanSoundscape(class_3218 sourceWorld, class_2338 homeCenter) {
        class_5819 random = sourceWorld.method_8409();
        for (int i = 0; i < 8; i++) {
            class_2338 at = homeCenter.method_10069(
                random.method_39332(-10, 10),
                random.method_39332(-2, 3),
                random.method_39332(-10, 10)
            );
            sourceWorld.method_8396(
                null,
                at,
                pickClassicSound(random),
                class_3419.field_15256,
                0.5f + random.method_43057() * 0.2f,
                0.9f + random.method_43057() * 0.2f
            );
        }
    }

    /**
     * The spawn point is used only when it is set and lies in the player's current world.
     * Otherwise the copy centers on the player's own block, so a player whose spawn is in another
     * dimension is copied around where they stand.
     */
    private static class_2338 resolveHomeCenter(class_3222 player) {
        class_2338 spawnPos = player.method_26280();
        if (spawnPos != null && player.method_26281() != null && player.method_26281().equals(player.method_51469().method_27983())) {
            return spawnPos.method_10062();
        }

        return player.method_24515().method_10062();
    }

    /**
     * Always returns the same anchor, so the trigger and the tick handler agree on the border
     * center.
     */
    private static class_2338 mapCenterToMemory() {
        return MEMORY_ANCHOR;
    }

    /**
     * Centering on x + 0.5 and z + 0.5 places the 77-wide square evenly around the anchor column.
     */
    private static void configureMemoryBorder(class_3218 memoryWorld, class_2338 destinationCenter) {
        class_2784 border = memoryWorld.method_8621();
        double borderSize = (SCAN_RADIUS_XZ + BORDER_PADDING_XZ) * 2.0 + 1.0;
        border.method_11978(destinationCenter.method_10263() + 0.5, destinationCenter.method_10260() + 0.5);
        border.method_11969(borderSize);
        border.method_11967(2);
        border.method_11975(0);
        border.method_11955(0.35);
        border.method_11981(0.0);
    }

    /**
     * Clamping keeps the scan inside the source world's height range. The target uses the same
     * offsets from the anchor, so a home near the bottom loses its lower layers instead of having
     * them shifted.
     */
    private static void copyHomeAreaToMemory(class_3218 sourceWorld, class_3218 targetWorld, class_2338 sourceCenter, class_2338 targetCenter) {
        int minY = Math.max(sourceWorld.method_31607(), sourceCenter.method_10264() + SCAN_MIN_Y_OFFSET);
        int maxY = Math.min(sourceWorld.method_31600() - 1, sourceCenter.method_10264() + SCAN_MAX_Y_OFFSET);

        // 18 = notify listeners | skip drops
        int clearFlags = 18;
        // The first pass sets every target position in the box to air. The second pass walks the
        // same box in the same order and writes the mapped source state.
        for (int dx = -SCAN_RADIUS_XZ; dx <= SCAN_RADIUS_XZ; dx++) {
            for (int dz = -SCAN_RADIUS_XZ; dz <= SCAN_RADIUS_XZ; dz++) {
                for (int y = minY; y <= maxY; y++) {
                    int relY = y - sourceCenter.method_10264();
                    class_2338 dst = targetCenter.method_10069(dx, relY, dz);
                    targetWorld.method_8652(dst, class_2246.field_10124.method_9564(), clearFlags);
                }
            }
        }

        int writeFlags = 18;
        for (int dx = -SCAN_RADIUS_XZ; dx <= SCAN_RADIUS_XZ; dx++) {
            for (int dz = -SCAN_RADIUS_XZ; dz <= SCAN_RADIUS_XZ; dz++) {
                for (int y = minY; y <= maxY; y++) {
                    // src uses absolute Y while dst uses Y relative to the home center, which
                    // moves the whole box vertically to the anchor's height.
                    class_2338 src = new class_2338(sourceCenter.method_10263() + dx, y, sourceCenter.method_10260() + dz);
                    int relY = y - sourceCenter.method_10264();
                    class_2338 dst = targetCenter.method_10069(dx, relY, dz);
                    class_2680 state = sourceWorld.method_8320(src);
                    class_2680 mapped = mapToOldState(sourceWorld, src, state);
                    targetWorld.method_8652(dst, mapped, writeFlags);
                }
            }
        }

        // The walls go in after the copy and sit one block outside the copied box, so they never
        // overwrite copied blocks.
        buildBarrierBounds(targetWorld, targetCenter, sourceCenter, minY, maxY);

        BelmeRenMod.LOGGER.info("[The Waiting] Copied home area to old memory dimension around {} radius {}", sourceCenter, SCAN_RADIUS_XZ);
    }

    /**
     * Lays a 59 by 59 floor two layers below the lowest copied layer, plus four 59-wide walls
     * rising from that floor to three layers above the top copied layer, with no ceiling.
     * Unclamped, this is relY -16 to 57, which is Y 74 to 147 at the anchor.
     */
    private static void buildBarrierBounds(class_3218 targetWorld, class_2338 targetCenter, class_2338 sourceCenter, int minSourceY, int maxSourceY) {
        int minXZ = -SCAN_RADIUS_XZ - BARRIER_RING_OFFSET;
        int maxXZ = SCAN_RADIUS_XZ + BARRIER_RING_OFFSET;

        int floorRelY = minSourceY - sourceCenter.method_10264() - BARRIER_FLOOR_DEPTH;
        int wallMinRelY = floorRelY;
        int wallMaxRelY = maxSourceY - sourceCenter.method_10264() + BARRIER_WALL_EXTRA_HEIGHT;

        int flags = 18;

        for (int dx = minXZ; dx <= maxXZ; dx++) {
            for (int dz = minXZ; dz <= maxXZ; dz++) {
                targetWorld.method_8652(targetCenter.method_10069(dx, floorRelY, dz), class_2246.field_10499.method_9564(), flags);
            }
        }

        // Each layer writes all four sides over the full edge range, so each corner column is set
        // twice.
        for (int relY = wallMinRelY; relY <= wallMaxRelY; relY++) {
            for (int edge = minXZ; edge <= maxXZ; edge++) {
                targetWorld.method_8652(targetCenter.method_10069(minXZ, relY, edge), class_2246.field_10499.method_9564(), flags);
                targetWorld.method_8652(targetCenter.method_10069(maxXZ, relY, edge), class_2246.field_10499.method_9564(), flags);
                targetWorld.method_8652(targetCenter.method_10069(edge, relY, minXZ), class_2246.field_10499.method_9564(), flags);
                targetWorld.method_8652(targetCenter.method_10069(edge, relY, maxXZ), class_2246.field_10499.method_9564(), flags);
            }
        }

    }

    /**
     * Any air-like state becomes the default air state; every other state is copied unchanged.
     */
    private static class_2680 mapToOldState(class_3218 world, class_2338 pos, class_2680 source) {
        if (source.method_26215()) {
            return class_2246.field_10124.method_9564();
        }

        return source;
    }

    /**
     * The result of trigger and returnToOverworld: a success flag plus a message for the caller to
     * show.
     */
    public record TriggerResult(boolean success, String message) {
        public static TriggerResult ok(String message) {
            return new TriggerResult(true, message);
        }

        public static TriggerResult fail(String message) {
            return new TriggerResult(false, message);
        }
    }
}
