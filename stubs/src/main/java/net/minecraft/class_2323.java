// Stand-in for Minecraft's door block: open and facing (written from the mod's calls).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A door whose states carry only facing and open; Minecraft's door also has half, hinge and
 * powered, and this stub ignores the type argument.
 */
public class class_2323 extends class_2248 {
    public static final class_2769<Boolean> field_10945 = new class_2769<>("open", false);
    public static final class_2769<class_2350> field_10938 = new class_2769<>("facing", class_2350.field_11043);

    public class_2323(class_8177 type, class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected Map<class_2769<?>, Object> properties() {
        Map<class_2769<?>, Object> p = new LinkedHashMap<>();
        p.put(field_10938, field_10938.defaultValue());
        p.put(field_10945, false);
        return p;
    }
}
