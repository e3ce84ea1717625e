// Stand-in for Minecraft's block: settings, properties and a default state (written from the mod's calls).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2248 extends class_4970 {
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
    }

    /** The properties a state of this block has, with their default values. */
    protected Map<class_2769<?>, Object> properties() {
        return new LinkedHashMap<>();
    }

    public class_2680 method_9564() {
        if (defaultState == null) {
            defaultState = new class_2680(this, properties());
        }
        return defaultState;
    }

    public boolean isSolid() {
        return settings.solid;
    }

    public boolean isOpaque() {
        return settings.opaque;
    }

    public boolean isReplaceable() {
        return settings.replaceable;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return id == null ? "block" : id.toString();
    }
}
