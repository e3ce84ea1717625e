/*
 * Keeps one player's tracked state: kill totals by category and by entity type, daily activity
 * counters, recent positions and death spots, timing marks, clamped scores, meat consumption
 * counts and a bounded list of remembered build sites. Callers feed events through the record,
 * register, add and set methods and read values back through getters that hand out copies of the
 * lists and maps. Daily counters are cleared only by ensureDay, when a later day number arrives,
 * or by reset. writeToNbt and fromNbt turn the whole state into a class_2487 tree and back, and
 * fromNbt falls back to each field's initial default for any missing key.
 */
package com.belmeren.system;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2960;

/**
 * Mutable holder with no locking of its own. The getters for lists and maps return unmodifiable
 * snapshots, so callers change state only through the mutator methods.
 */
public class PlayerEncounterData {
    /**
     * Public name offered to callers. writeToNbt and fromNbt use only the private keys below and
     * never this one.
     */
    public static final String ROOT_KEY = "belmeRenData";

    /**
     * These strings are the stored format. Renaming one makes fromNbt miss data written under the
     * old name and fall back to that field's default.
     */
    private static final String ENCOUNTER_COUNT_KEY = "encounterCount";
    private static final String LAST_ENCOUNTER_TIME_KEY = "lastEncounterTime";
    private static final String POSITION_HISTORY_KEY = "playerPositionHistory";
    private static final String DEATH_LOCATIONS_KEY = "deathLocations";
    private static final String PEACEFUL_KILLS_KEY = "peacefulKills";
    private static final String USELESS_KILLS_KEY = "uselessKills";
    private static final String HOSTILE_KILLS_KEY = "hostileKills";
    private static final String DOMINANT_HOSTILE_KILLS_KEY = "dominantHostileKills";
    private static final String LOOK_AROUNDS_TODAY_KEY = "lookAroundsToday";
    private static final String HOME_TICKS_TODAY_KEY = "homeTicksToday";
    private static final String SLEEPS_TODAY_KEY = "sleepsToday";
    private static final String KILLS_TODAY_KEY = "killsToday";
    private static final String PEACEFUL_KILLS_TODAY_KEY = "peacefulKillsToday";
    private static final String USELESS_KILLS_TODAY_KEY = "uselessKillsToday";
    private static final String HOSTILE_KILLS_TODAY_KEY = "hostileKillsToday";
    private static final String LAST_SLEEP_TICK_KEY = "lastSleepTick";
    private static final String LAST_RETURN_HOME_TICK_KEY = "lastReturnHomeTick";
    private static final String DAYS_WITHOUT_DEATH_KEY = "daysWithoutDeath";
    private static final String LAST_DEATH_DAY_KEY = "lastDeathDay";
    private static final String LAST_PROCESSED_DAY_KEY = "lastProcessedDay";
    private static final String LAST_JUDGEMENT_TICK_KEY = "lastJudgementTick";
    private static final String JUDGEMENT_SCORE_KEY = "judgementScore";
    private static final String LAST_KILL_TICK_KEY = "lastKillTick";
    private static final String LAST_REWARD_TICK_KEY = "lastRewardTick";
    private static final String LAST_PUNISH_TICK_KEY = "lastPunishTick";
    private static final String RULE_BREAKS_SEEN_KEY = "ruleBreaksSeen";
    private static final String FAMILIAR_AIR_ACTIVE_KEY = "familiarAirActive";
    private static final String ENTITY_TYPE_KILLS_KEY = "entityTypeKills";
    private static final String APOLOGY_PROGRESS_KEY = "apologyProgress";
    private static final String LAST_APOLOGY_TICK_KEY = "lastApologyTick";
    private static final String ECHO_PATIENCE_KEY = "echoPatience";
    private static final String ECHO_APPEARANCES_KEY = "echoAppearances";
    private static final String ECHO_WEAPON_ID_KEY = "echoWeaponId";
    private static final String MINE_ACTIONS_TODAY_KEY = "mineActionsToday";
    private static final String BUILD_ACTIONS_TODAY_KEY = "buildActionsToday";
    private static final String DOOR_CLOSES_TODAY_KEY = "doorClosesToday";
    private static final String ROAD_REVISITS_TODAY_KEY = "roadRevisitsToday";
    private static final String GRAY_MAN_LONG_STARES_TODAY_KEY = "grayManLongStaresToday";
    private static final String HUSK_LOOK_RESPONSES_KEY = "huskLookResponses";
    private static final String HUSK_RUN_RESPONSES_KEY = "huskRunResponses";
    private static final String HUSK_APPROACH_RESPONSES_KEY = "huskApproachResponses";
    private static final String HUSK_IGNORE_RESPONSES_KEY = "huskIgnoreResponses";
    private static final String HUSK_ATTACK_RESPONSES_KEY = "huskAttackResponses";
    private static final String HUSK_HIDE_HOME_RESPONSES_KEY = "huskHideHomeResponses";
    private static final String BUILD_MEMORIES_KEY = "buildMemories";
    private static final String MEAT_CONSUMPTION_COUNTS_KEY = "meatConsumptionCounts";
    /**
     * Cap applied by both recordBuildPlacement and readBuildMemories. The oldest entry, at index
     * 0, is dropped first.
     */
    private static final int MAX_BUILD_MEMORIES = 24;

