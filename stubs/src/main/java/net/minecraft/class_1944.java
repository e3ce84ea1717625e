// Stand-in for Minecraft's light type enum (written from the mod's calls).
package net.minecraft;

public enum class_1944 {
    field_9284,
    field_9282
}
