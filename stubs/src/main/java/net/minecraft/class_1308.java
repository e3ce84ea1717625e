// Stand-in for Minecraft's mob: AI switch, navigation, look and move controls (written from the mod's calls).
package net.minecraft;

public class class_1308 extends class_1309 {
    private boolean aiDisabled;
    private final class_1408 navigation = new class_1408(this);
    private final class_1333 lookControl = new class_1333(this);
    private final class_1335 moveControl = new class_1335(this);

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        method_5959();
    }

    public static class_5132.class_5133 method_26828() {
        return new class_5132.class_5133()
                .method_26868(class_5134.field_23716, 20.0)
                .method_26868(class_5134.field_23717, 16.0);
    }

    protected void method_5959() {
    }

    public void method_5977(boolean disabled) {
        aiDisabled = disabled;
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10556("NoAI", aiDisabled);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        aiDisabled = nbt.method_10577("NoAI");
    }

    public class_1408 method_5942() {
        return navigation;
    }

    public class_1333 method_5988() {
        return lookControl;
    }

    public class_1335 method_5962() {
        return moveControl;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (!aiDisabled && !method_37908().method_8608()) {
            // Only the move control runs here, each server tick while AI is on; Minecraft also
            // runs goals, navigation and the look control.
            moveControl.tick();
        }
    }
}