    private int encounterCount;
    private long lastEncounterTime;
    /**
     * Oldest first. It holds at most 10 entries, and a position equal to the newest one is not
     * added again.
     */
    private final List<class_2338> playerPositionHistory = new ArrayList<>();
    /**
     * Has no cap. readPositions is given Integer.MAX_VALUE for this list, so a load never trims
     * it.
     */
    private final List<class_2338> deathLocations = new ArrayList<>();
    private int peacefulKills;
    private int uselessKills;
    private int hostileKills;
    private int dominantHostileKills;
    private int lookAroundsToday;
    /**
     * addHomeTicks keeps this at 0 or above even when it is given negative ticks.
     */
    private long homeTicksToday;
    private int sleepsToday;
    private int killsToday;
    private int peacefulKillsToday;
    private int uselessKillsToday;
    private int hostileKillsToday;
    private long lastSleepTick;
    private long lastReturnHomeTick;
    private long daysWithoutDeath;
    /**
     * -1 means no death recorded yet. ensureDay treats a negative value as "no death", so the
     * streak keeps growing.
     */
    private long lastDeathDay = -1L;
    /**
     * -1 means ensureDay has not yet seen a day. The first real day is then stored without
     * resetting the counters.
     */
    private long lastProcessedDay = -1L;
    private long lastJudgementTick;
    /**
     * Kept within -100 to 100 by both addJudgementScore and setJudgementScore.
     */
    private float judgementScore;
    private long lastKillTick;
    private long lastRewardTick;
    private long lastPunishTick;
    private int ruleBreaksSeen;
    private boolean familiarAirActive;
    /**
     * Kept within 0 to 100 by both addApologyProgress and setApologyProgress.
     */
    private int apologyProgress;
    private long lastApologyTick;
    /**
     * Starts full at 100 and stays within 0 to 100. reset and fromNbt restore the same 100
     * default.
     */
    private int echoPatience = 100;
    private int echoAppearances;
    /**
     * Empty string means no weapon id. setEchoWeaponId stores "" when it is given null.
     */
    private String echoWeaponId = "";
    private int mineActionsToday;
    private int buildActionsToday;
    private int doorClosesToday;
    private int roadRevisitsToday;
    private int grayManLongStaresToday;
    private int huskLookResponses;
    private int huskRunResponses;
    private int huskApproachResponses;
    private int huskIgnoreResponses;
    private int huskAttackResponses;
    private int huskHideHomeResponses;
    /**
     * Keyed by the toString of the class_2960 passed to registerEntityTypeKill. Lookups must use
     * the same form.
     */
    private final Map<String, Integer> entityTypeKills = new HashMap<>();
    /**
     * Keyed by whatever string the caller uses. Blank or null keys are ignored by every method
     * that writes here.
     */
    private final Map<String, Integer> meatConsumptionCounts = new HashMap<>();
    /**
     * Oldest first, capped at MAX_BUILD_MEMORIES. Entries are replaced, not mutated, because
     * BuildMemory is a record.
     */
    private final List<BuildMemory> buildMemories = new ArrayList<>();

    public int getEncounterCount() {
        return encounterCount;
    }

    public long getLastEncounterTime() {
        return lastEncounterTime;
    }

    public List<class_2338> getPlayerPositionHistory() {
        // List.copyOf gives an unmodifiable snapshot, so later addPosition calls do not show up in
        // a list already returned.
        return List.copyOf(playerPositionHistory);
    }

    public List<class_2338> getDeathLocations() {
        return List.copyOf(deathLocations);
    }

    public int getPeacefulKills() {
        return peacefulKills;
    }

    public int getUselessKills() {
        return uselessKills;
    }

    public int getHostileKills() {
        return hostileKills;
    }

    public int getDominantHostileKills() {
        return dominantHostileKills;
    }

    /**
     * Leaves out dominantHostileKills because registerKill counts those inside hostileKills as
     * well. Adding them here would count them twice.
     */
    public int getTotalTrackedKills() {
        return peacefulKills + uselessKills + hostileKills;
    }

    public int getLookAroundsToday() {
        return lookAroundsToday;
    }

    public long getHomeTicksToday() {
        return homeTicksToday;
    }

    public int getSleepsToday() {
        return sleepsToday;
    }

    public int getKillsToday() {
        return killsToday;
    }

    public int getPeacefulKillsToday() {
        return peacefulKillsToday;
    }

    public int getUselessKillsToday() {
        return uselessKillsToday;
    }

    public int getHostileKillsToday() {
        return hostileKillsToday;
    }

    public long getLastSleepTick() {
        return lastSleepTick;
    }

    public long getLastReturnHomeTick() {
        return lastReturnHomeTick;
    }

    public long getDaysWithoutDeath() {
        return daysWithoutDeath;
    }

    public long getLastJudgementTick() {
        return lastJudgementTick;
    }

    public float getJudgementScore() {
        return judgementScore;
    }

    public long getLastKillTick() {
        return lastKillTick;
    }

    public long getLastRewardTick() {
        return lastRewardTick;
    }

    public long getLastPunishTick() {
        return lastPunishTick;
    }

    public int getRuleBreaksSeen() {
        return ruleBreaksSeen;
    }

    public boolean isFamiliarAirActive() {
        return familiarAirActive;
    }

    public int getApologyProgress() {
        return apologyProgress;
    }

    public long getLastApologyTick() {
        return lastApologyTick;
    }

    public int getEchoPatience() {
        return echoPatience;
    }

    public int getEchoAppearances() {
        return echoAppearances;
    }

    public String getEchoWeaponId() {
        return echoWeaponId;
    }

    public int getMineActionsToday() {
        return mineActionsToday;
    }

    public int getBuildActionsToday() {
        return buildActionsToday;
    }

    public int getDoorClosesToday() {
        return doorClosesToday;
    }

    public int getRoadRevisitsToday() {
        return roadRevisitsToday;
    }

    public int getGrayManLongStaresToday() {
        return grayManLongStaresToday;
    }

    public int getHuskLookResponses() {
        return huskLookResponses;
    }

    public int getHuskRunResponses() {
        return huskRunResponses;
    }

    public int getHuskApproachResponses() {
        return huskApproachResponses;
    }

    public int getHuskIgnoreResponses() {
        return huskIgnoreResponses;
    }

    public int getHuskAttackResponses() {
        return huskAttackResponses;
    }

    public int getHuskHideHomeResponses() {
        return huskHideHomeResponses;
    }

    public Map<String, Integer> getEntityTypeKills() {
        return Map.copyOf(entityTypeKills);
    }

    public List<BuildMemory> getBuildMemories() {
        return List.copyOf(buildMemories);
    }

    public Map<String, Integer> getMeatConsumptionCounts() {
        return Map.copyOf(meatConsumptionCounts);
    }

    /**
     * Builds the key with toString, matching registerEntityTypeKill. An id that was never killed
     * yields 0.
     */
    public int getEntityTypeKillCount(class_2960 entityTypeId) {
        return entityTypeKills.getOrDefault(entityTypeId.toString(), 0);
    }

    /**
     * Picks the entry with the highest count by strict greater-than, so on a tie the first entry
     * met in HashMap order wins, and that order is unspecified. For example, with {zombie=3,
     * cow=5} it returns cow with 5. It returns null when the map is empty or holds no count above
     * 0.
     */
    public DominantKillType getDominantKillType() {
        String bestId = null;
        int bestCount = 0;
        for (Map.Entry<String, Integer> entry : entityTypeKills.entrySet()) {
            if (entry.getValue() > bestCount) {
                bestId = entry.getKey();
                bestCount = entry.getValue();
            }
        }
        return bestId == null ? null : new DominantKillType(bestId, bestCount);
    }

