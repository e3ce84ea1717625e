// Stand-in for Minecraft's bed part enum (written from the mod's calls).
package net.minecraft;

public enum class_2742 {
    /** head */
    field_12560,
    /** foot */
    field_12557
}
