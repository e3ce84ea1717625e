/*
 * Picks the current horror act from the world day or a manual override and gates events by it.
 * Callers check isEventAllowed or isRuleBreakCategoryAllowed to see whether a kind of event fits
 * the act. They then check canTrigger for room under the daily minor cap or the major-window cap,
 * and after firing they call recordTriggered so the shared counters in BelmeRenWorldState advance.
 * Both pacing methods first roll the day and window counters forward, so they agree only when they
 * see the same day.
 */
package com.belmeren.system;

import com.belmeren.config.ModConfig;

import net.minecraft.class_1937;
import net.minecraft.class_3218;

public final class HorrorActManager {
    private HorrorActManager() {}

    public static long getWorldDay(class_1937 world) {
        return ProgressionSystem.getWorldDay(world);
    }

    /**
     * A positive manual override wins and is mapped through fromId; otherwise the act comes from
     * dayToAct of the current world day.
     */
    public static HorrorAct getCurrentAct(class_3218 world) {
        BelmeRenWorldState state = BelmeRenWorldState.get(world);
        int override = state.getManualActOverride();
        if (override > 0) {
            return HorrorAct.fromId(override);
        }
        if (!ModConfig.horrorActsEnabled()) {
            return dayToAct(getWorldDay(world));
        }
        return dayToAct(getWorldDay(world));
    }

    public static HorrorAct dayToAct(long day) {
        // Checks run from the last act down. Act 5 has no end day, acts 2–4 need the day inside
        // their configured range, and a day that falls in no range gives OBSERVATION; for example,
        // with act 3 ending on day 7 and act 4 starting on day 9, day 8 is OBSERVATION.
        if (day >= ModConfig.act5StartDay()) return HorrorAct.JUDGMENT;
        if (day >= ModConfig.act4StartDay() && day <= ModConfig.act4EndDay()) return HorrorAct.INTRUSION;
        if (day >= ModConfig.act3StartDay() && day <= ModConfig.act3EndDay()) return HorrorAct.RECOGNITION;
        if (day >= ModConfig.act2StartDay() && day <= ModConfig.act2EndDay()) return HorrorAct.UNEASE;
        return HorrorAct.OBSERVATION;
    }

    public static boolean isEventAllowed(class_3218 world, HorrorEventType type) {
        HorrorAct act = getCurrentAct(world);
        // Each event type has a minimum act, so a world in OBSERVATION allows none of them.
        return switch (type) {
            case GRAY_MAN_MINOR -> act.isAtLeast(HorrorAct.UNEASE);
            case GRAY_MAN_MAJOR -> act.isAtLeast(HorrorAct.RECOGNITION);
            case ECHO -> act.isAtLeast(HorrorAct.INTRUSION);
            case HUSH -> act.isAtLeast(HorrorAct.RECOGNITION);
            case HUSK_MESSAGE -> act.isAtLeast(HorrorAct.RECOGNITION);
            case JUDGEMENT -> act.isAtLeast(HorrorAct.JUDGMENT);
            case HOUSE_MINOR -> act.isAtLeast(HorrorAct.RECOGNITION);
            case HOUSE_MAJOR -> act.isAtLeast(HorrorAct.INTRUSION);
            case SLEEP_MINOR -> act.isAtLeast(HorrorAct.RECOGNITION);
            case SLEEP_MAJOR -> act.isAtLeast(HorrorAct.INTRUSION);
            case KIN_RECOGNITION -> act.isAtLeast(HorrorAct.RECOGNITION);
            case AUDIO_ANOMALY -> act.isAtLeast(HorrorAct.UNEASE);
            case VISUAL_ANOMALY -> act.isAtLeast(HorrorAct.UNEASE);
            case META_AWARENESS -> act.isAtLeast(HorrorAct.INTRUSION);
            case WORLD_LIST_AWARENESS -> act.isAtLeast(HorrorAct.JUDGMENT);
            case RULE_BREAK -> act.isAtLeast(HorrorAct.RECOGNITION);
            case OLD_HOME -> act.isAtLeast(HorrorAct.JUDGMENT);
            case WITNESS -> act.isAtLeast(HorrorAct.INTRUSION);
        };
    }

    public static boolean isRuleBreakCategoryAllowed(class_3218 world, RuleBreakSystem.BreakCategory category) {
        HorrorAct act = getCurrentAct(world);
        // RECOGNITION allows only temporal, spatial and kinetic breaks. INTRUSION allows
        // everything but REALITY unless reality breaks are enabled, and JUDGMENT allows every
        // category except NONE.
        return switch (act) {
            case OBSERVATION, UNEASE -> false;
            case RECOGNITION -> category == RuleBreakSystem.BreakCategory.TEMPORAL
                    || category == RuleBreakSystem.BreakCategory.SPATIAL
                    || category == RuleBreakSystem.BreakCategory.KINETIC;
            case INTRUSION -> category != RuleBreakSystem.BreakCategory.REALITY || ModConfig.realityBreaksEnabled();
            case JUDGMENT -> category != RuleBreakSystem.BreakCategory.NONE;
        };
    }

