// Stand-in for Minecraft's mob navigation (written from the mod's calls).
package net.minecraft;

public class class_1408 {
    private final class_1308 mob;

    public class_1408(class_1308 mob) {
        this.mob = mob;
    }

    /** Stops the current path. */
    public void method_6340() {
        mob.method_5962().stop();
    }
}
