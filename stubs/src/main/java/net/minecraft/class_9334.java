// Stand-in for Minecraft's data component types (written from the mod's calls).
package net.minecraft;

public final class class_9334 {
    /** a custom name */
    public static final class_9331<class_2561> field_49631 = new class_9331<>("custom_name");
    /** written book content */
    public static final class_9331<class_9302> field_49606 = new class_9331<>("written_book_content");
}
