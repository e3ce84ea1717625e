/*
 * Holds one saved record per server with a seed-based personality, a tension value, a set of
 * tracked entity UUIDs, several tick deadlines and day-based event counters. get() reaches it
 * through the overworld's data manager: fromNbt rebuilds it from saved data, the no-arg
 * constructor makes a default one, and get() fills in a missing personality. method_75 writes the
 * fields back under the string keys below. Mutators call method_80 so changes are saved, and
 * several skip that call when nothing changed. The day and window counters are only correct if
 * callers pass the current day to ensureActPacingDay or incrementMajorEvents before reading or
 * incrementing them.
 */
package com.belmeren.system;

import com.belmeren.BelmeRenMod;
import com.belmeren.config.ModConfig;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_26;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

/**
 * Persisted per-world state for The Watching.
 *
 * This class stores world-level data that needs to persist across server restarts,
 * including the world's Personality, tension levels, and active entities.
 */
public class BelmeRenWorldState extends class_18 {

    /**
     * Name of the record in the overworld's data manager; a different name would make existing
     * worlds load a fresh default record.
     */
    public static final String DATA_KEY = "belmeRenWorld";

    private static final String PERSONALITY_KEY = "worldPersonality";
    private static final String TENSION_KEY = "tension";
    private static final String ACTIVE_ENTITIES_KEY = "activeEntities";
    private static final String POINT_OF_NO_RETURN_TIME_KEY = "pointOfNoReturnTime";
    private static final String MAJOR_ENCOUNTER_COOLDOWN_UNTIL_KEY = "majorEncounterCooldownUntil";
    private static final String FIRST_RULE_BREAK_MUSIC_PLAYED_KEY = "firstRuleBreakMusicPlayed";
    /**
     * Read only by fromNbt: a save with this key or the newer flag set to true loads with
     * firstRuleBreakMusicPlayed true, while method_75 writes only the newer key.
     */
    private static final String LEGACY_DAY10_MUSIC_PLAYED_KEY = "day10MusicPlayed";
    private static final String HAPPY_CALM_UNTIL_KEY = "happyCalmUntil";
    private static final String MANUAL_ACT_OVERRIDE_KEY = "manualActOverride";
    private static final String PACING_DAY_KEY = "pacingDay";
    private static final String MINOR_EVENTS_TODAY_KEY = "minorEventsToday";
    private static final String MAJOR_WINDOW_START_DAY_KEY = "majorWindowStartDay";
    private static final String MAJOR_EVENTS_IN_WINDOW_KEY = "majorEventsInWindow";

    /**
     * Null until fromNbt finds a compound under PERSONALITY_KEY or get() generates one, so a state
     * obtained through get() always has it set.
     */
    private WorldPersonality worldPersonality;

    /**
     * setTension keeps this in 0..100, but fromNbt loads the stored value without clamping.
     */
    private float tension;

    /**
     * Exposed only as an unmodifiable view; adding a UUID that is already present leaves the set
     * unchanged but still marks the state dirty.
     */
    private final Set<UUID> activeEntities = new HashSet<>();

    private long pointOfNoReturnTime;

    private long majorEncounterCooldownUntil;

    private boolean firstRuleBreakMusicPlayed;

    private long happyCalmUntil;

    /**
     * Clamped to 0..5 only by setManualActOverride; fromNbt stores whatever int was saved.
     */
    private int manualActOverride;

    /**
     * -1 means no day has been seen, so the first ensureActPacingDay call with any day of 0 or
     * more resets the minor counter.
     */
    private long pacingDay;

    private int minorEventsToday;

    /**
     * -1 means no window has started; incrementMajorEvents treats any negative start as expired
     * and opens a new window.
     */
    private long majorWindowStartDay;

    private int majorEventsInWindow;

