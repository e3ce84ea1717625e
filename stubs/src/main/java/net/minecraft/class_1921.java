// Stand-in for Minecraft's render layer: a named layer a block can be put on (written from the mod's calls).
package net.minecraft;

public final class class_1921 {
    private static final class_1921 LAYER_23581 = new class_1921("method_23581");
    private static final class_1921 LAYER_23583 = new class_1921("method_23583");
    private final String name;

    private class_1921(String name) {
        this.name = name;
    }

    /** The layer the mod puts the old oak door on. */
    public static class_1921 method_23581() {
        return LAYER_23581;
    }

    /** The layer the mod puts the old glass on. */
    public static class_1921 method_23583() {
        return LAYER_23583;
    }

    @Override
    public String toString() {
        return "render_layer(" + name + ")";
    }
}
