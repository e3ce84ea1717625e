/*
 * Describes a payload holding one int, durationTicks, identified by namespace belmeren and path
 * control_lock, with a codec built from that single component.
 */
package com.belmeren.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ControlLockPayload(int durationTicks) implements class_8710 {
    public static final class_8710.class_9154<ControlLockPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("belmeren", "control_lock"));
    /**
     * The constructor is the decoder, so any int that is read is accepted, including zero or a
     * negative value; no range check happens here.
     */
    public static final class_9139<class_9129, ControlLockPayload> CODEC = class_9139.method_56434(
        class_9135.field_49675, ControlLockPayload::durationTicks, ControlLockPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
