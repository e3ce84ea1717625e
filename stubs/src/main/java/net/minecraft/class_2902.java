// Stand-in for Minecraft's heightmap (written from the mod's calls).
package net.minecraft;

public class class_2902 {
    public enum class_2903 {
        /** the first air above the highest block that blocks motion */
        field_13203,
        field_13197
    }
}