    /**
     * Null or blank names count as 0 instead of being looked up.
     */
    public int getConsumedMeatCount(String meatType) {
        if (meatType == null || meatType.isBlank()) {
            return 0;
        }
        return meatConsumptionCounts.getOrDefault(meatType, 0);
    }

    /**
     * Adds to the running total. For example, 2 stored plus an amount of 3 gives 5. Null or blank
     * names and amounts of 0 or less change nothing.
     */
    public void recordConsumedMeat(String meatType, int amount) {
        if (meatType == null || meatType.isBlank() || amount <= 0) {
            return;
        }
        meatConsumptionCounts.put(meatType, meatConsumptionCounts.getOrDefault(meatType, 0) + amount);
    }

    /**
     * Overwrites the stored count rather than adding to it. An amount of 0 or less removes the
     * entry, so this path never leaves a non-positive count in the map.
     */
    public void setConsumedMeatCount(String meatType, int amount) {
        if (meatType == null || meatType.isBlank()) {
            return;
        }
        if (amount <= 0) {
            meatConsumptionCounts.remove(meatType);
            return;
        }
        meatConsumptionCounts.put(meatType, amount);
    }

    public void clearConsumedMeatCounts() {
        meatConsumptionCounts.clear();
    }

    /**
     * Finds the top and runner-up counts in one pass, then requires the top count to reach
     * minRequired and to lead the runner-up by at least requiredLead. For example, {beef=7,
     * pork=4, mutton=2} with minRequired 5 and requiredLead 3 gives a best of 7, a second of 4 and
     * a lead of 3, so beef is returned. Two types tied at 7 give a lead of 0 and fail any
     * requiredLead above 0.
     */
    public DominantConsumedMeatType getDominantConsumedMeatType(int minRequired, int requiredLead) {
        String bestId = null;
        int bestCount = 0;
        int secondBest = 0;
        for (Map.Entry<String, Integer> entry : meatConsumptionCounts.entrySet()) {
            // Negative stored counts are treated as 0, so they can never become best or second.
            int count = Math.max(0, entry.getValue());
            if (count > bestCount) {
                // When a new best appears, the old best moves down to second. This keeps the
                // result the same in whatever order the map is iterated.
                secondBest = bestCount;
                bestCount = count;
                bestId = entry.getKey();
            } else if (count > secondBest) {
                secondBest = count;
            }
        }

        // Returns null when nothing is above 0, when the top count is too small, or when its lead
        // is too narrow.
        if (bestId == null || bestCount < minRequired || (bestCount - secondBest) < requiredLead) {
            return null;
        }
        return new DominantConsumedMeatType(bestId, bestCount, secondBest);
    }

    /**
     * Counts the encounter and stamps the time the caller passed in. No check is made on the order
     * of times.
     */
    public void incrementEncounter(long worldTime) {
        encounterCount++;
        lastEncounterTime = worldTime;
    }

    /**
     * Advances the day tracking once per new day. The first valid day only records itself. A later
     * day adds the gap to daysWithoutDeath and clears the daily counters. The same day, an earlier
     * day or a negative day changes nothing. For example, with lastProcessedDay 5, worldDay 8 and
     * lastDeathDay 3, daysWithoutDeath grows by 3 and the counters reset.
     */
    public void ensureDay(long worldDay) {
        if (worldDay < 0) {
            return;
        }
        // On the first day seen there is no gap to measure, so the counters carry over untouched.
        if (lastProcessedDay < 0) {
            lastProcessedDay = worldDay;
            return;
        }
        // Stops the same day from resetting the counters again, and ignores days that go
        // backwards.
        if (worldDay <= lastProcessedDay) {
            return;
        }

        long dayDelta = worldDay - lastProcessedDay;
        // Skips the streak gain when the death is on worldDay or later. For example,
        // recordDeath(8) followed by ensureDay(8) leaves the streak at 0.
        if (lastDeathDay < 0 || lastDeathDay < worldDay) {
            daysWithoutDeath = Math.max(0, daysWithoutDeath + dayDelta);
        }

        // Clears the daily counters before the new day is stored, so the counters always belong to
        // lastProcessedDay.
        resetDailyMetrics();
        lastProcessedDay = worldDay;
    }

    /**
     * Records only a change of position. A pos equal to the newest entry is skipped, and the list
     * is trimmed from the front to 10. For example, an 11th distinct position drops the oldest
     * one.
     */
    public void addPosition(class_2338 pos) {
        if (!playerPositionHistory.isEmpty() && playerPositionHistory.get(playerPositionHistory.size() - 1).equals(pos)) {
            return;
        }

        // Stores the result of pos.method_10062() rather than the argument itself.
        playerPositionHistory.add(pos.method_10062());
        while (playerPositionHistory.size() > 10) {
            playerPositionHistory.remove(0);
        }
    }

    /**
     * Appends with no cap and no duplicate check, so repeated deaths at one spot add repeated
     * entries.
     */
    public void addDeathLocation(class_2338 pos) {
        deathLocations.add(pos.method_10062());
    }

    /**
     * killsToday rises for every call before the category switch. A dominantHostileKill flag
     * counts only together with HOSTILE, and a null category makes the enum switch throw
     * NullPointerException.
     */
    public void registerKill(KillCategory category, boolean dominantHostileKill) {
        killsToday++;
        switch (category) {
            case PEACEFUL -> {
                peacefulKills++;
                peacefulKillsToday++;
            }
            case USELESS -> {
                uselessKills++;
                uselessKillsToday++;
            }
            case HOSTILE -> {
                hostileKills++;
                hostileKillsToday++;
                if (dominantHostileKill) {
                    dominantHostileKills++;
                }
            }
            default -> {
            }
        }
    }

    /**
     * Adds 1 to the count under the id's toString, starting from 0 for an id not seen before.
     */
    public void registerEntityTypeKill(class_2960 entityTypeId) {
        String key = entityTypeId.toString();
        entityTypeKills.put(key, entityTypeKills.getOrDefault(key, 0) + 1);
    }

    public void registerLookAround() {
        lookAroundsToday++;
    }

    /**
     * Accepts negative ticks but never lets the total drop below 0. For example, 50 plus -80 gives
     * 0.
     */
    public void addHomeTicks(long ticks) {
        homeTicksToday = Math.max(0, homeTicksToday + ticks);
    }

    public void recordSleep(long worldTime) {
        sleepsToday++;
        lastSleepTick = worldTime;
    }

