/*
 * Runs a per-player scheduler that, every 100 ticks of one world's clock, gathers the directed
 * events whose act, progression, condition and cooldown gates all pass, then on a one-in-three
 * roll runs one chosen by weight. Public entry points let other systems send rule-break reactions,
 * home intrusions, judgement echoes and Gray Man responses through the same helpers, which spawn
 * Echo or Gray Man entities, flip doors, remove light blocks, place marks and play sounds. Each
 * spawned entity joins the world state's active set, and most spawners refuse while that set is
 * non-empty. Static maps hold per-player deadlines and cooldowns, and two lists hold timed wet
 * traces and phantom blocks that the server tick drains. Nothing runs until init registers the
 * listeners.
 */
package com.belmeren.system;

import com.belmeren.entity.EchoEntity;
import com.belmeren.entity.GrayManEntity;
import com.belmeren.entity.ModEntities;
import com.belmeren.network.ModNetworking;
import com.belmeren.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3f;

/**
 * Directs randomized scripted events around each player.
 */
public final class EventDirector {
    /**
     * Gap between evaluatePlayer calls for one player. onServerTick stores it even when the
     * evaluation returns early, so a player who is not eligible is tried again 100 ticks later
     * rather than on every tick.
     */
    private static final long EVALUATION_INTERVAL_TICKS = 100;
    /**
     * Upper bound on the ticks since getLastReturnHomeTick for someone_was_home: 25 * 60 = 1500.
     * The condition pairs it with a lower bound of 120, so the event fits only between 120 and
     * 1500 ticks after the return.
     */
    private static final long SOMEONE_WAS_HOME_WINDOW_TICKS = 25 * 60;
    /**
     * Wait of 14400 ticks stored under the bed_occupied key after a bed haunt. That key shares
     * PLAYER_EVENT_COOLDOWNS with the directed events, but no EVENTS entry uses it, so it never
     * blocks a directed event.
     */
    private static final long BED_OCCUPIED_COOLDOWN_TICKS = 14400;
    /**
     * Stored in NEXT_DIRECTED_EVENT_TICK after any directed event runs. No second event fires for
     * that player within 1500 ticks, whatever the per-event cooldowns allow.
     */
    private static final long DIRECTED_EVENT_GLOBAL_COOLDOWN_TICKS = 1500;
    /**
     * Duration handed to enableBedHaunt on the Echo spawned by onUseBlock.
     */
    private static final int BED_OCCUPIED_DURATION_TICKS = 30;
    /**
     * onUseBlock carries on only when the player's random float is at most this, so about 15 in
     * 100 qualifying bed clicks lead to a haunt.
     */
    private static final float BED_OCCUPIED_CHANCE = 0.15f;
    /**
     * Wait stored after onGrayManIgnored spawns a pursuit Echo. A failed roll stores only 20 * 60
     * = 1200 ticks instead.
     */
    private static final long IGNORE_ECHO_COOLDOWN_TICKS = 4800;
    /**
     * Wet trace lifetimes are drawn between this bound and the next: 400 and 600 ticks.
     */
    private static final long WET_TRACE_MIN_DURATION_TICKS = 20 * 20;
    private static final long WET_TRACE_MAX_DURATION_TICKS = 30 * 20;
    /**
     * tickWetTraces draws a trace's particles again only once this many ticks have passed since
     * its last drawing.
     */
    private static final long WET_TRACE_PARTICLE_INTERVAL_TICKS = 6;
    /**
     * Minimum age passed to getBestAbandonedBuildMemory: 20 * 60 * 8 = 9600 ticks. The
     * habit_abandoned_build condition and trySpawnAbandonedBuildEcho both pass this value, so the
     * spawn looks up the memory with the same rule that admitted the event.
     */
    private static final long ABANDONED_BUILD_MIN_TICKS = 20 * 60 * 8;
    /**
     * A phantom block becomes due for removal this many ticks after it is placed.
     * tickPhantomBuildBlocks checks the list on every server tick.
     */
    private static final long PHANTOM_BLOCK_DURATION_TICKS = 20;
    /**
     * Particle emitted once per mark each time tickWetTraces draws a trace.
     */
    private static final class_2390 WET_TRACE_DUST = new class_2390(new Vector3f(0.28F, 0.28F, 0.28F), 0.85F);

    /**
     * Static maps keyed by player UUID. They are not saved: they start empty whenever the class
     * loads, and they and the traces below are emptied when the server stops, so the deadlines of
     * one world's clock never hold in the next.
     */
    private static final Map<UUID, Long> NEXT_EVALUATION_TICK = new HashMap<>();
    /**
     * Per-player tick before which evaluatePlayer rejects every directed event. It is written only
     * after an event has been chosen and run.
     */
    private static final Map<UUID, Long> NEXT_DIRECTED_EVENT_TICK = new HashMap<>();
    /**
     * Per-player tick before which onGrayManIgnored does nothing. A missing entry reads as 0, so
     * the first ignore can always roll.
     */
    private static final Map<UUID, Long> NEXT_IGNORE_ECHO_TICK = new HashMap<>();
    /**
     * Maps a player UUID to event ids and the tick at which each event may run again. setCooldown
     * creates the inner maps lazily.
     */
    private static final Map<UUID, Map<String, Long>> PLAYER_EVENT_COOLDOWNS = new HashMap<>();
    /**
     * Footprint traces that are still drawing particles. Each trace is dropped once its world
     * lookup fails or its expiry tick is reached.
     */
    private static final List<WetTrace> ACTIVE_WET_TRACES = new ArrayList<>();
    /**
     * Blocks placed by tryPlacePhantomBuildBlock that are waiting to be removed. The
     * SERVER_STOPPING hook empties this list together with the block edits, and SERVER_STOPPED
     * does not touch it.
     */
    private static final List<PhantomBuildBlock> ACTIVE_PHANTOM_BUILD_BLOCKS = new ArrayList<>();

    /**
     * Candidate table that evaluatePlayer walks in list order. The per-event cooldown is in ticks.
     * Each id must match a case in eventTypeFor and severityFor, or it falls to their defaults.
     * Example weights before ProgressionSystem adjusts them: false_sound at tension 60 gives 25 +
     * 15 = 40, and old_home_dimension at tension 55 gives 3 + 2 = 5, because 55 / 20 truncates to
     * 2.
     */
    private static final List<DirectedEvent> EVENTS = List.of(
        new DirectedEvent(
            "false_sound",
            20 * 90,
            context -> context.worldState().getTension() >= 20.0f && hasActiveGrayMan(context.world()),
            context -> 25 + (int) (context.worldState().getTension() / 4.0f),
            EventDirector::triggerFalseSound
        ),
        new DirectedEvent(
            "presence_trace",
            20 * 60 * 12,
            context -> context.worldState().getTension() >= 35.0f && !context.worldState().hasActiveEntities(),
            context -> 6 + context.personality().aggressionLevel(),
            EventDirector::triggerPresenceTrace
        ),
        new DirectedEvent(
            "someone_was_home",
            20 * 60 * 18,
            context -> context.worldState().getTension() >= 25.0f
                && !context.worldState().hasActiveEntities()
                && isNearHome(context.player())
                && context.playerData().getLastReturnHomeTick() > 0
                && context.worldTime() - context.playerData().getLastReturnHomeTick() >= 120
                && context.worldTime() - context.playerData().getLastReturnHomeTick() <= SOMEONE_WAS_HOME_WINDOW_TICKS,
            context -> 16 + context.personality().aggressionLevel() * 2,
            EventDirector::triggerSomeoneWasHome
        ),
        new DirectedEvent(
            "habit_sleep_watcher",
            20 * 60 * 14,
            context -> context.playerData().getSleepsToday() >= 2 && isNearHome(context.player()) && !context.worldState().hasActiveEntities(),
            context -> 12 + context.playerData().getSleepsToday() * 3,
            EventDirector::triggerSleepHabit
        ),
        new DirectedEvent(
            "habit_door_steps",
            20 * 60 * 8,
            context -> context.playerData().getDoorClosesToday() >= 5 && isNearHome(context.player()),
            context -> 10 + context.playerData().getDoorClosesToday(),
            EventDirector::triggerDoorHabit
        ),
        new DirectedEvent(
            "habit_mine_tunnel",
            20 * 60 * 10,
            context -> context.playerData().getMineActionsToday() >= 18 && !context.worldState().hasActiveEntities() && !context.world().method_8311(context.player().method_24515()),
            context -> 14 + context.playerData().getMineActionsToday() / 2,
            EventDirector::triggerMineHabit
        ),
        new DirectedEvent(
            "habit_road_echo",
            20 * 60 * 10,
            context -> context.playerData().getRoadRevisitsToday() >= 4 && !context.worldState().hasActiveEntities(),
            context -> 10 + context.playerData().getRoadRevisitsToday() * 2,
            EventDirector::triggerRoadHabit
        ),
        new DirectedEvent(
            "habit_look_back",
            20 * 60 * 8,
            context -> context.playerData().getLookAroundsToday() >= 16,
            context -> 8 + context.playerData().getLookAroundsToday() / 2,
            EventDirector::triggerLookHabit
        ),
        new DirectedEvent(
            "habit_build_home",
            20 * 60 * 12,
            context -> context.playerData().getBuildActionsToday() >= 16 && isNearHome(context.player()),
            context -> 12 + context.playerData().getBuildActionsToday() / 2,
            EventDirector::triggerBuildHabit
        ),
        new DirectedEvent(
            "habit_abandoned_build",
            20 * 60 * 16,
            context -> context.playerData().getBestAbandonedBuildMemory(context.worldTime(), ABANDONED_BUILD_MIN_TICKS) != null
                && !context.worldState().hasActiveEntities(),
            context -> 14 + Math.max(0, context.playerData().getBuildActionsToday() / 2),
            EventDirector::triggerAbandonedBuildHabit
        ),
        new DirectedEvent(
            "habit_long_stare",
            20 * 60 * 12,
            context -> context.playerData().getGrayManLongStaresToday() >= 1 && !context.worldState().hasActiveEntities(),
            context -> 12 + context.playerData().getGrayManLongStaresToday() * 8,
            EventDirector::triggerLongStareHabit
        ),
        new DirectedEvent(
            "system_overlay",
            20 * 150,
            context -> context.playerData().getEncounterCount() >= 4,
            context -> 10 + context.personality().aggressionLevel(),
            EventDirector::triggerSystemOverlay
        ),
        new DirectedEvent(
            "subtle_shake",
            20 * 120,
            context -> context.worldState().getTension() >= 60.0f,
            context -> 6 + context.personality().aggressionLevel() * 2,
            EventDirector::triggerSubtleShake
        ),
        new DirectedEvent(
            "old_home_dimension",
            20 * 60 * 45,
            context -> context.worldState().getTension() >= 55.0f
                && context.playerData().getEncounterCount() >= 4
                && isNearHome(context.player()),
            context -> 3 + (int) (context.worldState().getTension() / 20.0f),
            EventDirector::triggerOldHomeDimension
        )
    );

