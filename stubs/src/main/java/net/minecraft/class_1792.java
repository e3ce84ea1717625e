// Stand-in for Minecraft's item: settings with an optional food (written from the mod's calls).
package net.minecraft;

public class class_1792 {
    private final class_4174 food;

    public class_1792(class_1793 settings) {
        this.food = settings.food;
    }

    public class_4174 food() {
        return food;
    }

    public class_1799 method_7854() {
        return new class_1799(this);
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? "item" : id.toString();
    }

    public static class class_1793 {
        private class_4174 food;

        public class_1793 food(class_4174 food) {
            this.food = food;
            return this;
        }
    }
}
