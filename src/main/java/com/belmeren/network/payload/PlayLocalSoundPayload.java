/*
 * Describes a payload naming a sound by class_2960 together with a float volume and pitch,
 * identified by namespace belmeren and path play_local_sound.
 */
package com.belmeren.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record PlayLocalSoundPayload(class_2960 soundId, float volume, float pitch) implements class_8710 {
    public static final class_8710.class_9154<PlayLocalSoundPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("belmeren", "play_local_sound"));
    /**
     * method_56436 takes three component pairs; soundId uses class_2960.field_48267, the same
     * codec as LoopMusicControlPayload's trackId, while volume and pitch share one float codec, so
     * only their order, with volume first, separates them.
     */
    public static final class_9139<class_9129, PlayLocalSoundPayload> CODEC = class_9139.method_56436(
        class_2960.field_48267, PlayLocalSoundPayload::soundId,
        class_9135.field_48552, PlayLocalSoundPayload::volume,
        class_9135.field_48552, PlayLocalSoundPayload::pitch,
        PlayLocalSoundPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
