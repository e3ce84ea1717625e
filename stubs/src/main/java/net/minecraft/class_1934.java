// Stand-in for Minecraft's game mode enum (written from the mod's calls).
package net.minecraft;

public enum class_1934 {
    /** survival */
    field_9215,
    /** creative */
    field_9220,
    /** adventure */
    field_9216,
    /** spectator */
    field_9219
}
