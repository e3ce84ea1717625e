/*
 * Runs timed client-side effects from static counters. The public activate, apply and queue
 * methods only set counters or requests, and onClientTick, registered on END_CLIENT_TICK by init,
 * counts each one down and applies it while it is positive. Looped tracks live in
 * ACTIVE_LOOP_TRACKS as requests and in LOOP_INSTANCES as playing instances, and every tick the
 * two are reconciled. Breath sounds go through CAPPED_SOUNDS so they are stopped after a fixed
 * number of ticks. Music is gated on HushSilenceSystem and on the old_home dimension, and the HUD
 * callback draws the vignette from the house-vibe counters.
 */
package com.belmeren.client.effect;

import com.belmeren.config.AudioConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5498;
import net.minecraft.class_5819;
import net.minecraft.class_7923;

public final class ClientEffectController {
	private static final Random RNG = new Random();
	private static final class_2960 BREATH_SOUND_ID = class_2960.method_60655("belmeren", "breath");
	private static final class_2960 WAITING_CREEPY_SOUND_ID = class_2960.method_60655("belmeren", "waiting_creepy");
	private static final class_2960 FAMILIAR_AIR_SOUND_ID = class_2960.method_60655("belmeren", "familiar_air");
	private static final class_2960 HAPPY_SOUND_ID = class_2960.method_60655("belmeren", "happy");
	private static final class_2960 OLD_HOME_DIMENSION_ID = class_2960.method_60655("belmeren", "old_home");
	/**
	 * Number of ticks a breath sound may play before tickCappedSounds stops it.
	 */
	private static final int BREATH_CAP_TICKS = 80;

	/**
	 * Both shake values are merged with max, so a weaker or shorter call never cuts a running
	 * shake short.
	 */
	private static int remainingShakeTicks = 0;
	private static float shakeIntensity = 0.0f;

	private static int overlayTicks = 0;
	private static String overlayMessage = null;

	/**
	 * mirrorTotalTicks keeps the starting duration so the elapsed ticks can be derived for the
	 * fade-in. mirrorEffectLoaded makes the post effect load once and be cleared once.
	 */
	private static int mirrorTicks = 0;
	private static int mirrorTotalTicks = 0;
	private static int mirrorFadeTicks = 0;
	private static boolean mirrorEffectLoaded = false;

	private static int forcedLookTicks = 0;
	private static class_243 forcedLookTarget = class_243.field_1353;

	private static int controlLockTicks = 0;

	/**
	 * Tracks that were requested on. LOOP_INSTANCES holds the instance last handed to the sound
	 * manager for each track, so it can be stopped later.
	 */
	private static final Set<class_2960> ACTIVE_LOOP_TRACKS = new HashSet<>();
	private static final Map<class_2960, class_1109> LOOP_INSTANCES = new HashMap<>();
	private static final List<CappedSound> CAPPED_SOUNDS = new ArrayList<>();
	private static int loopMusicMuteTicks = 0;
	private static int quietWorldTicks = 0;
	private static int quietWorldStopTimer = 0;
	private static int houseVibeTicks = 0;
	private static int houseVibeStopTimer = 0;
	private static float houseVibeStrength = 0.0f;

	private ClientEffectController() {
	}

	public static void init() {
		ClientTickEvents.END_CLIENT_TICK.register(ClientEffectController::onClientTick);
		HudRenderCallback.EVENT.register((drawContext, tickCounter) -> renderHouseVignette(drawContext));
	}

	public static void applyScreenShake(float intensity, int durationTicks) {
		// Clamped to 0..5, and the larger value wins. Example: a shake at 3.0 with 10 ticks left,
		// hit by (1.0, 40), becomes 3.0 for 40 ticks.
		shakeIntensity = Math.max(shakeIntensity, class_3532.method_15363(intensity, 0.0f, 5.0f));
		remainingShakeTicks = Math.max(remainingShakeTicks, Math.max(1, durationTicks));
	}

	public static void queueOverlayMessage(String message, int durationTicks) {
		// Unlike the shake, this replaces any pending message outright. A duration of 0 or less
		// still shows it for one tick.
		overlayMessage = message;
		overlayTicks = Math.max(1, durationTicks);
	}

