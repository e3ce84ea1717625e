/*
 * Describes a payload holding one int, durationTicks, identified by namespace belmeren and path
 * quiet_world.
 */
package com.belmeren.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record QuietWorldPayload(int durationTicks) implements class_8710 {
    public static final class_8710.class_9154<QuietWorldPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("belmeren", "quiet_world"));
    /**
     * Built exactly like ControlLockPayload's codec, so the two encoded bodies have the same shape
     * and only their IDs tell them apart.
     */
    public static final class_9139<class_9129, QuietWorldPayload> CODEC = class_9139.method_56434(
        class_9135.field_49675, QuietWorldPayload::durationTicks, QuietWorldPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
