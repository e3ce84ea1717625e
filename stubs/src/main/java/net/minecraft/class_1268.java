// Stand-in for Minecraft's hand enum (written from the mod's calls).
package net.minecraft;

public enum class_1268 {
    field_5808,
    field_5810
}
