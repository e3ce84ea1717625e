/*
 * Turns a player's encounter count into one of four AwarenessPhase values and derives from that
 * phase the spawn multiplier, minimum encounter gap, echo permission and chance, major encounter
 * cooldown, and the gating and weights of directed events. Echo features also need the world to
 * have reached day 5. Methods that use the phase recompute it from PlayerEncounterData on each
 * call.
 */
package com.belmeren.system;

import net.minecraft.class_1937;
import net.minecraft.class_5819;

public final class ProgressionSystem {
    private static final long ECHO_START_DAY = 5;
    private ProgressionSystem() {
    }
    /**
     * Thresholds are inclusive: 0 to 3 gives OBSERVING, 4 to 10 UNDERSTANDING, 11 to 24 DOUBTING,
     * and 25 and above HAUNTED; a negative count also gives OBSERVING.
     */
    public static AwarenessPhase phaseFor(PlayerEncounterData data) {
        int encounters = data.getEncounterCount();
        if (encounters <= 3) {
            return AwarenessPhase.OBSERVING;
        }
        if (encounters <= 10) {
            return AwarenessPhase.UNDERSTANDING;
        }
        if (encounters <= 24) {
            return AwarenessPhase.DOUBTING;
        }
        return AwarenessPhase.HAUNTED;
    }
    public static float getBaseSpawnMultiplier(PlayerEncounterData data) {
        return phaseFor(data).spawnChanceMultiplier();
    }
    public static long getMinimumEncounterGapTicks(PlayerEncounterData data) {
        return phaseFor(data).minimumEncounterGapTicks();
    }
    public static boolean allowsEcho(PlayerEncounterData data, class_1937 world) {
        return hasReachedEchoDay(world) && phaseFor(data).allowsEcho();
    }
    /**
     * The phase sets a floor, not a fixed value: DOUBTING with a default of 0.3 gives 0.45,
     * HAUNTED with 0.7 keeps 0.7, and OBSERVING always returns 0.
     */
    public static float getEchoChance(PlayerEncounterData data, float defaultChance, class_1937 world) {
        if (!hasReachedEchoDay(world)) {
            return 0.0F;
        }
        return switch (phaseFor(data)) {
            case OBSERVING -> 0.0F;
            case UNDERSTANDING -> Math.max(defaultChance, 0.2F);
            case DOUBTING -> Math.max(defaultChance, 0.45F);
            case HAUNTED -> Math.max(defaultChance, 0.6F);
        };
    }
    public static boolean hasReachedEchoDay(class_1937 world) {
        return getWorldDay(world) >= ECHO_START_DAY;
    }
    public static long getWorldDay(class_1937 world) {
        // Days count from 1: day time 0 to 23999 is day 1, so echoes start once method_8532
        // reaches 96000.
        return world.method_8532() / 24000L + 1L;
    }
    public static long resolveMajorEncounterCooldownTicks(PlayerEncounterData data, class_5819 random) {
        // 1200 ticks per minute
        return switch (phaseFor(data)) {
            // With a draw of 3, OBSERVING gives 1200 × 31 = 37200 ticks; later phases shorten the
            // base to 24, 20 and 16 minutes.
            case OBSERVING -> 1200L * (28L + random.method_43048(7));
            case UNDERSTANDING -> 1200L * (24L + random.method_43048(7));
            case DOUBTING -> 1200L * (20L + random.method_43048(6));
            case HAUNTED -> 1200L * (16L + random.method_43048(6));
        };
    }
    /**
     * The ordinal comparisons rely on the enum's declaration order; ids not listed are always
     * allowed.
     */
    public static boolean allowsDirectedEvent(String eventId, PlayerEncounterData data) {
        AwarenessPhase phase = phaseFor(data);
        return switch (eventId) {
            case "presence_trace" -> phase.ordinal() >= AwarenessPhase.UNDERSTANDING.ordinal();
            case "subtle_shake" -> phase.ordinal() >= AwarenessPhase.DOUBTING.ordinal();
            case "system_overlay" -> phase.ordinal() >= AwarenessPhase.DOUBTING.ordinal();
            case "old_home_dimension" -> phase == AwarenessPhase.HAUNTED;
            case "false_sound" -> phase.ordinal() >= AwarenessPhase.DOUBTING.ordinal();
            case "someone_was_home" -> phase.ordinal() >= AwarenessPhase.UNDERSTANDING.ordinal();
            default -> true;
        };
    }
    public static int adjustDirectedEventWeight(String eventId, PlayerEncounterData data, int baseWeight) {
        AwarenessPhase phase = phaseFor(data);
        return switch (eventId) {
            // Example: a base of 10 becomes 16 only in UNDERSTANDING; old_home_dimension drops to
            // 0 outside HAUNTED, matching allowsDirectedEvent.
            case "someone_was_home" -> phase == AwarenessPhase.UNDERSTANDING ? baseWeight + 6 : baseWeight;
            case "old_home_dimension" -> phase == AwarenessPhase.HAUNTED ? baseWeight + 8 : 0;
            default -> baseWeight;
        };
    }

    /**
     * At 1200 ticks per minute the gaps are 30, 24, 20 and 16 minutes; OBSERVING alone disallows
     * echoes.
     */
    public enum AwarenessPhase {
        OBSERVING(0.7F, 36000, false),
        UNDERSTANDING(0.9F, 28800, true),
        DOUBTING(1.05F, 24000, true),
        HAUNTED(1.2F, 19200, true);

        private final float spawnChanceMultiplier;
        private final long minimumEncounterGapTicks;
        private final boolean allowsEcho;

        AwarenessPhase(float spawnChanceMultiplier, long minimumEncounterGapTicks, boolean allowsEcho) {
            this.spawnChanceMultiplier = spawnChanceMultiplier;
            this.minimumEncounterGapTicks = minimumEncounterGapTicks;
            this.allowsEcho = allowsEcho;
        }

        public float spawnChanceMultiplier() {
            return spawnChanceMultiplier;
        }

        public long minimumEncounterGapTicks() {
            return minimumEncounterGapTicks;
        }

        public boolean allowsEcho() {
            return allowsEcho;
        }
    }
}
