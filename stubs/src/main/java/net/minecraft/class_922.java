// Stand-in for Minecraft's living entity renderer: model pose, features and label, recorded per frame (written from the mod's calls).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_922<T extends class_1309, M extends class_591<T>> extends class_897<T> {
    protected M field_4737;
    private final List<Feature> features = new ArrayList<>();

    protected class_922(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context);
        this.field_4737 = model;
        this.field_4673 = shadowRadius;
    }

    /** Adds a feature (armor, held items) drawn after the model. */
    protected final boolean method_4046(Feature feature) {
        return features.add(feature);
    }

    /** Whether the name label is drawn: when the entity has a custom name. */
    protected boolean method_4055(T entity) {
        return entity.method_16914();
    }

    @Override
    protected void draw(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        method_4054(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    /** Renders the entity: poses the model, then records the line with the features and the label. */
    public void method_4054(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        double dx = entity.method_23317() - entity.field_6014;
        double dz = entity.method_23321() - entity.field_5969;
        float limbDistance = (float) Math.min(1.0, Math.sqrt(dx * dx + dz * dz) * 4.0);
        float age = entity.field_6012 + tickDelta;
        field_4737.method_17087(entity, age * limbDistance, limbDistance, age, entity.method_5791() - yaw, entity.method_36455());
        StringBuilder line = new StringBuilder(describe(entity, tickDelta, matrices));
        if (field_4737.field_3400) {
            line.append(" sneaking");
        }
        for (Feature feature : features) {
            feature.describe(entity, line);
        }
        if (method_4055(entity)) {
            line.append(" label \"").append(entity.method_5477().getString()).append('"');
        }
        record(line.toString());
    }

    /** A feature drawn over a living entity; it adds what it draws to the log line (stand-in type). */
    public interface Feature {
        void describe(class_1309 entity, StringBuilder line);
    }
}
