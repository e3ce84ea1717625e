// Stand-in for Minecraft's the cod (written from the mod's calls).
package net.minecraft;

public class class_1431 extends class_1314 {
    public class_1431(class_1299<? extends class_1431> type, class_1937 world) {
        super(type, world);
    }
}