    /**
     * The class holds only static state and static methods, so the constructor is private and
     * empty.
     */
    private EventDirector() {
    }

    /**
     * Registers server tick and interaction listeners used by the director.
     */
    public static void init() {
        // Scheduling, trace upkeep and phantom-block upkeep all run from this end-of-tick hook.
        ServerTickEvents.END_SERVER_TICK.register(EventDirector::onServerTick);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            NEXT_EVALUATION_TICK.clear();
            NEXT_DIRECTED_EVENT_TICK.clear();
            NEXT_IGNORE_ECHO_TICK.clear();
            PLAYER_EVENT_COOLDOWNS.clear();
            ACTIVE_WET_TRACES.clear();
        });
        // Phantom blocks still standing are taken away before the worlds are saved.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> ACTIVE_PHANTOM_BUILD_BLOCKS.removeIf(phantom -> {
            class_3218 world = server.method_3847(phantom.worldKey());
            // A position is reset only while it still holds the recorded block, so a block a
            // player put there since is left alone. The lambda returns true in every case, so the
            // list ends up empty.
            if (world != null && world.method_8320(phantom.pos()).method_27852(phantom.block())) {
                world.method_8652(phantom.pos(), class_2246.field_10124.method_9564(), 3);
            }
            return true;
        }));
        // Only the clicked position is passed on, and whatever onUseBlock returns becomes the
        // callback's result.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> onUseBlock(player, world, hitResult.method_17777()));
    }

    /**
     * Handles encounter-driven variant behavior for a rule break.
     *
     * @param player source player
     * @param breakInfo break details for this encounter
     */
    public static void onEncounter(class_3222 player, RuleBreakSystem.RuleBreak breakInfo) {
        // The act gate is checked before any music or scenario work, so a blocked act silences the
        // whole reaction.
        if (!HorrorActManager.isEventAllowed(player.method_51469(), HorrorEventType.RULE_BREAK)) {
            return;
        }

        // A scripted variant reacts even when isBroken is false. A break that is neither broken
        // nor scripted ends here with no effect.
        boolean scriptedRuleBreak = isScriptedRuleBreakVariant(breakInfo.variantId());
        if (!breakInfo.isBroken() && !scriptedRuleBreak) {
            return;
        }

        // Music and the scenario system hear about every break that gets this far, before the
        // category branches. KINETIC breaks and breaks of other categories still reach them.
        tryTriggerFirstRuleBreakMusic(player);
        MusicScenarioSystem.onEncounterRuleBreak(player, breakInfo);

        // Both REALITY branches end the method. The old_home_dimension variant, matched ignoring
        // case, goes to the memory dimension instead of the shake and the warning sound.
        if (breakInfo.category() == RuleBreakSystem.BreakCategory.REALITY) {
            if ("old_home_dimension".equalsIgnoreCase(breakInfo.variantId())) {
                MemoryDimensionEvent.trigger(player, false);
                return;
            }

            ModNetworking.sendScreenShake(player, 1.2f, 35);
            ModNetworking.sendLocalSound(player, ModSounds.WARNING, 0.65f, 0.9f);
            return;
        }

        // KINETIC breaks only get a lighter, shorter shake: 0.7 for 25 ticks, against 1.2 for 35
        // ticks in the REALITY branch. Any other category gets nothing beyond the music calls
        // above.
        if (breakInfo.category() == RuleBreakSystem.BreakCategory.KINETIC) {
            ModNetworking.sendScreenShake(player, 0.7f, 25);
        }
    }

    /**
     * Triggers a house-related scripted event near the player's home.
     *
     * @param player target player
     * @return {@code true} when a scripted event was triggered
     */
    public static boolean triggerJudgementHomeIntrusion(class_3222 player) {
        // Uses the player's own world and its clock, unlike evaluatePlayer, which is passed the
        // time of the world it reads into overworld.
        class_3218 world = player.method_51469();
        if (!HorrorActManager.isEventAllowed(world, HorrorEventType.HOUSE_MAJOR)) {
            return false;
        }

        BelmeRenWorldState worldState = StateTracker.world(world);
        PlayerEncounterData playerData = StateTracker.player(player);
        // Bundles the state that the shared helpers expect, including the world's random source
        // and time. It is built before the home check, and that check can still return false.
        EventContext context = new EventContext(player, world, worldState, playerData, worldState.getWorldPersonality(), world.method_8510(), world.method_8409());
        if (!isNearHome(player)) {
            return false;
        }

        // A 45% first roll tries the Echo outright and adds 4 tension if it spawns. If the roll
        // fails, or the spawn does, the rotation below runs.
        if (context.random().method_43057() < 0.45f && trySpawnHomeEcho(context, 20 * 7)) {
            TensionSystem.addTension(world, 4.0f);
            return true;
        }

        // Tries each of the four actions once, starting at a random index and wrapping around. For
        // example, start 2 gives mark, Echo, door, torch. The first success adds 3 tension and
        // stops. Because of case 3, the Echo can be attempted a second time in one call.
        int start = context.random().method_43048(4);
        for (int i = 0; i < 4; i++) {
            int action = (start + i) % 4;
            boolean success = switch (action) {
                case 0 -> tryToggleDoor(context);
                case 1 -> tryExtinguishTorch(context);
                case 2 -> tryPlaceGrayMark(context);
                default -> trySpawnHomeEcho(context, 20 * 7);
            };
            if (success) {
                TensionSystem.addTension(world, 3.0f);
                return true;
            }
        }

        // Reached only when every action in the rotation failed.
        return false;
    }

    /**
     * Spawns a judgement evidence echo near the player.
     *
     * @param player target player
     * @param category kill category
     * @return {@code true} when an echo evidence encounter was spawned
     */
    public static boolean triggerJudgementEchoEvidence(class_3222 player, PlayerEncounterData.KillCategory category) {
        class_3218 world = player.method_51469();
        if (!HorrorActManager.isEventAllowed(world, HorrorEventType.ECHO)) {
            return false;
        }

        BelmeRenWorldState worldState = StateTracker.world(world);
        // Refuses before Echo day, outside the class_1937.field_25179 world key, in the memory
        // world, while any entity is active, or when a live Echo lies in the 80-block box around
        // the player.
        if (!ProgressionSystem.hasReachedEchoDay(world)
            || !world.method_27983().equals(class_1937.field_25179)
            || world.method_27983().equals(MemoryDimensionEvent.MEMORY_WORLD_KEY)
            || worldState.hasActiveEntities()
            || countNearbyEchoes(world, player.method_24515(), 80.0D) >= 1) {
            return false;
        }

        EchoEntity echo = ModEntities.ECHO.method_5883(world);
        if (echo == null) {
            return false;
        }

        // The spot is 4 to 7 blocks in front of the player, or findGroundedNearPlayer's unchecked
        // fallback if all 12 of its tries fail.
        class_243 pos = findGroundedNearPlayer(player, 4.0D, 7.0D, true);
        // The facing is the player's yaw plus 180.
        echo.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, player.method_36454() + 180.0f, 0.0f);
        echo.setTargetPlayerUuid(player.method_5667());
        echo.configureAsJudgementEvidence(12 * 20);
        // The UUID joins the active set only after the spawn call succeeds, so a rejected spawn
        // leaves nothing behind for the other gates to block on.
        if (!world.method_8649(echo)) {
            return false;
        }

        worldState.addActiveEntity(echo.method_5667());
        ModNetworking.sendLocalSound(player, ModSounds.BREATH, 0.55f, 0.82f);
        return true;
    }

    /**
     * Handles delayed retaliation logic when a player ignores the Gray Man.
     *
     * @param player encountered player
     */
    public static void onGrayManIgnored(class_3222 player) {
        class_3218 world = player.method_51469();
        if (!HorrorActManager.isEventAllowed(world, HorrorEventType.ECHO)) {
            return;
        }

        // The memory-world clause cannot change the outcome once the key has to equal field_25179,
        // so only that one world passes.
        if (!world.method_27983().equals(class_1937.field_25179) || world.method_27983().equals(MemoryDimensionEvent.MEMORY_WORLD_KEY)) {
            return;
        }

        long now = world.method_8510();
        // A missing deadline reads as 0, so no wait applies until one has been stored.
        if (now < NEXT_IGNORE_ECHO_TICK.getOrDefault(player.method_5667(), 0L)) {
            return;
        }

        PlayerEncounterData data = StateTracker.player(player);
        // Players with fewer than four recorded encounters never roll.
        if (data.getEncounterCount() < 4) {
            return;
        }

        // The chance is 10%, or 18% when world tension is above 65. For example, at tension 70 a
        // roll of 0.15 passes, while a roll of 0.20 fails and stores a 1200-tick wait.
        float chance = 0.10f;
        if (StateTracker.world(world).getTension() > 65.0f) {
            chance += 0.08f;
        }

        if (world.method_8409().method_43057() > chance) {
            NEXT_IGNORE_ECHO_TICK.put(player.method_5667(), now + 20 * 60);
            return;
        }

        // If the roll passes but the spawn fails, no wait is stored, so the next ignore can roll
        // again. The ignored Gray Man itself is active, so the Echo may come alongside it.
        if (trySpawnPursuitEcho(player, true)) {
            NEXT_IGNORE_ECHO_TICK.put(player.method_5667(), now + IGNORE_ECHO_COOLDOWN_TICKS);
            TensionSystem.addTension(world, 4.0f);
        }
    }

    /**
     * Records a long stare at the Gray Man.
     *
     * @param player encountered player
     */
    public static void onGrayManLongStare(class_3222 player) {
        // Only counts the stare. habit_long_stare reads the count back through
        // getGrayManLongStaresToday, and its weight grows by 8 per stare.
        PlayerEncounterData data = StateTracker.player(player);
        data.recordGrayManLongStare();
    }

    /**
     * Removes an attacked Gray Man with a burst of particles.
     *
     * @param player attacking player
     * @param grayMan Gray Man being attacked
     */
    public static void onGrayManAttacked(class_3222 player, GrayManEntity grayMan) {
        // The response is recorded first. Both particle bursts read the Gray Man's coordinates
        // before method_31472 is called on it, so they appear where it stood.
        PlayerEncounterData data = StateTracker.player(player);
        data.recordHuskAttackResponse();
        class_3218 world = player.method_51469();
        world.method_14199(
            class_2398.field_23956,
            grayMan.method_23317(),
            grayMan.method_23318() + 1.0D,
            grayMan.method_23321(),
            18,
            0.22D,
            0.48D,
            0.22D,
            0.01D
        );
        world.method_14199(
            class_2398.field_11251,
            grayMan.method_23317(),
            grayMan.method_23318() + 0.95D,
            grayMan.method_23321(),
            10,
            0.16D,
            0.32D,
            0.16D,
            0.005D
        );
        grayMan.method_31472();
    }

    /**
     * Spawns a few short-lived wet footprint marks near the origin.
     *
     * @param world current world
     * @param origin trace origin
     */
    public static void spawnWetFootprints(class_3218 world, class_2338 origin) {
        // Nothing is created at tension 30 or below.
        if (BelmeRenWorldState.get(world).getTension() <= 30.0f) {
            return;
        }

        class_5819 random = world.method_8409();
        // 3 plus a draw bounded by 4 gives 3 to 6 attempts. The attempts step 0.85 blocks apart
        // along one random heading from the origin's block centre, and each is jittered by up to
        // 0.225 on both horizontal axes.
        int count = 3 + random.method_43048(4);
        double angle = random.method_43058() * Math.PI * 2.0D;
        double stepX = Math.cos(angle) * 0.85D;
        double stepZ = Math.sin(angle) * 0.85D;
        List<class_2338> marks = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            double x = origin.method_10263() + 0.5D + (stepX * i) + ((random.method_43058() - 0.5D) * 0.45D);
            double z = origin.method_10260() + 0.5D + (stepZ * i) + ((random.method_43058() - 0.5D) * 0.45D);
            class_2338 airPos = class_2338.method_49637(x, origin.method_10264(), z);
            class_2338 floorPos = airPos.method_10074();
            // A mark needs its floor cell to pass method_26212 and its own cell to pass
            // method_26215. A failing spot is skipped, not retried, so a trace can have fewer
            // marks than attempts.
            if (!world.method_8320(floorPos).method_26212(world, floorPos)
                || !world.method_8320(airPos).method_26215()) {
                continue;
            }
            // Jitter can put two steps in the same cell, and the contains check keeps each cell
            // only once.
            class_2338 markPos = airPos.method_10062();
            if (!marks.contains(markPos)) {
                marks.add(markPos);
            }
        }

        // When every attempt was skipped, no trace is stored.
        if (marks.isEmpty()) {
            return;
        }

        // Expiry is now plus 400 plus a draw bounded by 201, which is 400 to 600 ticks ahead. The
        // first particle tick is set to now, so the next tickWetTraces pass draws the trace at
        // once.
        ACTIVE_WET_TRACES.add(new WetTrace(
            world.method_27983(),
            marks,
            world.method_8510() + WET_TRACE_MIN_DURATION_TICKS + random.method_43048((int) (WET_TRACE_MAX_DURATION_TICKS - WET_TRACE_MIN_DURATION_TICKS + 1)),
            world.method_8510()
        ));
    }

    /**
     * Matches four fixed ids, ignoring case. A null id matches none of them, because
     * equalsIgnoreCase returns false for null.
     */
    private static boolean isScriptedRuleBreakVariant(String variantId) {
        return "teleport_face".equalsIgnoreCase(variantId)
            || "rush".equalsIgnoreCase(variantId)
            || "behind_lock".equalsIgnoreCase(variantId)
            || "hello_text".equalsIgnoreCase(variantId);
    }

    /**
     * Traces and phantom blocks advance on every tick before the scheduler runs. They keep
     * advancing even when the world read into overworld is null.
     */
    private static void onServerTick(MinecraftServer server) {
        tickWetTraces(server);
        tickPhantomBuildBlocks(server);
        class_3218 overworld = server.method_30002();
        if (overworld == null) {
            return;
        }

        // Every player is scheduled on this one world's clock, including players in other worlds.
        // evaluatePlayer then turns those players away, and they are tried again 100 ticks later.
        long worldTime = overworld.method_8510();
        for (class_3222 player : server.method_3760().method_14571()) {
            long nextTick = NEXT_EVALUATION_TICK.getOrDefault(player.method_5667(), 0L);
            if (worldTime < nextTick) {
                continue;
            }

            evaluatePlayer(player, worldTime);
            // Stored whatever the evaluation decided. For example, a player evaluated at tick 5000
            // is next evaluated at 5100.
            NEXT_EVALUATION_TICK.put(player.method_5667(), worldTime + EVALUATION_INTERVAL_TICKS);
        }
    }

    /**
     * Thin wrapper. MusicScenarioSystem decides whether any music is needed.
     */
    private static void tryTriggerFirstRuleBreakMusic(class_3222 player) {
        MusicScenarioSystem.triggerWaitingCreepyIfNeeded(player);
    }

    /**
     * The gates run in this order: the field_25179 world only, not during the OBSERVATION act, not
     * while the happy-calm window is active, and not before the player's global directed-event
     * deadline.
     */
    private static void evaluatePlayer(class_3222 player, long worldTime) {
        class_3218 world = player.method_51469();
        if (!world.method_27983().equals(class_1937.field_25179)) {
            return;
        }
        if (HorrorActManager.getCurrentAct(world) == HorrorAct.OBSERVATION) {
            return;
        }

        BelmeRenWorldState worldState = StateTracker.world(world);
        if (worldState.isHappyCalmActive(worldTime)) {
            return;
        }

        if (worldTime < NEXT_DIRECTED_EVENT_TICK.getOrDefault(player.method_5667(), 0L)) {
            return;
        }

        PlayerEncounterData playerData = StateTracker.player(player);
        WorldPersonality personality = worldState.getWorldPersonality();
        class_5819 random = world.method_8409();
        EventContext context = new EventContext(player, world, worldState, playerData, personality, worldTime, random);

        // A candidate must pass the act's type gate, the act's severity gate and
        // ProgressionSystem, then its own condition, then its per-event cooldown. The first check
        // that fails skips the candidate.
        List<WeightedEvent> eligible = new ArrayList<>();
        for (DirectedEvent event : EVENTS) {
            HorrorEventType eventType = eventTypeFor(event.id());
            HorrorEventSeverity severity = severityFor(event.id());
            if (!HorrorActManager.isEventAllowed(world, eventType)
                || !HorrorActManager.canTrigger(world, severity, event.id())
                || !ProgressionSystem.allowsDirectedEvent(event.id(), playerData)) {
                continue;
            }
            if (!event.condition().test(context)) {
                continue;
            }
            if (isOnCooldown(player.method_5667(), event.id(), worldTime)) {
                continue;
            }
            // The raw weight goes through ProgressionSystem's adjustment and is clamped at zero.
            // Only positive weights join the pool, so an event adjusted down to zero cannot be
            // picked this round.
            int weight = Math.max(0, ProgressionSystem.adjustDirectedEventWeight(event.id(), playerData, event.weightResolver().resolve(context)));
            if (weight > 0) {
                eligible.add(new WeightedEvent(event, weight));
            }
        }

        if (eligible.isEmpty()) {
            return;
        }

        // Not every sample should produce a directed event.
        if (random.method_43057() > 0.33f) {
            // No cooldown or deadline is written on this path, so the player is sampled again on
            // the next 100-tick evaluation.
            return;
        }

        DirectedEvent chosen = pickWeighted(eligible, random);
        // Actions return nothing, so the act record, the per-event cooldown and the 1500-tick
        // global deadline are all written after any run, whether or not the action changed the
        // world.
        chosen.action().run(context);
        HorrorActManager.recordTriggered(world, severityFor(chosen.id()), chosen.id());
        setCooldown(player.method_5667(), chosen.id(), chosen.cooldownTicks(), worldTime);
        NEXT_DIRECTED_EVENT_TICK.put(player.method_5667(), worldTime + DIRECTED_EVENT_GLOBAL_COOLDOWN_TICKS);
    }

    /**
     * Draws by cumulative weight in list order. With weights 6, 12 and 3 the total is 21: a roll
     * of 0–5 picks the first, 6–17 the second and 18–20 the third. evaluatePlayer passes only a
     * non-empty pool of positive weights. The guard and the trailing return fall back to the first
     * or last entry.
     */
    private static DirectedEvent pickWeighted(List<WeightedEvent> eligible, class_5819 random) {
        int totalWeight = 0;
        for (WeightedEvent event : eligible) {
            totalWeight += event.weight();
        }
        if (totalWeight <= 0) {
            return eligible.get(0).event();
        }

        int roll = random.method_43048(totalWeight);
        int cursor = 0;
        for (WeightedEvent event : eligible) {
            cursor += event.weight();
            if (roll < cursor) {
                return event.event();
            }
        }
        return eligible.get(eligible.size() - 1).event();
    }

    /**
     * A missing player map or event id reads as 0, so an event never set is free. For example, an
     * event set at tick 1000 with 1800 ticks runs out at 2800: tick 2799 is on cooldown and tick
     * 2800 is not.
     */
    private static boolean isOnCooldown(UUID playerId, String eventId, long worldTime) {
        Map<String, Long> cooldowns = PLAYER_EVENT_COOLDOWNS.get(playerId);
        if (cooldowns == null) {
            return false;
        }
        long until = cooldowns.getOrDefault(eventId, 0L);
        return worldTime < until;
    }

    /**
     * Overwrites any earlier deadline for the same id. The stored value is absolute on the clock
     * passed in, which is the overworld clock for directed events.
     */
    private static void setCooldown(UUID playerId, String eventId, long cooldownTicks, long worldTime) {
        PLAYER_EVENT_COOLDOWNS
            .computeIfAbsent(playerId, ignored -> new HashMap<>())
            .put(eventId, worldTime + cooldownTicks);
    }

    /**
     * Uses the first live Gray Man among the active ids. With none, nothing plays, but
     * evaluatePlayer still records the cooldown.
     */
    private static void triggerFalseSound(EventContext context) {
        GrayManEntity grayMan = getAnyActiveGrayMan(context.world());
        if (grayMan == null) {
            return;
        }

        class_5819 random = context.random();
        // A coin flip picks BREATH or HE.
        class_3414 sound = random.method_43056() ? ModSounds.BREATH : ModSounds.HE;

        class_2338 base = grayMan.method_24515();
        // Offsets up to 30 blocks on each horizontal axis from the Gray Man, then takes the
        // method_8598 result for field_13203 in that column as the sound's position.
        int dx = random.method_39332(-30, 30);
        int dz = random.method_39332(-30, 30);
        class_2338 top = context.world().method_8598(class_2902.class_2903.field_13203, base.method_10069(dx, 0, dz));

        context.world().method_8396(
            null,
            top,
            sound,
            class_3419.field_15256,
            0.55f,
            0.85f + random.method_43057() * 0.3f
        );
    }

    /**
     * Plays a breath sound to this player only, and only while some Gray Man is active. Otherwise
     * the run does nothing.
     */
    private static void triggerSystemOverlay(EventContext context) {
        if (hasActiveGrayMan(context.world())) {
            ModNetworking.sendLocalSound(context.player(), ModSounds.BREATH, 0.45f, 0.95f);
        }
    }

    /**
     * Checks the act gate again when the action runs, separately from the gate in evaluatePlayer.
     */
    private static void triggerSubtleShake(EventContext context) {
        if (!HorrorActManager.isEventAllowed(context.world(), HorrorEventType.VISUAL_ANOMALY)) {
            return;
        }

        // The intensity is 0.45 to 0.90. The duration is 15 plus a draw bounded by 15, which is 15
        // to 29 ticks.
        float intensity = 0.45f + (context.random().method_43057() * 0.45f);
        int duration = 15 + context.random().method_43048(15);
        ModNetworking.sendScreenShake(context.player(), intensity, duration);
    }

    /**
     * The second argument is false, the same as in the onEncounter path for old_home_dimension.
     */
    private static void triggerOldHomeDimension(EventContext context) {
        MemoryDimensionEvent.trigger(context.player(), false);
    }

    /**
     * Tries a door first and falls back to a mark. The mark's result is ignored.
     */
    private static void triggerPresenceTrace(EventContext context) {
        if (tryToggleDoor(context)) {
            return;
        }

        tryPlaceGrayMark(context);
    }

    /**
     * Same shape as triggerJudgementHomeIntrusion, with a 35% Echo roll, a 120-tick Echo, 3
     * tension for the first Echo and 2 tension for a success in the rotation. Here the rotation
     * lists the torch first: start 1 gives door, mark, Echo, torch.
     */
    private static void triggerSomeoneWasHome(EventContext context) {
        if (context.random().method_43057() < 0.35f && trySpawnHomeEcho(context, 20 * 6)) {
            TensionSystem.addTension(context.world(), 3.0f);
            return;
        }

        int start = context.random().method_43048(4);
        for (int i = 0; i < 4; i++) {
            int action = (start + i) % 4;
            boolean success = switch (action) {
                case 0 -> tryExtinguishTorch(context);
                case 1 -> tryToggleDoor(context);
                case 2 -> tryPlaceGrayMark(context);
                default -> trySpawnHomeEcho(context, 20 * 6);
            };
            if (success) {
                TensionSystem.addTension(context.world(), 2.0f);
                return;
            }
        }
    }

    /**
     * The bed watcher is tried first. If it fails, the whole someone_was_home routine runs with
     * its own rolls and its own tension gains.
     */
    private static void triggerSleepHabit(EventContext context) {
        if (trySpawnBedWatcherEcho(context)) {
            TensionSystem.addTension(context.world(), 3.0f);
            return;
        }

        triggerSomeoneWasHome(context);
    }

    /**
     * playDoorSideFootstep succeeds as soon as any door in range carries field_10938, so the
     * presence trace runs only when none does.
     */
    private static void triggerDoorHabit(EventContext context) {
        if (playDoorSideFootstep(context)) {
            return;
        }

        triggerPresenceTrace(context);
    }

    /**
     * A Gray Man in a dead-end passage ahead adds 5 tension. Otherwise a pursuit Echo is tried
     * that respects active entities and adds no tension.
     */
    private static void triggerMineHabit(EventContext context) {
        if (trySpawnTunnelGrayMan(context)) {
            TensionSystem.addTension(context.world(), 5.0f);
            return;
        }

        trySpawnPursuitEcho(context.player(), false);
    }

    /**
     * A statue Echo adds 3 tension. If it can't spawn, only a breath sound plays.
     */
    private static void triggerRoadHabit(EventContext context) {
        if (trySpawnRoadEcho(context)) {
            TensionSystem.addTension(context.world(), 3.0f);
            return;
        }

        ModNetworking.sendLocalSound(context.player(), ModSounds.BREATH, 0.42f, 0.92f);
    }

    /**
     * The fallback breath sound uses a lower pitch (0.80) than the road habit's (0.92).
     */
    private static void triggerLookHabit(EventContext context) {
        if (trySpawnPursuitEcho(context.player(), false)) {
            return;
        }

        ModNetworking.sendLocalSound(context.player(), ModSounds.BREATH, 0.50f, 0.80f);
    }

    /**
     * Tries an Echo held for 160 ticks, and places a mark if it can't spawn.
     */
    private static void triggerBuildHabit(EventContext context) {
        if (trySpawnHomeEcho(context, 20 * 8)) {
            TensionSystem.addTension(context.world(), 3.0f);
            return;
        }

        tryPlaceGrayMark(context);
    }

    /**
     * If the abandoned-build Echo fails, the whole build habit runs, which may itself end with a
     * mark.
     */
    private static void triggerAbandonedBuildHabit(EventContext context) {
        if (trySpawnAbandonedBuildEcho(context)) {
            TensionSystem.addTension(context.world(), 4.0f);
            return;
        }

        triggerBuildHabit(context);
    }

    /**
     * Tries a Gray Man with the hello_text scripted behaviour, then a road Echo. Neither path adds
     * tension here.
     */
    private static void triggerLongStareHabit(EventContext context) {
        if (trySpawnHabitFrontGrayMan(context, "hello_text")) {
            return;
        }

        trySpawnRoadEcho(context);
    }

    /**
     * Scans the 17 × 7 × 17 cells around the player for class_2323 states that carry field_10945.
     * It flips that property on one of them at random, then plays one of two sounds according to
     * the new value.
     */
    private static boolean tryToggleDoor(EventContext context) {
        class_3218 world = context.world();
        class_2338 center = context.player().method_24515();

        List<class_2338> doors = new ArrayList<>();
        for (class_2338 pos : class_2338.method_10097(
            center.method_10069(-8, -3, -8),
            center.method_10069(8, 3, 8)
        )) {
            class_2680 state = world.method_8320(pos);
            if (!(state.method_26204() instanceof class_2323)) {
                continue;
            }
            // States without the property are skipped, so method_11654 below is never asked for a
            // property the state lacks.
            if (!state.method_28498(class_2323.field_10945)) {
                continue;
            }
            doors.add(pos.method_10062());
        }

        if (doors.isEmpty()) {
            return false;
        }

        class_2338 chosen = doors.get(context.random().method_43048(doors.size()));
        class_2680 state = world.method_8320(chosen);
        boolean opened = !state.method_11654(class_2323.field_10945);
        world.method_8652(chosen, state.method_11657(class_2323.field_10945, opened), 3);

        world.method_8396(
            null,
            chosen,
            opened ? class_3417.field_14664 : class_3417.field_14541,
            class_3419.field_15245,
            0.7f,
            0.9f + context.random().method_43057() * 0.2f
        );
        return true;
    }

    /**
     * The box reaches one cell higher (−3 to +4) than the door scan. A block of any of the seven
     * listed types qualifies.
     */
    private static boolean tryExtinguishTorch(EventContext context) {
        class_3218 world = context.world();
        class_2338 center = context.player().method_24515();

        List<class_2338> lights = new ArrayList<>();
        for (class_2338 pos : class_2338.method_10097(
            center.method_10069(-8, -3, -8),
            center.method_10069(8, 4, 8)
        )) {
            class_2680 state = world.method_8320(pos);
            if (state.method_27852(class_2246.field_10336)
                || state.method_27852(class_2246.field_10099)
                || state.method_27852(class_2246.field_22092)
                || state.method_27852(class_2246.field_22093)
                || state.method_27852(class_2246.field_16541)
                || state.method_27852(class_2246.field_22110)
                || state.method_27852(class_2246.field_27099)) {
                lights.add(pos.method_10062());
            }
        }

        if (lights.isEmpty()) {
            return false;
        }

        class_2338 chosen = lights.get(context.random().method_43048(lights.size()));
        // The chosen position gets field_10124's default state, then particles and a sound at that
        // position.
        world.method_8652(chosen, class_2246.field_10124.method_9564(), 3);
        world.method_14199(
            class_2398.field_17430,
            chosen.method_10263() + 0.5,
            chosen.method_10264() + 0.35,
            chosen.method_10260() + 0.5,
            5,
            0.12,
            0.12,
            0.12,
            0.01
        );

        world.method_8396(
            null,
            chosen,
            class_3417.field_15102,
            class_3419.field_15245,
            0.7f,
            0.9f + context.random().method_43057() * 0.2f
        );
        return true;
    }

    /**
     * Tries up to 10 random columns within 10 blocks. The first column whose heightmap top passes
     * method_26215, with a cell below that passes method_26212, gets field_10038. After ten misses
     * the method returns false and changes nothing.
     */
    private static boolean tryPlaceGrayMark(EventContext context) {
        class_3218 world = context.world();
        class_2338 playerPos = context.player().method_24515();

        for (int i = 0; i < 10; i++) {
            int dx = context.random().method_39332(-10, 10);
            int dz = context.random().method_39332(-10, 10);
            class_2338 top = world.method_8598(class_2902.class_2903.field_13203, playerPos.method_10069(dx, 0, dz));
            if (!world.method_8320(top).method_26215()) {
                continue;
            }
            if (!world.method_8320(top.method_10074()).method_26212(world, top.method_10074())) {
                continue;
            }

            world.method_8652(top, class_2246.field_10038.method_9564(), 3);
            world.method_8396(
                null,
                top,
                class_3417.field_14574,
                class_3419.field_15245,
                0.6f,
                0.8f
            );
            return true;
        }

        return false;
    }

    /**
     * The gates are Echo permission, no active entity and no live Echo within 80 blocks.
     * findHomeEchoAnchor always returns a position, so placement never lacks a spot.
     */
    private static boolean trySpawnHomeEcho(EventContext context, int durationTicks) {
        if (!canUseEcho(context.playerData(), context.world())) {
            return false;
        }

        class_3218 world = context.world();
        if (context.worldState().hasActiveEntities() || countNearbyEchoes(world, context.player().method_24515(), 80.0D) >= 1) {
            return false;
        }

        EchoEntity echo = ModEntities.ECHO.method_5883(world);
        if (echo == null) {
            return false;
        }

        class_2338 anchor = findHomeEchoAnchor(context);

        echo.method_5808(
            anchor.method_10263() + 0.5D,
            anchor.method_10264(),
            anchor.method_10260() + 0.5D,
            context.player().method_36454() + 180.0f,
            0.0f
        );
        echo.setTargetPlayerUuid(context.player().method_5667());
        echo.configureAsHomeIntrusion(anchor, context.player().method_36454() + 180.0f, durationTicks);
        if (!world.method_8649(echo)) {
            return false;
        }
        // Registration, particles and the breath sound happen only after the spawn call succeeds.
        context.worldState().addActiveEntity(echo.method_5667());
        world.method_14199(class_2398.field_23956, anchor.method_10263() + 0.5D, anchor.method_10264() + 0.08D, anchor.method_10260() + 0.5D, 10, 0.25D, 0.05D, 0.25D, 0.01D);
        ModNetworking.sendLocalSound(context.player(), ModSounds.BREATH, 0.38f, 0.90f);
        return true;
    }

    /**
     * The bed is found first because the nearby-Echo count uses a 24-block box around the bed, not
     * around the player.
     */
    private static boolean trySpawnBedWatcherEcho(EventContext context) {
        if (!canUseEcho(context.playerData(), context.world())) {
            return false;
        }

        class_2338 bed = findNearestBed(context.world(), context.player().method_24515(), 10);
        if (bed == null) {
            return false;
        }
        if (context.worldState().hasActiveEntities() || countNearbyEchoes(context.world(), bed, 24.0D) >= 1) {
            return false;
        }

        EchoEntity echo = ModEntities.ECHO.method_5883(context.world());
        if (echo == null) {
            return false;
        }

        // Looks for a stand within 3 blocks horizontally and 1 vertically of the bed. With none,
        // the created Echo is never spawned and false is returned.
        class_2338 anchor = findNearbyOpenStand(context.world(), bed, 3);
        if (anchor == null) {
            return false;
        }

        // The Echo faces the bed's centre and gets a 200-tick home intrusion.
        float yaw = yawToward(anchor, bed);
        echo.method_5808(anchor.method_10263() + 0.5D, anchor.method_10264(), anchor.method_10260() + 0.5D, yaw, 0.0f);
        echo.setTargetPlayerUuid(context.player().method_5667());
        echo.configureAsHomeIntrusion(anchor, yaw, 20 * 10);
        if (!context.world().method_8649(echo)) {
            return false;
        }
        context.worldState().addActiveEntity(echo.method_5667());
        ModNetworking.sendLocalSound(context.player(), ModSounds.BREATH, 0.34f, 0.92f);
        return true;
    }

    private static class_2338 findHomeEchoAnchor(EventContext context) {
        class_3222 player = context.player();
        class_3218 world = context.world();
        // Centres on method_26280 when it is set in this world, otherwise on the player.
        class_2338 center = player.method_26280() != null && world.method_27983().equals(player.method_26281())
            ? player.method_26280() : player.method_24515();
        // Makes 16 random tries within 6 blocks. A spot needs its own cell and the one returned by
        // method_10084 to pass method_26215, and the one returned by method_10074 to pass
        // method_26212.
        for (int i = 0; i < 16; i++) {
            int dx = context.random().method_39332(-6, 6);
            int dz = context.random().method_39332(-6, 6);
            class_2338 top = world.method_8598(class_2902.class_2903.field_13203, center.method_10069(dx, 0, dz));
            if (world.method_8320(top).method_26215()
                && world.method_8320(top.method_10084()).method_26215()
                && world.method_8320(top.method_10074()).method_26212(world, top.method_10074())) {
                return top.method_10062();
            }
        }

        // If every try fails, the heightmap top at the player's position is used without checks.
        // This centres on the player even when the loop used the other centre.
        return world.method_8598(class_2902.class_2903.field_13203, player.method_24515()).method_10062();
    }

    /**
     * Only the first door in scan order that carries field_10938 is used. The sound plays at its
     * neighbour in the direction method_10153 gives from that value.
     */
    private static boolean playDoorSideFootstep(EventContext context) {
        class_3218 world = context.world();
        class_2338 center = context.player().method_24515();
        for (class_2338 pos : class_2338.method_10097(center.method_10069(-8, -3, -8), center.method_10069(8, 3, 8))) {
            class_2680 state = world.method_8320(pos);
            if (!(state.method_26204() instanceof class_2323) || !state.method_28498(class_2323.field_10938)) {
                continue;
            }

            class_2350 facing = state.method_11654(class_2323.field_10938);
            class_2338 behind = pos.method_10093(facing.method_10153());
            world.method_8396(null, behind, class_3417.field_14921, class_3419.field_15245, 0.9f, 0.72f);
            return true;
        }

        return false;
    }

    private static boolean trySpawnTunnelGrayMan(EventContext context) {
        class_3218 world = context.world();
        if (context.worldState().hasActiveEntities()) {
            return false;
        }

        // Zeroing the middle component drops the vertical part of the look vector. A nearly
        // vertical look leaves a squared length below 1.0E-6, which gives no heading to probe.
        class_243 look = context.player().method_5828(1.0f);
        class_243 horizontal = new class_243(look.field_1352, 0.0D, look.field_1350);
        if (horizontal.method_1027() < 1.0E-6D) {
            return false;
        }
        horizontal = horizontal.method_1029();

        // Probes each whole distance from 6 to 14 along the heading and takes the first that fits.
        for (int distance = 6; distance <= 14; distance++) {
            class_243 probe = context.player().method_19538().method_1019(horizontal.method_1021(distance));
            class_2338 feet = class_2338.method_49638(probe);
            class_2338 head = feet.method_10084();
            class_2338 floor = feet.method_10074();
            // forwardBlock lies one more step by the sign of each horizontal component. A heading
            // of (0.8, 0, 0.6) gives (+1, 0, +1), so a diagonal neighbour is tested. A fit needs
            // feet and head passing method_26215, and floor and forwardBlock passing method_26212.
            class_2338 forwardBlock = feet.method_10069((int) Math.signum(horizontal.field_1352), 0, (int) Math.signum(horizontal.field_1350));

            if (!world.method_8320(feet).method_26215()
                || !world.method_8320(head).method_26215()
                || !world.method_8320(floor).method_26212(world, floor)
                || !world.method_8320(forwardBlock).method_26212(world, forwardBlock)) {
                continue;
            }

            // Spawns at method_46558 of feet with normal_rules. Registration happens inside
            // spawnGrayManAt.
            return spawnGrayManAt(context, feet.method_46558(), "normal_rules");
        }

        return false;
    }

    /**
     * Places a statue Echo 8 to 14 blocks in front of the player, anchored at the block containing
     * the chosen point. It refuses under the same three gates as the home Echo.
     */
    private static boolean trySpawnRoadEcho(EventContext context) {
        if (!canUseEcho(context.playerData(), context.world())) {
            return false;
        }

        class_3218 world = context.world();
        if (countNearbyEchoes(world, context.player().method_24515(), 80.0D) >= 1 || context.worldState().hasActiveEntities()) {
            return false;
        }

        class_243 pos = findGroundedNearPlayer(context.player(), 8.0D, 14.0D, true);
        EchoEntity echo = ModEntities.ECHO.method_5883(world);
        if (echo == null) {
            return false;
        }

        float yaw = context.player().method_36454() + 180.0f;
        echo.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, yaw, 0.0f);
        echo.setTargetPlayerUuid(context.player().method_5667());
        echo.configureAsStatue(class_2338.method_49638(pos), yaw);
        if (!world.method_8649(echo)) {
            return false;
        }
        context.worldState().addActiveEntity(echo.method_5667());
        return true;
    }

    private static boolean trySpawnAbandonedBuildEcho(EventContext context) {
        if (!canUseEcho(context.playerData(), context.world())) {
            return false;
        }

        PlayerEncounterData.BuildMemory memory = context.playerData().getBestAbandonedBuildMemory(context.worldTime(), ABANDONED_BUILD_MIN_TICKS);
        // The live-Echo count uses a 24-block box around the remembered position.
        if (memory == null || context.worldState().hasActiveEntities() || countNearbyEchoes(context.world(), memory.pos(), 24.0D) >= 1) {
            return false;
        }

        class_2338 stand = findNearbyOpenStand(context.world(), memory.pos(), 3);
        if (stand == null) {
            return false;
        }

        // findBuildGazeTarget always returns a position, so the stand faces either a cell beside
        // the memory or the memory's own cell.
        class_2338 gazeTarget = findBuildGazeTarget(context.world(), memory.pos());
        float yaw = yawToward(stand, gazeTarget != null ? gazeTarget : memory.pos());
        EchoEntity echo = ModEntities.ECHO.method_5883(context.world());
        if (echo == null) {
            return false;
        }

        // An unusable id gives field_8037, which is passed on as the held stack.
        class_1799 heldBlock = createMemoryBlockStack(memory.blockId());
        echo.method_5808(stand.method_10263() + 0.5D, stand.method_10264(), stand.method_10260() + 0.5D, yaw, 0.0f);
        echo.setTargetPlayerUuid(context.player().method_5667());
        echo.configureAsBuildWatch(stand, yaw, heldBlock, 20 * 14, 20);
        if (!context.world().method_8649(echo)) {
            return false;
        }
        context.worldState().addActiveEntity(echo.method_5667());

        // Only after a successful spawn, a 60% roll places a phantom block at the gaze target.
        // tryPlacePhantomBuildBlock places nothing when that cell fails method_26215.
        if (gazeTarget != null && context.random().method_43057() < 0.60f) {
            tryPlacePhantomBuildBlock(context.world(), gazeTarget, memory.blockId());
        }

        context.world().method_14199(class_2398.field_23956, stand.method_10263() + 0.5D, stand.method_10264() + 1.0D, stand.method_10260() + 0.5D, 8, 0.20D, 0.25D, 0.20D, 0.01D);
        ModNetworking.sendLocalSound(context.player(), ModSounds.BREATH, 0.33f, 0.88f);
        return true;
    }

    /**
     * Puts a Gray Man 10 to 18 blocks in front of the player with the given scripted behaviour,
     * and refuses while any entity is active.
     */
    private static boolean trySpawnHabitFrontGrayMan(EventContext context, String scriptedBehavior) {
        if (context.worldState().hasActiveEntities()) {
            return false;
        }

        class_243 pos = findGroundedNearPlayer(context.player(), 10.0D, 18.0D, true);
        return spawnGrayManAt(context, pos, scriptedBehavior);
    }

    /**
     * Does no active-entity check itself; the callers do it. Each spawn gets a fresh random group
     * id. The entity is registered and the sound sent only when the spawn succeeds.
     */
    private static boolean spawnGrayManAt(EventContext context, class_243 pos, String scriptedBehavior) {
        GrayManEntity grayMan = ModEntities.GRAY_MAN.method_5883(context.world());
        if (grayMan == null) {
            return false;
        }

        float yaw = context.player().method_36454() + 180.0f;
        grayMan.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, yaw, 0.0f);
        grayMan.setTargetPlayerUuid(context.player().method_5667());
        grayMan.setGroupId(UUID.randomUUID());
        grayMan.setScriptedBehavior(scriptedBehavior);
        if (!context.world().method_8649(grayMan)) {
            return false;
        }
        context.worldState().addActiveEntity(grayMan.method_5667());
        ModNetworking.sendLocalSound(context.player(), ModSounds.BREATH, 0.48f, 0.85f);
        return true;
    }

    /**
     * Scans ±radius horizontally and ±3 vertically, keeping the class_2244 position with the
     * smallest method_10262 value. The strict comparison keeps the first found in scan order on a
     * tie. Returns null when there are none.
     */
    private static class_2338 findNearestBed(class_3218 world, class_2338 center, int radius) {
        class_2338 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (class_2338 pos : class_2338.method_10097(center.method_10069(-radius, -3, -radius), center.method_10069(radius, 3, radius))) {
            class_2680 state = world.method_8320(pos);
            if (!(state.method_26204() instanceof class_2244)) {
                continue;
            }
            double distance = pos.method_10262(center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = pos.method_10062();
            }
        }

        return best;
    }

    /**
     * Returns the first fitting cell in scan order, not the nearest. At radius 3 the box runs −3
     * to 3 on x and z and −1 to 1 on y, which is 147 cells. Returns null when none fits.
     */
    private static class_2338 findNearbyOpenStand(class_3218 world, class_2338 center, int radius) {
        for (class_2338 pos : class_2338.method_10097(center.method_10069(-radius, -1, -radius), center.method_10069(radius, 1, radius))) {
            if (!world.method_8320(pos).method_26215()
                || !world.method_8320(pos.method_10084()).method_26215()
                || !world.method_8320(pos.method_10074()).method_26212(world, pos.method_10074())) {
                continue;
            }
            return pos.method_10062();
        }

        return null;
    }

    /**
     * Computes the angle of the horizontal offset between the two block centres. For example, with
     * dx positive and dz zero, atan2 gives 0 and the result is −90.
     */
    private static float yawToward(class_2338 from, class_2338 to) {
        double dx = (to.method_10263() + 0.5D) - (from.method_10263() + 0.5D);
        double dz = (to.method_10260() + 0.5D) - (from.method_10260() + 0.5D);
        return (float) (Math.atan2(dz, dx) * 57.2957763671875D) - 90.0f;
    }

    /**
     * alongsideActiveEntities lets onGrayManIgnored spawn while its Gray Man is active. The
     * live-Echo limit of 80 blocks holds either way. The Echo is placed 5 to 8 blocks behind the
     * player and configured as a pursuit memory for 360 ticks.
     */
    private static boolean trySpawnPursuitEcho(class_3222 player, boolean alongsideActiveEntities) {
        class_3218 world = player.method_51469();
        if (!canUseEcho(StateTracker.player(player), world)) {
            return false;
        }
        BelmeRenWorldState worldState = BelmeRenWorldState.get(world);
        if ((!alongsideActiveEntities && worldState.hasActiveEntities()) || countNearbyEchoes(world, player.method_24515(), 80.0D) >= 1) {
            return false;
        }

        EchoEntity echo = ModEntities.ECHO.method_5883(world);
        if (echo == null) {
            return false;
        }

        class_243 pos = findGroundedNearPlayer(player, 5.0D, 8.0D, false);
        echo.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, player.method_36454() + 180.0f, 0.0f);
        echo.setTargetPlayerUuid(player.method_5667());
        echo.configureAsPursuitMemory(20 * 18);
        if (!world.method_8649(echo)) {
            return false;
        }
        worldState.addActiveEntity(echo.method_5667());
        ModNetworking.sendLocalSound(player, ModSounds.BREATH, 0.46f, 0.72f);
        return true;
    }

    /**
     * Scans ±2 on x and z and −1 to +2 on y around the memory. It takes the first cell that passes
     * method_26215, sits over a floor passing method_26212 and has at least one field_11062
     * neighbour passing method_26212. Otherwise it returns the memory position itself, so it never
     * returns null.
     */
    private static class_2338 findBuildGazeTarget(class_3218 world, class_2338 memoryPos) {
        for (class_2338 pos : class_2338.method_10097(memoryPos.method_10069(-2, -1, -2), memoryPos.method_10069(2, 2, 2))) {
            if (!world.method_8320(pos).method_26215()
                || !world.method_8320(pos.method_10074()).method_26212(world, pos.method_10074())) {
                continue;
            }

            int solidSides = 0;
            for (class_2350 direction : class_2350.class_2353.field_11062) {
                if (world.method_8320(pos.method_10093(direction)).method_26212(world, pos.method_10093(direction))) {
                    solidSides++;
                }
            }

            if (solidSides >= 1) {
                return pos.method_10062();
            }
        }

        return memoryPos.method_10062();
    }

    /**
     * A blank id, an id that method_12829 can't parse and a null registry lookup all give
     * field_8037.
     */
    private static class_1799 createMemoryBlockStack(String blockId) {
        if (blockId == null || blockId.isBlank()) {
            return class_1799.field_8037;
        }

        class_2960 itemId = class_2960.method_12829(blockId);
        if (itemId == null) {
            return class_1799.field_8037;
        }

        class_1792 item = class_7923.field_41178.method_10223(itemId);
        if (item == null) {
            return class_1799.field_8037;
        }
        return new class_1799(item);
    }

    /**
     * Skipped when the cell fails method_26215. When the item is a class_1747, method_7711's
     * default state is placed; any other item, including that of field_8037, gives field_9996. The
     * recorded block lets removal leave alone a cell that has since changed.
     */
    private static void tryPlacePhantomBuildBlock(class_3218 world, class_2338 pos, String blockId) {
        if (!world.method_8320(pos).method_26215()) {
            return;
        }

        class_2680 state = createMemoryBlockStack(blockId).method_7909() instanceof class_1747 blockItem
            ? blockItem.method_7711().method_9564()
            : class_2246.field_9996.method_9564();
        world.method_8652(pos, state, 3);
        ACTIVE_PHANTOM_BUILD_BLOCKS.add(new PhantomBuildBlock(world.method_27983(), pos.method_10062(), world.method_8510() + PHANTOM_BLOCK_DURATION_TICKS, state.method_26204()));
    }

    /**
     * An entry whose world is missing is dropped. An entry not yet due is kept. A due entry is
     * reset with particles only if its cell still holds the recorded block, and it is dropped
     * either way.
     */
    private static void tickPhantomBuildBlocks(MinecraftServer server) {
        Iterator<PhantomBuildBlock> iterator = ACTIVE_PHANTOM_BUILD_BLOCKS.iterator();
        while (iterator.hasNext()) {
            PhantomBuildBlock phantom = iterator.next();
            class_3218 world = server.method_3847(phantom.worldKey());
            if (world == null) {
                iterator.remove();
                continue;
            }
            if (world.method_8510() < phantom.removeAtTick()) {
                continue;
            }

            if (world.method_8320(phantom.pos()).method_27852(phantom.block())) {
                world.method_8652(phantom.pos(), class_2246.field_10124.method_9564(), 3);
                world.method_14199(
                    class_2398.field_11204,
                    phantom.pos().method_10263() + 0.5D,
                    phantom.pos().method_10264() + 0.5D,
                    phantom.pos().method_10260() + 0.5D,
                    5,
                    0.08D,
                    0.08D,
                    0.08D,
                    0.01D
                );
            }
            iterator.remove();
        }
    }

    /**
     * Makes up to 12 tries, drawing the distance uniformly between the two bounds. The heading is
     * the player's yaw ±50 in front, or the yaw plus 180 ±45 behind. The offset is −sin on x and
     * +cos on z: yaw 0, no spread and distance 5 leave x unchanged and add 5 to z. Spots are
     * checked as in findHomeEchoAnchor.
     */
    private static class_243 findGroundedNearPlayer(class_3222 player, double minDistance, double maxDistance, boolean inFront) {
        class_3218 world = player.method_51469();
        class_5819 random = world.method_8409();
        for (int i = 0; i < 12; i++) {
            double distance = minDistance + (random.method_43058() * (maxDistance - minDistance));
            double yaw = player.method_36454() + (inFront ? random.method_39332(-50, 50) : 180 + random.method_39332(-45, 45));
            double yawRad = Math.toRadians(yaw);
            class_2338 top = world.method_8598(
                class_2902.class_2903.field_13203,
                class_2338.method_49637(
                    player.method_23317() + (-Math.sin(yawRad) * distance),
                    player.method_23318(),
                    player.method_23321() + (Math.cos(yawRad) * distance)
                )
            );
            if (world.method_8320(top).method_26215()
                && world.method_8320(top.method_10084()).method_26215()
                && world.method_8320(top.method_10074()).method_26212(world, top.method_10074())) {
                return new class_243(top.method_10263() + 0.5D, top.method_10264(), top.method_10260() + 0.5D);
            }
        }

        // The fallback is unchecked and ignores the yaw: it moves 4 along +z for the in-front case
        // or −5 for the behind case.
        return player.method_19538().method_1031(0.0D, 0.0D, inFront ? 4.0D : -5.0D);
    }

    /**
     * Expands the cell's box by the radius on every side, so the corners reach farther than the
     * radius. Only entities for which method_31481 is false are counted.
     */
    private static int countNearbyEchoes(class_3218 world, class_2338 center, double radius) {
        return world.method_8390(EchoEntity.class, new class_238(center).method_1014(radius), echo -> !echo.method_31481()).size();
    }

    /**
     * Home is method_26280, and null means not near. A set method_26281 that differs from the
     * current world key also means not near, while a null one passes. The test is squared distance
     * against 676. For example, offsets of 20 and 17 give 689, which is not near; 20 and 16 give
     * 656, which is near.
     */
    private static boolean isNearHome(class_3222 player) {
        class_2338 spawnPos = player.method_26280();
        if (spawnPos == null) {
            return false;
        }
        if (player.method_26281() != null && !player.method_26281().equals(player.method_37908().method_27983())) {
            return false;
        }

        return player.method_24515().method_10262(spawnPos) <= (26.0D * 26.0D);
    }

    private static class_1269 onUseBlock(class_1657 player, class_1937 world, class_2338 pos) {
        // Client-side calls and calls with other player or world types leave the click alone at
        // once.
        if (world.method_8608() || !(player instanceof class_3222 serverPlayer) || !(world instanceof class_3218 serverWorld)) {
            return class_1269.field_5811;
        }
        if (!HorrorActManager.isEventAllowed(serverWorld, HorrorEventType.SLEEP_MAJOR)) {
            return class_1269.field_5811;
        }

        class_2680 state = serverWorld.method_8320(pos);
        // Reacts only to class_2244 blocks, and only while method_23886 holds for the server
        // world.
        if (!(state.method_26204() instanceof class_2244) || !serverWorld.method_23886()) {
            return class_1269.field_5811;
        }

        BelmeRenWorldState worldState = StateTracker.world(serverWorld);
        PlayerEncounterData playerData = StateTracker.player(serverPlayer);
        if (!canUseEcho(playerData, serverWorld)) {
            return class_1269.field_5811;
        }
        // Needs tension of at least 50 and no active entity before the cooldown and the random
        // roll are consulted.
        if (worldState.getTension() < 50.0F || worldState.hasActiveEntities()) {
            return class_1269.field_5811;
        }

        long now = serverWorld.method_8510();
        if (isOnCooldown(serverPlayer.method_5667(), "bed_occupied", now)) {
            return class_1269.field_5811;
        }

        // Uses the player's own random source rather than the world's.
        if (serverPlayer.method_59922().method_43057() > BED_OCCUPIED_CHANCE) {
            return class_1269.field_5811;
        }

        if (worldState.hasActiveEntities()) {
            ModNetworking.sendLocalSound(serverPlayer, ModSounds.BREATH, 0.62f, 0.75f);
            setCooldown(serverPlayer.method_5667(), "bed_occupied", BED_OCCUPIED_COOLDOWN_TICKS, now);
            return class_1269.field_5814;
        }

        // The haunt centres on the cell resolveBedHeadPos picks, not necessarily the clicked cell.
        class_2338 bedPos = resolveBedHeadPos(state, pos);
        EchoEntity echo = ModEntities.ECHO.method_5883(serverWorld);
        if (echo == null) {
            return class_1269.field_5811;
        }
        // The Echo is raised 0.56 above the cell and faces the player's own yaw.
        echo.method_5808(
            bedPos.method_10263() + 0.5,
            bedPos.method_10264() + 0.56,
            bedPos.method_10260() + 0.5,
            serverPlayer.method_36454(),
            0.0f
        );
        echo.setTargetPlayerUuid(serverPlayer.method_5667());
        echo.enableBedHaunt(bedPos, BED_OCCUPIED_DURATION_TICKS);
        // Registration happens only on a successful spawn. The particles, the sound, the
        // 14400-tick cooldown and the field_5814 result follow either way.
        if (serverWorld.method_8649(echo)) {
            worldState.addActiveEntity(echo.method_5667());
        }
        serverWorld.method_14199(
            class_2398.field_23956,
            bedPos.method_10263() + 0.5,
            bedPos.method_10264() + 0.7,
            bedPos.method_10260() + 0.5,
            12,
            0.28,
            0.10,
            0.28,
            0.01
        );
        ModNetworking.sendLocalSound(serverPlayer, ModSounds.BREATH, 0.45f, 1.05f);
        setCooldown(serverPlayer.method_5667(), "bed_occupied", BED_OCCUPIED_COOLDOWN_TICKS, now);
        return class_1269.field_5814;
    }

    /**
     * When field_9967 equals field_12557 and field_11177 is present, steps one cell along
     * field_11177. Otherwise returns the clicked position unchanged.
     */
    private static class_2338 resolveBedHeadPos(class_2680 state, class_2338 pos) {
        if (state.method_28498(class_2244.field_9967) && state.method_11654(class_2244.field_9967) == class_2742.field_12557 && state.method_28498(class_2244.field_11177)) {
            return pos.method_10093(state.method_11654(class_2244.field_11177));
        }

        return pos;
    }

    private static boolean hasActiveGrayMan(class_3218 world) {
        return getAnyActiveGrayMan(world) != null;
    }

    /**
     * Unknown ids default to GRAY_MAN_MINOR. Four habit ids share GRAY_MAN_MAJOR, so a single act
     * gate admits or blocks all four.
     */
    private static HorrorEventType eventTypeFor(String eventId) {
        return switch (eventId) {
            case "false_sound" -> HorrorEventType.AUDIO_ANOMALY;
            case "presence_trace" -> HorrorEventType.HOUSE_MINOR;
            case "someone_was_home" -> HorrorEventType.HOUSE_MAJOR;
            case "habit_sleep_watcher" -> HorrorEventType.SLEEP_MAJOR;
            case "habit_door_steps" -> HorrorEventType.HOUSE_MINOR;
            case "habit_mine_tunnel", "habit_road_echo", "habit_look_back", "habit_long_stare" -> HorrorEventType.GRAY_MAN_MAJOR;
            case "habit_build_home", "habit_abandoned_build" -> HorrorEventType.HOUSE_MAJOR;
            case "system_overlay" -> HorrorEventType.META_AWARENESS;
            case "subtle_shake" -> HorrorEventType.VISUAL_ANOMALY;
            case "old_home_dimension" -> HorrorEventType.OLD_HOME;
            default -> HorrorEventType.GRAY_MAN_MINOR;
        };
    }

    /**
     * Five ids are MAJOR. evaluatePlayer uses the same mapping for canTrigger and recordTriggered,
     * so the gate and the record agree.
     */
    private static HorrorEventSeverity severityFor(String eventId) {
        return switch (eventId) {
            case "someone_was_home", "habit_sleep_watcher", "habit_build_home", "habit_abandoned_build", "old_home_dimension" -> HorrorEventSeverity.MAJOR;
            default -> HorrorEventSeverity.MINOR;
        };
    }

    /**
     * Checks the server-world type, then the act's ECHO gate, then progression, stopping at the
     * first that fails. Every Echo spawner here starts with this check.
     */
    private static boolean canUseEcho(PlayerEncounterData data, class_1937 world) {
        return world instanceof class_3218 serverWorld
            && HorrorActManager.isEventAllowed(serverWorld, HorrorEventType.ECHO)
            && ProgressionSystem.allowsEcho(data, world);
    }

    /**
     * Returns the first match in getActiveEntities order. Ids that resolve to another kind of
     * entity, or to a Gray Man for which method_31481 is true, are skipped.
     */
    private static GrayManEntity getAnyActiveGrayMan(class_3218 world) {
        BelmeRenWorldState state = BelmeRenWorldState.get(world);
        for (UUID id : state.getActiveEntities()) {
            if (world.method_14190(id) instanceof GrayManEntity grayMan && !grayMan.method_31481()) {
                return grayMan;
            }
        }
        return null;
    }

    private static void tickWetTraces(MinecraftServer server) {
        Iterator<WetTrace> iterator = ACTIVE_WET_TRACES.iterator();
        while (iterator.hasNext()) {
            WetTrace trace = iterator.next();
            class_3218 world = server.method_3847(trace.worldKey());
            // An expired trace, or one whose world is missing, is removed before any drawing.
            if (world == null || world.method_8510() >= trace.expiresAt()) {
                iterator.remove();
                continue;
            }

            if (world.method_8510() < trace.nextParticleTick()) {
                continue;
            }

            // Each mark gets one dust particle jittered by up to ±0.09, plus another particle on a
            // 35% roll. The next drawing is due 6 ticks later: a trace first drawn at tick 1000
            // draws again at 1006, 1012 and so on.
            for (class_2338 mark : trace.marks()) {
                world.method_14199(
                    WET_TRACE_DUST,
                    mark.method_10263() + 0.5D + ((world.method_8409().method_43058() - 0.5D) * 0.18D),
                    mark.method_10264() + 0.03D,
                    mark.method_10260() + 0.5D + ((world.method_8409().method_43058() - 0.5D) * 0.18D),
                    1,
                    0.05D,
                    0.01D,
                    0.05D,
                    0.0D
                );
                if (world.method_8409().method_43057() < 0.35f) {
                    world.method_14199(
                        class_2398.field_23956,
                        mark.method_10263() + 0.5D,
                        mark.method_10264() + 0.05D,
                        mark.method_10260() + 0.5D,
                        1,
                        0.03D,
                        0.0D,
                        0.03D,
                        0.0D
                    );
                }
            }

            trace.setNextParticleTick(world.method_8510() + WET_TRACE_PARTICLE_INTERVAL_TICKS);
        }
    }

    /**
     * 导演候选事件。
     *
     * <p>{@code condition} 决定此刻该事件能否进入候选池，权重只负责在已合法的候选中调节发生概率。</p>
     */
    private record DirectedEvent(
        String id,
        long cooldownTicks,
        EventCondition condition,
        EventWeightResolver weightResolver,
        EventAction action
    ) {
    }

    /**
     * Pairs an event with its resolved weight. evaluatePlayer builds these only with positive
     * weights.
     */
    private record WeightedEvent(DirectedEvent event, int weight) {
    }

    /**
     * Snapshot handed to conditions, weight functions and actions. worldTime comes from the
     * overworld clock in evaluatePlayer but from the player's own world in
     * triggerJudgementHomeIntrusion.
     */
    private record EventContext(
        class_3222 player,
        class_3218 world,
        BelmeRenWorldState worldState,
        PlayerEncounterData playerData,
        WorldPersonality personality,
        long worldTime,
        class_5819 random
    ) {
    }

    /**
     * Only nextParticleTick changes after construction. The marks are kept through List.copyOf, so
     * later changes to the caller's list don't reach the trace.
     */
    private static final class WetTrace {
        private final class_5321<class_1937> worldKey;
        private final List<class_2338> marks;
        private final long expiresAt;
        private long nextParticleTick;

        private WetTrace(class_5321<class_1937> worldKey, List<class_2338> marks, long expiresAt, long nextParticleTick) {
            this.worldKey = worldKey;
            this.marks = List.copyOf(marks);
            this.expiresAt = expiresAt;
            this.nextParticleTick = nextParticleTick;
        }

        private class_5321<class_1937> worldKey() {
            return worldKey;
        }

        private List<class_2338> marks() {
            return marks;
        }

        private long expiresAt() {
            return expiresAt;
        }

        private long nextParticleTick() {
            return nextParticleTick;
        }

        private void setNextParticleTick(long nextParticleTick) {
            this.nextParticleTick = nextParticleTick;
        }
    }

    /**
     * Records one placed block: where it stands, when it is due to be removed, and which block
     * must still be there for the removal to happen.
     */
    private static final class PhantomBuildBlock {
        private final class_5321<class_1937> worldKey;
        private final class_2338 pos;
        private final long removeAtTick;
        private final class_2248 block;

        private PhantomBuildBlock(class_5321<class_1937> worldKey, class_2338 pos, long removeAtTick, class_2248 block) {
            this.worldKey = worldKey;
            this.pos = pos;
            this.removeAtTick = removeAtTick;
            this.block = block;
        }

        private class_5321<class_1937> worldKey() {
            return worldKey;
        }

        private class_2338 pos() {
            return pos;
        }

        private long removeAtTick() {
            return removeAtTick;
        }

        private class_2248 block() {
            return block;
        }
    }

    /** 事件进入候选池前的即时准入条件。 */
    @FunctionalInterface
    private interface EventCondition {
        boolean test(EventContext context);
    }

    /** 事件权重解析器，只影响“选谁”，不负责绕过准入与 cooldown。 */
    @FunctionalInterface
    private interface EventWeightResolver {
        int resolve(EventContext context);
    }

    /** 被选中后真正执行的导演动作。 */
    @FunctionalInterface
    private interface EventAction {
        void run(EventContext context);
    }
}
