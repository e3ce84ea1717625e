// Stand-in for Minecraft's server player: its world, spawn point, game mode, teleports; saved through method_5652 and read through method_5749.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.GameLog;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    public final class_3225 field_13974 = new class_3225();
    private class_2338 spawnPoint;
    private class_5321<class_1937> spawnDimension;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer method_5682() {
        return server;
    }

    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }

    public class_2338 method_26280() {
        return spawnPoint;
    }

    public class_5321<class_1937> method_26281() {
        return spawnDimension;
    }

    public void method_26284(class_5321<class_1937> dimension, class_2338 pos, float angle, boolean forced, boolean sendMessage) {
        // The angle is dropped and no message is sent, even when sendMessage is true; Minecraft
        // keeps the angle and can tell the player the spawn was set.
        spawnDimension = pos == null ? null : dimension;
        spawnPoint = pos;
    }

    /** Moves the player to a position, in another world if need be. */
    public void method_14251(class_3218 target, double x, double y, double z, float yaw, float pitch) {
        class_3218 from = method_51469();
        if (from != target) {
            from.removeEntity(this);
            method_5808(x, y, z, yaw, pitch);
            target.addEntity(this);
            GameLog.print("dimension change: " + method_7334().getName() + " " + from.method_27983().method_29177() + " -> " + target.method_27983().method_29177());
        } else {
            method_5808(x, y, z, yaw, pitch);
        }
        GameLog.print("teleport " + this + " in " + target.method_27983().method_29177());
    }

    /** Death: the player respawns at once, as a new player object (Fabric's COPY_FROM runs). */
    @Override
    public void method_6078(class_1282 source) {
        // The respawn happens at once here, whereas in Minecraft a dead player stays dead until
        // the client asks to respawn.
        boolean wasDead = method_29504();
        super.method_6078(source);
        if (!wasDead) {
            GameLog.print(method_7334().getName() + " died");
            server.respawn(this);
        }
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10582("Dimension", method_37908().method_27983().method_29177().toString());
        if (spawnPoint != null) {
            nbt.method_10569("SpawnX", spawnPoint.method_10263());
            nbt.method_10569("SpawnY", spawnPoint.method_10264());
            nbt.method_10569("SpawnZ", spawnPoint.method_10260());
            nbt.method_10582("SpawnDimension", spawnDimension.method_29177().toString());
        }
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("SpawnX")) {
            spawnPoint = new class_2338(nbt.method_10550("SpawnX"), nbt.method_10550("SpawnY"), nbt.method_10550("SpawnZ"));
            spawnDimension = class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(nbt.method_10558("SpawnDimension")));
        }
    }
}
