// Stand-in for Minecraft's dust particle effect: a colour and a size.
package net.minecraft;

public record class_2390(org.joml.Vector3f color, float scale) implements class_2394 {
    @Override
    public String toString() {
        return "dust";
    }
}
