/*
 * Maps a variant id to a despawn delay in ticks, with a separate check for never_despawn that
 * ignores case and handles null.
 */
package com.belmeren.rulebreak.impl;

import net.minecraft.class_5819;

public final class TemporalBreakHandler {
    private TemporalBreakHandler() {
    }

    public static int resolveDespawnTicks(String variantId, class_5819 random, int defaultTicks) {
        // Matching is exact and case-sensitive, and a null id throws NullPointerException;
        // NEVER_DESPAWN gets defaultTicks here even though isNeverDespawnVariant accepts it.
        return switch (variantId) {
            case "instant" -> 10;
            // A method_43048(3) result of 0 gives 100, 1 gives 200, and any other value gives 400.
            case "delay" -> switch (random.method_43048(3)) {
                case 0 -> 100;
                case 1 -> 200;
                default -> 400;
            };
            case "never_despawn" -> Integer.MAX_VALUE;
            default -> defaultTicks;
        };
    }

    public static boolean isNeverDespawnVariant(String variantId) {
        return "never_despawn".equalsIgnoreCase(variantId);
    }
}
