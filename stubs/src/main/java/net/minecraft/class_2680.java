// Stand-in for Minecraft's block state: a block with property values (written from the mod's calls).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Object> values;

    class_2680(class_2248 block, Map<class_2769<?>, Object> values) {
        this.block = block;
        this.values = values;
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    public boolean method_26164(class_6862<class_2248> tag) {
        return tag.members().contains(block);
    }

    /** Air. */
    public boolean method_26215() {
        return block == class_2246.field_10124;
    }

    public boolean method_45474() {
        return block.isReplaceable() || method_26215();
    }

    /** A full solid block one can stand on. */
    public boolean method_26212(class_1922 world, class_2338 pos) {
        // Ignores world and pos and reads only flags of the block, while the game tests the
        // state's shape at that position.
        return block.isSolid() && !method_26215();
    }

    public boolean isOpaque() {
        return block.isOpaque() && !method_26215();
    }

    public boolean method_28498(class_2769<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_11654(class_2769<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("No property " + property.name() + " on " + block);
        }
        return (T) values.get(property);
    }

    public <T, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        Map<class_2769<?>, Object> next = new LinkedHashMap<>(values);
        // Adds a property the state lacks, where the game throws IllegalArgumentException.
        next.put(property, value);
        return new class_2680(block, next);
    }

    /** The state with a property set from its saved text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public class_2680 withSaved(String name, String value) {
        for (class_2769<?> p : values.keySet()) {
            if (p.name().equals(name)) {
                Object v = p.defaultValue() instanceof Boolean ? Boolean.valueOf(value) : Enum.valueOf(((Enum) p.defaultValue()).getDeclaringClass(), value);
                return method_11657((class_2769) p, v);
            }
        }
        return this;
    }

    public java.util.Map<String, String> savedProperties() {
        java.util.Map<String, String> out = new LinkedHashMap<>();
        values.forEach((k, v) -> out.put(k.name(), v instanceof Enum<?> e ? e.name() : String.valueOf(v)));
        return out;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2680 s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        return values.isEmpty() ? block.toString() : block + values.entrySet().stream()
                .map(e -> e.getKey().name() + "=" + e.getValue()).collect(java.util.stream.Collectors.joining(",", "[", "]"));
    }
}
