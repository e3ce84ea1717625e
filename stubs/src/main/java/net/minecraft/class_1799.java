// Stand-in for Minecraft's item stack: an item, a count and data components (written from the mod's calls).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);
    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean method_7960() {
        return item == null || item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        if (this != field_8037) {
            this.count = count;
        }
    }

    public void method_7934(int n) {
        method_7939(count - n);
    }

    public class_1799 method_7972() {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /** Sets a component; the change shows on the item (printed). */
    public <T> T method_57379(class_9331<? super T> type, T value) {
        net.minecraft.server.GameLog.print("item " + method_7909() + " " + type.name() + ": "
                + (value instanceof class_2561 text ? text.getString() : value instanceof class_9302 book ? "\"" + book.comp_2420() + "\"" : value));
        @SuppressWarnings("unchecked")
        T old = (T) components.put(type, value);
        return old;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        // Only components set through method_57379 are found here; Minecraft also returns the
        // item's default components, such as its food.
        return (T) components.get(type);
    }

    @Override
    public String toString() {
        class_2561 name = method_57824(class_9334.field_49631);
        class_9302 book = method_57824(class_9334.field_49606);
        return method_7947() + " " + method_7909() + (name == null ? "" : " named \"" + name.getString() + "\"")
                + (book == null ? "" : " \"" + book.comp_2420() + "\" by " + book.comp_2419().comp_2369());
    }
}
