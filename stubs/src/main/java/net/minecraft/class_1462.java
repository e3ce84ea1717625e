// Stand-in for Minecraft's the salmon (written from the mod's calls).
package net.minecraft;

public class class_1462 extends class_1314 {
    public class_1462(class_1299<? extends class_1462> type, class_1937 world) {
        super(type, world);
    }
}
