/*
 * Describes a payload pairing a float intensity with an int durationTicks, identified by namespace
 * belmeren and path screen_shake.
 */
package com.belmeren.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ScreenShakePayload(float intensity, int durationTicks) implements class_8710 {
    public static final class_8710.class_9154<ScreenShakePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("belmeren", "screen_shake"));
    /**
     * Same float-then-int shape as HouseVibePayload, so only the ID separates the two in encoded
     * form.
     */
    public static final class_9139<class_9129, ScreenShakePayload> CODEC = class_9139.method_56435(
        class_9135.field_48552, ScreenShakePayload::intensity,
        class_9135.field_49675, ScreenShakePayload::durationTicks,
        ScreenShakePayload::new);

    /**
     * Every instance returns the one static ID, whatever its field values.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