    public void recordReturnHome(long worldTime) {
        lastReturnHomeTick = worldTime;
    }

    /**
     * Zeroes the streak at once. ensureDay then withholds the streak gain for any day that is not
     * after this one.
     */
    public void recordDeath(long worldDay) {
        lastDeathDay = worldDay;
        daysWithoutDeath = 0;
    }

    public void setLastJudgementTick(long worldTime) {
        lastJudgementTick = worldTime;
    }

    /**
     * Adds the delta and then clamps. For example, 95 plus 10 gives 100, and -98 plus -5 gives
     * -100.
     */
    public void addJudgementScore(float delta) {
        judgementScore = Math.max(-100f, Math.min(100f, judgementScore + delta));
    }

    public void setJudgementScore(float value) {
        judgementScore = Math.max(-100f, Math.min(100f, value));
    }

    /**
     * Negative times are stored as 0. The same clamp applies in setLastRewardTick,
     * setLastPunishTick and setLastApologyTick.
     */
    public void recordKillTick(long worldTime) {
        lastKillTick = Math.max(0L, worldTime);
    }

    public void setLastRewardTick(long worldTime) {
        lastRewardTick = Math.max(0L, worldTime);
    }

    public void setLastPunishTick(long worldTime) {
        lastPunishTick = Math.max(0L, worldTime);
    }

    public void incrementRuleBreaksSeen() {
        ruleBreaksSeen++;
    }

    public void setFamiliarAirActive(boolean active) {
        familiarAirActive = active;
    }

    /**
     * Adds the amount and then clamps to 0 to 100. For example, 90 plus 25 gives 100, and 10 plus
     * -30 gives 0.
     */
    public void addApologyProgress(int amount) {
        apologyProgress = Math.max(0, Math.min(100, apologyProgress + amount));
    }

    public void setApologyProgress(int value) {
        apologyProgress = Math.max(0, Math.min(100, value));
    }

    public void setLastApologyTick(long worldTime) {
        lastApologyTick = Math.max(0L, worldTime);
    }

    /**
     * Negative amounts are treated as 0, so this can only lower patience. For example, 30 reduced
     * by 50 gives 0.
     */
    public void reduceEchoPatience(int amount) {
        echoPatience = Math.max(0, echoPatience - Math.max(0, amount));
    }

    /**
     * Negative amounts are treated as 0, so this can only raise patience. For example, 90
     * recovered by 20 gives 100.
     */
    public void recoverEchoPatience(int amount) {
        echoPatience = Math.min(100, echoPatience + Math.max(0, amount));
    }

    public void setEchoPatience(int value) {
        echoPatience = Math.max(0, Math.min(100, value));
    }

    public void incrementEchoAppearances() {
        echoAppearances++;
    }

    /**
     * A null id clears the field to "" rather than storing null, so writeToNbt always has a string
     * to write.
     */
    public void setEchoWeaponId(class_2960 itemId) {
        echoWeaponId = itemId == null ? "" : itemId.toString();
    }

    public void recordMineAction() {
        mineActionsToday++;
    }

    public void recordBuildAction() {
        buildActionsToday++;
    }

    /**
     * Either refreshes a nearby remembered build or adds a new one. The first memory found within
     * range is replaced by a record at the new pos, so a remembered site follows the latest
     * placement. Its tick values take the larger of the old and new times. Null pos or blockId are
     * ignored.
     */
    public void recordBuildPlacement(class_2338 pos, class_2960 blockId, long worldTime) {
        if (pos == null || blockId == null) {
            return;
        }

        // Placements within 4 blocks of a known build refresh that memory instead of adding a new one.
        for (int i = 0; i < buildMemories.size(); i++) {
            BuildMemory memory = buildMemories.get(i);
            if (memory.pos().method_10262(pos) <= 16.0) {
                // Keeps the block first remembered for the site. It falls back to the new blockId
                // only when the stored one is blank, as it can be after a load with no blockId
                // key.
                String rememberedBlock = memory.blockId().isBlank() ? blockId.toString() : memory.blockId();
                buildMemories.set(i, new BuildMemory(
                    pos.method_10062(),
                    rememberedBlock,
                    Math.max(memory.lastBuiltTick(), worldTime),
                    Math.max(memory.lastVisitedTick(), worldTime)
                ));
                // Only the first match is refreshed. Later memories that are also in range keep
                // their old values.
                return;
            }
        }

        // A new site starts with both ticks equal to worldTime, clamped at 0. The list is then
        // trimmed from the front, so once 24 sites exist the oldest is forgotten.
        buildMemories.add(new BuildMemory(pos.method_10062(), blockId.toString(), Math.max(0L, worldTime), Math.max(0L, worldTime)));
        while (buildMemories.size() > MAX_BUILD_MEMORIES) {
            buildMemories.remove(0);
        }
    }

    /**
     * Marks as visited every memory whose method_10262 to playerPos is at most 100.0.
     * lastVisitedTick only moves forward, so an older worldTime never rewinds it.
     */
    public void updateBuildMemoryVisits(class_2338 playerPos, long worldTime) {
        if (playerPos == null || buildMemories.isEmpty()) {
            return;
        }

        for (int i = 0; i < buildMemories.size(); i++) {
            BuildMemory memory = buildMemories.get(i);
            if (memory.pos().method_10262(playerPos) > 100.0) {
                continue;
            }

            buildMemories.set(i, new BuildMemory(memory.pos(), memory.blockId(), memory.lastBuiltTick(), Math.max(memory.lastVisitedTick(), worldTime)));
        }
    }

    /**
     * Scores only the memories left unvisited for at least minAbandonedTicks, as the unseen time
     * plus half the time since the last build. For example, at worldTime 10000, a memory visited
     * at 4000 and built at 3000 scores 6000 + 3500 = 9500. One visited at 7000 and built at 1000
     * scores 3000 + 4500 = 7500, so the first wins. Ties keep the earlier list entry, and null
     * means none qualified.
     */
    public BuildMemory getBestAbandonedBuildMemory(long worldTime, long minAbandonedTicks) {
        BuildMemory best = null;
        long bestScore = Long.MIN_VALUE;
        for (BuildMemory memory : buildMemories) {
            long unseen = worldTime - memory.lastVisitedTick();
            if (unseen < minAbandonedTicks) {
                continue;
            }
            long age = worldTime - memory.lastBuiltTick();
            long score = unseen + (age / 2L);
            if (score > bestScore) {
                best = memory;
                bestScore = score;
            }
        }
        return best;
    }

