// Stand-in for Minecraft's key binding: a pressed flag the console sets and the mod can release.
package net.minecraft;

import net.minecraft.server.GameLog;

public class class_304 {
    private final String name;
    private boolean pressed;

    public class_304(String name) {
        this.name = name;
    }

    public void method_23481(boolean pressed) {
        if (this.pressed && !pressed) {
            GameLog.print("key released: " + name);
        }
        this.pressed = pressed;
    }

    public boolean method_1434() {
        return pressed;
    }

    public String name() {
        return name;
    }
}
