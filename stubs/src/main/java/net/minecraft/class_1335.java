// Stand-in for Minecraft's mob move control: walks the mob towards a target point each tick.
package net.minecraft;

public class class_1335 {
    private final class_1308 mob;
    private class_243 target;
    private double speed;

    public class_1335(class_1308 mob) {
        this.mob = mob;
    }

    public void method_6239(double x, double y, double z, double speed) {
        this.target = new class_243(x, y, z);
        this.speed = speed;
    }

    void stop() {
        target = null;
    }

    void tick() {
        if (target == null) {
            return;
        }
        class_243 d = target.method_1020(mob.method_19538());
        double dist = Math.sqrt(d.field_1352 * d.field_1352 + d.field_1350 * d.field_1350);
        double step = Math.min(dist, 0.2 * speed);
        if (dist < 1.0E-3) {
            target = null;
            return;
        }
        // Moves the position directly and leaves height unchanged; Minecraft instead sets the
        // mob's forward speed.
        mob.method_5814(mob.method_23317() + d.field_1352 / dist * step, mob.method_23318(), mob.method_23321() + d.field_1350 / dist * step);
    }
}
