// Stand-in for Minecraft's vanilla block tags the mod names; the blocks join them in class_2246.
package net.minecraft;

/**
 * Each tag here carries its own member set filled by code, unlike Minecraft, where a tag key holds
 * only a registry and an id and data packs supply the members.
 */
public final class class_3481 {
    public static final class_6862<class_2248> field_15475 = class_6862.of("logs");
    public static final class_6862<class_2248> field_15503 = class_6862.of("leaves");
    public static final class_6862<class_2248> field_15462 = class_6862.of("saplings");
    public static final class_6862<class_2248> field_16443 = class_6862.of("beds");
    public static final class_6862<class_2248> field_15495 = class_6862.of("wooden_doors");
    public static final class_6862<class_2248> field_15468 = class_6862.of("tag_15468");
    public static final class_6862<class_2248> field_15471 = class_6862.of("planks");
    public static final class_6862<class_2248> field_15502 = class_6862.of("tag_15502");
    public static final class_6862<class_2248> field_20339 = class_6862.of("tag_20339");
    public static final class_6862<class_2248> field_22414 = class_6862.of("tag_22414");
    public static final class_6862<class_2248> field_23062 = class_6862.of("tag_23062");
    public static final class_6862<class_2248> field_25806 = class_6862.of("base_stone_overworld");
    public static final class_6862<class_2248> field_28988 = class_6862.of("tag_28988");
    public static final class_6862<class_2248> field_28989 = class_6862.of("tag_28989");
    public static final class_6862<class_2248> field_28990 = class_6862.of("tag_28990");
    public static final class_6862<class_2248> field_28991 = class_6862.of("tag_28991");
    public static final class_6862<class_2248> field_29193 = class_6862.of("tag_29193");
    public static final class_6862<class_2248> field_29194 = class_6862.of("tag_29194");
    public static final class_6862<class_2248> field_29195 = class_6862.of("tag_29195");
    public static final class_6862<class_2248> field_29822 = class_6862.of("tag_29822");
}
