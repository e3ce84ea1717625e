// Stand-in for Minecraft's armor feature renderer: records the worn armor (written from the mod's calls).
package net.minecraft;

public class class_970 implements class_922.Feature {
    private static final class_1304[] SLOTS = {class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};
    private static final String[] NAMES = {"head", "chest", "legs", "feet"};

    /**
     * The arguments are ignored and nothing is drawn, unlike the game's armor layer; describe only
     * writes the worn armor as text.
     */
    public class_970(class_922<?, ?> renderer, class_8136<?> innerModel, class_8136<?> outerModel, class_5617.class_5618.Handle handle) {
    }

    @Override
    public void describe(class_1309 entity, StringBuilder line) {
        String sep = " armor ";
        for (int i = 0; i < SLOTS.length; i++) {
            class_1799 stack = entity.method_6118(SLOTS[i]);
            if (stack != null && !stack.method_7960()) {
                line.append(sep).append(NAMES[i]).append('=').append(stack.method_7909());
                sep = ",";
            }
        }
    }
}