    public static boolean canTrigger(class_3218 world, HorrorEventSeverity severity, String eventId) {
        // With acts disabled there is no pacing: every event may fire, and recordTriggered counts
        // nothing.
        if (!ModConfig.horrorActsEnabled()) {
            return true;
        }
        BelmeRenWorldState state = BelmeRenWorldState.get(world);
        long day = getWorldDay(world);
        state.ensureActPacingDay(day);
        refreshMajorWindow(state, day, majorWindowLengthDays(world));

        // Caps come from dayToAct(day), which ignores a manual override, so a world forced into
        // another act still uses the day's limits; on OBSERVATION days both caps are zero.
        return switch (severity) {
            case MINOR -> state.getMinorEventsToday() < maxMinorEventsForDay(world, day);
            case MAJOR -> state.getMajorEventsInCurrentWindow() < maxMajorEventsForDay(world, day);
        };
    }

    public static void recordTriggered(class_3218 world, HorrorEventSeverity severity, String eventId) {
        if (!ModConfig.horrorActsEnabled()) {
            return;
        }
        BelmeRenWorldState state = BelmeRenWorldState.get(world);
        long day = getWorldDay(world);
        // Uses the same rollover as canTrigger, so the increment lands in the day and window that
        // canTrigger just checked.
        state.ensureActPacingDay(day);
        refreshMajorWindow(state, day, majorWindowLengthDays(world));
        if (severity == HorrorEventSeverity.MINOR) {
            state.incrementMinorEventsToday();
        } else {
            state.incrementMajorEvents(day, majorWindowLengthDays(world));
        }
    }

    public static float getActIntensityModifier(class_3218 world) {
        if (!ModConfig.horrorActsEnabled()) {
            return 1.0f;
        }
        // Returned multiplier: zero in OBSERVATION, rising to 1.12 in JUDGMENT, and 1.0 when acts
        // are disabled.
        return switch (getCurrentAct(world)) {
            case OBSERVATION -> 0.0f;
            case UNEASE -> 0.45f;
            case RECOGNITION -> 0.70f;
            case INTRUSION -> 0.92f;
            case JUDGMENT -> 1.12f;
        };
    }

    public static String debugSummary(class_3218 world) {
        long day = getWorldDay(world);
        HorrorAct act = getCurrentAct(world);
        BelmeRenWorldState state = BelmeRenWorldState.get(world);
        // Rolls the counters forward like canTrigger, so reading the summary can reset stale daily
        // or window counts.
        state.ensureActPacingDay(day);
        refreshMajorWindow(state, day, majorWindowLengthDays(world));
        return "Act=" + act.id() + " " + act.displayName()
                + " | day=" + day
                + " | auto=" + (state.getManualActOverride() <= 0)
                + " | minor=" + state.getMinorEventsToday() + "/" + maxMinorEventsForDay(world, day)
                + " | major=" + state.getMajorEventsInCurrentWindow() + "/" + maxMajorEventsForDay(world, day)
                + " | majorWindowDays=" + majorWindowLengthDays(world);
    }

    private static int maxMinorEventsForDay(class_3218 world, long day) {
        return switch (dayToAct(day)) {
            case OBSERVATION -> 0;
            case UNEASE -> ModConfig.maxMinorEventsAct2PerDay();
            case RECOGNITION -> ModConfig.maxMinorEventsAct3PerDay();
            case INTRUSION -> ModConfig.maxMinorEventsAct4PerDay();
            case JUDGMENT -> ModConfig.maxMinorEventsAct5PerDay();
        };
    }

    private static int maxMajorEventsForDay(class_3218 world, long day) {
        return switch (dayToAct(day)) {
            case OBSERVATION -> 0;
            case UNEASE -> ModConfig.maxMajorEventsAct2PerDay();
            case RECOGNITION -> ModConfig.maxMajorEventsAct3PerTwoDays();
            case INTRUSION -> ModConfig.maxMajorEventsAct4PerDay();
            case JUDGMENT -> ModConfig.maxMajorEventsAct5PerDay();
        };
    }

    private static int majorWindowLengthDays(class_3218 world) {
        // Uses getCurrentAct, so a manual override decides the window length even though the caps
        // follow the day's act.
        return getCurrentAct(world) == HorrorAct.RECOGNITION ? 2 : 1;
    }

    private static void refreshMajorWindow(BelmeRenWorldState state, long currentDay, int windowLengthDays) {
        // A negative start day means no window exists yet. Otherwise the window restarts once it
        // is window-length days old: a start of 10 with length 2 keeps day 11 and resets on day
        // 12. Lengths below 1 act as 1.
        if (state.getMajorWindowStartDay() < 0L
                || (currentDay - state.getMajorWindowStartDay()) >= Math.max(1, windowLengthDays)) {
            state.resetMajorEventsWindow(currentDay);
        }
    }
}