    /**
     * fromNbt uses these same defaults for missing keys, so a save that lacks a key loads as if
     * that value had just been created.
     */
    public BelmeRenWorldState() {
        this.worldPersonality = null;
        this.tension = 0.0f;
        this.pointOfNoReturnTime = 0L;
        this.majorEncounterCooldownUntil = 0L;
        this.firstRuleBreakMusicPlayed = false;
        this.happyCalmUntil = 0L;
        this.manualActOverride = 0;
        this.pacingDay = -1L;
        this.minorEventsToday = 0;
        this.majorWindowStartDay = -1L;
        this.majorEventsInWindow = 0;
    }

    /**
     * Gets or creates the world state for the given level.
     * The state is always stored in the overworld.
     *
     * @param level The server level to get/create state for
     * @return The BelmeRenWorldState instance
     */
    public static BelmeRenWorldState get(class_3218 level) {
        // Always store in the overworld for consistency
        class_3218 overworld = level.method_8503().method_30002();

        // Every dimension resolves to the overworld's manager, so all dimensions share one record:
        // tension and counters are global, not per dimension.
        class_26 manager = overworld.method_17983();
        // Returns the instance the manager already holds, otherwise loads DATA_KEY through
        // fromNbt, or builds a default with the constructor when nothing is stored.
        BelmeRenWorldState state = manager.method_17924(new class_18.class_8645(
            BelmeRenWorldState::new,
            BelmeRenWorldState::fromNbt,
            null
        ), DATA_KEY);

        // Generate personality if it doesn't exist yet
        if (state.worldPersonality == null) {
            // Seeded from the overworld's seed value, so the same seed always yields the same
            // traits; the dirty mark is what gets the generated traits saved.
            state.worldPersonality = WorldPersonality.generateFromSeed(overworld.method_8412());
            state.method_80(); // Mark as dirty

            if (ModConfig.debugEnabled() || ModConfig.debugLogEncounters()) {
                BelmeRenMod.LOGGER.info("[The Watching] Generated world personality: aggression={}, patience={}, escalation={}",
                    state.worldPersonality.aggressionLevel(),
                    state.worldPersonality.patience(),
                    state.worldPersonality.escalationSpeed());
            }
        }

        return state;
    }

    /**
     * Deserializes the world state from NBT.
     */
    private static BelmeRenWorldState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        // Starting from constructor defaults means any key absent from the compound keeps its
        // default value.
        BelmeRenWorldState state = new BelmeRenWorldState();

        // Load personality if present
        if (nbt.method_10573(PERSONALITY_KEY, 10)) { // 10 = compound tag
            // Because of the type-10 check, a non-compound value here is ignored and the
            // personality stays null, so get() regenerates it from the seed.
            state.worldPersonality = WorldPersonality.fromNbt(nbt.method_10562(PERSONALITY_KEY));
        }

        // Load tension
        state.tension = nbt.method_10545(TENSION_KEY) ? nbt.method_10583(TENSION_KEY) : 0.0f;

        // Load point of no return time
        state.pointOfNoReturnTime = nbt.method_10545(POINT_OF_NO_RETURN_TIME_KEY)
            ? nbt.method_10537(POINT_OF_NO_RETURN_TIME_KEY)
            : 0L;

        // Load major encounter cooldown time
        state.majorEncounterCooldownUntil = nbt.method_10545(MAJOR_ENCOUNTER_COOLDOWN_UNTIL_KEY)
            ? nbt.method_10537(MAJOR_ENCOUNTER_COOLDOWN_UNTIL_KEY)
            : 0L;
        // True if either key holds true; for example, an old save with day10MusicPlayed true and
        // no newer key loads as true.
        state.firstRuleBreakMusicPlayed = (nbt.method_10545(FIRST_RULE_BREAK_MUSIC_PLAYED_KEY) && nbt.method_10577(FIRST_RULE_BREAK_MUSIC_PLAYED_KEY))
            || (nbt.method_10545(LEGACY_DAY10_MUSIC_PLAYED_KEY) && nbt.method_10577(LEGACY_DAY10_MUSIC_PLAYED_KEY));
        state.happyCalmUntil = nbt.method_10545(HAPPY_CALM_UNTIL_KEY)
            ? nbt.method_10537(HAPPY_CALM_UNTIL_KEY)
            : 0L;
        state.manualActOverride = nbt.method_10545(MANUAL_ACT_OVERRIDE_KEY)
            ? nbt.method_10550(MANUAL_ACT_OVERRIDE_KEY)
            : 0;
        state.pacingDay = nbt.method_10545(PACING_DAY_KEY)
            ? nbt.method_10537(PACING_DAY_KEY)
            : -1L;
        state.minorEventsToday = nbt.method_10545(MINOR_EVENTS_TODAY_KEY)
            ? nbt.method_10550(MINOR_EVENTS_TODAY_KEY)
            : 0;
        state.majorWindowStartDay = nbt.method_10545(MAJOR_WINDOW_START_DAY_KEY)
            ? nbt.method_10537(MAJOR_WINDOW_START_DAY_KEY)
            : -1L;
        state.majorEventsInWindow = nbt.method_10545(MAJOR_EVENTS_IN_WINDOW_KEY)
            ? nbt.method_10550(MAJOR_EVENTS_IN_WINDOW_KEY)
            : 0;

