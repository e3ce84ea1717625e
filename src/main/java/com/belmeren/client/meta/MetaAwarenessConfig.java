/*
 * Forwards every meta-awareness setting to ModConfig at call time, so callers read the current
 * ModConfig value on each check. Chances are compared against nextFloat, and cooldowns are in
 * seconds that callers multiply by 20.
 */
package com.belmeren.client.meta;

import com.belmeren.config.ModConfig;

public final class MetaAwarenessConfig {
    private MetaAwarenessConfig() {
    }

    /**
     * Has no body. BelmeRenMetaAwarenessClient.init calls it once before registering events.
     */
    public static void init() {
    }

    public static boolean pauseAwarenessEnabled() {
        return ModConfig.pauseAwarenessEnabled();
    }

    /**
     * Compared as nextFloat() > chance → skip, so 0.5 passes about half the time and a value of 1
     * or more always passes.
     */
    public static float pauseAwarenessChance() {
        return ModConfig.pauseAwarenessChance();
    }

    /**
     * Seconds; the caller multiplies by 20, so 45 becomes a 900-tick gap in method_8510 time.
     */
    public static int pauseAwarenessCooldownSeconds() {
        return ModConfig.pauseAwarenessCooldownSeconds();
    }

    public static boolean debugAwarenessEnabled() {
        return ModConfig.debugAwarenessEnabled();
    }

    public static float debugAwarenessChance() {
        return ModConfig.debugAwarenessChance();
    }

    public static int debugAwarenessCooldownSeconds() {
        return ModConfig.debugAwarenessCooldownSeconds();
    }

    public static boolean falseAdvancementToastsEnabled() {
        return ModConfig.falseAdvancementToastsEnabled();
    }

    public static float falseToastChance() {
        return ModConfig.falseToastChance();
    }

    /**
     * Also gates popups chained from the sleep, join and debug paths unless a forced call skips
     * it.
     */
    public static int falseToastCooldownSeconds() {
        return ModConfig.falseToastCooldownSeconds();
    }

    public static boolean worldListAwarenessEnabled() {
        return ModConfig.worldListAwarenessEnabled();
    }

    public static float worldListAwarenessChance() {
        return ModConfig.worldListAwarenessChance();
    }

    /**
     * true picks a standalone subtitle phrase; false shows the remembered world name plus a
     * phrase.
     */
    public static boolean showWorldListSubtitleInsteadOfRename() {
        return ModConfig.showWorldListSubtitleInsteadOfRename();
    }
}
