// Stand-in for Minecraft's mob look control: turns the mob's head and body towards a target.
package net.minecraft;

public class class_1333 {
    private final class_1308 mob;

    public class_1333(class_1308 mob) {
        this.mob = mob;
    }

    public void method_6226(class_1297 target, float maxYawChange, float maxPitchChange) {
        class_243 d = target.method_33571().method_1020(mob.method_33571());
        float yaw = (float) Math.toDegrees(Math.atan2(d.field_1350, d.field_1352)) - 90.0F;
        float pitch = (float) -Math.toDegrees(Math.atan2(d.field_1351, Math.sqrt(d.field_1352 * d.field_1352 + d.field_1350 * d.field_1350)));
        mob.method_5847(yaw);
        mob.method_5636(yaw);
        mob.method_36456(yaw);
        mob.method_36457(pitch);
    }
}
