/*
 * Describes a payload pairing a float strength with an int durationTicks, identified by namespace
 * belmeren and path house_vibe.
 */
package com.belmeren.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record HouseVibePayload(float strength, int durationTicks) implements class_8710 {
    public static final class_8710.class_9154<HouseVibePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("belmeren", "house_vibe"));
    /**
     * Encodes strength before durationTicks; neither value is range-checked here, so zero or
     * negative numbers pass straight into the record.
     */
    public static final class_9139<class_9129, HouseVibePayload> CODEC = class_9139.method_56435(
        class_9135.field_48552, HouseVibePayload::strength,
        class_9135.field_49675, HouseVibePayload::durationTicks,
        HouseVibePayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
