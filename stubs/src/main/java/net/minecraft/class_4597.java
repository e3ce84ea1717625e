// Stand-in for Minecraft's vertex consumer provider (written from the mod's calls; the mod only passes it through).
package net.minecraft;

public interface class_4597 {
}
