// Stand-in for Minecraft's the world list (select world) screen.
package net.minecraft;

public class class_526 extends class_437 {
    public class_526() {
        super(class_2561.method_43470("Select World"));
    }
}
