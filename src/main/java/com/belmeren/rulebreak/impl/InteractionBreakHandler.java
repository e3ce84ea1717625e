/*
 * Tests a variant id against three fixed names, path_block, sound_chase and the_stare, ignoring
 * case; because the literal is the receiver of equalsIgnoreCase, a null id simply returns false.
 */
package com.belmeren.rulebreak.impl;

public final class InteractionBreakHandler {
    private InteractionBreakHandler() {
    }

    public static boolean isPathBlockVariant(String variantId) {
        return "path_block".equalsIgnoreCase(variantId);
    }

    public static boolean isSoundChaseVariant(String variantId) {
        return "sound_chase".equalsIgnoreCase(variantId);
    }

    public static boolean isTheStareVariant(String variantId) {
        return "the_stare".equalsIgnoreCase(variantId);
    }
}