        // Load active entities list
        class_2499 entityList = nbt.method_10554(ACTIVE_ENTITIES_KEY, 10);
        // Non-compound entries and compounds without an "id" are skipped; duplicate ids collapse
        // into a single set entry.
        for (class_2520 tag : entityList) {
            if (tag instanceof class_2487 compound && compound.method_10545("id")) {
                state.activeEntities.add(compound.method_25926("id"));
            }
        }

        return state;
    }

    /**
     * Serializes the world state to NBT.
     */
    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        // Save personality if present
        if (worldPersonality != null) {
            nbt.method_10566(PERSONALITY_KEY, worldPersonality.toNbt());
        }

        // Save tension
        nbt.method_10548(TENSION_KEY, tension);

        // Save point of no return time
        nbt.method_10544(POINT_OF_NO_RETURN_TIME_KEY, pointOfNoReturnTime);
        nbt.method_10544(MAJOR_ENCOUNTER_COOLDOWN_UNTIL_KEY, majorEncounterCooldownUntil);
        nbt.method_10556(FIRST_RULE_BREAK_MUSIC_PLAYED_KEY, firstRuleBreakMusicPlayed);
        nbt.method_10544(HAPPY_CALM_UNTIL_KEY, happyCalmUntil);
        nbt.method_10569(MANUAL_ACT_OVERRIDE_KEY, manualActOverride);
        nbt.method_10544(PACING_DAY_KEY, pacingDay);
        nbt.method_10569(MINOR_EVENTS_TODAY_KEY, minorEventsToday);
        nbt.method_10544(MAJOR_WINDOW_START_DAY_KEY, majorWindowStartDay);
        nbt.method_10569(MAJOR_EVENTS_IN_WINDOW_KEY, majorEventsInWindow);

        // Save active entities
        class_2499 entityList = new class_2499();
        for (UUID uuid : activeEntities) {
            // Each UUID is wrapped in its own compound under "id", which is the shape fromNbt
            // reads back.
            class_2487 entityTag = new class_2487();
            entityTag.method_25927("id", uuid);
            entityList.add(entityTag);
        }
        nbt.method_10566(ACTIVE_ENTITIES_KEY, entityList);

        return nbt;
    }

    // ===== Personality Methods =====

    public WorldPersonality getWorldPersonality() {
        return worldPersonality;
    }

    // ===== Tension Methods =====

    public float getTension() {
        return tension;
    }

    public void setTension(float tension) {
        // Clamps to 0..100: at 95, adding 10 stores 100, and any negative result stores 0.
        this.tension = Math.max(0.0f, Math.min(100.0f, tension));
        this.method_80();
    }

    public void addTension(float delta) {
        // Going through setTension applies the clamp and the dirty mark; overshoot is lost, so at
        // 100, adding 5 and then -5 leaves 95.
        setTension(this.tension + delta);
    }

    // ===== Point of No Return Methods =====

    public long getPointOfNoReturnTime() {
        return pointOfNoReturnTime;
    }

    public void setPointOfNoReturnTime(long pointOfNoReturnTime) {
        this.pointOfNoReturnTime = pointOfNoReturnTime;
        this.method_80();
    }

    // ===== Active Entities Methods =====

    public Set<UUID> getActiveEntities() {
        // A read-only view over the live set, so later add and remove calls show through it.
        return Collections.unmodifiableSet(activeEntities);
    }

    public long getMajorEncounterCooldownUntil() {
        return majorEncounterCooldownUntil;
    }

    public void setMajorEncounterCooldownUntil(long majorEncounterCooldownUntil) {
        // A negative deadline is stored as 0.
        this.majorEncounterCooldownUntil = Math.max(0L, majorEncounterCooldownUntil);
        this.method_80();
    }

    public boolean hasActiveEntities() {
        return !activeEntities.isEmpty();
    }

    public void addActiveEntity(UUID entityUuid) {
        activeEntities.add(entityUuid);
        this.method_80();
    }

    public void removeActiveEntity(UUID entityUuid) {
        // Marks dirty only when the UUID was actually present.
        if (activeEntities.remove(entityUuid)) {
            this.method_80();
        }
    }

    public void clearActiveEntities() {
        if (!activeEntities.isEmpty()) {
            activeEntities.clear();
            this.method_80();
        }
    }

    public boolean isFirstRuleBreakMusicPlayed() {
        return firstRuleBreakMusicPlayed;
    }

    public void setFirstRuleBreakMusicPlayed(boolean firstRuleBreakMusicPlayed) {
        if (this.firstRuleBreakMusicPlayed != firstRuleBreakMusicPlayed) {
            this.firstRuleBreakMusicPlayed = firstRuleBreakMusicPlayed;
            this.method_80();
        }
    }

    public long getHappyCalmUntil() {
        return happyCalmUntil;
    }

    public void setHappyCalmUntil(long happyCalmUntil) {
        // A negative value becomes 0, and there is no dirty mark when the clamped value equals the
        // current one.
        long clamped = Math.max(0L, happyCalmUntil);
        if (this.happyCalmUntil != clamped) {
            this.happyCalmUntil = clamped;
            this.method_80();
        }
    }

    public boolean isHappyCalmActive(long worldTick) {
        // Active strictly before happyCalmUntil; with the default of 0, it is inactive for every
        // tick of 0 or more.
        return worldTick < happyCalmUntil;
    }

    public int getManualActOverride() {
        return manualActOverride;
    }

    public void setManualActOverride(int manualActOverride) {
        // Clamps to 0..5: 7 stores 5 and -2 stores 0.
        int clamped = Math.max(0, Math.min(5, manualActOverride));
        if (this.manualActOverride != clamped) {
            this.manualActOverride = clamped;
            this.method_80();
        }
    }

    public void ensureActPacingDay(long currentDay) {
        // A new day zeroes only the minor counter; the major window rolls over separately in
        // incrementMajorEvents.
        if (pacingDay != currentDay) {
            pacingDay = currentDay;
            minorEventsToday = 0;
            this.method_80();
        }
    }

    public int getMinorEventsToday() {
        return minorEventsToday;
    }

    public void incrementMinorEventsToday() {
        // Does not check the day itself, so without an earlier ensureActPacingDay call for the
        // current day, the increment adds to a past day's count.
        minorEventsToday++;
        this.method_80();
    }

    public long getMajorWindowStartDay() {
        return majorWindowStartDay;
    }

    public int getMajorEventsInCurrentWindow() {
        return majorEventsInWindow;
    }

    public void resetMajorEventsWindow(long startDay) {
        majorWindowStartDay = startDay;
        majorEventsInWindow = 0;
        this.method_80();
    }

    public void incrementMajorEvents(long currentDay, int windowDays) {
        // Opens a new window when none exists or when at least max(1, windowDays) days have
        // passed. With start 10 and windowDays 3, days 10 to 12 share a window; day 13 resets the
        // start to 13, and the increment below then makes the count 1.
        if (majorWindowStartDay < 0 || currentDay - majorWindowStartDay >= Math.max(1, windowDays)) {
            resetMajorEventsWindow(currentDay);
        }
        majorEventsInWindow++;
        this.method_80();
    }
}
