// Stand-in for Minecraft's entity renderer: per frame it runs the renderer's hooks and records one line in a render log (written from the mod's calls).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_897<T extends class_1297> {
    /** Lines recorded by the renderers, one per entity per frame: {@code render <type> texture <id> at x,y,z shadow r ...}. */
    public static final List<String> RENDER_LOG = new ArrayList<>();
    private static final class_4597 VERTEX_CONSUMERS = new class_4597() {
    };
    private static final int FULL_BRIGHT = 0xF000F0;

    /** Shadow radius. */
    protected float field_4673;

    protected class_897(class_5617.class_5618 context) {
    }

    /** The entity's texture. */
    public abstract class_2960 method_3931(T entity);

    /** Renders one entity for one frame (stand-in entry point for the client); fails if the hooks leave the matrix stack unbalanced. */
    @SuppressWarnings("unchecked")
    public final void renderFrame(class_1297 entity, float tickDelta) {
        class_4587 matrices = new class_4587();
        float yaw = entity.field_5982 + (entity.method_36454() - entity.field_5982) * tickDelta;
        draw((T) entity, yaw, tickDelta, matrices, VERTEX_CONSUMERS, FULL_BRIGHT);
        if (matrices.depth() != 0) {
            throw new IllegalStateException(getClass().getName() + " left " + matrices.depth() + " matrix push(es) unpopped");
        }
    }

    /** The drawing; renderers with their own render path override it. */
    protected void draw(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        record(describe(entity, tickDelta, matrices));
    }

    /** The start of the log line: type, texture, interpolated position, shadow and the matrix transform. */
    protected String describe(T entity, float tickDelta, class_4587 matrices) {
        double x = entity.field_6014 + (entity.method_23317() - entity.field_6014) * tickDelta;
        double y = entity.field_6036 + (entity.method_23318() - entity.field_6036) * tickDelta;
        double z = entity.field_5969 + (entity.method_23321() - entity.field_5969) * tickDelta;
        return "render " + entity.method_5864() + " texture " + method_3931(entity)
                + " at " + class_4587.num(x) + "," + class_4587.num(y) + "," + class_4587.num(z)
                + " shadow " + class_4587.num(field_4673) + matrices.describe();
    }

    protected static void record(String line) {
        RENDER_LOG.add(line);
    }

    /** The recorded lines, clearing the log (stand-in helper). */
    public static List<String> takeRenderLog() {
        List<String> lines = new ArrayList<>(RENDER_LOG);
        RENDER_LOG.clear();
        return lines;
    }
}
