// Stand-in for Minecraft's player list entry: the player's skin.
package net.minecraft;

import java.util.UUID;

public record class_640(UUID uuid) {
    public class_8685 method_52810() {
        return class_1068.method_4648(uuid);
    }
}
