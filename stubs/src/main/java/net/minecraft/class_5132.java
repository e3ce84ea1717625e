// Stand-in for Minecraft's default attribute container: attribute values per living entity type.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds attribute values keyed by name strings; Minecraft keys them by attribute entries.
 */
public class class_5132 {
    public static final Map<class_1299<?>, class_5132> DEFAULTS = new HashMap<>();
    final Map<String, Double> values;

    class_5132(Map<String, Double> values) {
        this.values = values;
    }

    public static class class_5133 {
        private final Map<String, Double> values = new HashMap<>();

        public class_5133 method_26868(String attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        public class_5132 method_26866() {
            return new class_5132(new HashMap<>(values));
        }
    }
}
