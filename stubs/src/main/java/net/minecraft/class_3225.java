// Stand-in for Minecraft's server player interaction manager: the game mode (written from the mod's calls).
package net.minecraft;

public class class_3225 {
    private final class_1934 gameMode = class_1934.field_9215;

    public class_1934 method_14257() {
        return gameMode;
    }
}
