// Stand-in for Minecraft's bed block: part and facing (written from the mod's calls).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bed whose states carry only facing and part, while Minecraft's bed also has an occupied
 * property.
 */
public class class_2244 extends class_2248 {
    public static final class_2769<class_2742> field_9967 = new class_2769<>("part", class_2742.field_12557);
    public static final class_2769<class_2350> field_11177 = new class_2769<>("facing", class_2350.field_11043);

    public class_2244(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected Map<class_2769<?>, Object> properties() {
        Map<class_2769<?>, Object> p = new LinkedHashMap<>();
        p.put(field_11177, field_11177.defaultValue());
        p.put(field_9967, field_9967.defaultValue());
        return p;
    }
}
