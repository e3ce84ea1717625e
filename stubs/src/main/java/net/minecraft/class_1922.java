// Stand-in for Minecraft's block view (written from the mod's calls).
package net.minecraft;

public interface class_1922 {
    class_2680 method_8320(class_2338 pos);
}