    public void recordDoorClose() {
        doorClosesToday++;
    }

    public void recordRoadRevisit() {
        roadRevisitsToday++;
    }

    public void recordGrayManLongStare() {
        grayManLongStaresToday++;
    }

    public void recordHuskLookResponse() {
        huskLookResponses++;
    }

    public void recordHuskRunResponse() {
        huskRunResponses++;
    }

    public void recordHuskApproachResponse() {
        huskApproachResponses++;
    }

    public void recordHuskIgnoreResponse() {
        huskIgnoreResponses++;
    }

    public void recordHuskAttackResponse() {
        huskAttackResponses++;
    }

    public void recordHuskHideHomeResponse() {
        huskHideHomeResponses++;
    }

    /**
     * Clears only the per-day counters. The husk response totals, lifetime kills and tick stamps
     * are left for reset to handle.
     */
    private void resetDailyMetrics() {
        lookAroundsToday = 0;
        homeTicksToday = 0L;
        sleepsToday = 0;
        killsToday = 0;
        peacefulKillsToday = 0;
        uselessKillsToday = 0;
        hostileKillsToday = 0;
        mineActionsToday = 0;
        buildActionsToday = 0;
        doorClosesToday = 0;
        roadRevisitsToday = 0;
        grayManLongStaresToday = 0;
    }

    /**
     * Restores every field to the value a new instance starts with, including the -1 day markers
     * and echoPatience of 100. It also clears all lists and maps.
     */
    public void reset() {
        encounterCount = 0;
        lastEncounterTime = 0L;
        playerPositionHistory.clear();
        deathLocations.clear();
        peacefulKills = 0;
        uselessKills = 0;
        hostileKills = 0;
        dominantHostileKills = 0;
        resetDailyMetrics();
        lastSleepTick = 0L;
        lastReturnHomeTick = 0L;
        daysWithoutDeath = 0L;
        lastDeathDay = -1L;
        lastProcessedDay = -1L;
        lastJudgementTick = 0L;
        judgementScore = 0f;
        lastKillTick = 0L;
        lastRewardTick = 0L;
        lastPunishTick = 0L;
        ruleBreaksSeen = 0;
        familiarAirActive = false;
        apologyProgress = 0;
        lastApologyTick = 0L;
        echoPatience = 100;
        echoAppearances = 0;
        echoWeaponId = "";
        huskLookResponses = 0;
        huskRunResponses = 0;
        huskApproachResponses = 0;
        huskIgnoreResponses = 0;
        huskAttackResponses = 0;
        huskHideHomeResponses = 0;
        buildMemories.clear();
        entityTypeKills.clear();
        meatConsumptionCounts.clear();
    }

    /**
     * Builds a new instance with its own lists and maps. The elements inside them, class_2338
     * positions and BuildMemory records, are the same object references as in this instance.
     */
    public PlayerEncounterData copy() {
        PlayerEncounterData copy = new PlayerEncounterData();
        copy.encounterCount = encounterCount;
        copy.lastEncounterTime = lastEncounterTime;
        copy.playerPositionHistory.addAll(playerPositionHistory);
        copy.deathLocations.addAll(deathLocations);
        copy.peacefulKills = peacefulKills;
        copy.uselessKills = uselessKills;
        copy.hostileKills = hostileKills;
        copy.dominantHostileKills = dominantHostileKills;
        copy.lookAroundsToday = lookAroundsToday;
        copy.homeTicksToday = homeTicksToday;
        copy.sleepsToday = sleepsToday;
        copy.killsToday = killsToday;
        copy.peacefulKillsToday = peacefulKillsToday;
        copy.uselessKillsToday = uselessKillsToday;
        copy.hostileKillsToday = hostileKillsToday;
        copy.lastSleepTick = lastSleepTick;
        copy.lastReturnHomeTick = lastReturnHomeTick;
        copy.daysWithoutDeath = daysWithoutDeath;
        copy.lastDeathDay = lastDeathDay;
        copy.lastProcessedDay = lastProcessedDay;
        copy.lastJudgementTick = lastJudgementTick;
        copy.judgementScore = judgementScore;
        copy.lastKillTick = lastKillTick;
        copy.lastRewardTick = lastRewardTick;
        copy.lastPunishTick = lastPunishTick;
        copy.ruleBreaksSeen = ruleBreaksSeen;
        copy.familiarAirActive = familiarAirActive;
        copy.apologyProgress = apologyProgress;
        copy.lastApologyTick = lastApologyTick;
        copy.echoPatience = echoPatience;
        copy.echoAppearances = echoAppearances;
        copy.echoWeaponId = echoWeaponId;
        copy.mineActionsToday = mineActionsToday;
        copy.buildActionsToday = buildActionsToday;
        copy.doorClosesToday = doorClosesToday;
        copy.roadRevisitsToday = roadRevisitsToday;
        copy.grayManLongStaresToday = grayManLongStaresToday;
        copy.huskLookResponses = huskLookResponses;
        copy.huskRunResponses = huskRunResponses;
        copy.huskApproachResponses = huskApproachResponses;
        copy.huskIgnoreResponses = huskIgnoreResponses;
        copy.huskAttackResponses = huskAttackResponses;
        copy.huskHideHomeResponses = huskHideHomeResponses;
        copy.entityTypeKills.putAll(entityTypeKills);
        copy.meatConsumptionCounts.putAll(meatConsumptionCounts);
        copy.buildMemories.addAll(buildMemories);
        return copy;
    }

