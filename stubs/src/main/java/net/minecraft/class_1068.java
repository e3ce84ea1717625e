// Stand-in for Minecraft's default skin helper: a skin texture for a uuid.
package net.minecraft;

import java.util.UUID;

public final class class_1068 {
    public static class_8685 method_4648(UUID uuid) {
        return new class_8685(class_2960.method_60655("minecraft", (uuid.hashCode() & 1) == 0 ? "textures/entity/player/wide/steve.png" : "textures/entity/player/wide/alex.png"));
    }
}
