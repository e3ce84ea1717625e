/*
 * Describes a payload pairing a float tension with an int actId, identified by namespace belmeren
 * and path peripheral_state.
 */
package com.belmeren.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record PeripheralStatePayload(float tension, int actId) implements class_8710 {
    public static final class_8710.class_9154<PeripheralStatePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("belmeren", "peripheral_state"));
    /**
     * tension is encoded before actId; actId may be any int, since no set of allowed values is
     * enforced here.
     */
    public static final class_9139<class_9129, PeripheralStatePayload> CODEC = class_9139.method_56435(
        class_9135.field_48552, PeripheralStatePayload::tension,
        class_9135.field_49675, PeripheralStatePayload::actId,
        PeripheralStatePayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
