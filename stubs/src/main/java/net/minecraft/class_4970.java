// Stand-in for Minecraft's block base and its settings (written from the mod's calls).
package net.minecraft;

public class class_4970 {
    protected final class_2251 settings;

    public class_4970(class_2251 settings) {
        this.settings = settings;
    }

    public static class class_2251 {
        boolean solid = true;
        boolean opaque = true;
        boolean replaceable;

        public static class_2251 method_9637() {
            return new class_2251();
        }

        /** A copy of another block's settings. */
        public static class_2251 method_9630(class_4970 block) {
            // Only these three flags are copied, while Minecraft's copy also carries over settings
            // such as hardness and sound.
            class_2251 s = new class_2251();
            s.solid = block.settings.solid;
            s.opaque = block.settings.opaque;
            s.replaceable = block.settings.replaceable;
            return s;
        }

        public class_2251 method_22488() {
            opaque = false;
            return this;
        }

        public class_2251 noCollision() {
            solid = false;
            opaque = false;
            return this;
        }

        public class_2251 replaceable() {
            replaceable = true;
            return this;
        }
    }
}
