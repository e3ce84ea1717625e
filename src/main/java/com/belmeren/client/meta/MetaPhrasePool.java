/*
 * Picks random phrases as translatable text: each series builds the key prefix + index, with the
 * index from 1 to its count, through class_2561.method_43471. randomWorldRename puts the literal
 * world name and a space before a picked suffix.
 */
package com.belmeren.client.meta;

import java.util.Random;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class MetaPhrasePool {
    /**
     * Each count bounds the index range for its series; raising one makes keys up to the new
     * number eligible.
     */
    private static final int PAUSE_COUNT = 5;
    private static final int DEBUG_COUNT = 7;
    private static final int TOAST_TITLE_COUNT = 6;
    private static final int TOAST_DESC_COUNT = 5;
    private static final int WORLD_SUBTITLE_COUNT = 5;
    private static final int WORLD_RENAME_COUNT = 5;

    private MetaPhrasePool() {
    }

    public static class_2561 randomPause(Random random) {
        return translatableSeries("text.belmeren.meta.pause.", PAUSE_COUNT, random);
    }

    public static class_2561 randomDebug(Random random) {
        return translatableSeries("text.belmeren.meta.debug.", DEBUG_COUNT, random);
    }

    public static class_2561 randomToastTitle(Random random) {
        return translatableSeries("text.belmeren.meta.toast.title.", TOAST_TITLE_COUNT, random);
    }

    public static class_2561 randomToastDescription(Random random) {
        return translatableSeries("text.belmeren.meta.toast.desc.", TOAST_DESC_COUNT, random);
    }

    public static class_2561 randomWorldSubtitle(Random random) {
        return translatableSeries("text.belmeren.meta.world.subtitle.", WORLD_SUBTITLE_COUNT, random);
    }

    public static class_2561 randomWorldRename(Random random, String worldName) {
        // For world "Home" and index 3, the result is "Home " followed by the text for key
        // text.belmeren.meta.world.rename.3.
        class_5250 suffix = translatableSeries("text.belmeren.meta.world.rename.", WORLD_RENAME_COUNT, random).method_27661();
        return class_2561.method_43470(worldName + " ").method_10852(suffix);
    }

    private static class_2561 translatableSeries(String prefix, int count, Random random) {
        // A count of 5 gives nextInt(5), 0..4, so index 1..5. A count of 0 or less is raised to 1,
        // giving only index 1.
        int index = 1 + random.nextInt(Math.max(1, count));
        return class_2561.method_43471(prefix + index);
    }
}
