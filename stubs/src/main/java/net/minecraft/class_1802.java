// Stand-in for Minecraft's items: the ones the mod names, registered under ids read from its call sites.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = register("air", null);
    public static final class_1792 field_8046 = register("beef", new class_4174(3, 1.8F, false));
    public static final class_1792 field_8176 = register("cooked_beef", new class_4174(8, 12.8F, false));
    public static final class_1792 field_8389 = register("porkchop", new class_4174(3, 1.8F, false));
    public static final class_1792 field_8261 = register("cooked_porkchop", new class_4174(8, 12.8F, false));
    public static final class_1792 field_8726 = register("chicken", new class_4174(2, 1.2F, false));
    public static final class_1792 field_8544 = register("cooked_chicken", new class_4174(6, 7.2F, false));
    public static final class_1792 field_8748 = register("mutton", new class_4174(2, 1.2F, false));
    public static final class_1792 field_8347 = register("cooked_mutton", new class_4174(6, 9.6F, false));
    public static final class_1792 field_8504 = register("rabbit", new class_4174(3, 1.8F, false));
    public static final class_1792 field_8752 = register("cooked_rabbit", new class_4174(5, 6.0F, false));
    public static final class_1792 field_8429 = register("cod", new class_4174(2, 0.4F, false));
    public static final class_1792 field_8373 = register("cooked_cod", new class_4174(5, 6.0F, false));
    public static final class_1792 field_8209 = register("salmon", new class_4174(2, 0.4F, false));
    public static final class_1792 field_8509 = register("cooked_salmon", new class_4174(6, 9.6F, false));
    public static final class_1792 field_8606 = register("rotten_flesh", new class_4174(4, 0.8F, false));
    public static final class_1792 field_8861 = register("wheat", null);
    public static final class_1792 field_8179 = register("carrot", new class_4174(3, 3.6F, false));
    public static final class_1792 field_8567 = register("potato", new class_4174(1, 0.6F, false));
    public static final class_1792 field_8186 = register("beetroot", new class_4174(1, 1.2F, false));
    public static final class_1792 field_8317 = register("wheat_seeds", null);
    public static final class_1792 field_46250 = register("torchflower_seeds", null);
    public static final class_1792 field_46249 = register("pitcher_pod", null);
    public static final class_1792 field_8309 = register("beetroot_seeds", null);
    public static final class_1792 field_8071 = register("golden_carrot", new class_4174(6, 14.4F, false));
    public static final class_1792 field_8491 = register("dandelion", null);
    public static final class_1792 field_8279 = register("apple", new class_4174(4, 2.4F, false));
    public static final class_1792 field_17528 = register("hay_block", null);
    /**
     * Flint and steel, buckets, swords, books and other special items are plain class_1792 here,
     * so they have none of the use behaviour of Minecraft's own item classes.
     */
    public static final class_1792 field_8884 = register("flint_and_steel", null);
    public static final class_1792 field_8814 = register("fire_charge", null);
    public static final class_1792 field_8187 = register("lava_bucket", null);
    public static final class_1792 field_8687 = register("emerald", null);
    public static final class_1792 field_8229 = register("bread", new class_4174(5, 6.0F, false));
    public static final class_1792 field_8118 = register("oak_planks", null);
    public static final class_1792 field_8113 = register("spruce_planks", null);
    public static final class_1792 field_8191 = register("birch_planks", null);
    public static final class_1792 field_8842 = register("jungle_planks", null);
    public static final class_1792 field_8651 = register("acacia_planks", null);
    public static final class_1792 field_8404 = register("dark_oak_planks", null);
    public static final class_1792 field_37507 = register("mangrove_planks", null);
    public static final class_1792 field_42687 = register("cherry_planks", null);
    public static final class_1792 field_40213 = register("bamboo_planks", null);
    public static final class_1792 field_8810 = register("torch", null);
    public static final class_1792 field_16539 = register("ladder", null);
    public static final class_1792 field_8280 = register("cobblestone", null);
    public static final class_1792 field_8477 = register("diamond", null);
    public static final class_1792 field_8463 = register("golden_apple", new class_4174(4, 9.6F, false));
    public static final class_1792 field_8620 = register("iron_ingot", null);
    public static final class_1792 field_8759 = register("arrow", null);
    public static final class_1792 field_8287 = register("ender_pearl", null);
    public static final class_1792 field_8360 = register("written_book", null);
    public static final class_1792 field_8371 = register("iron_sword", null);

    /** A block's item (registered with the block) is taken as it is. */
    private static class_1792 register(String id, class_4174 food) {
        class_2960 key = class_2960.method_60655("minecraft", id);
        if (class_2246.field_10124 != null && class_7923.field_41178.method_10250(key)) {
            return class_7923.field_41178.method_10223(key);
        }
        // Without the block registry, or without a block under that id, block items such as
        // planks, torch or hay_block become plain items here, while in Minecraft they are block
        // items.
        return class_2378.method_10230(class_7923.field_41178, key, new class_1792(new class_1792.class_1793().food(food)));
    }
}
