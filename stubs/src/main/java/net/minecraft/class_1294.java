// Stand-in for Minecraft's status effects (written from the mod's calls).
package net.minecraft;

public final class class_1294 {
    /** Used with blindness-like intent at the Point of No Return. */
    public static final class_1291 field_5919 = new class_1291("blindness");
    /** Used to hold the player still (amplifier 8, "behind_lock"). */
    public static final class_1291 field_5909 = new class_1291("slowness");
}