	/**
	 * Volume passes through the per-track config and then the Hush muffle. The sound is dropped if
	 * soundId has no registry entry or the volume ends at 0.001 or less. A music track is also
	 * dropped while in old_home or while Hush suppresses music.
	 */
	public static void playLocalSound(class_2960 soundId, float volume, float pitch) {
		class_310 client = class_310.method_1551();
		if (client.field_1724 == null) {
			return;
		}

		class_3414 event = class_7923.field_41172.method_10223(soundId);
		if (event == null) {
			return;
		}

		float adjustedVolume = AudioConfig.applyTrackVolume(soundId, volume);
		adjustedVolume = HushSilenceSystem.applyMuffle(adjustedVolume);
		if (adjustedVolume <= 0.001f) {
			return;
		}

		if (isMusicTrack(soundId) && isInOldHomeDimension(client)) {
			return;
		}

		if (isMusicTrack(soundId) && HushSilenceSystem.shouldSuppressMusic()) {
			return;
		}

		// Breath goes through the capped path so it can be stopped after BREATH_CAP_TICKS instead
		// of playing out.
		if (BREATH_SOUND_ID.equals(soundId)) {
			playCappedSound(client, soundId, adjustedVolume, pitch, BREATH_CAP_TICKS);
			return;
		}

		client.field_1724.method_5783(event, adjustedVolume, pitch);
	}

	/**
	 * Enabling only records the request, and tickLoopMusic starts the track on the next tick.
	 * Disabling also stops the playing instance at once.
	 */
	public static void setLoopMusicTrack(class_2960 trackId, boolean enabled) {
		if (trackId == null) {
			return;
		}

		if (enabled) {
			ACTIVE_LOOP_TRACKS.add(trackId);
			return;
		}

		ACTIVE_LOOP_TRACKS.remove(trackId);
		class_310 client = class_310.method_1551();
		class_1109 active = LOOP_INSTANCES.remove(trackId);
		if (active != null) {
			client.method_1483().method_4870(active);
		}
	}

	public static void activateMirrorWorld(int durationTicks, int fadeTicks) {
		// Enforces a minimum of 20 ticks. Resetting mirrorEffectLoaded makes the next tick load
		// the post effect again.
		mirrorTicks = Math.max(20, durationTicks);
		mirrorTotalTicks = mirrorTicks;
		mirrorFadeTicks = Math.max(1, fadeTicks);
		mirrorEffectLoaded = false;
	}

	public static void activateForcedLook(double x, double y, double z, int durationTicks) {
		forcedLookTarget = new class_243(x, y, z);
		forcedLookTicks = Math.max(1, durationTicks);
	}

	public static void activateControlLock(int durationTicks) {
		// Merged with max, unlike forced look, which replaces both target and duration.
		controlLockTicks = Math.max(controlLockTicks, Math.max(1, durationTicks));
	}

	public static void activateQuietWorld(int durationTicks) {
		// Enforces a minimum of 20 ticks. Resetting the timer makes the first stop fall 20 ticks
		// after this call.
		quietWorldTicks = Math.max(quietWorldTicks, Math.max(20, durationTicks));
		quietWorldStopTimer = 0;
	}

	public static void activateHouseVibe(float strength, int durationTicks) {
		houseVibeStrength = Math.max(houseVibeStrength, class_3532.method_15363(strength, 0.0f, 1.0f));
		houseVibeTicks = Math.max(houseVibeTicks, Math.max(20, durationTicks));
		houseVibeStopTimer = 0;
	}

	/**
	 * Gives the same answer as isInputBlocked: true while either forced look or control lock still
	 * has ticks.
	 */
	public static boolean isForcedLookActive() {
		return forcedLookTicks > 0 || controlLockTicks > 0;
	}

	public static boolean isInputBlocked() {
		return forcedLookTicks > 0 || controlLockTicks > 0;
	}

