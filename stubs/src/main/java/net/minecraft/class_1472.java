// Stand-in for Minecraft's the sheep (written from the mod's calls).
package net.minecraft;

public class class_1472 extends class_1296 {
    public class_1472(class_1299<? extends class_1472> type, class_1937 world) {
        super(type, world);
    }
}
