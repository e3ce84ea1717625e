// Stand-in for Minecraft's model dilation: how far model cuboids grow (written from the mod's calls).
package net.minecraft;

public class class_5605 {
    /** No growth. */
    public static final class_5605 field_27715 = new class_5605(0.0f);
    public final float amount;

    public class_5605(float amount) {
        this.amount = amount;
    }
}
