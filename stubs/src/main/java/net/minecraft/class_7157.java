// Stand-in for Minecraft's the command registry access (written from the mod's calls).
package net.minecraft;

public interface class_7157 {
}
