/*
 * Answers three variant-specific questions from an id and tick counters, each matched ignoring
 * case, and returns the default or false for any other id, including null.
 */
package com.belmeren.rulebreak.impl;

import net.minecraft.class_5819;

public final class KineticBreakHandler {
    private KineticBreakHandler() {
    }

    public static double resolveApproachStep(String variantId, class_5819 random, double defaultStep) {
        if ("acceleration".equalsIgnoreCase(variantId)) {
            // acceleration ignores defaultStep and returns 10 plus five times the method_43058
            // draw, so a draw of 0.4 gives 12.0.
            return 10.0 + (random.method_43058() * 5.0);
        }
        return defaultStep;
    }

    public static boolean shouldMoveWhileLooked(String variantId, int lookedTicks) {
        // True on looked ticks 20, 40, 60 and so on; lookedTicks > 0 excludes 0, which would
        // otherwise pass the modulo test.
        return "move_while_looked".equalsIgnoreCase(variantId) && lookedTicks > 0 && (lookedTicks % 20 == 0);
    }

    public static boolean shouldTryTeleport(String variantId, int noSightTicks) {
        // True from 40 no-sight ticks on and for every larger count, not only at exactly 40.
        return "teleport".equalsIgnoreCase(variantId) && noSightTicks >= 40;
    }
}
