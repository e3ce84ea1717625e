// Stand-in for Minecraft's registry: maps ids to values and back (written from the mod's calls).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public interface class_2378<T> extends Iterable<T> {
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        ((Simple<V>) registry).add(id, value);
        return value;
    }

    /** The id of a registered value, or null. */
    class_2960 method_10221(T value);

    /** The value under the id, or the registry's default (null when it has none). */
    T method_10223(class_2960 id);

    boolean method_10250(class_2960 id);

    final class Simple<T> implements class_2378<T> {
        private final Map<class_2960, T> byId = new LinkedHashMap<>();
        private final Map<T, class_2960> ids = new java.util.IdentityHashMap<>();
        private final class_2960 defaultId;

        public Simple(class_2960 defaultId) {
            this.defaultId = defaultId;
        }

        void add(class_2960 id, T value) {
            if (byId.putIfAbsent(id, value) != null) {
                throw new IllegalStateException("Duplicate registration " + id);
            }
            ids.put(value, id);
        }

        public class_2960 method_10221(T value) {
            return ids.get(value);
        }

        public T method_10223(class_2960 id) {
            T value = id == null ? null : byId.get(id);
            return value != null || defaultId == null ? value : byId.get(defaultId);
        }

        public boolean method_10250(class_2960 id) {
            return byId.containsKey(id);
        }

        public java.util.Iterator<T> iterator() {
            return byId.values().iterator();
        }
    }
}