    /**
     * Writes every field under its key constant: ints with method_10569, longs with method_10544
     * and the float with method_10548. Lists and maps go through the helper writers, and those
     * drop map entries with counts of 0 or less.
     */
    public class_2487 writeToNbt() {
        class_2487 root = new class_2487();
        root.method_10569(ENCOUNTER_COUNT_KEY, encounterCount);
        root.method_10544(LAST_ENCOUNTER_TIME_KEY, lastEncounterTime);
        root.method_10566(POSITION_HISTORY_KEY, writePositions(playerPositionHistory));
        root.method_10566(DEATH_LOCATIONS_KEY, writePositions(deathLocations));
        root.method_10569(PEACEFUL_KILLS_KEY, peacefulKills);
        root.method_10569(USELESS_KILLS_KEY, uselessKills);
        root.method_10569(HOSTILE_KILLS_KEY, hostileKills);
        root.method_10569(DOMINANT_HOSTILE_KILLS_KEY, dominantHostileKills);
        root.method_10569(LOOK_AROUNDS_TODAY_KEY, lookAroundsToday);
        root.method_10544(HOME_TICKS_TODAY_KEY, homeTicksToday);
        root.method_10569(SLEEPS_TODAY_KEY, sleepsToday);
        root.method_10569(KILLS_TODAY_KEY, killsToday);
        root.method_10569(PEACEFUL_KILLS_TODAY_KEY, peacefulKillsToday);
        root.method_10569(USELESS_KILLS_TODAY_KEY, uselessKillsToday);
        root.method_10569(HOSTILE_KILLS_TODAY_KEY, hostileKillsToday);
        root.method_10544(LAST_SLEEP_TICK_KEY, lastSleepTick);
        root.method_10544(LAST_RETURN_HOME_TICK_KEY, lastReturnHomeTick);
        root.method_10544(DAYS_WITHOUT_DEATH_KEY, daysWithoutDeath);
        root.method_10544(LAST_DEATH_DAY_KEY, lastDeathDay);
        root.method_10544(LAST_PROCESSED_DAY_KEY, lastProcessedDay);
        root.method_10544(LAST_JUDGEMENT_TICK_KEY, lastJudgementTick);
        root.method_10548(JUDGEMENT_SCORE_KEY, judgementScore);
        root.method_10544(LAST_KILL_TICK_KEY, lastKillTick);
        root.method_10544(LAST_REWARD_TICK_KEY, lastRewardTick);
        root.method_10544(LAST_PUNISH_TICK_KEY, lastPunishTick);
        root.method_10569(RULE_BREAKS_SEEN_KEY, ruleBreaksSeen);
        root.method_10556(FAMILIAR_AIR_ACTIVE_KEY, familiarAirActive);
        root.method_10569(APOLOGY_PROGRESS_KEY, apologyProgress);
        root.method_10544(LAST_APOLOGY_TICK_KEY, lastApologyTick);
        root.method_10569(ECHO_PATIENCE_KEY, echoPatience);
        root.method_10569(ECHO_APPEARANCES_KEY, echoAppearances);
        root.method_10582(ECHO_WEAPON_ID_KEY, echoWeaponId);
        root.method_10569(MINE_ACTIONS_TODAY_KEY, mineActionsToday);
        root.method_10569(BUILD_ACTIONS_TODAY_KEY, buildActionsToday);
        root.method_10569(DOOR_CLOSES_TODAY_KEY, doorClosesToday);
        root.method_10569(ROAD_REVISITS_TODAY_KEY, roadRevisitsToday);
        root.method_10569(GRAY_MAN_LONG_STARES_TODAY_KEY, grayManLongStaresToday);
        root.method_10569(HUSK_LOOK_RESPONSES_KEY, huskLookResponses);
        root.method_10569(HUSK_RUN_RESPONSES_KEY, huskRunResponses);
        root.method_10569(HUSK_APPROACH_RESPONSES_KEY, huskApproachResponses);
        root.method_10569(HUSK_IGNORE_RESPONSES_KEY, huskIgnoreResponses);
        root.method_10569(HUSK_ATTACK_RESPONSES_KEY, huskAttackResponses);
        root.method_10569(HUSK_HIDE_HOME_RESPONSES_KEY, huskHideHomeResponses);
        root.method_10566(BUILD_MEMORIES_KEY, writeBuildMemories(buildMemories));
        root.method_10566(ENTITY_TYPE_KILLS_KEY, writeEntityTypeKills(entityTypeKills));
        root.method_10566(MEAT_CONSUMPTION_COUNTS_KEY, writeGenericCounts(meatConsumptionCounts));
        return root;
    }

