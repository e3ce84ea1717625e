// Stand-in for Minecraft's key binding: a key code and a pressed flag the console sets and the mod can release.
package net.minecraft;

import net.minecraft.server.GameLog;

public class class_304 {
    private final String name;
    public final int code;
    private boolean pressed;

    public class_304(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public void method_23481(boolean pressed) {
        if (this.pressed && !pressed) {
            GameLog.print("key released: " + name);
        }
        this.pressed = pressed;
    }

    public String name() {
        return name;
    }
}
