// Stand-in for Minecraft's model part: a named part with children and a per-axis scale (written from the mod's calls).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_630 {
    public final String name;
    public final Map<String, class_630> children = new LinkedHashMap<>();
    /** Scale along x, y and z. */
    public float field_37938 = 1.0f;
    public float field_37939 = 1.0f;
    public float field_37940 = 1.0f;

    public class_630(String name) {
        this.name = name;
    }

    /** The named child; fails when the part has none of that name (stand-in helper). */
    public class_630 child(String childName) {
        class_630 part = children.get(childName);
        if (part == null) {
            throw new IllegalArgumentException("Model part " + name + " has no child " + childName);
        }
        return part;
    }
}
