// Stand-in for Minecraft's the render tick counter (written from the mod's calls).
package net.minecraft;

public interface class_9779 {
}
