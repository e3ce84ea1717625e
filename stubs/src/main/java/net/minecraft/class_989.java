// Stand-in for Minecraft's held item feature renderer: records the items in hand (written from the mod's calls).
package net.minecraft;

public class class_989 implements class_922.Feature {
    /**
     * This stub ignores both constructor arguments, while Minecraft's renderer keeps what it is
     * given to draw the held items.
     */
    public class_989(class_922<?, ?> renderer, class_5617.class_5618.Handle handle) {
    }

    @Override
    public void describe(class_1309 entity, StringBuilder line) {
        class_1799 main = entity.method_6118(class_1304.field_6173);
        class_1799 off = entity.method_6118(class_1304.field_6171);
        boolean hasMain = main != null && !main.method_7960();
        boolean hasOff = off != null && !off.method_7960();
        if (hasMain || hasOff) {
            line.append(" held");
            if (hasMain) {
                line.append(" main=").append(main.method_7909());
            }
            if (hasOff) {
                line.append(hasMain ? "," : " ").append("off=").append(off.method_7909());
            }
        }
    }
}