    /**
     * Reads each field only when the method_10545 check for its key passes. Otherwise it uses the
     * same default as a new instance: -1 for the day markers, 100 for echoPatience, "" for the
     * weapon id and 0 or false elsewhere. Stored values are taken as they are, without the clamps
     * the setters apply.
     */
    public static PlayerEncounterData fromNbt(class_2487 nbt) {
        PlayerEncounterData data = new PlayerEncounterData();
        data.encounterCount = nbt.method_10545(ENCOUNTER_COUNT_KEY) ? nbt.method_10550(ENCOUNTER_COUNT_KEY) : 0;
        data.lastEncounterTime = nbt.method_10545(LAST_ENCOUNTER_TIME_KEY) ? nbt.method_10537(LAST_ENCOUNTER_TIME_KEY) : 0L;
        // 10 is the compound tag type
        readPositions(nbt.method_10554(POSITION_HISTORY_KEY, 10), data.playerPositionHistory, 10);
        // Death locations are read without a cap, while the position history above is trimmed to
        // its last 10 entries.
        readPositions(nbt.method_10554(DEATH_LOCATIONS_KEY, 10), data.deathLocations, Integer.MAX_VALUE);
        data.peacefulKills = nbt.method_10545(PEACEFUL_KILLS_KEY) ? nbt.method_10550(PEACEFUL_KILLS_KEY) : 0;
        data.uselessKills = nbt.method_10545(USELESS_KILLS_KEY) ? nbt.method_10550(USELESS_KILLS_KEY) : 0;
        data.hostileKills = nbt.method_10545(HOSTILE_KILLS_KEY) ? nbt.method_10550(HOSTILE_KILLS_KEY) : 0;
        data.dominantHostileKills = nbt.method_10545(DOMINANT_HOSTILE_KILLS_KEY) ? nbt.method_10550(DOMINANT_HOSTILE_KILLS_KEY) : 0;
        data.lookAroundsToday = nbt.method_10545(LOOK_AROUNDS_TODAY_KEY) ? nbt.method_10550(LOOK_AROUNDS_TODAY_KEY) : 0;
        data.homeTicksToday = nbt.method_10545(HOME_TICKS_TODAY_KEY) ? nbt.method_10537(HOME_TICKS_TODAY_KEY) : 0L;
        data.sleepsToday = nbt.method_10545(SLEEPS_TODAY_KEY) ? nbt.method_10550(SLEEPS_TODAY_KEY) : 0;
        data.killsToday = nbt.method_10545(KILLS_TODAY_KEY) ? nbt.method_10550(KILLS_TODAY_KEY) : 0;
        data.peacefulKillsToday = nbt.method_10545(PEACEFUL_KILLS_TODAY_KEY) ? nbt.method_10550(PEACEFUL_KILLS_TODAY_KEY) : 0;
        data.uselessKillsToday = nbt.method_10545(USELESS_KILLS_TODAY_KEY) ? nbt.method_10550(USELESS_KILLS_TODAY_KEY) : 0;
        data.hostileKillsToday = nbt.method_10545(HOSTILE_KILLS_TODAY_KEY) ? nbt.method_10550(HOSTILE_KILLS_TODAY_KEY) : 0;
        data.lastSleepTick = nbt.method_10545(LAST_SLEEP_TICK_KEY) ? nbt.method_10537(LAST_SLEEP_TICK_KEY) : 0L;
        data.lastReturnHomeTick = nbt.method_10545(LAST_RETURN_HOME_TICK_KEY) ? nbt.method_10537(LAST_RETURN_HOME_TICK_KEY) : 0L;
        data.daysWithoutDeath = nbt.method_10545(DAYS_WITHOUT_DEATH_KEY) ? nbt.method_10537(DAYS_WITHOUT_DEATH_KEY) : 0L;
        data.lastDeathDay = nbt.method_10545(LAST_DEATH_DAY_KEY) ? nbt.method_10537(LAST_DEATH_DAY_KEY) : -1L;
        data.lastProcessedDay = nbt.method_10545(LAST_PROCESSED_DAY_KEY) ? nbt.method_10537(LAST_PROCESSED_DAY_KEY) : -1L;
        data.lastJudgementTick = nbt.method_10545(LAST_JUDGEMENT_TICK_KEY) ? nbt.method_10537(LAST_JUDGEMENT_TICK_KEY) : 0L;
        data.judgementScore = nbt.method_10545(JUDGEMENT_SCORE_KEY) ? nbt.method_10583(JUDGEMENT_SCORE_KEY) : 0f;
        data.lastKillTick = nbt.method_10545(LAST_KILL_TICK_KEY) ? nbt.method_10537(LAST_KILL_TICK_KEY) : 0L;
        data.lastRewardTick = nbt.method_10545(LAST_REWARD_TICK_KEY) ? nbt.method_10537(LAST_REWARD_TICK_KEY) : 0L;
        data.lastPunishTick = nbt.method_10545(LAST_PUNISH_TICK_KEY) ? nbt.method_10537(LAST_PUNISH_TICK_KEY) : 0L;
        data.ruleBreaksSeen = nbt.method_10545(RULE_BREAKS_SEEN_KEY) ? nbt.method_10550(RULE_BREAKS_SEEN_KEY) : 0;
        // Defaults to false when the key is absent, because the && stops before the read.
        data.familiarAirActive = nbt.method_10545(FAMILIAR_AIR_ACTIVE_KEY) && nbt.method_10577(FAMILIAR_AIR_ACTIVE_KEY);
        data.apologyProgress = nbt.method_10545(APOLOGY_PROGRESS_KEY) ? nbt.method_10550(APOLOGY_PROGRESS_KEY) : 0;
        data.lastApologyTick = nbt.method_10545(LAST_APOLOGY_TICK_KEY) ? nbt.method_10537(LAST_APOLOGY_TICK_KEY) : 0L;
        data.echoPatience = nbt.method_10545(ECHO_PATIENCE_KEY) ? nbt.method_10550(ECHO_PATIENCE_KEY) : 100;
        data.echoAppearances = nbt.method_10545(ECHO_APPEARANCES_KEY) ? nbt.method_10550(ECHO_APPEARANCES_KEY) : 0;
        data.echoWeaponId = nbt.method_10545(ECHO_WEAPON_ID_KEY) ? nbt.method_10558(ECHO_WEAPON_ID_KEY) : "";
        data.mineActionsToday = nbt.method_10545(MINE_ACTIONS_TODAY_KEY) ? nbt.method_10550(MINE_ACTIONS_TODAY_KEY) : 0;
        data.buildActionsToday = nbt.method_10545(BUILD_ACTIONS_TODAY_KEY) ? nbt.method_10550(BUILD_ACTIONS_TODAY_KEY) : 0;
        data.doorClosesToday = nbt.method_10545(DOOR_CLOSES_TODAY_KEY) ? nbt.method_10550(DOOR_CLOSES_TODAY_KEY) : 0;
        data.roadRevisitsToday = nbt.method_10545(ROAD_REVISITS_TODAY_KEY) ? nbt.method_10550(ROAD_REVISITS_TODAY_KEY) : 0;
        data.grayManLongStaresToday = nbt.method_10545(GRAY_MAN_LONG_STARES_TODAY_KEY) ? nbt.method_10550(GRAY_MAN_LONG_STARES_TODAY_KEY) : 0;
        data.huskLookResponses = nbt.method_10545(HUSK_LOOK_RESPONSES_KEY) ? nbt.method_10550(HUSK_LOOK_RESPONSES_KEY) : 0;
        data.huskRunResponses = nbt.method_10545(HUSK_RUN_RESPONSES_KEY) ? nbt.method_10550(HUSK_RUN_RESPONSES_KEY) : 0;
        data.huskApproachResponses = nbt.method_10545(HUSK_APPROACH_RESPONSES_KEY) ? nbt.method_10550(HUSK_APPROACH_RESPONSES_KEY) : 0;
        data.huskIgnoreResponses = nbt.method_10545(HUSK_IGNORE_RESPONSES_KEY) ? nbt.method_10550(HUSK_IGNORE_RESPONSES_KEY) : 0;
        data.huskAttackResponses = nbt.method_10545(HUSK_ATTACK_RESPONSES_KEY) ? nbt.method_10550(HUSK_ATTACK_RESPONSES_KEY) : 0;
        data.huskHideHomeResponses = nbt.method_10545(HUSK_HIDE_HOME_RESPONSES_KEY) ? nbt.method_10550(HUSK_HIDE_HOME_RESPONSES_KEY) : 0;
        // Loads the three collections last. Each reader skips entries that are not class_2487 and
        // applies its own limits.
        readBuildMemories(nbt.method_10554(BUILD_MEMORIES_KEY, 10), data.buildMemories);
        readEntityTypeKills(nbt.method_10554(ENTITY_TYPE_KILLS_KEY, 10), data.entityTypeKills);
        readGenericCounts(nbt.method_10554(MEAT_CONSUMPTION_COUNTS_KEY, 10), data.meatConsumptionCounts);
        return data;
    }

    /**
     * The category decides which lifetime and daily counters registerKill raises.
     */
    public enum KillCategory {
        PEACEFUL,
        USELESS,
        HOSTILE
    }

