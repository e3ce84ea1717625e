// Stand-in for Minecraft's saved world data: written through method_75 when marked dirty by method_80.
package net.minecraft;

import java.util.function.Supplier;

public abstract class class_18 {
    private boolean dirty;

    public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries);

    public void method_80() {
        dirty = true;
    }

    public void method_78(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean method_79() {
        return dirty;
    }

    public record class_8645(Supplier<? extends class_18> constructor, Loader deserializer, Object dataFixType) {
    }

    @FunctionalInterface
    public interface Loader {
        class_18 load(class_2487 nbt, class_7225.class_7874 registries);
    }
}
