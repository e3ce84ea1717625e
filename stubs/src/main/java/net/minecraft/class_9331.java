// Stand-in for Minecraft's data component type (written from the mod's calls).
package net.minecraft;

public record class_9331<T>(String name) {
}
