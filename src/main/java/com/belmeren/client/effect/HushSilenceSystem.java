/*
 * Eases a silence factor toward a target set by the nearest HushEntity within 24 blocks, on every
 * client tick. ClientEffectController reads it through applyMuffle and shouldSuppressMusic. Above
 * 0.02, the factor also stops music and several sound categories at intervals that shorten as it
 * rises.
 */
package com.belmeren.client.effect;

import com.belmeren.entity.HushEntity;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_3532;

public final class HushSilenceSystem {
	private static float currentSilenceFactor = 0.0f;
	private static float targetSilenceFactor = 0.0f;
	private static int ambientStopTimer = 0;
	private static int playerStopTimer = 0;

	private HushSilenceSystem() {
	}

	public static void init() {
		ClientTickEvents.END_CLIENT_TICK.register(HushSilenceSystem::onClientTick);
	}

	public static float getSilenceFactor() {
		return currentSilenceFactor;
	}

	public static boolean isActive() {
		// Activity starts at 0.04 and music suppression at 0.08, so a rising factor turns active
		// first.
		return currentSilenceFactor >= 0.04f;
	}

	public static boolean shouldSuppressMusic() {
		return currentSilenceFactor >= 0.08f;
	}

	public static float applyMuffle(float baseVolume) {
		if (baseVolume <= 0.0f) {
			return 0.0f;
		}
		// The clamp limits the cut to 27%. Example: factor 0.45 gives a multiplier of 0.7975.
		float silence = class_3532.method_15363(currentSilenceFactor, 0.0f, 0.6f);
		float multiplier = 1.0f - (silence * 0.45f);
		return Math.max(0.0f, baseVolume * multiplier);
	}

	private static void onClientTick(class_310 client) {
		// With no field_1724 or field_1687, all state is reset, so silence starts from zero again.
		if (client.field_1724 == null || client.field_1687 == null) {
			currentSilenceFactor = 0.0f;
			targetSilenceFactor = 0.0f;
			ambientStopTimer = 0;
			playerStopTimer = 0;
			return;
		}

		targetSilenceFactor = computeTargetFactor(client);
		// The factor moves 8% of the gap per tick and, with no Hush left, snaps to zero below 0.01,
		// so it reaches exactly zero instead of shrinking forever.
		currentSilenceFactor = class_3532.method_16439(0.08f, currentSilenceFactor, targetSilenceFactor);
		if (currentSilenceFactor < 0.01f && targetSilenceFactor == 0.0f) {
			currentSilenceFactor = 0.0f;
		}

		if (currentSilenceFactor <= 0.02f) {
			return;
		}

		if (shouldSuppressMusic()) {
			client.method_1538().method_4859();
		}

		ambientStopTimer++;
		playerStopTimer++;

		// Example: factor 0.45 subtracts 8 ticks, giving intervals of 12 and 34.
		int ambientInterval = Math.max(8, 20 - (int) (currentSilenceFactor * 18.0f));
		int playerInterval = Math.max(18, 42 - (int) (currentSilenceFactor * 18.0f));

		if (ambientStopTimer >= ambientInterval) {
			ambientStopTimer = 0;
			stopCategories(
					client,
					class_3419.field_15252,
					class_3419.field_15256,
					class_3419.field_15251,
					class_3419.field_15254
			);
		}

		if (playerStopTimer >= playerInterval) {
			playerStopTimer = 0;
			stopCategories(client, class_3419.field_15248);
		}
	}

	// Closer Hush entities within 24 blocks produce a stronger silence.
	private static float computeTargetFactor(class_310 client) {
		double nearestDistance = Double.MAX_VALUE;
		for (HushEntity hush : client.field_1687.method_8390(
				HushEntity.class,
				client.field_1724.method_5829().method_1014(24.0),
				entity -> true)) {
			double distance = hush.method_5739(client.field_1724);
			if (distance < nearestDistance) {
				nearestDistance = distance;
			}
		}

		if (nearestDistance == Double.MAX_VALUE) {
			return 0.0f;
		}

		// Example: a distance of 4 or less gives 0.45, 14 gives 0.285, and 24 gives 0.12.
		float normalized = 1.0f - class_3532.method_15363((float) ((nearestDistance - 4.0) / 20.0), 0.0f, 1.0f);
		return 0.12f + (normalized * 0.33f);
	}

	private static void stopCategories(class_310 client, class_3419... categories) {
		for (class_3419 category : categories) {
			client.method_1483().method_4875(null, category);
		}
	}
}
