// Stand-in for Minecraft's entity pose enum (written from the mod's calls).
package net.minecraft;

public enum class_4050 {
    /** standing */
    field_18076,
    /** lying in a bed */
    field_18078
}
