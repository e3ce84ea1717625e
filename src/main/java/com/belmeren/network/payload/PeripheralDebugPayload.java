/*
 * Describes a payload pairing a String action with a float value, identified by namespace belmeren
 * and path peripheral_debug.
 */
package com.belmeren.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record PeripheralDebugPayload(String action, float value) implements class_8710 {
    public static final class_8710.class_9154<PeripheralDebugPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("belmeren", "peripheral_debug"));
    /**
     * action is encoded before value, using the same String codec, class_9135.field_48554, that
     * MetaAwarenessDebugPayload and OverlayMessagePayload use.
     */
    public static final class_9139<class_9129, PeripheralDebugPayload> CODEC = class_9139.method_56435(
        class_9135.field_48554, PeripheralDebugPayload::action,
        class_9135.field_48552, PeripheralDebugPayload::value,
        PeripheralDebugPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
