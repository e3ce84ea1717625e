/*
 * Declares eight blocks. Each is built from the settings of a class_2246 block through method_9630
 * and is registered while the class's static fields initialize, in declaration order. Seven go
 * through register and get a class_1747 item; the door goes through registerDoor and gets a
 * class_1765 item. The public register method does no work itself: calling it is what loads the
 * class, and with it the registration.
 */
package com.belmeren.block;

import com.belmeren.BelmeRenMod;

import net.minecraft.class_1747;
import net.minecraft.class_1765;
import net.minecraft.class_1792;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2372;
import net.minecraft.class_2378;
import net.minecraft.class_2465;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_7923;
import net.minecraft.class_8177;
import net.minecraft.class_8923;

public final class ModBlocks {
	public static final class_2248 OLD_STONE = register("old_stone", new class_2248(class_4970.class_2251.method_9630(class_2246.field_10340)));
	public static final class_2248 OLD_COBBLESTONE = register("old_cobblestone", new class_2248(class_4970.class_2251.method_9630(class_2246.field_10445)));
	public static final class_2248 OLD_DIRT = register("old_dirt", new class_2248(class_4970.class_2251.method_9630(class_2246.field_10566)));
	public static final class_2248 OLD_GRASS_BLOCK = register("old_grass_block", new class_2372(class_4970.class_2251.method_9630(class_2246.field_10219)));
	public static final class_2248 OLD_OAK_PLANKS = register("old_oak_planks", new class_2248(class_4970.class_2251.method_9630(class_2246.field_10161)));
	public static final class_2248 OLD_OAK_LOG = register("old_oak_log", new class_2465(class_4970.class_2251.method_9630(class_2246.field_10431)));
	/**
	 * Glass and the door are the only blocks that also call method_22488 on the copied settings,
	 * and both later get their own render layer in the client initializer.
	 */
	public static final class_2248 OLD_GLASS = register("old_glass", new class_8923(class_4970.class_2251.method_9630(class_2246.field_10033).method_22488()));
	/**
	 * The door takes class_8177.field_42823 as an extra constructor argument and uses
	 * registerDoor, so its item is a class_1765 rather than a class_1747.
	 */
	public static final class_2248 OLD_OAK_DOOR = registerDoor("old_oak_door", new class_2323(class_8177.field_42823, class_4970.class_2251.method_9630(class_2246.field_10149).method_22488()));

	private ModBlocks() {
	}

	/**
	 * Any call here first triggers class initialization, so all the fields above are registered
	 * before this log line runs.
	 */
	public static void register() {
		BelmeRenMod.LOGGER.info("Registering old memory blocks");
	}

	/**
	 * Registers the block under belmeren:<path> and a class_1747 built from it under the same
	 * id in the second registry. Block and item ids therefore always match.
	 */
	private static class_2248 register(String path, class_2248 block) {
		class_2960 id = class_2960.method_60655(BelmeRenMod.MOD_ID, path);
		class_2248 registered = class_2378.method_10230(class_7923.field_41175, id, block);
		class_2378.method_10230(class_7923.field_41178, id, new class_1747(registered, new class_1792.class_1793()));
		return registered;
	}

	/**
	 * Same steps and id scheme as register, differing only in the item type created for the block.
	 */
	private static class_2248 registerDoor(String path, class_2248 block) {
		class_2960 id = class_2960.method_60655(BelmeRenMod.MOD_ID, path);
		class_2248 registered = class_2378.method_10230(class_7923.field_41175, id, block);
		class_2378.method_10230(class_7923.field_41178, id, new class_1765(registered, new class_1792.class_1793()));
		return registered;
	}

}
