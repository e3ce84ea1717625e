// Stand-in for Minecraft's toast manager: prints each toast shown.
package net.minecraft;

import net.minecraft.server.GameLog;

public class class_374 {
    void add(class_2561 title, class_2561 description) {
        GameLog.print("toast: " + title.getString() + " / " + (description == null ? "" : description.getString()));
    }
}
