// Stand-in for Minecraft's entity: position, look, velocity, removal and NBT (written from the mod's calls).
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    protected final class_5819 field_5974;
    private final class_1299<?> type;
    private class_1937 world;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    public double field_6014;
    public double field_6036;
    public double field_5969;
    private float yaw;
    private float pitch;
    public float field_5982;
    public float field_6004;
    private class_243 velocity = class_243.field_1353;
    protected boolean field_5952;
    public boolean field_6007;
    /** no clip: moves through blocks */
    public boolean field_5960;
    private boolean removed;
    private boolean silent;
    private boolean noGravity;
    private class_4050 pose = class_4050.field_18076;
    private class_2561 customName;
    private boolean customNameVisible;
    public int field_6012;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.field_5974 = class_5819.method_43047();
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_1937 method_37908() {
        return world;
    }

    public void setWorld(class_1937 world) {
        this.world = world;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void method_5826(UUID uuid) {
        this.uuid = uuid;
    }

    public class_5819 method_59922() {
        return field_5974;
    }

    public net.minecraft.server.MinecraftServer method_5682() {
        return world instanceof class_3218 sw ? sw.method_8503() : null;
    }

    // position

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public float method_5751() {
        return method_18381(pose);
    }

    protected float method_18381(class_4050 pose) {
        return pose == class_4050.field_18078 ? 0.2F : type.method_18386().comp_2186() * 0.85F;
    }

    public double method_23320() {
        return y + method_5751();
    }

    public class_243 method_33571() {
        return new class_243(x, method_23320(), z);
    }

    public class_243 method_5836(float tickDelta) {
        // tickDelta is ignored here too, so the position is not blended with the previous one as
        // Minecraft does.
        return method_33571();
    }

    /** The unit look vector from yaw and pitch. */
    public class_243 method_5828(float tickDelta) {
        // tickDelta is ignored: the current yaw and pitch are used, where Minecraft blends in the
        // previous tick's values; yaw 90 and pitch 0 give (-1, 0, 0), and pitch 90 gives (0, -1,
        // 0).
        return method_5631(pitch, yaw);
    }

    public class_243 method_5720() {
        return method_5828(1.0F);
    }

    protected final class_243 method_5631(float pitchDeg, float yawDeg) {
        double p = Math.toRadians(pitchDeg);
        double yw = Math.toRadians(-yawDeg);
        double cp = Math.cos(p);
        return new class_243(Math.sin(yw) * cp, -Math.sin(p), Math.cos(yw) * cp);
    }

    public class_238 method_5829() {
        float w = type.method_18386().comp_2185() / 2.0F;
        return new class_238(x - w, y, z - w, x + w, y + type.method_18386().comp_2186(), z + w);
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Places the entity and turns it, with the previous values set alike. */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        method_36456(yaw);
        method_36457(pitch);
        field_5982 = yaw;
        field_6004 = pitch;
    }

    /** Moves within the same world (a teleport the player sees). */
    public void method_20620(double x, double y, double z) {
        method_5814(x, y, z);
        if (world instanceof class_3218 sw) {
            net.minecraft.server.GameLog.print("teleport " + this);
        }
    }

    public double method_5858(class_1297 o) {
        return method_5649(o.x, o.y, o.z);
    }

    public float method_5739(class_1297 o) {
        return (float) Math.sqrt(method_5858(o));
    }

    public double method_5649(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    // rotation

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = class_3532.method_15363(pitch, -90.0F, 90.0F);
    }

    public float method_5791() {
        return yaw;
    }

    public void method_5847(float headYaw) {
    }

    public void method_5636(float bodyYaw) {
    }

    // motion

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 v) {
        velocity = v;
    }

    public void method_18800(double vx, double vy, double vz) {
        velocity = new class_243(vx, vy, vz);
    }

    public boolean method_24828() {
        return field_5952;
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean method_5701() {
        return silent;
    }

    /** Silences the entity (printed when it changes, as its sounds stop or come back). */
    public void method_5803(boolean silent) {
        if (silent != this.silent && world instanceof class_3218) {
            net.minecraft.server.GameLog.print(this + (silent ? " goes silent" : " makes sounds again"));
        }
        this.silent = silent;
    }

    public boolean method_5715() {
        return false;
    }

    public void method_18380(class_4050 pose) {
        this.pose = pose;
    }

    public float method_17682() {
        return type.method_18386().comp_2186();
    }

    public int method_31477() {
        return class_3532.method_15357(x);
    }

    public int method_31479() {
        return class_3532.method_15357(z);
    }

    public class_3419 method_5634() {
        return class_3419.field_15254;
    }

    public boolean method_16914() {
        return customName != null;
    }

    public void method_5665(class_2561 name) {
        customName = name;
        if (name != null && world instanceof class_3218) {
            net.minecraft.server.GameLog.print(this + " is named \"" + name.getString() + "\"");
        }
    }

    public void method_5880(boolean visible) {
        customNameVisible = visible;
    }

    public class_2561 method_5477() {
        return customName != null ? customName : class_2561.method_43470(type.toString());
    }

    /** One game tick: keeps the previous values, moves by the velocity, falls onto the stored ground. */
    public void method_5773() {
        field_6012++;
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        field_5982 = yaw;
        field_6004 = pitch;
        // The previous values are copied before this return, so an entity that stays put has
        // matching previous and current values; when method_8608 is true, only class_1657
        // instances move.
        if (world == null || world.method_8608() && !(this instanceof class_1657)) {
            return;
        }
        class_243 v = velocity;
        // The entity simply falls onto the world's stored ground height, with no block collision
        // and no use of field_5960, unlike Minecraft: from y 10 over ground 5 at rest, one tick
        // reaches 9.92 with a vertical velocity of -0.0784.
        if (!noGravity && !field_5952) {
            v = v.method_1031(0, -0.08, 0);
        }
        double ny = y + v.field_1351;
        double ground = world.groundBelow(x, y, z);
        field_5952 = ny <= ground;
        if (field_5952) {
            ny = ground;
            v = new class_243(v.field_1352, 0, v.field_1350);
        }
        method_5814(x + v.field_1352, ny, z + v.field_1350);
        velocity = new class_243(v.field_1352 * 0.6, v.field_1351 * 0.98, v.field_1350 * 0.6);
    }

    // damage and removal

    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    public boolean method_5805() {
        return !removed;
    }

    public boolean method_31481() {
        return removed;
    }

    /** Removes the entity from its world; the world fires the unload event. */
    public void method_31472() {
        if (!removed) {
            removed = true;
            if (world != null) {
                world.removeEntity(this);
            }
        }
    }

    public boolean method_5810() {
        return false;
    }

    public boolean method_30948() {
        return false;
    }

    public boolean method_30949(class_1297 other) {
        return false;
    }

    // sounds

    public void method_5783(class_3414 sound, float volume, float pitch) {
        if (!silent && world != null) {
            world.method_43128(null, x, y, z, sound, class_3419.field_15254, volume, pitch);
        }
    }

    // NBT

    /** Writes the entity's common data and its own custom data. */
    public class_2487 method_5647(class_2487 nbt) {
        // Position and rotation use separate keys, not Minecraft's "Pos" and "Rotation" lists, and
        // velocity, custom name and no-gravity are not written, so method_5651 leaves them as they
        // were.
        nbt.method_10582("id", type.toString());
        nbt.method_25927("UUID", uuid);
        nbt.method_10549("X", x);
        nbt.method_10549("Y", y);
        nbt.method_10549("Z", z);
        nbt.method_10548("Yaw", yaw);
        nbt.method_10548("Pitch", pitch);
        if (silent) {
            nbt.method_10556("Silent", true);
        }
        method_5652(nbt);
        return nbt;
    }

    public void method_5651(class_2487 nbt) {
        if (nbt.method_25928("UUID")) {
            uuid = nbt.method_25926("UUID");
        }
        method_5808(nbt.method_10574("X"), nbt.method_10574("Y"), nbt.method_10574("Z"), nbt.method_10583("Yaw"), nbt.method_10583("Pitch"));
        silent = nbt.method_10577("Silent");
        method_5749(nbt);
    }

    public void method_5652(class_2487 nbt) {
    }

    public void method_5749(class_2487 nbt) {
    }

    @Override
    public String toString() {
        return type + String.format(java.util.Locale.ROOT, " at %.1f %.1f %.1f", x, y, z);
    }
}
