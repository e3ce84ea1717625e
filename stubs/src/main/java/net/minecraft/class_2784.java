// Stand-in for Minecraft's world border: a centre and a size (written from the mod's calls).
package net.minecraft;

public class class_2784 {
    private double centerX;
    private double centerZ;
    private double size = 5.999997E7;

    public void method_11978(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public void method_11969(double size) {
        this.size = size;
    }

    public void method_11955(double damagePerBlock) {
    }

    public void method_11981(double safeZone) {
    }

    public void method_11967(int warningBlocks) {
    }

    public void method_11975(int warningTime) {
    }
}
