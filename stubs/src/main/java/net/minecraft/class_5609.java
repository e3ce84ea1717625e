// Stand-in for Minecraft's model data: the named parts of a model and their dilation (written from the mod's calls).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_5609 {
    /** Part name to its dilation, in order. */
    public final Map<String, class_5605> parts = new LinkedHashMap<>();
    /** Whether the arms were built thin. */
    public final boolean thinArms;

    public class_5609(boolean thinArms) {
        this.thinArms = thinArms;
    }

    public class_5609 addPart(String name, class_5605 dilation) {
        parts.put(name, dilation);
        return this;
    }
}
