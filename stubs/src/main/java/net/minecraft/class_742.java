// Stand-in for Minecraft's client-side player (written from the mod's calls).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 {
    public class_742(class_1937 world, GameProfile profile) {
        super(world, profile);
    }

    public class_8685 method_52814() {
        return class_1068.method_4648(method_5667());
    }
}
