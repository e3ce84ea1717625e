// Stand-in for Minecraft's in-game HUD: its tick counter and the action bar.
package net.minecraft;

import net.minecraft.server.GameLog;

public class class_329 {
    int ticks;

    public int method_1738() {
        return ticks;
    }

    public void method_1758(class_2561 message, boolean tinted) {
        GameLog.print("action bar: " + message.getString());
    }
}
