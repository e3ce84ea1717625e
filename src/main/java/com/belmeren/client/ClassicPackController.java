/*
 * Turns the classic_memory pack on while the client's current world is belmeren:old_home and off
 * everywhere else, checking at the end of each client tick. desiredState holds the state last
 * applied, initialized marks the first tick that can act, and reloadFuture holds any resource
 * reload started by a change. While that reload is pending, checks are paused.
 */
package com.belmeren.client;

import com.belmeren.BelmeRenMod;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3283;

public final class ClassicPackController {
	private static final class_2960 MEMORY_WORLD_ID = class_2960.method_60655(BelmeRenMod.MOD_ID, "old_home");
	private static final String PACK_TOKEN = BelmeRenMod.MOD_ID + ":classic_memory";

	private static Boolean desiredState;
	private static CompletableFuture<Void> reloadFuture;
	private static boolean initialized;

	private ClassicPackController() {
	}

	public static void init() {
		ClientTickEvents.END_CLIENT_TICK.register(ClassicPackController::onClientTick);
	}

	private static void onClientTick(class_310 client) {
		// Nothing can be read or toggled until both the options object and the pack manager exist.
		if (client.field_1690 == null || client.method_1520() == null) {
			return;
		}

		// While a reload started by a previous toggle is still running, the tick does nothing, so
		// reloads never overlap.
		if (reloadFuture != null) {
			if (!reloadFuture.isDone()) {
				return;
			}
			reloadFuture = null;
		}

		// With no world loaded the result is false, so returning to the title screen disables the
		// pack.
		boolean inMemoryWorld = client.field_1687 != null
				&& MEMORY_WORLD_ID.equals(client.field_1687.method_27983().method_29177());
		if (!initialized) {
			initialized = true;
			applyIfNeeded(client, inMemoryWorld);
			desiredState = inMemoryWorld;
			return;
		}
		// After the first tick, a change is applied only when the state flips. For example,
		// entering old_home turns false into true and triggers one apply, and later ticks there
		// skip. desiredState is updated even if applyIfNeeded returned early, for instance because
		// the pack was missing, so it is not retried until the next flip.
		if (desiredState == null || desiredState != inMemoryWorld) {
			applyIfNeeded(client, inMemoryWorld);
			desiredState = inMemoryWorld;
		}
	}

	private static void applyIfNeeded(class_310 client, boolean shouldEnable) {
		class_3283 manager = client.method_1520();
		manager.method_14445();

		String packId = findClassicPackId(manager.method_29206());
		if (packId == null) {
			return;
		}

		boolean enabled = manager.method_29210().contains(packId);
		// If the pack is already in the wanted state, no change is made and no reload starts.
		if (enabled == shouldEnable) {
			return;
		}

		boolean changed = shouldEnable
				? manager.method_49427(packId)
				: manager.method_49428(packId);
		if (!changed) {
			return;
		}

		// This runs only after a real enable or disable. The options are then updated and saved,
		// and the reload future is stored so onClientTick waits for it to finish.
		client.field_1690.method_49598(manager);
		client.field_1690.method_1640();
		reloadFuture = client.method_1521();
	}

	private static String findClassicPackId(Collection<String> ids) {
		for (String id : ids) {
			// The contains check also matches an id that has text before or after the token; the
			// first match in iteration order wins, and null means no such pack.
			if (id.equals(PACK_TOKEN) || id.contains(PACK_TOKEN)) {
				return id;
			}
		}
		return null;
	}
}
