/*
 * Describes a payload with a String message and an int durationTicks, identified by namespace
 * belmeren and path overlay_message.
 */
package com.belmeren.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record OverlayMessagePayload(String message, int durationTicks) implements class_8710 {
    public static final class_8710.class_9154<OverlayMessagePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("belmeren", "overlay_message"));
    /**
     * message is encoded before durationTicks; the record itself puts no limit on message length
     * or on the tick count.
     */
    public static final class_9139<class_9129, OverlayMessagePayload> CODEC = class_9139.method_56435(
        class_9135.field_48554, OverlayMessagePayload::message,
        class_9135.field_49675, OverlayMessagePayload::durationTicks,
        OverlayMessagePayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
