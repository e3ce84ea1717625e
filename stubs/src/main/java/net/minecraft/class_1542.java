// Stand-in for Minecraft's dropped item entity (written from the mod's calls).
package net.minecraft;

public class class_1542 extends class_1297 {
    private class_1799 stack;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(class_1299.field_6052, world);
        this.stack = stack;
        method_5808(x, y, z, 0.0F, 0.0F);
    }

    public class_1799 method_6983() {
        return stack;
    }

    @Override
    public String toString() {
        return "item " + stack + super.toString().substring(super.toString().indexOf(" at"));
    }
}
