// Stand-in for Minecraft's save properties: the level name.
package net.minecraft;

public record class_5219(String method_150) {
}
