/*
 * Describes a payload that names a track by class_2960 and sets a boolean enabled, identified by
 * namespace belmeren and path loop_music_control.
 */
package com.belmeren.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record LoopMusicControlPayload(class_2960 trackId, boolean enabled) implements class_8710 {
    public static final class_8710.class_9154<LoopMusicControlPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("belmeren", "loop_music_control"));
    /**
     * enabled is carried as an int through class_9135.field_49675: true is written as 1 and false
     * as 0, and decoding treats any nonzero value as true, so a received 2 yields enabled true.
     */
    public static final class_9139<class_9129, LoopMusicControlPayload> CODEC = class_9139.method_56435(
        class_2960.field_48267, LoopMusicControlPayload::trackId,
        class_9135.field_49675, payload -> payload.enabled() ? 1 : 0,
        (trackId, enabledInt) -> new LoopMusicControlPayload(trackId, enabledInt != 0));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
