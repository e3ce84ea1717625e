// Stand-in for Minecraft's vanilla registries (written from the mod's calls).
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_3414> field_41172 = new class_2378.Simple<>(null);
    public static final class_2378<class_2248> field_41175 = new class_2378.Simple<>(class_2960.method_60655("minecraft", "air"));
    /**
     * Minecraft's entity type registry defaults to pig, not null.
     */
    public static final class_2378<class_1299<?>> field_41177 = new class_2378.Simple<>(null);
    public static final class_2378<class_1792> field_41178 = new class_2378.Simple<>(class_2960.method_60655("minecraft", "air"));
}
