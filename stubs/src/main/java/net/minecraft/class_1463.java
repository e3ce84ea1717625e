// Stand-in for Minecraft's the rabbit (written from the mod's calls).
package net.minecraft;

public class class_1463 extends class_1296 {
    public class_1463(class_1299<? extends class_1463> type, class_1937 world) {
        super(type, world);
    }
}
