// Stand-in for Minecraft's particle effect (written from the mod's calls).
package net.minecraft;

public interface class_2394 {
}
