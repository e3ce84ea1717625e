// Stand-in for Minecraft's food component: nutrition and saturation.
package net.minecraft;

public record class_4174(int comp_2491, float comp_2492, boolean comp_2493) {
}
