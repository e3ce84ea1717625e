/*
 * Sends a player a chat line prefixed "[Husk] " when config, the act manager, a tension-based
 * cooldown and a per-session limit all allow it. The cooldown is measured from the last judgement
 * tick stored in the player's encounter data, and speak updates that tick on success. Session
 * counts live in a static map that is cleared when the server stops.
 */
package com.belmeren.system;

import com.belmeren.config.ModConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class HuskMessageSystem {
    private static final long LOW_TENSION_COOLDOWN_TICKS = 48000L;
    private static final long MID_TENSION_COOLDOWN_TICKS = 36000L;
    private static final long HIGH_TENSION_COOLDOWN_TICKS = 24000L;

    private static final Map<UUID, Integer> SESSION_MESSAGE_COUNTS = new HashMap<>();

    static {
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> SESSION_MESSAGE_COUNTS.clear());
    }

    private HuskMessageSystem() {
    }

    /**
     * Returns true only when the message was sent; on success both the stored judgement tick and
     * the session count advance.
     */
    public static boolean speak(class_3222 player, String message) {
        if (player == null || message == null || message.isBlank()) {
            return false;
        }
        if (!ModConfig.enableMod() || !ModConfig.huskMessagesEnabled()) {
            return false;
        }
        if (!HorrorActManager.isEventAllowed(player.method_51469(), HorrorEventType.HUSK_MESSAGE)) {
            return false;
        }

        PlayerEncounterData data = PlayerDataAccess.get(player);
        BelmeRenWorldState worldState = BelmeRenWorldState.get(player.method_51469());
        long now = player.method_51469().method_8510();
        long cooldown = resolveCooldown(worldState.getTension());
        // A stored tick of 0 means no earlier message, so the first one is never throttled. For
        // example, at tension 50 the gap is 36000 ticks, so a message at tick 10000 blocks the
        // next until tick 46000.
        if (data.getLastJudgementTick() > 0L && (now - data.getLastJudgementTick()) < cooldown) {
            return false;
        }

        int sessionCount = SESSION_MESSAGE_COUNTS.getOrDefault(player.method_5667(), 0);
        // At tension below 70 and a phase no later than UNDERSTANDING, the player gets at most one
        // message while these in-memory counts last, until the server stops.
        if (worldState.getTension() < 70.0F
                && ProgressionSystem.phaseFor(data).ordinal() <= ProgressionSystem.AwarenessPhase.UNDERSTANDING.ordinal()
                && sessionCount >= 1) {
            return false;
        }

        player.method_7353(class_2561.method_43470("[Husk] " + message), false);
        data.setLastJudgementTick(now);
        SESSION_MESSAGE_COUNTS.put(player.method_5667(), sessionCount + 1);
        return true;
    }

    /**
     * Higher tension shortens the gap: above 70 gives 24000 ticks, above 40 up to 70 gives 36000,
     * and 40 or less gives 48000. The comparisons are strict, so tension of exactly 70 uses the
     * middle value.
     */
    private static long resolveCooldown(float tension) {
        if (tension > 70.0F) {
            return HIGH_TENSION_COOLDOWN_TICKS;
        }
        if (tension > 40.0F) {
            return MID_TENSION_COOLDOWN_TICKS;
        }
        return LOW_TENSION_COOLDOWN_TICKS;
    }
}