    /**
     * Result of getDominantKillType, holding the entity type key string and its kill count.
     */
    public record DominantKillType(String entityTypeId, int count) {
    }

    /**
     * One remembered build site, holding the latest position, the first block id kept for it, and
     * the last build and visit ticks.
     */
    public record BuildMemory(class_2338 pos, String blockId, long lastBuiltTick, long lastVisitedTick) {
    }

    /**
     * Result of getDominantConsumedMeatType. runnerUpCount lets callers see how large the winning
     * margin was.
     */
    public record DominantConsumedMeatType(String meatType, int count, int runnerUpCount) {
    }

    /**
     * Writes each position as its own class_2487 with int fields "x", "y" and "z", in list order,
     * so readPositions can restore the oldest-first order.
     */
    private static class_2499 writePositions(List<class_2338> positions) {
        class_2499 list = new class_2499();
        for (class_2338 pos : positions) {
            class_2487 posNbt = new class_2487();
            posNbt.method_10569("x", pos.method_10263());
            posNbt.method_10569("y", pos.method_10264());
            posNbt.method_10569("z", pos.method_10260());
            list.add(posNbt);
        }
        return list;
    }

    /**
     * Appends each class_2487 entry in order and drops the front once the list exceeds maxSize, so
     * the last maxSize entries survive. For example, 12 stored entries with a maxSize of 10 keep
     * entries 3 to 12. Missing coordinates read as 0.
     */
    private static void readPositions(class_2499 list, List<class_2338> target, int maxSize) {
        for (class_2520 element : list) {
            if (element instanceof class_2487 posNbt) {
                class_2338 pos = new class_2338(
                    posNbt.method_10545("x") ? posNbt.method_10550("x") : 0,
                    posNbt.method_10545("y") ? posNbt.method_10550("y") : 0,
                    posNbt.method_10545("z") ? posNbt.method_10550("z") : 0
                );
                target.add(pos);
                if (target.size() > maxSize) {
                    target.remove(0);
                }
            }
        }
    }

    /**
     * Stores each entry as an "id" string and a "count" int. Counts of 0 or less are skipped, so
     * they vanish after a save and load.
     */
    private static class_2499 writeEntityTypeKills(Map<String, Integer> kills) {
        class_2499 list = new class_2499();
        for (Map.Entry<String, Integer> entry : kills.entrySet()) {
            if (entry.getValue() <= 0) {
                continue;
            }
            class_2487 killNbt = new class_2487();
            killNbt.method_10582("id", entry.getKey());
            killNbt.method_10569("count", entry.getValue());
            list.add(killNbt);
        }
        return list;
    }

    /**
     * Accepts only entries with a non-blank id and a count above 0. A repeated id overwrites the
     * earlier one rather than adding to it.
     */
    private static void readEntityTypeKills(class_2499 list, Map<String, Integer> target) {
        for (class_2520 element : list) {
            if (element instanceof class_2487 killNbt) {
                String id = killNbt.method_10545("id") ? killNbt.method_10558("id") : "";
                int count = killNbt.method_10545("count") ? killNbt.method_10550("count") : 0;
                if (!id.isBlank() && count > 0) {
                    target.put(id, count);
                }
            }
        }
    }

    /**
     * Uses the same "id" and "count" layout as writeEntityTypeKills, and also skips counts of 0 or
     * less.
     */
    private static class_2499 writeGenericCounts(Map<String, Integer> counts) {
        class_2499 list = new class_2499();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (entry.getValue() <= 0) {
                continue;
            }
            class_2487 countNbt = new class_2487();
            countNbt.method_10582("id", entry.getKey());
            countNbt.method_10569("count", entry.getValue());
            list.add(countNbt);
        }
        return list;
    }

    /**
     * Mirrors readEntityTypeKills: blank ids and non-positive counts are dropped, and a later
     * duplicate id wins.
     */
    private static void readGenericCounts(class_2499 list, Map<String, Integer> target) {
        for (class_2520 element : list) {
            if (element instanceof class_2487 countNbt) {
                String id = countNbt.method_10545("id") ? countNbt.method_10558("id") : "";
                int count = countNbt.method_10545("count") ? countNbt.method_10550("count") : 0;
                if (!id.isBlank() && count > 0) {
                    target.put(id, count);
                }
            }
        }
    }

    /**
     * Writes each memory's coordinates as "x", "y" and "z", plus "blockId", "lastBuiltTick" and
     * "lastVisitedTick", keeping list order so that the oldest entry stays first.
     */
    private static class_2499 writeBuildMemories(List<BuildMemory> memories) {
        class_2499 list = new class_2499();
        for (BuildMemory memory : memories) {
            class_2487 memoryNbt = new class_2487();
            memoryNbt.method_10569("x", memory.pos().method_10263());
            memoryNbt.method_10569("y", memory.pos().method_10264());
            memoryNbt.method_10569("z", memory.pos().method_10260());
            memoryNbt.method_10582("blockId", memory.blockId());
            memoryNbt.method_10544("lastBuiltTick", memory.lastBuiltTick());
            memoryNbt.method_10544("lastVisitedTick", memory.lastVisitedTick());
            list.add(memoryNbt);
        }
        return list;
    }

    /**
     * Missing fields read as 0 or "". A blank blockId is kept, and recordBuildPlacement later
     * fills it from the next nearby placement. Loading trims from the front to MAX_BUILD_MEMORIES,
     * just as adding does.
     */
    private static void readBuildMemories(class_2499 list, List<BuildMemory> target) {
        for (class_2520 element : list) {
            if (element instanceof class_2487 memoryNbt) {
                class_2338 pos = new class_2338(
                    memoryNbt.method_10545("x") ? memoryNbt.method_10550("x") : 0,
                    memoryNbt.method_10545("y") ? memoryNbt.method_10550("y") : 0,
                    memoryNbt.method_10545("z") ? memoryNbt.method_10550("z") : 0
                );
                String blockId = memoryNbt.method_10545("blockId") ? memoryNbt.method_10558("blockId") : "";
                long lastBuiltTick = memoryNbt.method_10545("lastBuiltTick") ? memoryNbt.method_10537("lastBuiltTick") : 0L;
                long lastVisitedTick = memoryNbt.method_10545("lastVisitedTick") ? memoryNbt.method_10537("lastVisitedTick") : 0L;
                target.add(new BuildMemory(pos, blockId, lastBuiltTick, lastVisitedTick));
                if (target.size() > MAX_BUILD_MEMORIES) {
                    target.remove(0);
                }
            }
        }
    }
}
