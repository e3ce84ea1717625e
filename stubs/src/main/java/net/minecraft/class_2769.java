// Stand-in for Minecraft's block state property (written from the mod's calls).
package net.minecraft;

public record class_2769<T>(String name, T defaultValue) {
}
