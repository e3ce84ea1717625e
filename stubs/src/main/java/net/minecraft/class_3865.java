// Stand-in for Minecraft's furnace-like block (written from the mod's calls).
package net.minecraft;

public class class_3865 extends class_2248 {
    public class_3865(class_4970.class_2251 settings) {
        super(settings);
    }
}
