// Stand-in for Minecraft's action result (written from the mod's calls).
package net.minecraft;

public enum class_1269 {
    /** success */
    field_5812,
    /** pass: the game goes on */
    field_5811,
    /** fail: the action is refused */
    field_5814
}
