// Stand-in for Minecraft's an entity model layer id (written from the mod's calls).
package net.minecraft;

public record class_5601(class_2960 method_35743, String method_35744) {
}
