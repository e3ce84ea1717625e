// Stand-in for Minecraft's player model: a root with six named parts and two pose flags (written from the mod's calls).
package net.minecraft;

public class class_591<T extends class_1309> {
    /** Part names used by method_32028 and looked up by the constructor. */
    private static final String[] PARTS = {"field_3398", "field_3391", "field_3401", "field_27433", "field_3392", "field_3397"};

    public final class_630 root;
    public final boolean thinArms;
    public final class_630 field_3398;
    public final class_630 field_3391;
    /** The arms (the mod stretches both the same way). */
    public final class_630 field_3401;
    public final class_630 field_27433;
    /** The legs. */
    public final class_630 field_3392;
    public final class_630 field_3397;
    /** A pose flag the mod clears every frame. */
    public boolean field_3448;
    /** Sneaking pose; the mod copies the entity's method_5715 into it. */
    public boolean field_3400;

    public class_591(class_630 root, boolean thinArms) {
        this.root = root;
        this.thinArms = thinArms;
        this.field_3398 = root.child(PARTS[0]);
        this.field_3391 = root.child(PARTS[1]);
        this.field_3401 = root.child(PARTS[2]);
        this.field_27433 = root.child(PARTS[3]);
        this.field_3392 = root.child(PARTS[4]);
        this.field_3397 = root.child(PARTS[5]);
    }

    /** The player model's data: the six parts, each grown by the dilation. */
    public static class_5609 method_32028(class_5605 dilation, boolean thinArms) {
        class_5609 data = new class_5609(thinArms);
        for (String part : PARTS) {
            data.addPart(part, dilation);
        }
        return data;
    }

    /** Per-frame pose hook, called by the living renderer before drawing; the base pose is left as is. */
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
    }
}
