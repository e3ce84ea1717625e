// Stand-in for Minecraft's the skin textures (written from the mod's calls).
package net.minecraft;

public record class_8685(class_2960 comp_1626) {
}
