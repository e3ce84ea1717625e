// Stand-in for Minecraft's vanilla sound events the mod plays (ids read from its call sites).
package net.minecraft;

public final class class_3417 {
    /** a door opening */
    public static final class_3414 field_14664 = of("block.wooden_door.open");
    /** a door closing */
    public static final class_3414 field_14541 = of("block.wooden_door.close");
    /** a torch put out */
    public static final class_3414 field_15102 = of("block.fire.extinguish");
    /** the mark block placed */
    public static final class_3414 field_14574 = of("block.stone.place");
    /** a sound behind a door */
    public static final class_3414 field_14921 = of("block.wood.step");

    private static class_3414 of(String id) {
        return class_2378.method_10230(class_7923.field_41172, class_2960.method_60655("minecraft", id), class_3414.method_47908(class_2960.method_60655("minecraft", id)));
    }
}