	/**
	 * While field_1724 is null, loop instances and capped sounds are stopped and loop requests are
	 * cleared, so tracks must be enabled again afterwards. The other counters are not decremented
	 * and resume later.
	 */
	private static void onClientTick(class_310 client) {
		if (client.field_1724 == null) {
			stopAllLoops(client);
			clearCappedSounds(client);
			return;
		}

		tickLoopMusic(client);
		tickCappedSounds(client);

		// The message is sent again every tick while it is shown, and it is cleared when the count
		// reaches zero.
		if (overlayTicks > 0 && overlayMessage != null) {
			client.field_1705.method_1758(class_2561.method_43470(overlayMessage), false);
			overlayTicks--;
			if (overlayTicks <= 0) {
				overlayMessage = null;
			}
		}

		if (remainingShakeTicks > 0 && shakeIntensity > 0.0f) {
			// Offsets are uniform within ±intensity/2 for yaw and ±0.325·intensity for pitch.
			// Example: intensity 2.0 gives up to ±1.0 and ±0.65.
			float yawOffset = (RNG.nextFloat() - 0.5f) * shakeIntensity;
			float pitchOffset = (RNG.nextFloat() - 0.5f) * shakeIntensity * 0.65f;
			client.field_1724.method_36456(client.field_1724.method_36454() + yawOffset);
			client.field_1724.method_36457(class_3532.method_15363(client.field_1724.method_36455() + pitchOffset, -90.0f, 90.0f));

			remainingShakeTicks--;
			// Decays 6% per tick, so after 20 ticks about 29% of the starting intensity is left.
			shakeIntensity *= 0.94f;
			if (remainingShakeTicks <= 0) {
				shakeIntensity = 0.0f;
			}
		}

		tickMirrorWorld(client);
		tickForcedLook(client);
		tickControlLock(client);
		tickQuietWorld(client);
		tickHouseVibe(client);
	}

	/**
	 * With no requests, every instance is dropped. In old_home or under Hush, instances are
	 * stopped but the requests are kept, so the loops start again once the condition ends.
	 */
	private static void tickLoopMusic(class_310 client) {
		if (ACTIVE_LOOP_TRACKS.isEmpty()) {
			stopInactiveLoopInstances(client, Set.of());
			loopMusicMuteTicks = 0;
			return;
		}

		if (isInOldHomeDimension(client) || HushSilenceSystem.shouldSuppressMusic()) {
			stopInactiveLoopInstances(client, Set.of());
			client.method_1538().method_4859();
			loopMusicMuteTicks = 0;
			return;
		}

		// While the config asks for it, method_4859 is called on every fifth tick instead of every
		// tick.
		if (AudioConfig.muteVanillaMusicDuringModLoops()) {
			loopMusicMuteTicks++;
			if (loopMusicMuteTicks >= 5) {
				client.method_1538().method_4859();
				loopMusicMuteTicks = 0;
			}
		}

		Set<class_2960> effectiveTracks = resolveEffectiveLoopTracks();
		stopInactiveLoopInstances(client, effectiveTracks);

		// Any track whose instance is missing, or not reported playing by method_4877, gets a new
		// instance at the current config volume. A volume change therefore only shows on a
		// restart.
		for (class_2960 trackId : effectiveTracks) {
			class_1109 active = LOOP_INSTANCES.get(trackId);
			if (active != null && client.method_1483().method_4877(active)) {
				continue;
			}

			class_1109 newInstance = createLoopInstance(trackId, AudioConfig.loopTrackVolume(trackId));
			LOOP_INSTANCES.put(trackId, newInstance);
			client.method_1483().method_4873(newInstance);
		}
	}

	/**
	 * Unlike stopModLoopTracks, this also forgets the requests.
	 */
	private static void stopAllLoops(class_310 client) {
		stopInactiveLoopInstances(client, Set.of());
		ACTIVE_LOOP_TRACKS.clear();
		loopMusicMuteTicks = 0;
	}

	private static void stopModLoopTracks(class_310 client) {
		stopInactiveLoopInstances(client, Set.of());
	}

