// Stand-in for Minecraft's equipment slot enum (written from the mod's calls).
package net.minecraft;

public enum class_1304 {
    /** main hand */
    field_6173,
    /** off hand */
    field_6171,
    /** feet */
    field_6166,
    /** legs */
    field_6172,
    /** chest */
    field_6174,
    /** head */
    field_6169
}
