// Stand-in for Minecraft's status effect type (written from the mod's calls).
package net.minecraft;

public record class_1291(String name) {
}
