// Stand-in for Minecraft's blocks: the ones the mod names (ids from its call sites) and the few the flat world and the console's actions use.
package net.minecraft;

/**
 * Creates each block with its settings, adds it to any given tags and registers it under its id,
 * with a block item of the same id for every block except air.
 */
public final class class_2246 {
    public static final class_2248 field_10124 = register("air", new class_2248(class_4970.class_2251.method_9637().noCollision().replaceable()));
    public static final class_2248 field_10340 = register("stone", plain(), class_3481.field_25806);
    public static final class_2248 field_10445 = register("cobblestone", plain());
    public static final class_2248 field_10566 = register("dirt", plain());
    public static final class_2248 field_10219 = register("grass_block", new class_2372(class_4970.class_2251.method_9637()));
    public static final class_2248 field_10161 = register("oak_planks", plain(), class_3481.field_15471);
    public static final class_2248 field_10431 = register("oak_log", new class_2465(class_4970.class_2251.method_9637()), class_3481.field_15475);
    public static final class_2248 field_10503 = register("oak_leaves", new class_2248(class_4970.class_2251.method_9637().method_22488()), class_3481.field_15503);
    public static final class_2248 field_10394 = register("oak_sapling", new class_2248(class_4970.class_2251.method_9637().noCollision()), class_3481.field_15462);
    public static final class_2248 field_10033 = register("glass", new class_8923(class_4970.class_2251.method_9637().method_22488()));
    public static final class_2248 field_10149 = register("oak_door", new class_2323(class_8177.field_42823, class_4970.class_2251.method_9637().method_22488()), class_3481.field_15495);
    public static final class_2248 field_10120 = register("red_bed", new class_2244(class_4970.class_2251.method_9637().method_22488()), class_3481.field_16443);
    public static final class_2248 field_10034 = register("chest", new class_2281(class_4970.class_2251.method_9637().method_22488()));
    public static final class_2248 field_10036 = register("fire", new class_2248(class_4970.class_2251.method_9637().noCollision().replaceable()));
    public static final class_2248 field_22089 = register("soul_fire", new class_2248(class_4970.class_2251.method_9637().noCollision().replaceable()));
    public static final class_2248 field_10336 = register("torch", new class_2248(class_4970.class_2251.method_9637().noCollision()));
    public static final class_2248 field_10099 = register("wall_torch", new class_2248(class_4970.class_2251.method_9637().noCollision()));
    public static final class_2248 field_16541 = register("lantern", new class_2248(class_4970.class_2251.method_9637().method_22488()));
    public static final class_2248 field_22092 = register("soul_torch", new class_2248(class_4970.class_2251.method_9637().noCollision()));
    public static final class_2248 field_22093 = register("soul_wall_torch", new class_2248(class_4970.class_2251.method_9637().noCollision()));
    public static final class_2248 field_22110 = register("soul_lantern", new class_2248(class_4970.class_2251.method_9637().method_22488()));
    public static final class_2248 field_27099 = register("candle", new class_2248(class_4970.class_2251.method_9637().noCollision()));
    public static final class_2248 field_9980 = register("crafting_table", plain());
    public static final class_2248 field_16328 = register("block_16328", plain());
    public static final class_2248 field_16333 = register("block_16333", plain());
    public static final class_2248 field_16334 = register("block_16334", plain());
    public static final class_2248 field_10038 = register("block_10038", new class_2248(class_4970.class_2251.method_9637().noCollision()));
    public static final class_2248 field_9996 = register("block_9996", plain());
    public static final class_2248 field_10499 = register("block_10499", plain());

    private static class_2248 plain() {
        return new class_2248(class_4970.class_2251.method_9637());
    }

    @SafeVarargs
    private static class_2248 register(String id, class_2248 block, class_6862<class_2248>... tags) {
        for (class_6862<class_2248> tag : tags) {
            tag.members().add(block);
        }
        // Air gets no item here, unlike Minecraft, which registers an air item; tags here are
        // filled at creation rather than loaded from data.
        if (!id.equals("air")) {
            class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", id), new class_1747(block, new class_1792.class_1793()));
        }
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", id), block);
    }
}
