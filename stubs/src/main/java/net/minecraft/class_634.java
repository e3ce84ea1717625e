// Stand-in for Minecraft's client play network handler: the player list.
package net.minecraft;

import java.util.UUID;

public class class_634 {
    public class_640 method_2871(UUID uuid) {
        class_310 client = class_310.method_1551();
        return client.field_1687 != null && client.field_1687.method_18470(uuid) != null ? new class_640(uuid) : null;
    }
}