	/**
	 * Removal goes through the iterator because the map is being iterated.
	 */
	private static void stopInactiveLoopInstances(class_310 client, Set<class_2960> keepTracks) {
		Iterator<Map.Entry<class_2960, class_1109>> iterator = LOOP_INSTANCES.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<class_2960, class_1109> entry = iterator.next();
			if (keepTracks.contains(entry.getKey())) {
				continue;
			}
			client.method_1483().method_4870(entry.getValue());
			iterator.remove();
		}
	}

	// Familiar air outranks waiting creepy; otherwise every active track plays.
	private static Set<class_2960> resolveEffectiveLoopTracks() {
		if (ACTIVE_LOOP_TRACKS.contains(FAMILIAR_AIR_SOUND_ID)) {
			return Set.of(FAMILIAR_AIR_SOUND_ID);
		}
		if (ACTIVE_LOOP_TRACKS.contains(WAITING_CREEPY_SOUND_ID)) {
			return Set.of(WAITING_CREEPY_SOUND_ID);
		}
		// A snapshot, so later changes to ACTIVE_LOOP_TRACKS don't affect the caller. Example:
		// {happy, waiting_creepy} resolves to waiting_creepy alone.
		return Set.copyOf(ACTIVE_LOOP_TRACKS);
	}

	private static class_1109 createLoopInstance(class_2960 soundId, float volume) {
		return new class_1109(
				soundId,
				class_3419.field_15253,
				Math.max(0.001f, volume),
				1.0f,
				class_5819.method_43047(),
				true,
				0,
				class_1113.class_1114.field_5478,
				0.0,
				0.0,
				0.0,
				true
		);
	}

	private static void playCappedSound(class_310 client, class_2960 soundId, float volume, float pitch, int capTicks) {
		class_1109 instance = new class_1109(
				soundId,
				class_3419.field_15256,
				Math.max(0.001f, volume),
				Math.max(0.001f, pitch),
				class_5819.method_43047(),
				false,
				0,
				class_1113.class_1114.field_5478,
				0.0,
				0.0,
				0.0,
				true
		);
		client.method_1483().method_4873(instance);

		// Example: at counter 1000 with capTicks 80, the sound is stopped on the first tick the
		// counter reaches 1080.
		int stopAtTick = client.field_1705.method_1738() + Math.max(1, capTicks);
		CAPPED_SOUNDS.add(new CappedSound(instance, stopAtTick));
	}

	private static void tickCappedSounds(class_310 client) {
		if (CAPPED_SOUNDS.isEmpty()) {
			return;
		}

		int now = client.field_1705.method_1738();
		Iterator<CappedSound> iterator = CAPPED_SOUNDS.iterator();
		while (iterator.hasNext()) {
			CappedSound capped = iterator.next();
			// Entries stay in the list until their stop tick, and are removed once they are
			// stopped.
			if (now < capped.stopAtTick) {
				continue;
			}
			client.method_1483().method_4870(capped.instance);
			iterator.remove();
		}
	}

	private static void clearCappedSounds(class_310 client) {
		for (CappedSound capped : CAPPED_SOUNDS) {
			client.method_1483().method_4870(capped.instance);
		}
		CAPPED_SOUNDS.clear();
	}

	private static void tickMirrorWorld(class_310 client) {
		// After the countdown ends, the post effect is cleared once and the flag is reset.
		if (mirrorTicks <= 0) {
			if (mirrorEffectLoaded) {
				clearMirrorPostEffect(client);
				mirrorEffectLoaded = false;
			}
			return;
		}

		if (!mirrorEffectLoaded) {
			// A failed load leaves the flag false, so loading is tried again on every following
			// tick.
			mirrorEffectLoaded = loadMirrorPostEffect(client);
		}

		float alpha = 1.0f;
		// Example: duration 100 and fade 20 give alpha 0 on the first tick, 0.5 ten ticks in, 1.0
		// in the middle, and 0.05 on the last tick. If the fade is longer than half the duration,
		// the fade-in branch wins.
		int elapsed = mirrorTotalTicks - mirrorTicks;
		if (elapsed < mirrorFadeTicks) {
			alpha = (float) elapsed / mirrorFadeTicks;
		} else if (mirrorTicks < mirrorFadeTicks) {
			alpha = (float) mirrorTicks / mirrorFadeTicks;
		}

		alpha = class_3532.method_15363(alpha, 0.0f, 1.0f);
		setMirrorStrength(client, alpha);

		mirrorTicks--;
	}

	private static void tickForcedLook(class_310 client) {
		if (forcedLookTicks <= 0 || client.field_1724 == null) {
			return;
		}

		class_243 eye = client.field_1724.method_5836(1.0f);
		class_243 delta = forcedLookTarget.method_1020(eye);
		double horizontal = Math.sqrt(delta.field_1352 * delta.field_1352 + delta.field_1350 * delta.field_1350);
		// When the target lies straight above or below, the horizontal distance is about zero, so
		// the tick is used up without rotating.
		if (horizontal < 1.0e-6) {
			forcedLookTicks--;
			return;
		}

		float targetYaw = (float) (class_3532.method_15349(delta.field_1350, delta.field_1352) * 57.2957763671875) - 90.0f;
		float targetPitch = (float) -(class_3532.method_15349(delta.field_1351, horizontal) * 57.2957763671875);

		// Moves 17% of the remaining angle per tick, so the view eases toward the target rather
		// than snapping.
		float newYaw = class_3532.method_17821(0.17f, client.field_1724.method_36454(), targetYaw);
		float newPitch = class_3532.method_16439(0.17f, client.field_1724.method_36455(), targetPitch);

		client.field_1724.method_36456(newYaw);
		client.field_1724.field_5982 = newYaw;
		client.field_1724.method_36457(class_3532.method_15363(newPitch, -90.0f, 90.0f));

		forcedLookTicks--;
	}

	private static void tickControlLock(class_310 client) {
		if (controlLockTicks <= 0 || client.field_1724 == null) {
			return;
		}

		// Nine bindings are set to false and method_31043 is set on every tick, so any key pressed
		// during the lock is released again.
		client.field_1690.field_1894.method_23481(false);
		client.field_1690.field_1881.method_23481(false);
		client.field_1690.field_1913.method_23481(false);
		client.field_1690.field_1849.method_23481(false);
		client.field_1690.field_1903.method_23481(false);
		client.field_1690.field_1832.method_23481(false);
		client.field_1690.field_1867.method_23481(false);
		client.field_1690.field_1886.method_23481(false);
		client.field_1690.field_1904.method_23481(false);
		client.field_1690.method_31043(class_5498.field_26664);

		controlLockTicks--;
	}

	private static void tickQuietWorld(class_310 client) {
		if (quietWorldTicks <= 0) {
			return;
		}
		quietWorldTicks--;
		quietWorldStopTimer++;
		// While active, every 20th tick calls method_4859 and stops every loop instance.
		// ACTIVE_LOOP_TRACKS keeps its requests.
		if (quietWorldStopTimer < 20) {
			return;
		}
		quietWorldStopTimer = 0;
		client.method_1538().method_4859();
		stopModLoopTracks(client);
	}

	private static void tickHouseVibe(class_310 client) {
		if (houseVibeTicks <= 0) {
			// Once the time runs out, strength decays 15% per tick and is zeroed below 0.01. The
			// vignette is already hidden by then, because it needs houseVibeTicks above zero.
			houseVibeStrength *= 0.85f;
			if (houseVibeStrength < 0.01f) {
				houseVibeStrength = 0.0f;
			}
			return;
		}
		houseVibeTicks--;
		houseVibeStopTimer++;
		// While active, every 30th tick calls method_4859.
		if (houseVibeStopTimer < 30) {
			return;
		}
		houseVibeStopTimer = 0;
		client.method_1538().method_4859();
	}

	private static void renderHouseVignette(class_332 drawContext) {
		class_310 client = class_310.method_1551();
		if (client.field_1724 == null || houseVibeStrength <= 0.01f || houseVibeTicks <= 0) {
			return;
		}

		int width = client.method_22683().method_4486();
		int height = client.method_22683().method_4502();
		int layers = 8;
		// The pulse swings between 0.84 and 1.0.
		float pulse = 0.92f + (float) Math.sin(client.field_1705.method_1738() * 0.05f) * 0.08f;
		float strength = class_3532.method_15363(houseVibeStrength * pulse, 0.0f, 1.0f);

		for (int i = 0; i < layers; i++) {
			// Draws 8 frames, each inset 6 more than the last. Example: strength 1.0 gives alpha
			// 22 for the outer frame down to 2 for the inner one.
			float layerFactor = (float) (layers - i) / layers;
			int alpha = class_3532.method_15340((int) (strength * layerFactor * 22.0f), 0, 255);
			if (alpha <= 0) {
				continue;
			}
			int color = (alpha << 24) | 0x130F10;
			int inset = i * 6;
			int thickness = 10;
			drawContext.method_25294(inset, inset, width - inset, inset + thickness, color);
			drawContext.method_25294(inset, height - inset - thickness, width - inset, height - inset, color);
			// The side bars start and end at the top and bottom bars, so corners are not drawn
			// twice.
			drawContext.method_25294(inset, inset + thickness, inset + thickness, height - inset - thickness, color);
			drawContext.method_25294(width - inset - thickness, inset + thickness, width - inset, height - inset - thickness, color);
		}
	}

	/**
	 * Only these three IDs count as music, so breath is never suppressed as music.
	 */
	private static boolean isMusicTrack(class_2960 soundId) {
		return WAITING_CREEPY_SOUND_ID.equals(soundId)
				|| FAMILIAR_AIR_SOUND_ID.equals(soundId)
				|| HAPPY_SOUND_ID.equals(soundId);
	}

	private static boolean isInOldHomeDimension(class_310 client) {
		return client.field_1687 != null
				&& client.field_1687.method_27983() != null
				&& OLD_HOME_DIMENSION_ID.equals(client.field_1687.method_27983().method_29177());
	}

	// The post-effect API differs between versions, so it is located by name at runtime.
	private static boolean loadMirrorPostEffect(class_310 client) {
		try {
			Object gameRenderer = client.field_1773;
			// loadPostProcessor is tried first and loadEffect second. Neither being found, or any
			// exception, returns false.
			Method method = findSingleArgMethod(gameRenderer.getClass(), "loadPostProcessor", class_2960.class);
			if (method == null) {
				method = findSingleArgMethod(gameRenderer.getClass(), "loadEffect", class_2960.class);
			}
			if (method == null) {
				return false;
			}

			method.invoke(gameRenderer, class_2960.method_60655("belmeren", "shaders/post/mirror_x.json"));
			return true;
		} catch (Exception ignored) {
			return false;
		}
	}

	private static void clearMirrorPostEffect(class_310 client) {
		try {
			Object gameRenderer = client.field_1773;
			// disablePostProcessor is tried first and shutdownEffect second. Any exception is
			// swallowed.
			Method method = findZeroArgMethod(gameRenderer.getClass(), "disablePostProcessor");
			if (method == null) {
				method = findZeroArgMethod(gameRenderer.getClass(), "shutdownEffect");
			}
			if (method == null) {
				return;
			}
			method.invoke(gameRenderer);
		} catch (Exception ignored) {
		}
	}

	private static void setMirrorStrength(class_310 client, float strength) {
		try {
			Object gameRenderer = client.field_1773;
			// Reads the first non-null field named postProcessor or postEffect, and takes the
			// first public two-parameter setUniform found.
			Object postChain = findFieldValue(gameRenderer, "postProcessor", "postEffect");
			if (postChain == null) {
				return;
			}

			Method setUniform = null;
			for (Method method : postChain.getClass().getMethods()) {
				if (method.getName().equals("setUniform") && method.getParameterCount() == 2) {
					setUniform = method;
					break;
				}
			}

			if (setUniform != null) {
				setUniform.invoke(postChain, "Strength", strength);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Walks up the superclass chain and accepts a parameter type assignable in either direction.
	 * The method is made accessible before it is returned.
	 */
	private static Method findSingleArgMethod(Class<?> type, String name, Class<?> argType) {
		Class<?> current = type;
		while (current != null) {
			for (Method method : current.getDeclaredMethods()) {
				if (!method.getName().equals(name) || method.getParameterCount() != 1) {
					continue;
				}
				Class<?> parameter = method.getParameterTypes()[0];
				if (parameter.isAssignableFrom(argType) || argType.isAssignableFrom(parameter)) {
					method.setAccessible(true);
					return method;
				}
			}
			current = current.getSuperclass();
		}
		return null;
	}

	/**
	 * Walks up the superclass chain and returns the first zero-parameter match it finds, made
	 * accessible.
	 */
	private static Method findZeroArgMethod(Class<?> type, String name) {
		Class<?> current = type;
		while (current != null) {
			for (Method method : current.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == 0) {
					method.setAccessible(true);
					return method;
				}
			}
			current = current.getSuperclass();
		}
		return null;
	}

	/**
	 * For each class from the most derived upward, tries the names in order. A field holding null
	 * is skipped, so the search goes on.
	 */
	private static Object findFieldValue(Object instance, String... fieldNames) throws IllegalAccessException {
		Class<?> current = instance.getClass();
		while (current != null) {
			for (String fieldName : fieldNames) {
				try {
					Field field = current.getDeclaredField(fieldName);
					field.setAccessible(true);
					Object value = field.get(instance);
					if (value != null) {
						return value;
					}
				} catch (NoSuchFieldException ignored) {
				}
			}
			current = current.getSuperclass();
		}
		return null;
	}

	/**
	 * Pairs a playing instance with the counter value at which tickCappedSounds stops it.
	 */
	private static final class CappedSound {
		private final class_1109 instance;
		private final int stopAtTick;

		private CappedSound(class_1109 instance, int stopAtTick) {
			this.instance = instance;
			this.stopAtTick = stopAtTick;
		}
	}
}
