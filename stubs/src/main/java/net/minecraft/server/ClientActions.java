// Part of the start: the client's console words (a frame, menus, F3, mouse clicks and keys), through the client's own paths.
package net.minecraft.server;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_433;
import net.minecraft.class_526;

public final class ClientActions {
    private ClientActions() {
    }

    /** Runs one client word; false when the word is not one. */
    public static boolean run(class_310 client, String[] w) {
        switch (w[0]) {
            case "frame" -> {
                var lines = client.render();
                GameLog.print("frame: " + lines.size() + " draw calls");
                lines.forEach(GameLog::print);
            }
            case "pause" -> {
                if (client.field_1687 == null) {
                    GameLog.print("no world is open: the pause menu needs one");
                } else {
                    client.method_1507(new class_433());
                }
            }
            case "worldlist" -> client.method_1507(new class_526());
            case "f3" -> {
                client.method_53526().shown = !client.method_53526().shown;
                GameLog.print("debug screen " + (client.method_53526().shown ? "shown" : "hidden"));
            }
            case "click" -> {
                // The frame before the click puts the mouse over what it clicks, as the game's steady frames do.
                client.mouseX = Integer.parseInt(w[1]);
                client.mouseY = Integer.parseInt(w[2]);
                client.render();
                GameLog.print("mouse clicked at " + client.mouseX + "," + client.mouseY);
                if (client.field_1755 != null) {
                    client.field_1755.method_25402(client.mouseX, client.mouseY, 0);
                }
            }
            case "key" -> key(client, Integer.parseInt(w[1]));
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A key press: to the open screen; else ESC opens the pause menu in a world and a bound key is held down. */
    private static void key(class_310 client, int code) {
        GameLog.print("key pressed: " + code);
        if (client.field_1755 != null) {
            client.field_1755.method_25404(code, 0, 0);
        } else if (code == 256 && client.field_1687 != null) {
            client.method_1507(new class_433());
        } else {
            for (class_304 binding : client.field_1690.keys()) {
                if (binding.code == code) {
                    binding.method_23481(true);
                }
            }
        }
    }
}
