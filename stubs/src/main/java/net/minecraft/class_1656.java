// Stand-in for Minecraft's player abilities (written from the mod's calls).
package net.minecraft;

public class class_1656 {
    /** creative: items are not used up */
    public boolean field_7477;
}
