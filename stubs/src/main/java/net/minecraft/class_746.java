// Stand-in for Minecraft's client player: mirrors the server player each client tick; turns the mod makes are sent back.
package net.minecraft;

import java.util.Locale;
import net.minecraft.server.GameLog;

public class class_746 extends class_742 {
    private final class_3222 server;
    private float syncedYaw;
    private float syncedPitch;

    public class_746(class_638 world, class_3222 server) {
        super(world, server.method_7334());
        this.server = server;
        pull();
    }

    public class_3222 serverPlayer() {
        return server;
    }

    /** Takes position, look and sleep from the server player. */
    public void pull() {
        field_5982 = method_36454();
        field_6004 = method_36455();
        method_5814(server.method_23317(), server.method_23318(), server.method_23321());
        method_36456(server.method_36454());
        method_36457(server.method_36455());
        method_18402(server.method_6113() ? server.method_18398().orElse(null) : null);
        syncedYaw = method_36454();
        syncedPitch = method_36455();
    }

    /** A turn made on the client (by the mod) goes to the server player and is printed. */
    public void push() {
        if (method_36454() != syncedYaw || method_36455() != syncedPitch) {
            server.method_36456(method_36454());
            server.method_36457(method_36455());
            GameLog.print(String.format(Locale.ROOT, "camera turned to yaw %.1f pitch %.1f", method_36454(), method_36455()));
            syncedYaw = method_36454();
            syncedPitch = method_36455();
        }
    }

    @Override
    public void method_5773() {
    }

    @Override
    public void method_5783(class_3414 sound, float volume, float pitch) {
        GameLog.print(String.format(Locale.ROOT, "sound started %s at the player volume %.2f pitch %.2f", sound.method_14833(), volume, pitch));
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        server.method_7353(message, overlay);
    }
}
