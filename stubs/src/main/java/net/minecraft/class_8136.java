// Stand-in for Minecraft's armor model (written from the mod's calls).
package net.minecraft;

public class class_8136<T extends class_1309> {
    public final class_630 root;

    public class_8136(class_630 root) {
        this.root = root;
    }
}
