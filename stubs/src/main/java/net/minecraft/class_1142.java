// Stand-in for Minecraft's music tracker: vanilla music that the mod can stop.
package net.minecraft;

import net.minecraft.server.GameLog;

public class class_1142 {
    private boolean playing = true;

    public void method_4859() {
        if (playing) {
            playing = false;
            GameLog.print("vanilla music stopped");
        }
    }
}
