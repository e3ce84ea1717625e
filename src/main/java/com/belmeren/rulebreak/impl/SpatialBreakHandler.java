/*
 * Picks spawn positions around a player from variant ids: resolveSpawnPos chooses a search for
 * each variant, resolveMultiplicity sets how many to place, and multiSpawnOffsets gathers that
 * many positions. Each search tries a fixed number of random candidates drawn from the world's
 * method_8409() source. It accepts the first spot whose block and the block above both pass
 * method_26215, and returns an empty Optional or a fallback when every attempt fails. Returned
 * positions are centered in the block on x and z (+0.5) and sit at the block's bottom in y.
 */
package com.belmeren.rulebreak.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

public final class SpatialBreakHandler {
    private SpatialBreakHandler() {
    }

    public static class_243 resolveSpawnPos(class_3222 player, String variantId, class_243 fallback) {
        class_3218 world = player.method_51469();

        // Matching is exact and case-sensitive, and a null variantId throws NullPointerException.
        // too_close never uses fallback, because randomAroundPlayer always returns a position,
        // while the two Optional searches fall back when they find nothing.
        return switch (variantId) {
            case "inside_home" -> findInsideHomePos(world, player).orElse(fallback);
            case "too_close" -> randomAroundPlayer(world, player, 10.0, 20.0, true);
            case "impossible_location" -> impossibleLikePos(world, player).orElse(fallback);
            default -> fallback;
        };
    }

    /**
     * Unlike resolveSpawnPos, matching here ignores case and a null id is handled, giving 1; only
     * multiple returns more, 2 plus method_43048(2).
     */
    public static int resolveMultiplicity(String variantId, class_5819 random) {
        if (!"multiple".equalsIgnoreCase(variantId)) {
            return 1;
        }
        return 2 + random.method_43048(2);
    }

    /**
     * Each entry is an absolute position from an independent search 14 to 24 blocks out, not an
     * offset from the player. Entries are not deduplicated, and a count of zero or less yields an
     * empty list.
     */
    public static List<class_243> multiSpawnOffsets(class_3222 player, int count) {
        class_3218 world = player.method_51469();
        List<class_243> positions = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            positions.add(randomAroundPlayer(world, player, 14.0, 24.0, true));
        }
        return positions;
    }

    private static Optional<class_243> findInsideHomePos(class_3218 world, class_3222 player) {
        class_2338 playerPos = player.method_24515();
        // Only applies when the player is under a roof.
        if (world.method_8311(playerPos)) {
            return Optional.empty();
        }

        // The offsets can both come up 0, and since the player's own spot already passed the
        // method_8311 test, that spot can be returned if its two blocks qualify.
        for (int attempt = 0; attempt < 16; attempt++) {
            int dx = world.method_8409().method_39332(-15, 15);
            int dz = world.method_8409().method_39332(-15, 15);
            // Tried at the player's height, since a roofed column's surface lies on its roof. Skips
            // spots that fail the same method_8311 test applied to the player, or lack two
            // method_26215 blocks.
            class_2338 candidate = playerPos.method_10069(dx, 0, dz);
            if (world.method_8311(candidate) || !world.method_8320(candidate).method_26215() || !world.method_8320(candidate.method_10084()).method_26215()) {
                continue;
            }
            return Optional.of(new class_243(candidate.method_10263() + 0.5, candidate.method_10264(), candidate.method_10260() + 0.5));
        }
        // After 16 failures the caller receives empty and substitutes its fallback.
        return Optional.empty();
    }

    private static Optional<class_243> impossibleLikePos(class_3218 world, class_3222 player) {
        class_2338 base = player.method_24515();
        for (int attempt = 0; attempt < 20; attempt++) {
            int dx = world.method_8409().method_39332(-18, 18);
            int dz = world.method_8409().method_39332(-18, 18);
            // y drops below the player's block by a method_39332(8, 20) draw but never below
            // method_31607() + 6: with the player at y 10 and a draw of 15, -5 is used unless
            // method_31607() + 6 is higher.
            int y = Math.max(world.method_31607() + 6, base.method_10264() - world.method_8409().method_39332(8, 20));
            class_2338 candidate = new class_2338(base.method_10263() + dx, y, base.method_10260() + dz);
            // Needs the same two-block space as the other searches, plus a block beneath that
            // passes method_26212 at its own position.
            if (world.method_8320(candidate).method_26215()
                    && world.method_8320(candidate.method_10084()).method_26215()
                    && world.method_8320(candidate.method_10074()).method_26212(world, candidate.method_10074())) {
                return Optional.of(new class_243(candidate.method_10263() + 0.5, candidate.method_10264(), candidate.method_10260() + 0.5));
            }
        }
        return Optional.empty();
    }

    private static class_243 randomAroundPlayer(class_3218 world, class_3222 player,
                                                double minDistance, double maxDistance, boolean preferVisibleEdge) {
        for (int attempt = 0; attempt < 16; attempt++) {
            // Each attempt picks a fresh distance from minDistance and maxDistance through
            // method_16436 and a fresh angle, so retries do not reuse a rejected direction.
            double distance = class_3532.method_16436(world.method_8409().method_43058(), minDistance, maxDistance);
            // Visible-edge placement keeps the offset 35-75 degrees to either side of the view direction.
            double yawOffset = preferVisibleEdge ? (world.method_8409().method_43056() ? 1 : -1) * world.method_8409().method_39332(35, 75)
                    : world.method_8409().method_39332(-180, 180);
            // Angle math, traced: with method_36454() at 0, an offset of 45 and a distance of 10,
            // x moves by -sin(45°)×10 ≈ -7.07 and z by cos(45°)×10 ≈ +7.07.
            double yawRad = Math.toRadians(player.method_36454() + yawOffset);
            double x = player.method_23317() + (-Math.sin(yawRad) * distance);
            double z = player.method_23321() + (Math.cos(yawRad) * distance);

            class_2338 top = world.method_8598(class_2902.class_2903.field_13203,
                    class_2338.method_49637(x, player.method_23318(), z));
            if (world.method_8320(top).method_26215() && world.method_8320(top.method_10084()).method_26215()) {
                return new class_243(top.method_10263() + 0.5, top.method_10264(), top.method_10260() + 0.5);
            }
        }
        // After 16 rejected columns the result is a point minDistance along +z from the player,
        // returned without any block test.
        return player.method_19538().method_1031(0, 0, minDistance);
    }
}
