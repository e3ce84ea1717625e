/*
 * Spawns the Gray Man and Echo entities for a player and counts each spawn as an encounter only
 * once the player actually sees it. Each public spawn entry point checks its gates in turn: the
 * act, the Old Home world, and whether the world already has an active entity. It then picks a
 * position by rating candidates with visibility samples, marks the entity active in
 * BelmeRenWorldState and, for Gray Man and Echo spawns, stores a PendingEncounter keyed by the
 * entity UUID. On each server tick, player positions are sampled into their history, then the
 * pending map is walked: stale entries are dropped, unseen entities are moved closer a few times
 * and then discarded, and seen ones are reported to StateTracker and EventDirector.
 */
package com.belmeren.system;

import com.belmeren.config.ModConfig;
import com.belmeren.entity.EchoEntity;
import com.belmeren.entity.GrayManEntity;
import com.belmeren.entity.ModEntities;
import com.belmeren.rulebreak.impl.SpatialBreakHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public final class EncounterSystem {
    /**
     * Minimum gap in world time between two history samples for one player, so each player gains
     * at most one position per 600 ticks.
     */
    private static final long POSITION_SAMPLE_INTERVAL_TICKS = 600L;
    /**
     * Used to derive a 1-based day number as time / 24000 + 1, so time 0 to 23999 is day 1 and
     * time 120000 is day 6.
     */
    private static final long DAY_TICKS = 24000L;
    private static final long RULE_BREAK_START_DAY = 6L;
    /**
     * Dot-product cut-offs between the normalized look vector and the direction to a point: 0.45
     * accepts points within about 63 degrees of the look line, and the strict 0.965 accepts points
     * within about 15 degrees.
     */
    private static final double LOOK_DOT_THRESHOLD = 0.45D;
    private static final double STRICT_LOOK_DOT_THRESHOLD = 0.965D;
    /**
     * Number of random ring samples findGroundedSpawnPos tries before it falls back to the point
     * straight ahead.
     */
    private static final int SPAWN_SEARCH_ATTEMPTS = 26;
    /**
     * Applied with Math.min only when a cone is preferred in dense forest, so these values can
     * shrink a requested ring but never widen it.
     */
    private static final double FOREST_MIN_DISTANCE = 26.0D;
    private static final double FOREST_MAX_DISTANCE = 48.0D;
    /**
     * Timing of visibility assists: the first is due 120 ticks after registration and later ones
     * every 100 ticks. An entry registered at tick T is moved at T+120, T+220, T+320 and T+420,
     * and it is discarded at T+520 if it is still unseen.
     */
    private static final long VISIBILITY_ASSIST_DELAY_TICKS = 120L;
    private static final long VISIBILITY_ASSIST_INTERVAL_TICKS = 100L;
    private static final int VISIBILITY_ASSIST_MAX_MOVES = 4;
    /**
     * The player's last look-around must lie 100 to 900 ticks in the past, both ends inclusive,
     * before the recently-checked strategy is used.
     */
    private static final long RECENTLY_CHECKED_MIN_TICKS = 100L;
    private static final long RECENTLY_CHECKED_MAX_TICKS = 900L;
    /**
     * Keyed by entity UUID, not player UUID, so one player can have several pending entries, for
     * example the extra copies of a "multiple" spatial break. Witness and mischief-reminder spawns
     * are never added here.
     */
    private static final Map<UUID, PendingEncounter> PENDING_ENCOUNTERS = new HashMap<>();
    /**
     * Keyed by player UUID and holding the world time of that player's last history sample; it is
     * emptied when the server stops.
     */
    private static final Map<UUID, Long> LAST_POSITION_SAMPLE_TICK = new HashMap<>();

    private EncounterSystem() {
    }

    /**
     * Registers every listener this system needs; each call adds another full set, so it belongs
     * in one-time mod initialization.
     */
    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(EncounterSystem::onServerTick);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> LAST_POSITION_SAMPLE_TICK.clear());

        // Carries encounter data over to the new player object that the server creates on respawn
        // or on return from the End. The copy() result is what gets stored on the new player.
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
            PlayerEncounterData copied = PlayerDataAccess.get(oldPlayer).copy();
            PlayerDataAccess.set(newPlayer, copied);
        });

        // Records the block position of each player death; findEchoSpawnPos later picks among
        // these for Echo placement.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            if (entity instanceof class_3222 player) {
                PlayerDataAccess.get(player).addDeathLocation(player.method_24515());
            }
        });

        // Fires for every entity leaving a server world, which covers both a discard and a chunk
        // unload, so both free the active slot.
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, world) -> {
            if (!(world instanceof class_3218 serverWorld)) {
                return;
            }

            // Leaves wet footprints at the block where a Gray Man left the world, whatever the
            // reason it was unloaded.
            if (entity instanceof GrayManEntity grayMan) {
                EventDirector.spawnWetFootprints(serverWorld, grayMan.method_24515());
            }

            // Frees the world's single active slot and drops any pending encounter for the three
            // mod types. Without this, hasActiveEntities would block all later spawns in that
            // world.
            if (entity.method_5864() == ModEntities.GRAY_MAN || entity.method_5864() == ModEntities.ECHO || entity.method_5864() == ModEntities.HUSH) {
                BelmeRenWorldState.get(serverWorld).removeActiveEntity(entity.method_5667());
                removePendingByEntity(entity.method_5667());
            }
        });
    }

    /**
     * Normal Gray Man spawn: rule breaks are allowed and the act gate is enforced.
     */
    public static GrayManSpawnResult spawnGrayManForPlayer(class_3222 player, RuleBreakSystem.BreakCategory forcedBreak) {
        return spawnGrayManForPlayer(player, forcedBreak, false);
    }

    public static GrayManSpawnResult spawnGrayManForPlayer(class_3222 player, RuleBreakSystem.BreakCategory forcedBreak, boolean suppressRuleBreak) {
        return spawnGrayManForPlayer(player, forcedBreak, suppressRuleBreak, false);
    }

    /**
     * Debug spawn that skips the act gates. These are the Gray Man lock, the intrusion-act
     * requirement for scripted variants and the per-category rule-break allowance.
     */
    public static GrayManSpawnResult spawnGrayManForPlayerDebug(class_3222 player, RuleBreakSystem.BreakCategory forcedBreak) {
        return spawnGrayManForPlayer(player, forcedBreak, false, true);
    }

    /**
     * Runs the gates in order and returns the first failure message. It then chooses either a
     * scripted behavior (forcedBreak NONE) or a forced rule break, places the entity, spawns it
     * and registers it. Extra copies follow only for the "multiple" spatial break. Nothing is
     * recorded as active or pending unless the world accepts the main entity.
     */
    private static GrayManSpawnResult spawnGrayManForPlayer(class_3222 player, RuleBreakSystem.BreakCategory forcedBreak, boolean suppressRuleBreak, boolean ignoreActGate) {
        if (!ModConfig.enableMod()) {
            return GrayManSpawnResult.failure("The Waiting is disabled in config");
        }

        class_3218 world = player.method_51469();
        BelmeRenWorldState worldState = BelmeRenWorldState.get(world);
        // The act lock is checked before the Old Home and active-entity checks, so when several
        // gates fail the act message wins.
        if (!ignoreActGate && !HorrorActManager.isEventAllowed(world, HorrorEventType.GRAY_MAN_MINOR)) {
            return GrayManSpawnResult.failure("Gray Man is locked in the current act");
        }
        if (world.method_27983().equals(MemoryDimensionEvent.MEMORY_WORLD_KEY)) {
            return GrayManSpawnResult.failure("Gray Man cannot appear inside Old Home");
        }
        if (worldState.hasActiveEntities()) {
            return GrayManSpawnResult.failure("There is already an active Gray Man/Echo in this world");
        }

        GrayManEntity grayMan = ModEntities.GRAY_MAN.method_5883(world);
        if (grayMan == null) {
            return GrayManSpawnResult.failure("Failed to create Gray Man entity");
        }

        PlayerEncounterData playerData = PlayerDataAccess.get(player);
        // The number this spawn would carry if it becomes an encounter: with 3 encounters already
        // counted it is 4, which alone opens the post-rules window below.
        int projectedEncounter = playerData.getEncounterCount() + 1;
        float breakChance = RuleBreakSystem.calculateBreakChance(projectedEncounter, worldState.getWorldPersonality(), worldState.getTension());
        // NONE selects the scripted path, where the entity gets a behavior string rather than a
        // rule break. Any other category forces that break, subject to the config and act checks
        // further down.
        boolean scriptedPostRules = forcedBreak == RuleBreakSystem.BreakCategory.NONE;
        String scriptedVariant = "normal_rules";
        RuleBreakSystem.RuleBreak rolledBreak;

        if (scriptedPostRules) {
            if (!suppressRuleBreak) {
                // Example: world time 130000 gives 130000 / 24000 = 5, plus 1, which is day 6 and
                // so reaches RULE_BREAK_START_DAY.
                long dayNumber = world.method_8532() / DAY_TICKS + 1L;
                // Either condition is enough: a fourth encounter on day 2 qualifies, and so does a
                // first encounter on day 6.
                boolean postRulesWindow = projectedEncounter > 3 || dayNumber >= RULE_BREAK_START_DAY;
                if (postRulesWindow && ModConfig.ruleBreaksEnabled() && (ignoreActGate || HorrorActManager.getCurrentAct(world).isAtLeast(HorrorAct.INTRUSION))) {
                    float scriptedChance = resolveScriptedVariantChance(playerData, worldState.getTension(), dayNumber);
                    // The roll succeeds when a random float falls below scriptedChance; on failure
                    // scriptedVariant stays "normal_rules".
                    if (world.method_8409().method_43057() < scriptedChance) {
                        scriptedVariant = rollGuaranteedRuleBreakVariant(world.method_8409());
                    }
                }
            }
            // On the scripted path the category is always NONE, and breakChance is carried only as
            // information in the result.
            rolledBreak = new RuleBreakSystem.RuleBreak(RuleBreakSystem.BreakCategory.NONE, scriptedVariant, breakChance);
        } else {
            // A forced category is downgraded to NONE when rule breaks are disabled or the act
            // does not allow that category. forceBreak still runs, and the entity then receives
            // setRuleBreak with NONE rather than scripted behavior.
            if (!ModConfig.ruleBreaksEnabled()) {
                forcedBreak = RuleBreakSystem.BreakCategory.NONE;
            }
            if (!ignoreActGate && !HorrorActManager.isRuleBreakCategoryAllowed(world, forcedBreak)) {
                forcedBreak = RuleBreakSystem.BreakCategory.NONE;
            }
            rolledBreak = RuleBreakSystem.forceBreak(world.method_8409(), forcedBreak, 1.0F);
        }

        // The strategy position is computed first so that SpatialBreakHandler can use it as the
        // default it may replace.
        class_243 spawnPos = chooseGrayManSpawnPos(player);
        if (!scriptedPostRules && rolledBreak.category() == RuleBreakSystem.BreakCategory.SPATIAL) {
            spawnPos = SpatialBreakHandler.resolveSpawnPos(player, rolledBreak.variantId(), spawnPos);
        }
        // The entity faces back toward the player: a player yaw of 30 gives 210 before
        // method_15393 wraps it.
        grayMan.method_5808(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, class_3532.method_15393(player.method_36454() + 180.0F), 0.0F);
        // One group id is shared by the main entity and any extra copies spawned below.
        UUID groupId = UUID.randomUUID();
        grayMan.setTargetPlayerUuid(player.method_5667());
        grayMan.setGroupId(groupId);
        if (scriptedPostRules) {
            grayMan.setScriptedBehavior(scriptedVariant);
        } else {
            grayMan.setRuleBreak(rolledBreak.category(), rolledBreak.variantId());
        }

        // Returning here before the world-state and pending registration means a rejected spawn
        // leaves no active slot behind.
        if (!world.method_8649(grayMan)) {
            return GrayManSpawnResult.failure("World rejected Gray Man spawn");
        }

        // Marking the entity active is what makes every later spawn in this world fail until it
        // unloads.
        worldState.addActiveEntity(grayMan.method_5667());
        registerPotentialEncounter(player, grayMan, rolledBreak);

        // For the "multiple" spatial variant, count - 1 extra copies are placed at offsets from
        // SpatialBreakHandler. A copy that cannot be created or is rejected is skipped, and the
        // result reports only the main entity's UUID.
        if (!scriptedPostRules
                && rolledBreak.category() == RuleBreakSystem.BreakCategory.SPATIAL
                && "multiple".equalsIgnoreCase(rolledBreak.variantId())) {
            int count = SpatialBreakHandler.resolveMultiplicity(rolledBreak.variantId(), world.method_8409());
            List<class_243> extraPositions = SpatialBreakHandler.multiSpawnOffsets(player, count - 1);
            for (class_243 pos : extraPositions) {
                GrayManEntity copy = ModEntities.GRAY_MAN.method_5883(world);
                if (copy == null) {
                    continue;
                }
                // Copies reuse the main entity's yaw instead of computing their own.
                copy.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, grayMan.method_36454(), 0.0F);
                copy.setTargetPlayerUuid(player.method_5667());
                copy.setGroupId(groupId);
                if (scriptedPostRules) {
                    copy.setScriptedBehavior(scriptedVariant);
                } else {
                    copy.setRuleBreak(rolledBreak.category(), rolledBreak.variantId());
                }
                if (!world.method_8649(copy)) {
                    continue;
                }
                // Each accepted copy gets its own active-slot entry and its own pending encounter,
                // so each can be counted once it is seen.
                worldState.addActiveEntity(copy.method_5667());
                registerPotentialEncounter(player, copy, rolledBreak);
            }
        }

        return GrayManSpawnResult.success(grayMan.method_5667(), rolledBreak);
    }

    public static EchoSpawnResult spawnEchoForPlayer(class_3222 player) {
        return spawnEchoForPlayer(player, false);
    }

    public static EchoSpawnResult spawnEchoForPlayer(class_3222 player, boolean ignorePhaseGate) {
        return spawnEchoForPlayer(player, ignorePhaseGate, false);
    }

    public static EchoSpawnResult spawnEchoVengeanceForPlayer(class_3222 player) {
        return spawnEchoForPlayer(player, true, true);
    }

    /**
     * Gate order: act lock, Old Home, active entity, the Echo day and then the phase check.
     * ignorePhaseGate skips the act and phase checks but not the day check. After the gates, a
     * mode is chosen: vengeance, mirror or statue.
     */
    private static EchoSpawnResult spawnEchoForPlayer(class_3222 player, boolean ignorePhaseGate, boolean forceVengeance) {
        if (!ModConfig.enableMod()) {
            return EchoSpawnResult.failure("The Waiting is disabled in config");
        }
        class_3218 world = player.method_51469();
        BelmeRenWorldState worldState = BelmeRenWorldState.get(world);
        PlayerEncounterData data = PlayerDataAccess.get(player);

        if (!ignorePhaseGate && !HorrorActManager.isEventAllowed(world, HorrorEventType.ECHO)) {
            return EchoSpawnResult.failure("Echo is locked in the current act");
        }
        if (world.method_27983().equals(MemoryDimensionEvent.MEMORY_WORLD_KEY)) {
            return EchoSpawnResult.failure("Echo cannot appear inside Old Home");
        }
        if (worldState.hasActiveEntities()) {
            return EchoSpawnResult.failure("There is already an active Gray Man/Echo in this world");
        }
        // The day check runs even for forced vengeance spawns, so spawnEchoVengeanceForPlayer
        // still fails before the Echo day.
        if (!ProgressionSystem.hasReachedEchoDay(world)) {
            return EchoSpawnResult.failure("Echo cannot appear before day 5");
        }
        if (!ignorePhaseGate && !ProgressionSystem.allowsEcho(data, world)) {
            return EchoSpawnResult.failure("Echo is not available in this phase yet");
        }

        EchoEntity echo = ModEntities.ECHO.method_5883(world);
        if (echo == null) {
            return EchoSpawnResult.failure("Failed to create Echo entity");
        }

        // These updates happen before the world accepts the Echo, so they persist even when the
        // spawn below is rejected.
        data.incrementEchoAppearances();
        data.reduceEchoPatience(5);
        class_1799 rememberedWeapon = createEchoRememberedWeapon(player, data);
        // Vengeance is taken first when forced or rolled; mirror gets a 15% roll only otherwise,
        // and statue is the remaining case.
        boolean vengeanceMode = forceVengeance || shouldSpawnVengeanceEcho(world.method_8409(), data, rememberedWeapon);
        boolean mirrorMode = !vengeanceMode && world.method_8409().method_43057() < 0.15F;
        // Mirror uses a cone ring of 8 to 14 blocks and vengeance one of 10 to 16; statue goes
        // through death and history positions first.
        class_243 spawnPos = mirrorMode
                ? findGroundedSpawnPos(player, 8.0D, 14.0D, true)
                : vengeanceMode
                ? findGroundedSpawnPos(player, 10.0D, 16.0D, true)
                : findEchoSpawnPos(player);

        echo.method_5808(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, class_3532.method_15393(player.method_36454() + 180.0F), 0.0F);
        echo.setTargetPlayerUuid(player.method_5667());
        if (vengeanceMode) {
            echo.configureAsVengeance(rememberedWeapon, 180);
        } else if (mirrorMode) {
            echo.configureAsMirror();
        } else {
            // The statue is anchored at the block containing its spawn point and keeps the
            // player's own yaw.
            echo.configureAsStatue(class_2338.method_49638(spawnPos), player.method_36454());
        }

        if (!world.method_8649(echo)) {
            return EchoSpawnResult.failure("World rejected Echo spawn");
        }

        worldState.addActiveEntity(echo.method_5667());
        // The variant id records which mode was chosen; the NONE category and zero chance mark it
        // as carrying no rule break.
        registerPotentialEncounter(player, echo, new RuleBreakSystem.RuleBreak(
                RuleBreakSystem.BreakCategory.NONE,
                vengeanceMode ? "echo_vengeance" : (mirrorMode ? "echo_mirror" : "echo_statue"),
                0.0F));
        return EchoSpawnResult.success(echo.method_5667());
    }

    /**
     * Uses the same 100 to 900 tick window as tryFindRecentlyCheckedSpawnPos and then runs that
     * full search, ray traces included, so the answer is true only when a spot would actually be
     * found.
     */
    public static boolean hasRecentlyCheckedSpawnOpportunity(class_3222 player) {
        long sinceLook = player.method_51469().method_8510() - PlayerActivityTracker.getLastLookAroundTick(player);
        if (sinceLook < RECENTLY_CHECKED_MIN_TICKS || sinceLook > RECENTLY_CHECKED_MAX_TICKS) {
            return false;
        }

        return tryFindRecentlyCheckedSpawnPos(player) != null;
    }

    /**
     * Tiers of echo patience, read after the reduceEchoPatience(5) call in the spawn path: 0 or
     * less always gives vengeance, 1 to 15 a 75% roll, 16 to 40 a 25% roll and above 40 none. An
     * empty remembered weapon rules vengeance out.
     */
    private static boolean shouldSpawnVengeanceEcho(class_5819 random, PlayerEncounterData data, class_1799 weapon) {
        if (weapon.method_7960()) {
            return false;
        }

        int patience = data.getEchoPatience();
        if (patience <= 0) {
            return true;
        }
        if (patience <= 15) {
            return random.method_43057() < 0.75F;
        }
        if (patience <= 40) {
            return random.method_43057() < 0.25F;
        }
        return false;
    }

    /**
     * Resolution order: the stored weapon id, if it parses and the registry lookup is not
     * field_8162. Next comes a copy of the player's stack from method_6047 when it is not empty.
     * Last, a fresh field_8371 stack when patience is 40 or less, otherwise field_8037.
     */
    private static class_1799 createEchoRememberedWeapon(class_3222 player, PlayerEncounterData data) {
        String weaponId = data.getEchoWeaponId();
        if (weaponId != null && !weaponId.isBlank()) {
            class_2960 id = class_2960.method_12829(weaponId);
            if (id != null) {
                class_1792 item = class_7923.field_41178.method_10223(id);
                if (item != class_1802.field_8162) {
                    return new class_1799(item);
                }
            }
        }

        class_1799 current = player.method_6047();
        if (!current.method_7960()) {
            return current.method_7972();
        }

        return data.getEchoPatience() <= 40 ? new class_1799(class_1802.field_8371) : class_1799.field_8037;
    }

    /**
     * Places a Gray Man with the "judgement_witness" behavior 12 to 24 blocks away in any
     * direction. It is not registered as pending, so it is never counted as an encounter or moved
     * for visibility, and its slot is freed only when it unloads.
     */
    public static GrayManSpawnResult spawnJudgementWitness(class_3222 player) {
        class_3218 world = player.method_51469();
        if (!HorrorActManager.isEventAllowed(world, HorrorEventType.WITNESS)) {
            return GrayManSpawnResult.failure("Witness events are locked in the current act");
        }
        BelmeRenWorldState worldState = BelmeRenWorldState.get(world);
        if (world.method_27983().equals(MemoryDimensionEvent.MEMORY_WORLD_KEY)) {
            return GrayManSpawnResult.failure("Judgement witness cannot appear inside Old Home");
        }
        if (worldState.hasActiveEntities()) {
            return GrayManSpawnResult.failure("There is already an active Gray Man/Echo in this world");
        }

        GrayManEntity grayMan = ModEntities.GRAY_MAN.method_5883(world);
        if (grayMan == null) {
            return GrayManSpawnResult.failure("Failed to create Gray Man entity");
        }

        class_243 spawnPos = findGroundedSpawnPos(player, 12.0D, 24.0D, false);
        grayMan.method_5808(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, class_3532.method_15393(player.method_36454() + 180.0F), 0.0F);
        grayMan.setTargetPlayerUuid(player.method_5667());
        grayMan.setGroupId(UUID.randomUUID());
        grayMan.setScriptedBehavior("judgement_witness");
        if (!world.method_8649(grayMan)) {
            return GrayManSpawnResult.failure("World rejected Gray Man spawn");
        }
        worldState.addActiveEntity(grayMan.method_5667());
        return GrayManSpawnResult.success(grayMan.method_5667(), new RuleBreakSystem.RuleBreak(RuleBreakSystem.BreakCategory.NONE, "judgement_witness", 0.0F));
    }

    /**
     * Same flow as the witness, gated by the JUDGEMENT event type. The blocking flag is passed
     * through to the entity, and the entity is likewise not registered as pending.
     */
    public static GrayManSpawnResult spawnMischiefReminder(class_3222 player, @Nullable class_243 incidentPos, boolean blocking) {
        class_3218 world = player.method_51469();
        if (!HorrorActManager.isEventAllowed(world, HorrorEventType.JUDGEMENT)) {
            return GrayManSpawnResult.failure("Mischief reminder is locked in the current act");
        }
        BelmeRenWorldState worldState = BelmeRenWorldState.get(world);
        if (world.method_27983().equals(MemoryDimensionEvent.MEMORY_WORLD_KEY)) {
            return GrayManSpawnResult.failure("Mischief reminder cannot appear inside Old Home");
        }
        if (worldState.hasActiveEntities()) {
            return GrayManSpawnResult.failure("There is already an active Gray Man/Echo in this world");
        }

        GrayManEntity grayMan = ModEntities.GRAY_MAN.method_5883(world);
        if (grayMan == null) {
            return GrayManSpawnResult.failure("Failed to create Gray Man entity");
        }

        class_243 spawnPos = chooseMischiefReminderPos(player, incidentPos);
        grayMan.method_5808(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, class_3532.method_15393(player.method_36454() + 180.0F), 0.0F);
        grayMan.setTargetPlayerUuid(player.method_5667());
        grayMan.setGroupId(UUID.randomUUID());
        grayMan.setScriptedBehavior("mischief_reminder");
        grayMan.setReminderBlocking(blocking);
        if (!world.method_8649(grayMan)) {
            return GrayManSpawnResult.failure("World rejected Gray Man spawn");
        }
        worldState.addActiveEntity(grayMan.method_5667());
        return GrayManSpawnResult.success(grayMan.method_5667(), new RuleBreakSystem.RuleBreak(RuleBreakSystem.BreakCategory.NONE, "mischief_reminder", 0.0F));
    }

    /**
     * Tries three placements in order. First, a spot on the line from the player toward the
     * nearest living non-player in the four accepted spawn groups inside the box. Second, ground
     * near incidentPos. Third, a cone ring of 10 to 20 blocks.
     */
    private static class_243 chooseMischiefReminderPos(class_3222 player, @Nullable class_243 incidentPos) {
        class_3218 world = player.method_51469();
        class_1309 peacefulTarget = world.method_8390(
                class_1309.class,
                class_238.method_30048(player.method_19538(), 24.0D, 12.0D, 24.0D),
                entity -> entity.method_5805()
                        && !(entity instanceof class_3222)
                        && classifyReminderTarget(entity)
        ).stream()
                .min(java.util.Comparator.comparingDouble(player::method_5858))
                .orElse(null);

        if (peacefulTarget != null) {
            class_243 playerPos = player.method_19538();
            class_243 targetPos = peacefulTarget.method_19538();
            class_243 delta = targetPos.method_1020(playerPos);
            double distance = delta.method_1033();
            // Skipping targets within 1 block avoids normalizing a near-zero vector.
            if (distance > 1.0D) {
                class_243 dir = delta.method_1029();
                // Distance to the target minus 2.5, clamped to 10..20. A target at 30 blocks gives
                // 20, at 15 gives 12.5, and at 8 gives 10, which places the reminder beyond the
                // target.
                double reminderDistance = class_3532.method_15350(distance - 2.5D, 10.0D, 20.0D);
                class_243 candidate = playerPos.method_1019(dir.method_1021(reminderDistance));
                class_243 grounded = findGroundedSpawnPosNear(player, candidate, 10);
                if (grounded != null) {
                    return grounded;
                }
            }
        }

        if (incidentPos != null) {
            class_243 grounded = findGroundedSpawnPosNear(player, incidentPos, 8);
            if (grounded != null) {
                return grounded;
            }
        }

        return findGroundedSpawnPos(player, 10.0D, 20.0D, true);
    }

    /**
     * Accepts entities whose type's spawn group is one of four class_1311 constants; everything
     * else is ignored by the reminder search.
     */
    private static boolean classifyReminderTarget(class_1309 entity) {
        class_1311 group = entity.method_5864().method_5891();
        return group == class_1311.field_6294
                || group == class_1311.field_6300
                || group == class_1311.field_6303
                || group == class_1311.field_24460;
    }

    @Nullable
    private static class_243 findGroundedSpawnPosNear(class_3222 player, class_243 center, int tries) {
        class_3218 world = player.method_51469();
        for (int i = 0; i < tries; i++) {
            double offsetX = (world.method_8409().method_43058() - 0.5D) * 8.0D;
            double offsetZ = (world.method_8409().method_43058() - 0.5D) * 8.0D;
            class_2338 rough = class_2338.method_49637(center.field_1352 + offsetX, center.field_1351 + 2.0D, center.field_1350 + offsetZ);
            class_2338 feet = world.method_8598(class_2902.class_2903.field_13203, rough);
            if (world.method_8320(feet).method_26215() && world.method_8320(feet.method_10084()).method_26215()) {
                return new class_243(feet.method_10263() + 0.5D, feet.method_10264(), feet.method_10260() + 0.5D);
            }
        }
        return null;
    }

    /**
     * Each of the four variants has an equal chance, since method_43048(4) yields 0 to 3.
     */
    private static String rollGuaranteedRuleBreakVariant(class_5819 random) {
        return switch (random.method_43048(4)) {
            case 0 -> "teleport_face";
            case 1 -> "rush";
            case 2 -> "behind_lock";
            default -> "hello_text";
        };
    }

    /**
     * Phase sets the base chance, with further additions for the day and for tension, and the
     * total is clamped to 0..0.85. For example, DOUGHTING on day 7 with tension 85 gives 0.4 +
     * 0.10 + 0.12 + 0.15 = 0.77. HAUNTED under the same conditions would give 0.95, which is
     * capped at 0.85. Tension of exactly 60 adds nothing.
     */
    private static float resolveScriptedVariantChance(PlayerEncounterData playerData, float tension, long dayNumber) {
        float baseChance = switch (ProgressionSystem.phaseFor(playerData)) {
            case OBSERVING -> 0.0F;
            case UNDERSTANDING -> 0.22F;
            case DOUBTING -> 0.4F;
            case HAUNTED -> 0.58F;
        };

        if (dayNumber >= RULE_BREAK_START_DAY) {
            baseChance += 0.10F;
        }
        if (tension > 60.0F) {
            baseChance += 0.12F;
        }
        if (tension > 80.0F) {
            baseChance += 0.15F;
        }
        return class_3532.method_15363(baseChance, 0.0F, 0.85F);
    }

    private static class_243 chooseGrayManSpawnPos(class_3222 player) {
        PlayerEncounterData data = PlayerDataAccess.get(player);
        List<java.util.function.Supplier<class_243>> strategies = new ArrayList<>();

        // Each habit flag needs at least 2 responses and must also match or beat its comparison
        // count: 3 hide-home against 1 look passes, since max(2, 1) = 2, while 1 run against 0
        // approach fails.
        boolean hidesAtHome = data.getHuskHideHomeResponses() >= Math.max(2, data.getHuskLookResponses());
        boolean runsOften = data.getHuskRunResponses() >= Math.max(2, data.getHuskApproachResponses());
        boolean ignoresOften = data.getHuskIgnoreResponses() >= Math.max(2, data.getHuskLookResponses());

        // Strategies preferred for the player's habits go first; the five default strategies are
        // always appended after them in a fixed order.
        if (hidesAtHome) {
            strategies.add(() -> tryFindWindowSpawnPos(player));
            strategies.add(() -> tryFindRoadMemorySpawnPos(player));
        }
        if (runsOften) {
            strategies.add(() -> tryFindRoadMemorySpawnPos(player));
            strategies.add(() -> tryFindHorizonSpawnPos(player));
        }
        if (ignoresOften) {
            strategies.add(() -> tryFindRecentlyCheckedSpawnPos(player));
            strategies.add(() -> tryFindMineCorridorSpawnPos(player));
        }

        strategies.add(() -> tryFindWindowSpawnPos(player));
        strategies.add(() -> tryFindMineCorridorSpawnPos(player));
        strategies.add(() -> tryFindRecentlyCheckedSpawnPos(player));
        strategies.add(() -> tryFindRoadMemorySpawnPos(player));
        strategies.add(() -> tryFindHorizonSpawnPos(player));

        Set<class_243> seen = new HashSet<>();
        // Suppliers run lazily in list order and the first non-null position wins. A strategy
        // listed in both parts can therefore run its search twice when it returns null the first
        // time.
        for (java.util.function.Supplier<class_243> strategy : strategies) {
            class_243 candidate = strategy.get();
            if (candidate != null && seen.add(candidate)) {
                return candidate;
            }
        }

        // When every strategy returns null, a cone ring of 50 to 80 blocks is used.
        return findGroundedSpawnPos(player, 50.0D, 80.0D, true);
    }

    /**
     * Stores a fresh entry with zero assists and the first assist due 120 ticks from now; any
     * earlier entry for the same entity UUID is replaced.
     */
    private static void registerPotentialEncounter(class_3222 player, class_1297 entity, RuleBreakSystem.RuleBreak breakInfo) {
        PENDING_ENCOUNTERS.put(
                entity.method_5667(),
                new PendingEncounter(
                        player.method_5667(),
                        entity.method_5667(),
                        player.method_37908().method_27983(),
                        breakInfo,
                        player.method_37908().method_8510(),
                        player.method_37908().method_8510() + VISIBILITY_ASSIST_DELAY_TICKS,
                        0
                )
        );
    }

    private static void onServerTick(MinecraftServer server) {
        // Sampling runs before processing, so positions gathered on this tick are already in the
        // history.
        samplePlayerPositions(server);
        processPendingEncounters(server);
    }

    /**
     * Samples a distance uniformly in the ring and a yaw either within 30 to 60 degrees to one
     * side of the look (cone) or anywhere around. It projects the point to the method_8598 column
     * top and requires a supporting block below with two empty blocks above it. It keeps the
     * best-rated candidate and returns at once on an ideal one.
     */
    private static class_243 findGroundedSpawnPos(class_3222 player, double minDistance, double maxDistance, boolean preferVisibilityCone) {
        class_3218 world = player.method_51469();
        class_5819 random = world.method_8409();
        boolean denseForest = isDenseForest(world, player.method_24515());
        double effectiveMinDistance = minDistance;
        double effectiveMaxDistance = maxDistance;
        // Example: a cone request for 50 to 80 in dense forest becomes 26 to 48, while a request
        // for 10 to 16 stays unchanged.
        if (preferVisibilityCone && denseForest) {
            effectiveMinDistance = Math.min(effectiveMinDistance, FOREST_MIN_DISTANCE);
            effectiveMaxDistance = Math.min(effectiveMaxDistance, FOREST_MAX_DISTANCE);
        }
        SpawnCandidate bestCandidate = null;

        for (int attempt = 0; attempt < SPAWN_SEARCH_ATTEMPTS; attempt++) {
            double distance = class_3532.method_16436(random.method_43058(), effectiveMinDistance, effectiveMaxDistance);
            double yawOffset;
            if (preferVisibilityCone) {
                double side = random.method_43056() ? 1.0D : -1.0D;
                yawOffset = side * (30.0D + random.method_43058() * 30.0D);
            } else {
                yawOffset = -180.0D + random.method_43058() * 360.0D;
            }
            double yawRad = Math.toRadians(player.method_36454() + yawOffset);
            // The -sin/cos pair matches yaw 0 facing +z, so a zero offset lands straight along the
            // player's horizontal look.
            double x = player.method_23317() + (-Math.sin(yawRad) * distance);
            double z = player.method_23321() + (Math.cos(yawRad) * distance);

            class_2338 roughPos = class_2338.method_49637(x, player.method_23318(), z);
            class_2338 spawnBlock = world.method_8598(class_2902.class_2903.field_13203, roughPos);
            class_2338 ground = spawnBlock.method_10074();

            if (!world.method_8320(ground).method_26212(world, ground) || !world.method_8320(spawnBlock).method_26215() || !world.method_8320(spawnBlock.method_10084()).method_26215()) {
                continue;
            }

            class_243 candidatePos = new class_243(spawnBlock.method_10263() + 0.5D, spawnBlock.method_10264(), spawnBlock.method_10260() + 0.5D);
            SpawnCandidate candidate = rateSpawnCandidate(player, candidatePos, preferVisibilityCone, denseForest);
            if (candidate == null) {
                continue;
            }
            if (bestCandidate == null || candidate.score() > bestCandidate.score()) {
                bestCandidate = candidate;
            }
            if (candidate.isIdeal()) {
                return candidate.pos();
            }
        }

        if (bestCandidate != null) {
            return bestCandidate.pos();
        }

        // When no sample rates, the fallback looks straight ahead at the minimum distance and uses
        // that column if it is standable.
        class_243 forward = player.method_5828(1.0F);
        class_243 horizontal = new class_243(forward.field_1352, 0.0D, forward.field_1350);
        // Looking straight up or down leaves almost no horizontal component, so +x is used instead
        // of normalizing a near-zero vector.
        if (horizontal.method_1027() < 1.0E-6D) {
            horizontal = new class_243(1.0D, 0.0D, 0.0D);
        } else {
            horizontal = horizontal.method_1029();
        }
        class_243 roughFallback = player.method_19538().method_1019(horizontal.method_1021(effectiveMinDistance));
        class_2338 top = world.method_8598(class_2902.class_2903.field_13203, class_2338.method_49638(roughFallback));
        if (world.method_8320(top.method_10074()).method_26212(world, top.method_10074()) && world.method_8320(top).method_26215() && world.method_8320(top.method_10084()).method_26215()) {
            return new class_243(top.method_10263() + 0.5D, top.method_10264(), top.method_10260() + 0.5D);
        }

        // The final fallback is returned without any ground check, at most 18 blocks ahead.
        return player.method_19538().method_1019(horizontal.method_1021(Math.min(18.0D, effectiveMinDistance)));
    }

    /**
     * Picks a distant spot 56 to 82 blocks out, 18 to 60 degrees to either side of the look,
     * rejecting anything more than 1 block below the player. Height and distance add to the
     * rating: 6 blocks higher at 70 blocks adds 15 + 5.6 points. It returns null only when no
     * sample rates.
     */
    private static class_243 tryFindHorizonSpawnPos(class_3222 player) {
        class_3218 world = player.method_51469();
        class_5819 random = world.method_8409();
        SpawnCandidate best = null;

        for (int attempt = 0; attempt < 20; attempt++) {
            double yawOffset = (random.method_43056() ? 1.0D : -1.0D) * (18.0D + random.method_43058() * 42.0D);
            double distance = 56.0D + random.method_43058() * 26.0D;
            class_243 candidatePos = candidateFromYaw(player, player.method_36454() + yawOffset, distance);
            if (candidatePos == null || candidatePos.field_1351 < player.method_23318() - 1.0D) {
                continue;
            }

            SpawnCandidate candidate = rateSpawnCandidate(player, candidatePos, true, isDenseForest(world, player.method_24515()));
            if (candidate == null) {
                continue;
            }

            double score = candidate.score() + Math.max(0.0D, candidatePos.field_1351 - player.method_23318()) * 2.5D + distance * 0.08D;
            SpawnCandidate boosted = new SpawnCandidate(candidate.pos(), score, candidate.isIdeal());
            if (best == null || boosted.score() > best.score()) {
                best = boosted;
            }
        }

        return best == null ? null : best.pos();
    }

    /**
     * Searches behind the player, at 18, 21, and so on up to 42 blocks, for a standable spot with
     * a clear straight line of sight. It runs only when method_8311 is false at the player's block
     * and at least 8 mine actions happened today.
     */
    private static class_243 tryFindMineCorridorSpawnPos(class_3222 player) {
        PlayerEncounterData data = PlayerDataAccess.get(player);
        class_3218 world = player.method_51469();
        if (world.method_8311(player.method_24515()) || data.getMineActionsToday() < 8) {
            return null;
        }

        class_243 look = player.method_5828(1.0F);
        class_243 horizontal = new class_243(look.field_1352, 0.0D, look.field_1350);
        if (horizontal.method_1027() < 1.0E-6D) {
            return null;
        }
        // Negating the horizontal look turns the probes to face away from where the player is
        // looking.
        horizontal = horizontal.method_1029().method_1021(-1.0D);

        for (int distance = 18; distance <= 42; distance += 3) {
            class_243 probe = player.method_19538().method_1019(horizontal.method_1021(distance));
            class_2338 stand = findCorridorStand(world, class_2338.method_49637(probe.field_1352, player.method_23318(), probe.field_1350));
            if (stand == null || !isStraightCorridorView(world, player, stand)) {
                continue;
            }

            class_243 candidate = new class_243(stand.method_10263() + 0.5D, stand.method_10264(), stand.method_10260() + 0.5D);
            if (rateSpawnCandidate(player, candidate, false, false) != null) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Scans a 15x6x15 box around the player for glass-like blocks, then steps outward from each
     * one, away from the player, at 2.2, 3.3 and 4.4 blocks; the next step, 5.5, exceeds 5.4. The
     * first spot that is at least 8 blocks from the player and passes hasWindowSight is returned,
     * in scan order rather than by score.
     */
    private static class_243 tryFindWindowSpawnPos(class_3222 player) {
        class_3218 world = player.method_51469();
        PlayerEncounterData data = PlayerDataAccess.get(player);
        if (data.getHomeTicksToday() < 500L || world.method_8311(player.method_24515())) {
            return null;
        }

        class_2338 playerPos = player.method_24515();
        for (class_2338 pos : class_2338.method_10097(playerPos.method_10069(-7, -2, -7), playerPos.method_10069(7, 3, 7))) {
            class_2680 state = world.method_8320(pos);
            if (!isGlassLike(state)) {
                continue;
            }
            class_243 windowCenter = class_243.method_24953(pos);
            class_243 toWindow = windowCenter.method_1020(player.method_19538());
            class_243 outward = new class_243(toWindow.field_1352, 0.0D, toWindow.field_1350);
            if (outward.method_1027() < 1.0E-6D) {
                continue;
            }
            outward = outward.method_1029();

            for (double distance = 2.2D; distance <= 5.4D; distance += 1.1D) {
                class_243 candidate = windowCenter.method_1019(outward.method_1021(distance));
                // Snapping searches 3 blocks up and down, so a window above uneven ground can
                // still produce a grounded spot.
                class_243 grounded = snapToGround(world, candidate, 3);
                if (grounded == null) {
                    continue;
                }
                if (grounded.method_1022(player.method_19538()) < 8.0D) {
                    continue;
                }
                if (!hasWindowSight(player, windowCenter, grounded)) {
                    continue;
                }
                return grounded;
            }
        }
        return null;
    }

    /**
     * Keeps history points 18–72 blocks away, compared squared as 324 to 5184. It returns the best
     * rated one. Farther points gain their distance * 0.18, about 9 at 50 blocks.
     */
    private static class_243 tryFindRoadMemorySpawnPos(class_3222 player) {
        PlayerEncounterData data = PlayerDataAccess.get(player);
        List<class_2338> history = data.getPlayerPositionHistory();
        // An empty history means no samples yet, for example a player sampled only once so far who
        // stayed nearby.
        if (history.isEmpty()) {
            return null;
        }

        class_243 best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (class_2338 remembered : history) {
            double distanceSq = remembered.method_10262(player.method_24515());
            if (distanceSq < 18.0D * 18.0D || distanceSq > 72.0D * 72.0D) {
                continue;
            }
            class_243 candidate = positionFromHistory(player.method_51469(), remembered);
            // Rated without the cone, so a remembered spot behind the player can still qualify if
            // one sample point is visible.
            SpawnCandidate rated = rateSpawnCandidate(player, candidate, false, isDenseForest(player.method_51469(), player.method_24515()));
            if (rated == null) {
                continue;
            }
            double score = rated.score() + Math.sqrt(distanceSq) * 0.18D;
            if (score > bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Places the entity 34 to 56 blocks along the direction of the player's last look-around,
     * measured from where that look happened, in 4-block steps: 34, 38, and so on up to 54. It
     * returns the first snapped spot that rates.
     */
    private static class_243 tryFindRecentlyCheckedSpawnPos(class_3222 player) {
        long sinceLook = player.method_51469().method_8510() - PlayerActivityTracker.getLastLookAroundTick(player);
        if (sinceLook < RECENTLY_CHECKED_MIN_TICKS || sinceLook > RECENTLY_CHECKED_MAX_TICKS) {
            return null;
        }

        class_243 origin = PlayerActivityTracker.getLastLookOrigin(player);
        class_243 lookDir = PlayerActivityTracker.getLastLookDirection(player);
        // The tracker may not have recorded a look origin or direction; without both there is
        // nothing to project from.
        if (origin == null || lookDir == null) {
            return null;
        }

        class_243 horizontal = new class_243(lookDir.field_1352, 0.0D, lookDir.field_1350);
        if (horizontal.method_1027() < 1.0E-6D) {
            return null;
        }
        horizontal = horizontal.method_1029();

        for (int distance = 34; distance <= 56; distance += 4) {
            class_243 candidate = origin.method_1019(horizontal.method_1021(distance));
            class_243 grounded = snapToGround(player.method_51469(), candidate, 5);
            if (grounded == null) {
                continue;
            }
            SpawnCandidate rated = rateSpawnCandidate(player, grounded, false, isDenseForest(player.method_51469(), player.method_24515()));
            if (rated != null) {
                return grounded;
            }
        }
        return null;
    }

    /**
     * Tries a random death location first (45% roll), then a uniformly chosen history entry, and
     * accepts either only if it rates under cone rules. Otherwise it falls back to a cone ring of
     * 12 to 22 blocks.
     */
    private static class_243 findEchoSpawnPos(class_3222 player) {
        PlayerEncounterData data = StateTracker.player(player);
        class_5819 random = player.method_51469().method_8409();

        if (!data.getDeathLocations().isEmpty() && random.method_43057() < 0.45F) {
            class_2338 deathPos = data.getDeathLocations().get(random.method_43048(data.getDeathLocations().size()));
            class_243 deathCandidate = positionFromHistory(player.method_51469(), deathPos);
            if (isAcceptableVisibleSpawn(player, deathCandidate)) {
                return deathCandidate;
            }
        }

        if (!data.getPlayerPositionHistory().isEmpty()) {
            // size - 1 - r with r in 0..size-1 covers every index exactly once, so the pick is
            // uniform; with 5 entries a roll of 0 gives index 4.
            int index = Math.max(0, data.getPlayerPositionHistory().size() - 1 - random.method_43048(data.getPlayerPositionHistory().size()));
            class_2338 historyPos = data.getPlayerPositionHistory().get(index);
            class_243 historyCandidate = positionFromHistory(player.method_51469(), historyPos);
            if (isAcceptableVisibleSpawn(player, historyCandidate)) {
                return historyCandidate;
            }
        }

        return findGroundedSpawnPos(player, 12.0D, 22.0D, true);
    }

    /**
     * Centers the entity on the method_8598 column top for the remembered block, with no ground or
     * headroom check; the callers' rating is the only filter.
     */
    private static class_243 positionFromHistory(class_3218 world, class_2338 source) {
        class_2338 top = world.method_8598(class_2902.class_2903.field_13203, source);
        return new class_243(top.method_10263() + 0.5D, top.method_10264(), top.method_10260() + 0.5D);
    }

    /**
     * Same projection as findGroundedSpawnPos, but returns null when the spot lacks a supporting
     * block or two blocks of headroom.
     */
    private static class_243 candidateFromYaw(class_3222 player, double yawDegrees, double distance) {
        double yawRad = Math.toRadians(yawDegrees);
        double x = player.method_23317() + (-Math.sin(yawRad) * distance);
        double z = player.method_23321() + (Math.cos(yawRad) * distance);
        class_2338 roughPos = class_2338.method_49637(x, player.method_23318(), z);
        class_2338 top = player.method_51469().method_8598(class_2902.class_2903.field_13203, roughPos);
        if (!player.method_51469().method_8320(top.method_10074()).method_26212(player.method_51469(), top.method_10074())) {
            return null;
        }
        if (!player.method_51469().method_8320(top).method_26215() || !player.method_51469().method_8320(top.method_10084()).method_26215()) {
            return null;
        }
        return new class_243(top.method_10263() + 0.5D, top.method_10264(), top.method_10260() + 0.5D);
    }

    /**
     * Scans from the highest level down, so the topmost standable level wins: a search of 3 checks
     * 7 levels, from dy +3 down to -3.
     */
    private static class_243 snapToGround(class_3218 world, class_243 candidate, int verticalSearch) {
        class_2338 rough = class_2338.method_49638(candidate);
        for (int dy = verticalSearch; dy >= -verticalSearch; dy--) {
            class_2338 feet = rough.method_10086(dy);
            class_2338 ground = feet.method_10074();
            if (world.method_8320(ground).method_26212(world, ground)
                    && world.method_8320(feet).method_26215()
                    && world.method_8320(feet.method_10084()).method_26215()) {
                return new class_243(feet.method_10263() + 0.5D, feet.method_10264(), feet.method_10260() + 0.5D);
            }
        }
        return null;
    }

    /**
     * Same standability test as snapToGround over dy +2 to -2, returning the block position itself
     * rather than a centered point.
     */
    private static class_2338 findCorridorStand(class_3218 world, class_2338 near) {
        for (int dy = 2; dy >= -2; dy--) {
            class_2338 feet = near.method_10086(dy);
            class_2338 ground = feet.method_10074();
            if (world.method_8320(ground).method_26212(world, ground)
                    && world.method_8320(feet).method_26215()
                    && world.method_8320(feet.method_10084()).method_26215()) {
                return feet.method_10062();
            }
        }
        return null;
    }

    /**
     * Requires at least 10 blocks between the eye and the spot's head height. It walks the line in
     * 2-block steps and requires each probe and the block above it to be empty. A final ray trace
     * must hit nothing or stop no nearer than the target, minus 0.05. At 25 blocks, checks is 12,
     * so probes sit at 2, 4, and so on up to 22 blocks.
     */
    private static boolean isStraightCorridorView(class_3218 world, class_3222 player, class_2338 stand) {
        class_243 from = player.method_5836(1.0F);
        class_243 to = new class_243(stand.method_10263() + 0.5D, stand.method_10264() + 1.0D, stand.method_10260() + 0.5D);
        class_243 delta = to.method_1020(from);
        double distance = delta.method_1033();
        if (distance < 10.0D) {
            return false;
        }
        class_243 step = delta.method_1029().method_1021(2.0D);
        int checks = Math.max(3, (int) (distance / 2.0D));
        for (int i = 1; i < checks; i++) {
            class_243 probe = from.method_1019(step.method_1021(i));
            class_2338 probePos = class_2338.method_49638(probe);
            if (!world.method_8320(probePos).method_26215() || !world.method_8320(probePos.method_10084()).method_26215()) {
                return false;
            }
        }
        class_3965 hit = world.method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        return hit.method_17783() == class_239.class_240.field_1333 || hit.method_17784().method_1025(from) >= to.method_1025(from) - 0.05D;
    }

    /**
     * Matches on the registry path alone, so any block whose path contains "glass" counts; a null
     * id becomes "" and never matches.
     */
    private static boolean isGlassLike(class_2680 state) {
        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        String path = id == null ? "" : id.method_12832();
        return path.contains("glass");
    }

    /**
     * The trace from the eye to the window must either hit nothing or stop on a glass-like block.
     * The spawn spot must then rate without cone rules.
     */
    private static boolean hasWindowSight(class_3222 player, class_243 windowCenter, class_243 spawnPos) {
        class_243 eye = player.method_5836(1.0F);
        class_3965 toWindow = player.method_37908().method_17742(new class_3959(eye, windowCenter, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        if (toWindow.method_17783() != class_239.class_240.field_1333) {
            class_2680 hitState = player.method_37908().method_8320(toWindow.method_17777());
            if (!isGlassLike(hitState)) {
                return false;
            }
        }
        return rateSpawnCandidate(player, spawnPos, false, isDenseForest(player.method_51469(), player.method_24515())) != null;
    }

    /**
     * Echo spawns from death or history positions must pass the stricter cone rating, not the
     * single-visible-part rule.
     */
    private static boolean isAcceptableVisibleSpawn(class_3222 player, class_243 spawnPos) {
        return rateSpawnCandidate(player, spawnPos, true, isDenseForest(player.method_51469(), player.method_24515())) != null;
    }

    /**
     * The first sample for an unseen UUID is taken at once. The interval is measured in the
     * player's current world's time, which the entry records.
     */
    private static void samplePlayerPositions(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            long worldTime = player.method_51469().method_8510();
            Long lastTick = LAST_POSITION_SAMPLE_TICK.get(player.method_5667());
            if (lastTick != null && worldTime - lastTick < POSITION_SAMPLE_INTERVAL_TICKS) {
                continue;
            }

            PlayerDataAccess.get(player).addPosition(player.method_24515());
            LAST_POSITION_SAMPLE_TICK.put(player.method_5667(), worldTime);
        }
    }

    /**
     * Walks every pending encounter once per tick. Re-inserting assisted entries during the loop
     * would break the iterator, so they are buffered and put back after it.
     */
    private static void processPendingEncounters(MinecraftServer server) {
        List<PendingEncounter> visibilityAssisted = new ArrayList<>();
        Iterator<PendingEncounter> iterator = PENDING_ENCOUNTERS.values().iterator();
        while (iterator.hasNext()) {
            PendingEncounter pending = iterator.next();
            class_3222 player = server.method_3760().method_14602(pending.playerUuid());
            // An offline player or an unloaded world ends the pending entry without freeing the
            // active slot; the unload handler handles that when the entity leaves.
            if (player == null) {
                iterator.remove();
                continue;
            }

            class_3218 world = server.method_3847(pending.worldKey());
            if (world == null) {
                iterator.remove();
                continue;
            }

            class_1297 entity = world.method_14190(pending.entityUuid());
            // A missing entity, or one of another type under that UUID, is treated as gone: its
            // slot is freed and the entry removed.
            if (!(entity instanceof GrayManEntity) && !(entity instanceof EchoEntity)) {
                BelmeRenWorldState.get(world).removeActiveEntity(pending.entityUuid());
                iterator.remove();
                continue;
            }

            // Unseen entities go to the assist path, which either leaves the entry in place (not
            // yet due), discards the entity, or returns a replacement entry.
            if (!canPlayerSeeEntity(player, entity)) {
                PendingEncounter updated = maybeAssistEntityVisibility(iterator, pending, player, entity);
                if (updated != null) {
                    visibilityAssisted.add(updated);
                }
                continue;
            }

            // Seeing the entity counts the encounter exactly once, since the entry is removed
            // right after both calls.
            String entityType = entity instanceof EchoEntity ? "Echo" : "Gray Man";
            StateTracker.registerEncounter(player, entityType, pending.breakInfo());
            EventDirector.onEncounter(player, pending.breakInfo());
            iterator.remove();
        }

        for (PendingEncounter pending : visibilityAssisted) {
            PENDING_ENCOUNTERS.put(pending.entityUuid(), pending);
        }
    }

    private static void removePendingByEntity(UUID entityUuid) {
        PENDING_ENCOUNTERS.remove(entityUuid);
    }

    /**
     * Returns null while the next assist is not yet due, which leaves the entry in the map. It
     * also returns null after discarding an entity that has used all 4 moves. Otherwise it
     * relocates, removes the entry and returns a copy with the count raised by one, whether or not
     * the move happened.
     */
    private static PendingEncounter maybeAssistEntityVisibility(Iterator<PendingEncounter> iterator, PendingEncounter pending, class_3222 player, class_1297 entity) {
        long now = player.method_51469().method_8510();
        if (now < pending.nextVisibilityAssistTick()) {
            return null;
        }

        if (pending.visibilityAssistCount() >= VISIBILITY_ASSIST_MAX_MOVES) {
            BelmeRenWorldState.get(player.method_51469()).removeActiveEntity(entity.method_5667());
            // Removed from the map before the discard, whose unload handler also removes it.
            iterator.remove();
            entity.method_31472();
            return null;
        }

        // The boolean from the relocation is ignored, so a rejected move still uses up one assist.
        tryRelocateEntityForVisibility(player, entity, pending.visibilityAssistCount());
        iterator.remove();
        return pending.withNextAssist(now + VISIBILITY_ASSIST_INTERVAL_TICKS, pending.visibilityAssistCount() + 1);
    }

    /**
     * Ring sizes: Gray Man 34 to 62 (20 to 38 in dense forest) and Echo 16 to 32 (12 to 24 in
     * forest), shrunk by 3 blocks per earlier assist and floored at 16 and 24. A Gray Man on
     * assist 3 uses 25 to 53. A forest Echo on assist 2 has 6 to 18 floored to 16 to 24.
     */
    private static boolean tryRelocateEntityForVisibility(class_3222 player, class_1297 entity, int assistCount) {
        boolean denseForest = isDenseForest(player.method_51469(), player.method_24515());
        boolean echo = entity instanceof EchoEntity;
        double minDistance = echo ? (denseForest ? 12.0D : 16.0D) : (denseForest ? 20.0D : 34.0D);
        double maxDistance = echo ? (denseForest ? 24.0D : 32.0D) : (denseForest ? 38.0D : 62.0D);
        double distanceTrim = assistCount * 3.0D;
        class_243 newPos = findGroundedSpawnPos(
                player,
                Math.max(16.0D, minDistance - distanceTrim),
                Math.max(24.0D, maxDistance - distanceTrim),
                true
        );
        // A new spot whose method_1025 value from the current position is under 6 counts as no
        // real move, so the entity stays put.
        if (newPos.method_1025(entity.method_19538()) < 6.0D) {
            return false;
        }

        float yaw = class_3532.method_15393(player.method_36454() + 180.0F);
        // Echoes move through their own relocateForVisibility; other entities are placed directly,
        // facing the player.
        if (entity instanceof EchoEntity echoEntity) {
            echoEntity.relocateForVisibility(newPos, yaw);
        } else {
            entity.method_5808(newPos.field_1352, newPos.field_1351, newPos.field_1350, yaw, 0.0F);
        }
        return true;
    }

    /**
     * Reports the break chance for the next encounter as a percentage: a chance of 0.35 returns
     * 35.0.
     */
    public static double getNextBreakChance(class_3222 player) {
        PlayerEncounterData data = PlayerDataAccess.get(player);
        BelmeRenWorldState worldState = BelmeRenWorldState.get(player.method_51469());
        int projectedEncounter = data.getEncounterCount() + 1;
        return RuleBreakSystem.calculateBreakChance(projectedEncounter, worldState.getWorldPersonality(), worldState.getTension()) * 100.0D;
    }

    /**
     * An entity counts as seen when any of its eight sample points lies within the 0.45 look cone
     * and the ray trace either hits nothing or stops no nearer than the point, minus 0.05. If no
     * sample passes, an entity within a method_5858 value of 4 counts as seen even when it is
     * behind the player.
     */
    public static boolean canPlayerSeeEntity(class_1657 player, class_1297 entity) {
        class_243 eyePos = player.method_5836(1.0F);
        class_243 lookDir = player.method_5828(1.0F).method_1029();

        for (class_243 sample : getVisibilitySamplePoints(entity)) {
            class_243 toSample = sample.method_1020(eyePos);
            // A sample at the eye itself cannot be normalized; it counts as seen.
            if (toSample.method_1027() < 1.0E-6D) {
                return true;
            }

            class_243 toSampleNorm = toSample.method_1029();
            if (lookDir.method_1026(toSampleNorm) < LOOK_DOT_THRESHOLD) {
                continue;
            }

            class_3965 blockHit = player.method_37908().method_17742(new class_3959(eyePos, sample, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
            if (blockHit.method_17783() == class_239.class_240.field_1333) {
                return true;
            }

            double blockDistance = blockHit.method_17784().method_1025(eyePos);
            double entityDistance = sample.method_1025(eyePos);
            if (blockDistance >= entityDistance - 0.05D) {
                return true;
            }
        }

        return entity.method_5858(player) <= 4.0D;
    }

    /**
     * Stricter test against one point at the entity's x and z and its method_23320 height,
     * requiring the 0.965 cone and an unblocked trace.
     */
    public static boolean canPlayerDirectlyLookEntity(class_1657 player, class_1297 entity) {
        class_243 eyePos = player.method_5836(1.0F);
        class_243 lookDir = player.method_5828(1.0F).method_1029();
        class_243 target = new class_243(entity.method_23317(), entity.method_23320(), entity.method_23321());

        class_243 toTarget = target.method_1020(eyePos);
        if (toTarget.method_1027() < 1.0E-6D) {
            return true;
        }

        class_243 toTargetNorm = toTarget.method_1029();
        if (lookDir.method_1026(toTargetNorm) < STRICT_LOOK_DOT_THRESHOLD) {
            return false;
        }

        class_3965 blockHit = player.method_37908().method_17742(new class_3959(eyePos, target, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        if (blockHit.method_17783() == class_239.class_240.field_1333) {
            return true;
        }

        double blockDistance = blockHit.method_17784().method_1025(eyePos);
        double entityDistance = target.method_1025(eyePos);
        return blockDistance >= entityDistance - 0.05D;
    }

    /**
     * Cone test alone, with no ray trace: true as soon as any sample point lies within the 0.45
     * look cone.
     */
    private static boolean isInVisibilityCone(class_1657 player, class_1297 entity) {
        class_243 look = player.method_5828(1.0F).method_1029();
        class_243 eyePos = player.method_5836(1.0F);

        for (class_243 sample : getVisibilitySamplePoints(entity)) {
            class_243 toEntity = sample.method_1020(eyePos);
            if (toEntity.method_1027() < 1.0E-6D) {
                return true;
            }

            if (look.method_1026(toEntity.method_1029()) >= LOOK_DOT_THRESHOLD) {
                return true;
            }
        }

        return false;
    }

    private static List<class_243> getVisibilitySamplePoints(class_1297 entity) {
        // The box is grown by 0.25 before sampling, so the points reach slightly beyond the
        // entity's own bounds.
        class_238 box = entity.method_5829().method_1014(0.25D);
        return getVisibilitySamplePoints(box.method_1005(), box.method_17939(), box.method_17940(), box.method_17941());
    }

    /**
     * Eight points: the center, near the top, just above the center, near the bottom, and the four
     * side midpoints. Half-widths are at least 0.2 and the vertical half at least 0.7. For a 0.6 x
     * 1.8 x 0.6 body centered 0.9 above the feet, this gives sides 0.3 out and heights from 0.15
     * to 1.65 above the feet.
     */
    private static List<class_243> getVisibilitySamplePoints(class_243 center, double width, double height, double depth) {
        double halfX = Math.max(0.2D, width * 0.5D);
        double halfZ = Math.max(0.2D, depth * 0.5D);
        double minY = center.field_1351 - Math.max(0.7D, height * 0.5D);
        double maxY = center.field_1351 + Math.max(0.7D, height * 0.5D);

        return List.of(
                center,
                new class_243(center.field_1352, maxY - 0.15D, center.field_1350),
                new class_243(center.field_1352, center.field_1351 + 0.25D, center.field_1350),
                new class_243(center.field_1352, minY + 0.15D, center.field_1350),
                new class_243(center.field_1352 - halfX, center.field_1351, center.field_1350),
                new class_243(center.field_1352 + halfX, center.field_1351, center.field_1350),
                new class_243(center.field_1352, center.field_1351, center.field_1350 - halfZ),
                new class_243(center.field_1352, center.field_1351, center.field_1350 + halfZ)
        );
    }

    /**
     * Each sample point counts as visible, foliage-blocked or hard-blocked. In cone mode, points
     * below a dot of 0.37 are skipped and count as none of these. The position is rejected on too
     * few visible points or on hard blocks (any in cone mode, two or more otherwise). Otherwise it
     * is scored. A non-forest, non-cone spot 40 blocks away at the player's height with 8 visible
     * points scores 144 - 24 * 0.08 = 142.08 and is ideal.
     */
    private static SpawnCandidate rateSpawnCandidate(class_3222 player, class_243 spawnPos, boolean preferVisibilityCone, boolean denseForest) {
        class_243 eyePos = player.method_5836(1.0F);
        class_243 lookDir = player.method_5828(1.0F).method_1029();
        List<class_243> samplePoints = getVisibilitySamplePoints(spawnPos.method_1031(0.0D, 0.9D, 0.0D), 0.60D, 1.80D, 0.60D);

        int visibleParts = 0;
        int foliageHits = 0;
        int hardBlocks = 0;
        double bestDot = -1.0D;

        for (class_243 sample : samplePoints) {
            class_243 toSample = sample.method_1020(eyePos);
            // A sample at the eye position counts as visible without a trace, since no direction
            // can be computed.
            if (toSample.method_1027() < 1.0E-6D) {
                visibleParts++;
                continue;
            }

            double dot = lookDir.method_1026(toSample.method_1029());
            bestDot = Math.max(bestDot, dot);
            if (preferVisibilityCone && dot < 0.37D) {
                continue;
            }

            class_3965 blockHit = player.method_37908().method_17742(new class_3959(eyePos, sample, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
            if (blockHit.method_17783() == class_239.class_240.field_1333) {
                visibleParts++;
                continue;
            }

            double blockDistance = blockHit.method_17784().method_1025(eyePos);
            double entityDistance = sample.method_1025(eyePos);
            if (blockDistance >= entityDistance - 0.05D) {
                visibleParts++;
                continue;
            }

            // A blocking block that isSoftVisualBlock accepts counts as a foliage hit, which
            // lowers the score by 6 but does not reject the spot.
            class_2680 state = player.method_37908().method_8320(blockHit.method_17777());
            if (isSoftVisualBlock(state)) {
                foliageHits++;
                continue;
            }

            hardBlocks++;
        }

        if (preferVisibilityCone && bestDot < 0.37D) {
            return null;
        }
        // Cone mode needs 3 visible points, or 2 in dense forest; outside cone mode 1 is enough,
        // except that dense forest still needs 2.
        int requiredVisibleParts = preferVisibilityCone ? (denseForest ? 2 : 3) : 1;
        if (visibleParts < requiredVisibleParts) {
            return null;
        }
        if (hardBlocks > 0 && preferVisibilityCone) {
            return null;
        }
        if (hardBlocks >= 2) {
            return null;
        }
        if (denseForest && visibleParts < 2) {
            return null;
        }

        double distance = spawnPos.method_1022(player.method_19538());
        double score = 0.0D;
        score += visibleParts * 18.0D;
        score -= foliageHits * 6.0D;
        score -= hardBlocks * 18.0D;
        if (preferVisibilityCone) {
            score += Math.max(0.0D, bestDot) * 12.0D;
        }
        // Dense forest pulls strongly toward 34 blocks, at 0.35 per block of error. Elsewhere the
        // pull is weak, 0.08 per block, toward 58 blocks for spots above the player and 64
        // otherwise.
        if (denseForest) {
            double idealDistance = 34.0D;
            score -= Math.abs(distance - idealDistance) * 0.35D;
        } else {
            score -= Math.abs(distance - (spawnPos.field_1351 > player.method_23318() ? 58.0D : 64.0D)) * 0.08D;
        }
        // Height above the player earns 1.6 per block; lower spots lose nothing here.
        score += Math.max(0.0D, spawnPos.field_1351 - player.method_23318()) * 1.6D;

        // Ideal means at least 3 visible points with no foliage or hard hits; findGroundedSpawnPos
        // stops searching at the first ideal one.
        boolean ideal = visibleParts >= 3 && foliageHits == 0 && hardBlocks == 0;

        return new SpawnCandidate(spawnPos, score, ideal);
    }

    /**
     * Counts states over a 13x8x13 box from 1 below to 6 above the center. A state is counted
     * under field_15503 first, and under field_15475 only if it is not in the first tag. The area
     * counts as dense with 42 of the first, or with 26 of the first plus 8 of the second.
     */
    private static boolean isDenseForest(class_3218 world, class_2338 center) {
        int leaves = 0;
        int trunks = 0;
        for (class_2338 pos : class_2338.method_10097(center.method_10069(-6, -1, -6), center.method_10069(6, 6, 6))) {
            class_2680 state = world.method_8320(pos);
            if (state.method_26164(class_3481.field_15503)) {
                leaves++;
            } else if (state.method_26164(class_3481.field_15475)) {
                trunks++;
            }
        }
        return leaves >= 42 || (leaves >= 26 && trunks >= 8);
    }

    /**
     * A trace stop on any of these states counts as foliage in rateSpawnCandidate rather than as a
     * hard block.
     */
    private static boolean isSoftVisualBlock(class_2680 state) {
        return state.method_26164(class_3481.field_15503)
                || state.method_26164(class_3481.field_20339)
                || state.method_26164(class_3481.field_15462)
                || state.method_45474()
                || state.method_26164(class_3481.field_22414);
    }

    /**
     * One entry per spawned Gray Man or Echo awaiting first sight, storing the player, the entity,
     * the world to look it up in, the break to report and the assist schedule.
     */
    private record PendingEncounter(
            UUID playerUuid,
            UUID entityUuid,
            class_5321<class_1937> worldKey,
            RuleBreakSystem.RuleBreak breakInfo,
            long createdTick,
            long nextVisibilityAssistTick,
            int visibilityAssistCount
    ) {
        /**
         * Returns a new entry with only the assist tick and count replaced; entries are immutable,
         * so processPendingEncounters must put the result back into the map.
         */
        private PendingEncounter withNextAssist(long nextTick, int assistCount) {
            return new PendingEncounter(playerUuid, entityUuid, worldKey, breakInfo, createdTick, nextTick, assistCount);
        }
    }

    /**
     * A rated position; score orders candidates, and isIdeal lets a search stop early.
     */
    private record SpawnCandidate(class_243 pos, double score, boolean isIdeal) {
    }

    /**
     * Failure results carry a null UUID but still a non-null NONE/"none" break, so callers can
     * read breakInfo without a null check.
     */
    public record GrayManSpawnResult(boolean success, String message, UUID entityUuid, RuleBreakSystem.RuleBreak breakInfo) {
        public static GrayManSpawnResult success(UUID entityUuid, RuleBreakSystem.RuleBreak breakInfo) {
            return new GrayManSpawnResult(true, "OK", entityUuid, breakInfo);
        }

        public static GrayManSpawnResult failure(String message) {
            return new GrayManSpawnResult(false, message, null, new RuleBreakSystem.RuleBreak(RuleBreakSystem.BreakCategory.NONE, "none", 0.0F));
        }
    }

    /**
     * On failure entityUuid is null; on success it is the Echo's UUID.
     */
    public record EchoSpawnResult(boolean success, String message, UUID entityUuid) {
        public static EchoSpawnResult success(UUID entityUuid) {
            return new EchoSpawnResult(true, "OK", entityUuid);
        }

        public static EchoSpawnResult failure(String message) {
            return new EchoSpawnResult(false, message, null);
        }
    }
}
