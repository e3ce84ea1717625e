/*
 * Applies per-tick reality-break effects to one player: onTick checks two config switches, fires a
 * variant-specific effect through ModNetworking, and every 20 existed ticks rolls a chance of a
 * mirror-world effect driven by the world's tension. The static MIRROR_COOLDOWN map is shared by
 * the fixed mirror_x trigger and the random roll, so either one blocks the other for the same
 * player for 36000 ticks. All state lives in static fields shared across every call.
 */
package com.belmeren.rulebreak.impl;

import com.belmeren.config.ModConfig;
import com.belmeren.network.ModNetworking;
import com.belmeren.sound.ModSounds;
import com.belmeren.system.BelmeRenWorldState;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_3222;
import net.minecraft.class_5819;

public final class RealityBreakHandler {
    /**
     * 20 × 60 × 30 = 36000 ticks, thirty minutes at 20 ticks a second.
     */
    private static final long HALF_HOUR_TICKS = 20L * 60L * 30L;
    /**
     * Holds the earliest world time per player at which mirror world may trigger again. A missing
     * entry reads as 0, which allows it. Emptied when the server stops, since another world's
     * clock may be far behind.
     */
    private static final Map<UUID, Long> MIRROR_COOLDOWN = new HashMap<>();

    static {
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> MIRROR_COOLDOWN.clear());
    }

    private RealityBreakHandler() {
    }

    public static void onTick(String variantId, class_3222 player, int existedTicks,
                              double grayX, double grayY, double grayZ) {
        // With either switch off, neither the variant effects nor the mirror-world roll run.
        if (!ModConfig.enableMod() || !ModConfig.realityBreaksEnabled()) {
            return;
        }

        // Matching is exact and case-sensitive, unlike the equalsIgnoreCase checks in the other
        // handlers; variantId must not be null, since a switch on a null String throws
        // NullPointerException. Unknown ids do nothing here but still reach the roll below.
        switch (variantId) {
            case "screen_glitch" -> {
                // Fires every 30 existed ticks, so at ticks 30, 60, 90 and so on.
                if ((existedTicks % 30) == 0) {
                    ModNetworking.sendScreenShake(player, 1.0f, 18);
                }
            }
            case "window_glitch" -> {
                // Runs every 40 ticks, and only while window manipulation is allowed, pairing a
                // stronger and longer shake than screen_glitch with a warning sound.
                if (ModConfig.allowWindowManipulation() && (existedTicks % 40) == 0) {
                    ModNetworking.sendScreenShake(player, 1.8f, 22);
                    ModNetworking.sendLocalSound(player, ModSounds.WARNING, 0.8f, 0.95f);
                }
            }
            case "mirror_x" -> {
                // Fires once, on existed tick 1, and stamps the same half-hour cooldown the random
                // roll uses, so maybeTriggerMirrorWorld cannot repeat the effect for this player
                // until that cooldown passes.
                if (existedTicks == 1) {
                    ModNetworking.sendMirrorWorld(player, player.method_59922().method_39332(400, 800), 60);
                    MIRROR_COOLDOWN.put(player.method_5667(), player.method_51469().method_8510() + HALF_HOUR_TICKS);
                }
            }
            default -> {
            }
        }

        // The remaining work runs once per 20 existed ticks for every variant; 1 is not a multiple
        // of 20, so the roll never runs on the same tick as the mirror_x stamp.
        if ((existedTicks % 20) != 0) {
            return;
        }

        BelmeRenWorldState state = BelmeRenWorldState.get(player.method_51469());
        float tension = state.getTension();
        long now = player.method_51469().method_8510();
        class_5819 random = player.method_51469().method_8409();

        maybeTriggerMirrorWorld(player, tension, now, random);
    }

    /**
     * Three gates in order: tension must exceed 70 (exactly 70 fails), the cooldown must have
     * passed, and the method_43057 draw must be at most 0.15; the random source is drawn from only
     * once the first two gates pass. With tension 80, no map entry (read as 0) and a draw of 0.1,
     * the effect fires; with a draw of 0.2 it returns.
     */
    private static void maybeTriggerMirrorWorld(class_3222 player, float tension, long now, class_5819 random) {
        if (tension <= 70.0f) {
            return;
        }
        long allowedAt = MIRROR_COOLDOWN.getOrDefault(player.method_5667(), 0L);
        if (now < allowedAt) {
            return;
        }
        if (random.method_43057() > 0.15f) {
            return;
        }

        int duration = random.method_39332(400, 800);
        ModNetworking.sendMirrorWorld(player, duration, 60);
        ModNetworking.sendLocalSound(player, ModSounds.WARNING, 0.35f, 1.2f);
        // The cooldown counts from now: triggered at world time 1000, the next chance opens at
        // 37000.
        MIRROR_COOLDOWN.put(player.method_5667(), now + HALF_HOUR_TICKS);
    }
}
