// Stand-in for Minecraft's sound instance (written from the mod's calls).
package net.minecraft;

public interface class_1113 {
    class_2960 method_4775();

    class_3419 method_4774();

    enum class_1114 {
        field_5478,
        field_5476
    }
}
