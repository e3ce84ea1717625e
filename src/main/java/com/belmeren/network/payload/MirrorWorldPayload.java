/*
 * Describes a payload with two int tick counts, durationTicks and fadeTicks, identified by
 * namespace belmeren and path mirror_world.
 */
package com.belmeren.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record MirrorWorldPayload(int durationTicks, int fadeTicks) implements class_8710 {
    public static final class_8710.class_9154<MirrorWorldPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("belmeren", "mirror_world"));
    /**
     * durationTicks is encoded first, then fadeTicks; both use one int codec, so only their
     * position tells them apart in the encoded form.
     */
    public static final class_9139<class_9129, MirrorWorldPayload> CODEC = class_9139.method_56435(
        class_9135.field_49675, MirrorWorldPayload::durationTicks,
        class_9135.field_49675, MirrorWorldPayload::fadeTicks,
        MirrorWorldPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
