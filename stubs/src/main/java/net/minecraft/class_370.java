// Stand-in for Minecraft's system toast (written from the mod's calls).
package net.minecraft;

public class class_370 {
    /** Shows a toast with a title and a description. */
    public static void method_27024(class_374 manager, class_9037 type, class_2561 title, class_2561 description) {
        manager.add(title, description);
    }

    public static class class_9037 {
        public static final class_9037 field_47588 = new class_9037();
    }
}
