/*
 * Describes a payload carrying a target point as three doubles and an int tick count, identified
 * by namespace belmeren and path forced_look.
 */
package com.belmeren.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ForcedLookPayload(double targetX, double targetY, double targetZ, int durationTicks) implements class_8710 {
    public static final class_8710.class_9154<ForcedLookPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("belmeren", "forced_look"));
    /**
     * method_56905 takes four component pairs and then the constructor; their order, targetX,
     * targetY, targetZ, durationTicks, fixes the encoded layout and the order in which values
     * reach the constructor.
     */
    public static final class_9139<class_9129, ForcedLookPayload> CODEC = class_9139.method_56905(
        class_9135.field_48553, ForcedLookPayload::targetX,
        class_9135.field_48553, ForcedLookPayload::targetY,
        class_9135.field_48553, ForcedLookPayload::targetZ,
        class_9135.field_49675, ForcedLookPayload::durationTicks,
        ForcedLookPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
