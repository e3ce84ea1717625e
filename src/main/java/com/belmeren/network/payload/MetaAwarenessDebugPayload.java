/*
 * Describes a payload with a single String action, identified by namespace belmeren and path
 * meta_awareness_debug.
 */
package com.belmeren.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record MetaAwarenessDebugPayload(String action) implements class_8710 {
    public static final class_8710.class_9154<MetaAwarenessDebugPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("belmeren", "meta_awareness_debug"));
    /**
     * The decoded text goes straight to the constructor; the record places no limit on its
     * content, so any meaning given to action is not checked here.
     */
    public static final class_9139<class_9129, MetaAwarenessDebugPayload> CODEC = class_9139.method_56434(
        class_9135.field_48554, MetaAwarenessDebugPayload::action,
        MetaAwarenessDebugPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
