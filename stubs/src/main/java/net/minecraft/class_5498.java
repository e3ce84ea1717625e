// Stand-in for Minecraft's camera perspective enum (written from the mod's calls).
package net.minecraft;

public enum class_5498 {
    /** first person */
    field_26664,
    field_26665,
    field_26666
}
