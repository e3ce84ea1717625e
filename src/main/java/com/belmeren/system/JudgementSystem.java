package com.belmeren.system;

import com.belmeren.config.ModConfig;
import com.belmeren.entity.EchoEntity;
import com.belmeren.entity.GrayManEntity;
import com.belmeren.entity.HushEntity;
import com.belmeren.entity.ModEntities;
import com.belmeren.network.ModNetworking;
import com.belmeren.sound.ModSounds;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1542;
import net.minecraft.class_1588;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2621;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_7923;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Holds no instance state: every handler is static and shares the RUNTIME and MARKED_MOBS maps,
 * which are plain HashMaps read and written from the event callbacks and the server tick.
 */
public final class JudgementSystem {
    /**
     * Spacing of the slow pass in tickPlayer (recovery, memory, census, reward, punishment) and
     * also the width of the census time-of-day window.
     */
    private static final long EVALUATION_INTERVAL_TICKS = 1_200L;
    /**
     * Recovery is tried at most this often, and only pays out when the last recorded kill is at
     * least this long ago or no kill is recorded.
     */
    private static final long RECOVERY_INTERVAL_TICKS = 6_000L;
    private static final long CONTINUOUS_PRESSURE_INTERVAL_TICKS = 33_600L;
    /**
     * Repeat gaps for continuous pressure by score tier: severe covers scores from -60 down to
     * just above -80, extreme from -80 to just above -95, condemned -95 and below. The extreme gap
     * is shorter than the severe one, and the condemned gap is the shortest.
     */
    private static final long SEVERE_PRESSURE_INTERVAL_TICKS = 38_400L;
    private static final long EXTREME_PRESSURE_INTERVAL_TICKS = 31_200L;
    private static final long CONDEMNED_PRESSURE_INTERVAL_TICKS = 24_000L;
    /**
     * Kill-free time required before maybeRewardForPeace can pay out and before maybeSpeakMemory
     * offers its long-peace line.
     */
    private static final long LONG_PEACE_TICKS = 24_000L;
    private static final long REWARD_COOLDOWN_TICKS = 24_000L;
    /**
     * Punishment cooldowns by tier in maybePunishForViolence: the plain value for scores in (-60,
     * -35], the severe one for (-80, -60], the extreme one at -80 or below.
     */
    private static final long PUNISH_COOLDOWN_TICKS = 12_000L;
    private static final long PUNISH_COOLDOWN_SEVERE_TICKS = 6_000L;
    private static final long PUNISH_COOLDOWN_EXTREME_TICKS = 3_600L;
    /**
     * Minimum gap between kill consequences while the score is above -80; bad-act consequences use
     * the same value and the same lastAfterKillConsequenceTick, so a kill consequence also delays
     * one for looting, arson or a missed replant.
     */
    private static final long AFTER_KILL_CONSEQUENCE_COOLDOWN_TICKS = 360L;
    /**
     * Shorter kill-consequence gap used once the score is -80 or lower; bad acts do not use it.
     */
    private static final long EXTREME_AFTER_KILL_CONSEQUENCE_COOLDOWN_TICKS = 160L;
    private static final long HOME_INTRUSION_COOLDOWN_TICKS = 4_800L;
    /**
     * Spacing for spoken memories, measured from the tick returned by getLastJudgementTick; the
     * recent window decides whether a sleep or a return home still counts as just now.
     */
    private static final long JUDGE_MEMORY_COOLDOWN_TICKS = 9_600L;
    private static final long JUDGE_MEMORY_RECENT_WINDOW_TICKS = 1_200L;
    /**
     * Hostile kills older than this are pruned from RuntimeState.hostileKills, so the same-type
     * count in onEntityKilled only covers this window.
     */
    private static final long HOSTILE_SPAM_WINDOW_TICKS = 6_000L;
    /**
     * A qualifying broken block near a hasNearbyLeaves match becomes a TreeDebt due this many
     * ticks later, unless hasNearbySapling finds a match near its stump first.
     */
    private static final long TREE_REPLANT_DEADLINE_TICKS = 48_000L;
    /**
     * Minimum gap between two counted arsons; lastArsonTick also anchors the fire-suppression
     * window.
     */
    private static final long ARSON_COOLDOWN_TICKS = 3_600L;
    /**
     * Marking cadence: after a failed roll or a successful mark the scan pauses for the scan
     * interval; successive marks are at least the cooldown apart (half of it at score -80 or
     * below); a mark expires after its lifetime unless hit first.
     */
    private static final long MARKED_MOB_SCAN_INTERVAL_TICKS = 500L;
    private static final long MARKED_MOB_COOLDOWN_TICKS = 9_600L;
    private static final long MARKED_MOB_LIFETIME_TICKS = 1_200L;
    /**
     * Minimum gap between quiet-world triggers, counted only from triggers that actually fired.
     */
    private static final long QUIET_WORLD_COOLDOWN_TICKS = 6_000L;
    /**
     * Shared gap between any two apology steps, whatever their reason.
     */
    private static final long APOLOGY_PROGRESS_COOLDOWN_TICKS = 2_400L;
    /**
     * Gap after a successful echo vengeance spawn; failed spawns leave the timer untouched.
     */
    private static final long ECHO_VENGEANCE_COOLDOWN_TICKS = 900L;
    /**
     * Windows for the mischief spree counters: peaceful kill ticks for the passive threshold, and
     * per-type kill ticks for the ten-kill reminder.
     */
    private static final long PASSIVE_SPREE_WINDOW_TICKS = 4_800L;
    private static final long SAME_TYPE_SPREE_WINDOW_TICKS = 6_000L;
    /**
     * Minimum gap between mischief reminder spawns; the fire window is how long after an arson the
     * area around its site keeps being cleared of fire.
     */
    private static final long MISCHIEF_REMINDER_COOLDOWN_TICKS = 7_200L;
    private static final long MISCHIEF_FIRE_WINDOW_TICKS = 320L;
    /**
     * Base reward chance before the score bonus, which adds up to 0.2 more, so the chance runs
     * from 0.2 at score 35 to 0.4 from score 100 upward.
     */
    private static final float REWARD_BASE_CHANCE = 0.2F;
    private static final float PUNISH_BASE_CHANCE = 0.3F;
    private static final float SEVERE_PUNISH_CHANCE = 0.85F;
    private static final float SPAWN_PUNISH_CHANCE = 0.35F;

    /**
     * Cap on paid tree-debt penalties per world day; debts that fall due after the cap is reached
     * are dropped without a penalty.
     */
    private static final int TREE_MAX_DAILY_PENALTIES = 3;
    /**
     * Dominant-type kill counts: 15 is needed for marking, census naming and feeding apologies; 30
     * raises the marking chance; 50 raises it further and names the marked mob.
     */
    private static final int MARKED_MOB_MIN_TOTAL_KILLS = 15;
    private static final int MARKED_MOB_STRONG_TOTAL_KILLS = 30;
    private static final int MARKED_MOB_OBSESSION_TOTAL_KILLS = 50;
    /**
     * Apology level whose crossing earns the one-time acceptance bonus in addApologyProgress.
     */
    private static final int APOLOGY_ACCEPTED_THRESHOLD = 5;

    /**
     * Per-player scratch state by player UUID, held only in memory; entries are created on demand
     * by computeIfAbsent in any handler and removed for players not online at the end of each
     * server tick or when the server stops.
     */
    private static final Map<UUID, RuntimeState> RUNTIME = new HashMap<>();
    /**
     * Marked mobs by their entity UUID; each entry names the player it waits for and leaves on
     * expiry, loss of the entity, distance, a hit from that player, or server stop.
     */
    private static final Map<UUID, MarkedMob> MARKED_MOBS = new HashMap<>();

    private JudgementSystem() {
    }

    /**
     * Each register call adds one more listener, so init is meant to run once; a second call would
     * run every handler twice per event.
     */
    public static void init() {
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            // Only kills whose damage source reports a class_3222 through method_5529 are judged;
            // other sources and a null result stop here.
            class_1297 attacker = damageSource.method_5529();
            if (!(attacker instanceof class_3222 player)) {
                return;
            }
            // A class_3222 victim is ignored, so only deaths of other types reach onEntityKilled.
            if (entity instanceof class_3222) {
                return;
            }
            onEntityKilled(player, entity);
        });

        // ALLOW_DAMAGE cancels the damage when its listener returns false, which onAllowDamage
        // uses for a hit on a marked mob.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(JudgementSystem::onAllowDamage);

        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            // A world for which method_8608 is true, or a player or world of another type than
            // class_3222 and class_3218, is skipped; the two use callbacks below open with the
            // same guard.
            if (world.method_8608() || !(player instanceof class_3222 serverPlayer) || !(world instanceof class_3218 serverWorld)) {
                return;
            }
            onBlockBroken(serverPlayer, serverWorld, pos, state);
        });

        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // Both paths return the same class_1269.field_5811, so the judgement never changes the
            // result the callback hands back; onUseBlock only observes and reacts.
            if (world.method_8608() || !(player instanceof class_3222 serverPlayer) || !(world instanceof class_3218 serverWorld)) {
                return class_1269.field_5811;
            }
            onUseBlock(serverPlayer, serverWorld, hitResult.method_17777(), player.method_5998(hand));
            return class_1269.field_5811;
        });

        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (world.method_8608() || !(player instanceof class_3222 serverPlayer) || !(world instanceof class_3218 serverWorld)) {
                return class_1269.field_5811;
            }
            // Only class_1309 targets are passed on to onUseEntity.
            if (entity instanceof class_1309 livingEntity) {
                onUseEntity(serverPlayer, serverWorld, livingEntity, player.method_5998(hand));
            }
            return class_1269.field_5811;
        });

        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // This guard has no class_3218 test, since onAttackModEntity needs only the player.
            if (world.method_8608() || !(player instanceof class_3222 serverPlayer)) {
                return class_1269.field_5811;
            }
            // Only the mod's three entity types are counted here; every other target is judged in
            // onAllowDamage when damage is dealt.
            if (entity instanceof GrayManEntity || entity instanceof EchoEntity || entity instanceof HushEntity) {
                onAttackModEntity(serverPlayer, entity);
            }
            return class_1269.field_5811;
        });

        // Drives tickPlayer for each online player, then drop-ash work and marked mobs, once per
        // server tick.
        ServerTickEvents.END_SERVER_TICK.register(JudgementSystem::onServerTick);
        // The player is not seen offline when the server stops with them, so it drops them too.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> RUNTIME.clear());
        // Marks end with the server: their mobs are freed before they are saved, and no mark is
        // left to expire on another world's clock.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            MARKED_MOBS.forEach((id, marked) -> {
                class_3218 world = server.method_3847(marked.worldKey());
                // Only class_1308 entities get method_5977(false), the same release used when a
                // mark expires or its player strays.
                if (world != null && world.method_14190(id) instanceof class_1308 mob) {
                    mob.method_5977(false);
                }
            });
            MARKED_MOBS.clear();
        });
    }

    /**
     * Sends the player a one-line status. The noKill minutes divide ticks by 1200; with no kill
     * recorded the whole of now is used, otherwise the time since the last kill, e.g. now 36000
     * and last kill 12000 give 20m.
     */
    public static void sendQuickReport(class_3222 player) {
        PlayerEncounterData data = PlayerDataAccess.get(player);
        long now = player.method_51469().method_8510();
        long noKillMinutes = data.getLastKillTick() <= 0L
                ? now / 1_200L
                : Math.max(0L, now - data.getLastKillTick()) / 1_200L;
        player.method_7353(class_2561.method_43470(
                "[Husk] observed=" + String.format("%.1f", data.getJudgementScore())
                        + ", noKill=" + noKillMinutes + "m"
                        + ", totalKills=" + data.getTotalTrackedKills()
                        + ", peaceful=" + data.getPeacefulKillsToday()
                        + ", useless=" + data.getUselessKillsToday()
                        + ", hostile=" + data.getHostileKillsToday()
        ), false);
    }

    /**
     * Runs one evaluation on demand: the same day reset and tree debts as tickPlayer, then, from
     * RECOGNITION, continuous pressure with immediate set so its timer is ignored, punishment and
     * reward. It skips the config switches and the INTRUSION and JUDGMENT gates of tickPlayer, but
     * punishment and reward keep their own score, cooldown and chance checks.
     */
    public static void debugEvaluateNow(class_3222 player) {
        RuntimeState runtime = RUNTIME.computeIfAbsent(player.method_5667(), ignored -> new RuntimeState());
        class_3218 world = player.method_51469();
        long now = world.method_8510();
        long day = worldDay(world);

        // Same daily reset as tickPlayer, so penalties paid by processTreeDebts below count
        // against the right day's cap.
        if (runtime.treePenaltyDay != day) {
            runtime.treePenaltyDay = day;
            runtime.treePenaltiesToday = 0;
        }

        PlayerEncounterData data = PlayerDataAccess.get(player);
        data.ensureDay(day);

        processTreeDebts(player, data, runtime, now);
        if (!HorrorActManager.getCurrentAct(world).isAtLeast(HorrorAct.RECOGNITION)) {
            return;
        }
        applyContinuousPressure(player, data, runtime, now, true);
        maybePunishForViolence(player, data, now);
        maybeRewardForPeace(player, data, now);
    }

    private static void onServerTick(MinecraftServer server) {
        class_3218 overworld = server.method_30002();
        // Nothing runs on a tick where method_30002 gives null, including the pruning and
        // marked-mob updates.
        if (overworld == null) {
            return;
        }

        // UUIDs are gathered in the same loop that ticks players, so the prune below sees exactly
        // this tick's player list.
        Set<UUID> online = new HashSet<>();
        for (class_3222 player : server.method_3760().method_14571()) {
            online.add(player.method_5667());
            tickPlayer(player);
        }

        // Pruned after every player has ticked and before processPendingDropAsh, so a departed
        // player's cooldowns, debts, looted chests, weapon counts and queued ash go with their
        // entry.
        RUNTIME.keySet().removeIf(id -> !online.contains(id));
        processPendingDropAsh(server);
        tickMarkedMobs(server);
    }

    private static void tickPlayer(class_3222 player) {
        // An entry created here has every timer at 0, so the first tick for a new entry runs the
        // slow pass at once.
        RuntimeState runtime = RUNTIME.computeIfAbsent(player.method_5667(), ignored -> new RuntimeState());
        class_3218 world = player.method_51469();
        long now = world.method_8510();
        long day = worldDay(world);

        // treePenaltyDay starts at -1 and worldDay is never negative, so the first tick for a
        // player sets the day and zeroes the count.
        if (runtime.treePenaltyDay != day) {
            runtime.treePenaltyDay = day;
            runtime.treePenaltiesToday = 0;
        }

        PlayerEncounterData data = PlayerDataAccess.get(player);
        // data.ensureDay receives the current day before anything below reads its daily counters.
        data.ensureDay(day);

        processTreeDebts(player, data, runtime, now);

        // For MISCHIEF_FIRE_WINDOW_TICKS after an arson, fire around its site is put out.
        if (runtime.arsonSite != null) {
            extinguishNearbyFire(world, runtime.arsonSite);
            // Suppression runs before this check, so the tick on which the window ends still
            // clears fire one last time.
            if (now - runtime.lastArsonTick >= MISCHIEF_FIRE_WINDOW_TICKS) {
                runtime.arsonSite = null;
            }
        }

        HorrorAct act = HorrorActManager.getCurrentAct(world);

        // Checked every tick; applyContinuousPressure throttles itself through
        // nextContinuousPressureTick.
        if (act.isAtLeast(HorrorAct.JUDGMENT) && ModConfig.enableMod() && ModConfig.mischiefEnabled()) {
            applyContinuousPressure(player, data, runtime, now, false);
        }

        // Everything below runs at most once per 1200 ticks per player. Tree debts, the arson fire
        // and continuous pressure (with both config switches) above run every tick.
        if (now < runtime.nextEvaluationTick) {
            return;
        }
        // The next slot is booked before any early return, so a pass that stops on config or act
        // still waits a full interval.
        runtime.nextEvaluationTick = now + EVALUATION_INTERVAL_TICKS;

        // Recovery sits before the config and act checks and runs under any act. nextRecoveryTick
        // moves on even after a recent kill, so the next try is a full interval away. Example:
        // score -20 with no kill for 6000 ticks becomes -16 and echo patience gains 3.
        if (now >= runtime.nextRecoveryTick) {
            boolean noRecentKills = data.getLastKillTick() <= 0L || now - data.getLastKillTick() >= RECOVERY_INTERVAL_TICKS;
            if (noRecentKills) {
                data.addJudgementScore(4.0F);
                data.recoverEchoPatience(3);
            }
            runtime.nextRecoveryTick = now + RECOVERY_INTERVAL_TICKS;
        }

        if (!ModConfig.enableMod() || !ModConfig.mischiefEnabled()) {
            return;
        }

        if (!act.isAtLeast(HorrorAct.RECOGNITION)) {
            return;
        }

        // Memory and census need RECOGNITION; rewards wait for INTRUSION and punishment for
        // JUDGMENT.
        maybeSpeakMemory(player, data, runtime, now);
        maybeMidnightCensus(player, data, runtime, world);

        if (act.isAtLeast(HorrorAct.INTRUSION)) {
            maybeRewardForPeace(player, data, now);
        }
        if (act.isAtLeast(HorrorAct.JUDGMENT)) {
            maybePunishForViolence(player, data, now);
        }
    }

    /**
     * Repeating pressure while the score is -60 or lower. Above -60 the timer is zeroed, so the
     * first tick after the score falls back to -60 fires at once. immediate skips the timer but
     * still books the next slot. Example: score -85 is extreme, so the next slot is 31200 ticks
     * away, tension gains 2 and a witness is tried with chance 0.2.
     */
    private static void applyContinuousPressure(class_3222 player, PlayerEncounterData data, RuntimeState runtime, long now, boolean immediate) {
        float score = data.getJudgementScore();
        if (score > -60.0F) {
            runtime.nextContinuousPressureTick = 0L;
            return;
        }

        if (!immediate && now < runtime.nextContinuousPressureTick) {
            return;
        }

        // condemned implies extreme, so every ternary below tests condemned first.
        boolean condemned = score <= -95.0F;
        boolean extreme = score <= -80.0F;
        long nextInterval = condemned
                ? CONDEMNED_PRESSURE_INTERVAL_TICKS
                : extreme ? EXTREME_PRESSURE_INTERVAL_TICKS : SEVERE_PRESSURE_INTERVAL_TICKS;
        runtime.nextContinuousPressureTick = now + nextInterval;

        TensionSystem.addTension(player.method_51469(), condemned ? 3.0F : extreme ? 2.0F : 1.0F);
        applyAmbientJudgementPressure(player, data, runtime, now, extreme, condemned);

        // A witness spawns only when StateTracker reports no active entities in this world.
        if (!StateTracker.world(player.method_51469()).hasActiveEntities()
                && player.method_59922().method_43057() < (condemned ? 0.32F : extreme ? 0.2F : 0.1F)) {
            EncounterSystem.spawnJudgementWitness(player);
        }
    }

    private static void applyAmbientJudgementPressure(
            class_3222 player,
            PlayerEncounterData data,
            RuntimeState runtime,
            long now,
            boolean extreme,
            boolean condemned
    ) {
        // Breath volume rises with the tier; the spoken line below is rarer, with chance 0.05, 0.1
        // or 0.16.
        ModNetworking.sendLocalSound(player, ModSounds.BREATH, condemned ? 0.55F : extreme ? 0.42F : 0.3F, 0.82F);

        if (player.method_59922().method_43057() < (condemned ? 0.16F : extreme ? 0.1F : 0.05F)) {
            // One of four lines picked by method_43048(4); the third reports the total tracked
            // kills, e.g. "37 shapes", or "not quiet" when the total is zero.
            String line = switch (player.method_59922().method_43048(4)) {
                case 0 -> "you were seen";
                case 1 -> "it stayed";
                case 2 -> data.getTotalTrackedKills() > 0 ? data.getTotalTrackedKills() + " shapes" : "not quiet";
                default -> "still counting";
            };
            HuskMessageSystem.speak(player, line);
        }
    }

    /**
     * Records a kill by a class_3222 and scores it. Counters, kill tick, weapon use and echo
     * patience are updated under any act while the config switches are on; the act gate below
     * holds back only the reactions.
     */
    private static void onEntityKilled(class_3222 player, class_1309 entity) {
        if (!ModConfig.enableMod() || !ModConfig.mischiefEnabled()) {
            return;
        }

        PlayerEncounterData data = PlayerDataAccess.get(player);
        long now = player.method_51469().method_8510();
        data.ensureDay(worldDay(player.method_51469()));
        RuntimeState runtime = RUNTIME.computeIfAbsent(player.method_5667(), ignored -> new RuntimeState());

        PlayerEncounterData.KillCategory category = classify(entity);
        class_2960 killedTypeId = class_7923.field_41177.method_10221(entity.method_5864());
        // A non-positive method_6063 yields ratio 0 instead of a division; e.g. 15 of 20 gives
        // 0.75, enough for a dominant kill when the victim's method_6063 is at least 12.
        float playerHealthRatio = player.method_6063() <= 0.0F ? 0.0F : player.method_6032() / player.method_6063();
        boolean dominantHostileKill = category == PlayerEncounterData.KillCategory.HOSTILE
                && playerHealthRatio >= 0.75F
                && entity.method_6063() >= 12.0F;

        data.registerKill(category, dominantHostileKill);
        data.registerEntityTypeKill(killedTypeId);
        data.recordKillTick(now);
        rememberWeaponUse(player, data, killedTypeId, now);
        reduceEchoPatienceForKill(data, category, dominantHostileKill);

        // Base score change per kill: -18 peaceful, -30 useless, -4 hostile.
        switch (category) {
            case PEACEFUL -> data.addJudgementScore(-18.0F);
            case USELESS -> data.addJudgementScore(-30.0F);
            case HOSTILE -> data.addJudgementScore(-4.0F);
        }

        HorrorAct act = HorrorActManager.getCurrentAct(player.method_51469());
        if (category == PlayerEncounterData.KillCategory.HOSTILE) {
            // The new kill is added before old ones are pruned, so the count includes this kill
            // plus same-type hostile kills within HOSTILE_SPAM_WINDOW_TICKS.
            runtime.hostileKills.addLast(new HostileKill(killedTypeId, now));
            pruneHostileWindow(runtime, now);

            int sameTypeKills = 0;
            for (HostileKill kill : runtime.hostileKills) {
                if (kill.typeId().equals(killedTypeId)) {
                    sameTypeKills++;
                }
            }

            // The eleventh same-type kill in the window costs an extra 25 once; each later one
            // costs 3 more. Example: kills 1 to 10 cost 4 each, the 11th costs 29, the 12th 7.
            if (sameTypeKills == 11) {
                data.addJudgementScore(-25.0F);
                if (act.isAtLeast(HorrorAct.JUDGMENT)) {
                    HuskMessageSystem.speak(player, "too many " + killedTypeId.method_12832());
                }
            } else if (sameTypeKills > 11) {
                data.addJudgementScore(-3.0F);
            }
        }

        // From here on the reactions run in order, and each sees the score after this kill's
        // deductions.
        if (!act.isAtLeast(HorrorAct.JUDGMENT)) {
            return;
        }

        registerMischiefKill(player, data, runtime, entity, category, killedTypeId, now);
        MusicScenarioSystem.onMobKilled(player, entity);
        maybeImmediateConsequenceForKill(player, data, category, now);
        maybeTriggerEchoVengeanceFromKill(player, data, category, now);
        maybeTriggerQuietWorld(player, data, now);
        maybeMarkDominantMobSoon(player, data, now);
    }

    /**
     * Patience cost per kill: 8 peaceful, 10 useless, 2 hostile or 5 for a dominant hostile kill.
     */
    private static void reduceEchoPatienceForKill(PlayerEncounterData data, PlayerEncounterData.KillCategory category, boolean dominantHostileKill) {
        int patienceCost = switch (category) {
            case PEACEFUL -> 8;
            case USELESS -> 10;
            case HOSTILE -> dominantHostileKill ? 5 : 2;
        };
        data.reduceEchoPatience(patienceCost);
    }

    /**
     * Tracks kill sprees for mischief reminders. Peaceful kills feed passiveKillTicks and return;
     * every other kill feeds a per-type deque keyed by the type id string.
     */
    private static void registerMischiefKill(
            class_3222 player,
            PlayerEncounterData data,
            RuntimeState runtime,
            class_1309 entity,
            PlayerEncounterData.KillCategory category,
            class_2960 killedTypeId,
            long now
    ) {
        if (category == PlayerEncounterData.KillCategory.PEACEFUL) {
            runtime.passiveKillTicks.addLast(now);
            pruneLongDeque(runtime.passiveKillTicks, now, PASSIVE_SPREE_WINDOW_TICKS);

            // Once the window holds the configured threshold, each further peaceful kill in it
            // schedules ash again; the reminder itself is held back by its own cooldown.
            if (runtime.passiveKillTicks.size() >= ModConfig.mischiefPassiveKillThreshold()) {
                scheduleDropAsh(runtime, player, entity.method_19538(), now);
                triggerMischiefReminder(player, runtime, entity.method_19538(), 3.0F, true, buildPassiveKillLine(runtime.passiveKillTicks.size()));
            }
            return;
        }

        runtime.sameTypeKillTicks.computeIfAbsent(killedTypeId.toString(), ignored -> new ArrayDeque<>()).addLast(now);
        ArrayDeque<Long> kills = runtime.sameTypeKillTicks.get(killedTypeId.toString());
        pruneLongDeque(kills, now, SAME_TYPE_SPREE_WINDOW_TICKS);

        // Hostile kills are counted but never remind here; only non-hostile kills of one type, ten
        // or more within the window, do.
        if (kills.size() >= 10 && category != PlayerEncounterData.KillCategory.HOSTILE) {
            triggerMischiefReminder(player, runtime, entity.method_19538(), 2.0F, false, "you kept choosing " + killedTypeId.method_12832());
        }
    }

    /**
     * Counts 8 and 9 get a fixed line; any other count is spelled out, e.g. 7 gives "you killed 7
     * peaceful ones" followed by the question.
     */
    private static String buildPassiveKillLine(int count) {
        return switch (count) {
            case 8, 9 -> "they were not looking at you";
            default -> "you killed " + count + " peaceful ones. are you hungry in the body?";
        };
    }

    /**
     * Called for every damage event. For a class_3222 attacker it charges 18 score per hit on a
     * class_1646, under any act, and cancels damage to a mob marked for that same player, turning
     * it into a GrayManEntity instead.
     */
    private static boolean onAllowDamage(class_1309 entity, class_1282 source, float amount) {
        if (!(source.method_5529() instanceof class_3222 player)) {
            return true;
        }

        HorrorAct act = HorrorActManager.getCurrentAct(player.method_51469());
        if (ModConfig.enableMod() && ModConfig.mischiefEnabled()) {
            RuntimeState runtime = RUNTIME.computeIfAbsent(player.method_5667(), ignored -> new RuntimeState());
            PlayerEncounterData data = PlayerDataAccess.get(player);
            // The charge applies per hit, before the marked check, whether or not the damage then
            // goes through.
            if (entity instanceof class_1646) {
                data.addJudgementScore(-18.0F);
                if (act.isAtLeast(HorrorAct.JUDGMENT)) {
                    triggerMischiefReminder(player, runtime, entity.method_19538(), 3.0F, true, "you hit them first");
                }
            }
        }

        // The marked check runs even when the config switches are off; hits on a marked mob from
        // any other player pass through unchanged.
        MarkedMob marked = MARKED_MOBS.get(entity.method_5667());
        if (marked != null && marked.playerUuid().equals(player.method_5667())) {
            triggerMarkedMobTransformation(player, entity, marked);
            return false;
        }
        return true;
    }

    /**
     * The mod's own entities refuse all damage, so their hits never reach onAllowDamage; they are
     * counted from the attack itself, on every attack.
     */
    private static void onAttackModEntity(class_3222 player, class_1297 entity) {
        if (!ModConfig.enableMod() || !ModConfig.mischiefEnabled()) {
            return;
        }
        // Twelve points per attack under any act; the reminder at JUDGMENT still obeys its own
        // cooldown.
        PlayerDataAccess.get(player).addJudgementScore(-12.0F);
        if (HorrorActManager.getCurrentAct(player.method_51469()).isAtLeast(HorrorAct.JUDGMENT)) {
            RuntimeState runtime = RUNTIME.computeIfAbsent(player.method_5667(), ignored -> new RuntimeState());
            triggerMischiefReminder(player, runtime, entity.method_19538(), 2.0F, true, "you reached first");
        }
    }

    /**
     * Rolls for an immediate reaction to a kill once the score is -60 or lower. Example: score -85
     * and a peaceful kill use cooldown 160 and chance 0.35; on success tension gains 3 and
     * applyKillConsequence runs as extreme but not condemned.
     */
    private static void maybeImmediateConsequenceForKill(class_3222 player, PlayerEncounterData data, PlayerEncounterData.KillCategory category, long now) {
        float score = data.getJudgementScore();
        if (score > -60.0F) {
            return;
        }

        RuntimeState runtime = RUNTIME.computeIfAbsent(player.method_5667(), ignored -> new RuntimeState());
        long cooldown = score <= -80.0F
                ? EXTREME_AFTER_KILL_CONSEQUENCE_COOLDOWN_TICKS
                : AFTER_KILL_CONSEQUENCE_COOLDOWN_TICKS;
        // lastAfterKillConsequenceTick is shared with maybeImmediateConsequenceForBadAct.
        if (now - runtime.lastAfterKillConsequenceTick < cooldown) {
            return;
        }

        float baseChance = switch (category) {
            case PEACEFUL -> score <= -80.0F ? 0.35F : 0.20F;
            case USELESS -> score <= -80.0F ? 0.40F : 0.24F;
            case HOSTILE -> score <= -95.0F ? 0.24F : score <= -80.0F ? 0.16F : 0.08F;
        };

        // The roll from method_43057 must not exceed baseChance; the cooldown is booked only when
        // it passes.
        if (player.method_59922().method_43057() > baseChance) {
            return;
        }

        runtime.lastAfterKillConsequenceTick = now;
        TensionSystem.addTension(player.method_51469(), score <= -95.0F ? 4.0F : score <= -80.0F ? 3.0F : 2.0F);
        applyKillConsequence(player, data, category, score <= -80.0F, score <= -95.0F);
        EventDirector.triggerJudgementEchoEvidence(player, category);
        // Home intrusion is tried only after a consequence fired, and has its own cooldown.
        maybeIntrudeAtHome(player, runtime, now);
    }

    /**
     * Rolls for echo vengeance when echo patience is 40 or less, whatever the score. Example:
     * patience 10 and a peaceful kill give 0.82 + 0.18 = 1.0; patience 30 and a hostile kill give
     * 0.42.
     */
    private static void maybeTriggerEchoVengeanceFromKill(class_3222 player, PlayerEncounterData data, PlayerEncounterData.KillCategory category, long now) {
        if (data.getEchoPatience() > 40) {
            return;
        }

        RuntimeState runtime = RUNTIME.computeIfAbsent(player.method_5667(), ignored -> new RuntimeState());
        if (now - runtime.lastEchoVengeanceTick < ECHO_VENGEANCE_COOLDOWN_TICKS) {
            return;
        }

        float chance = data.getEchoPatience() <= 0 ? 1.0F : data.getEchoPatience() <= 15 ? 0.82F : 0.42F;
        chance += switch (category) {
            case PEACEFUL -> 0.18F;
            case USELESS -> 0.12F;
            case HOSTILE -> 0.0F;
        };

        if (player.method_59922().method_43057() > Math.min(1.0F, chance)) {
            return;
        }

        EncounterSystem.EchoSpawnResult result = EncounterSystem.spawnEchoVengeanceForPlayer(player);
        // Cooldown and tension follow only a successful spawn, so a failed spawn can be retried on
        // the next kill.
        if (result.success()) {
            runtime.lastEchoVengeanceTick = now;
            TensionSystem.addTension(player.method_51469(), 8.0F);
        }
    }

    private static void maybeMarkDominantMobSoon(class_3222 player, PlayerEncounterData data, long now) {
        RuntimeState runtime = RUNTIME.computeIfAbsent(player.method_5667(), ignored -> new RuntimeState());
        // nextMarkedMobScanTick moves only after a failed roll or a successful mark; if
        // tryMarkDominantMob finds no candidate, the next kill may roll again.
        if (now < runtime.nextMarkedMobScanTick) {
            return;
        }
        long cooldown = data.getJudgementScore() <= -80.0F
                ? MARKED_MOB_COOLDOWN_TICKS / 2L
                : MARKED_MOB_COOLDOWN_TICKS;
        if (now - runtime.lastMarkedMobTick < cooldown) {
            return;
        }

        PlayerEncounterData.DominantKillType dominant = data.getDominantKillType();
        if (dominant == null || dominant.count() < MARKED_MOB_MIN_TOTAL_KILLS) {
            return;
        }

        // Example: 52 kills at score -70 give 0.45 + 0.12 = 0.57; 20 kills at -90 give 0.14 + 0.12
        // = 0.26.
        float chance = dominant.count() >= MARKED_MOB_OBSESSION_TOTAL_KILLS
                ? 0.45F
                : dominant.count() >= MARKED_MOB_STRONG_TOTAL_KILLS ? 0.28F : 0.14F;
        if (data.getJudgementScore() <= -60.0F) {
            chance += 0.12F;
        }
        if (player.method_59922().method_43057() > Math.min(0.65F, chance)) {
            runtime.nextMarkedMobScanTick = now + MARKED_MOB_SCAN_INTERVAL_TICKS;
            return;
        }

        if (tryMarkDominantMob(player, dominant)) {
            runtime.lastMarkedMobTick = now;
            runtime.nextMarkedMobScanTick = now + MARKED_MOB_SCAN_INTERVAL_TICKS;
        }
    }

    /**
     * Picks one live, unmarked, non-class_3222 entity of the dominant type near the player and
     * records it in MARKED_MOBS.
     */
    private static boolean tryMarkDominantMob(class_3222 player, PlayerEncounterData.DominantKillType dominant) {
        class_3218 world = player.method_51469();
        // Only a world whose key equals class_1937.field_25179 and is not MEMORY_WORLD_KEY can
        // hold marks.
        if (!world.method_27983().equals(class_1937.field_25179)
                || world.method_27983().equals(MemoryDimensionEvent.MEMORY_WORLD_KEY)) {
            return false;
        }

        // The dominant type is kept as a string; if method_12829 cannot parse it, nothing is
        // marked.
        class_2960 targetId = class_2960.method_12829(dominant.entityTypeId());
        if (targetId == null) {
            return false;
        }

        // The search box comes from class_238.method_30048 with 42, 18 and 42 around the player's
        // position.
        class_238 searchBox = class_238.method_30048(player.method_19538(), 42.0, 18.0, 42.0);
        List<class_1309> candidates = world.method_8390(class_1309.class, searchBox,
                entity -> !entity.method_31481()
                        && entity.method_5805()
                        && !(entity instanceof class_3222)
                        && class_7923.field_41177.method_10221(entity.method_5864()).equals(targetId)
                        && !MARKED_MOBS.containsKey(entity.method_5667()));

        if (candidates.isEmpty()) {
            return false;
        }

        // The choice is uniform over the candidate list by method_43048(size).
        class_1309 chosen = candidates.get(player.method_59922().method_43048(candidates.size()));
        // At 50 or more kills the mob is named "Last one" with method_5880(true), and lastOne
        // later changes its transformation line and tension.
        boolean lastOne = dominant.count() >= MARKED_MOB_OBSESSION_TOTAL_KILLS;
        if (lastOne) {
            chosen.method_5665(class_2561.method_43470("Last one"));
            chosen.method_5880(true);
        }

        // Expiry is this world's method_8510 plus 1200; tickMarkedMobs compares against the same
        // world's clock.
        MARKED_MOBS.put(chosen.method_5667(), new MarkedMob(player.method_5667(), targetId, dominant.count(), world.method_27983(),
                world.method_8510() + MARKED_MOB_LIFETIME_TICKS, lastOne));
        HuskMessageSystem.speak(player, "your favorite shape is near");
        return true;
    }

    /**
     * Updates every mark each server tick. The checks run in order: world gone, expired, entity
     * gone, player away, then the held stare.
     */
    private static void tickMarkedMobs(MinecraftServer server) {
        Iterator<Map.Entry<UUID, MarkedMob>> iterator = MARKED_MOBS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, MarkedMob> entry = iterator.next();
            MarkedMob marked = entry.getValue();
            class_3218 world = server.method_3847(marked.worldKey());
            // A world the server cannot resolve drops the mark without touching the mob.
            if (world == null) {
                iterator.remove();
                continue;
            }
            // Expiry is checked before the entity lookup, so restraint is credited even when the
            // mob is no longer found; the credit needs the player online in the mark's world.
            if (world.method_8510() >= marked.expiresAt()) {
                if (world.method_14190(entry.getKey()) instanceof class_1308 mob) {
                    mob.method_5977(false);
                }
                class_3222 player = server.method_3760().method_14602(marked.playerUuid());
                if (player != null && player.method_51469() == world) {
                    addApologyProgress(player, PlayerDataAccess.get(player), "restraint", 1);
                    appendWatcherNote("He stopped before " + marked.entityTypeId().method_12832() + ". Interesting.");
                }
                iterator.remove();
                continue;
            }

            // A mob that is missing, removed (method_31481) or no longer passing method_5805
            // leaves quietly, with no credit.
            if (!(world.method_14190(entry.getKey()) instanceof class_1309 entity) || entity.method_31481() || !entity.method_5805()) {
                iterator.remove();
                continue;
            }

            class_3222 player = server.method_3760().method_14602(marked.playerUuid());
            // The method_5858 result is compared with 70 * 70 = 4900; a player offline, in another
            // world or beyond that releases the mob and ends the mark without credit.
            if (player == null || player.method_51469() != world || entity.method_5858(player) > 70.0 * 70.0) {
                if (entity instanceof class_1308 mob) {
                    mob.method_5977(false);
                }
                iterator.remove();
                continue;
            }

            // The marked mob freezes in place and stares at the player.
            facePlayer(entity, player);
            if (entity instanceof class_1308 mob) {
                mob.method_5977(true);
            }
            // Only the field_1351 part of method_18798 is kept, so the mob holds its place
            // horizontally but can still fall.
            entity.method_18800(0.0, entity.method_18798().field_1351, 0.0);

            // Particles appear on ticks whose method_8510 value is a multiple of 18.
            if (world.method_8510() % 18L == 0L) {
                world.method_14199(class_2398.field_22247,
                        entity.method_23317(),
                        entity.method_23318() + entity.method_17682() * 0.55,
                        entity.method_23321(),
                        1,
                        0.08,
                        0.04,
                        0.08,
                        0.0);
            }
        }
    }

    /**
     * Replaces a marked mob hit by its own player with a GrayManEntity at the same spot. The mark
     * is removed first, so tickMarkedMobs does not see it again; onAllowDamage then returns false
     * for the hit.
     */
    private static void triggerMarkedMobTransformation(class_3222 player, class_1309 entity, MarkedMob marked) {
        class_3218 world = player.method_51469();
        MARKED_MOBS.remove(entity.method_5667());

        class_243 pos = entity.method_19538();
        entity.method_31472();

        GrayManEntity grayMan = ModEntities.GRAY_MAN.method_5883(world);
        if (grayMan != null) {
            // The GrayManEntity faces the player's method_36454 turned by 180 degrees.
            grayMan.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, player.method_36454() + 180.0F, 0.0F);
            grayMan.setTargetPlayerUuid(player.method_5667());
            grayMan.setGroupId(UUID.randomUUID());
            grayMan.setScriptedBehavior("judgement_witness");
            // A spawned gray man is registered as active, which makes the hasActiveEntities
            // checks skip witness spawns.
            if (world.method_8649(grayMan)) {
                StateTracker.world(world).addActiveEntity(grayMan.method_5667());
            }
        }

        world.method_14199(class_2398.field_11251, pos.field_1352, pos.field_1351 + 0.9, pos.field_1350, 18, 0.28, 0.52, 0.28, 0.02);
        world.method_14199(class_2398.field_22247, pos.field_1352, pos.field_1351 + 0.6, pos.field_1350, 26, 0.36, 0.36, 0.36, 0.015);
        ModNetworking.sendLocalSound(player, ModSounds.BREATH, 0.45F, 0.82F);

        boolean lastOne = marked.lastOne();
        String path = marked.entityTypeId().method_12832();
        // Example: a mark with 37 kills and path p says "37 p. again."; a last-one mark says its
        // fixed line and adds 6 tension instead of 3.
        HuskMessageSystem.speak(player, lastOne
                ? "the last one still saw you"
                : marked.totalKills() + " " + path + ". again.");
        TensionSystem.addTension(world, lastOne ? 6.0F : 3.0F);
        appendWatcherNote("He hit the marked " + path + ". It wore gray after that.");
    }

    /**
     * Turns an entity toward the player on the horizontal plane and writes the same yaw into all
     * six yaw setters and fields.
     */
    private static void facePlayer(class_1309 entity, class_3222 player) {
        double dx = player.method_23317() - entity.method_23317();
        double dz = player.method_23321() - entity.method_23321();
        // Returns when the two are within 0.001 blocks of each other horizontally, a squared
        // distance of 0.000001.
        if (dx * dx + dz * dz < 0.000001) {
            return;
        }
        // atan2 gives radians; 57.2957763671875 converts them to degrees and -90 shifts the
        // result. Example: player straight along +z (dx 0, dz 5) gives 90 - 90 = 0.
        float yaw = (float)(Math.atan2(dz, dx) * 57.2957763671875) - 90.0F;
        entity.method_36456(yaw);
        entity.field_5982 = yaw;
        entity.method_5636(yaw);
        entity.field_6220 = yaw;
        entity.method_5847(yaw);
        entity.field_6259 = yaw;
    }

    /**
     * Shared reaction for kills and bad acts: a breath sound, a witness when no entities are
     * active (chance 0.14, 0.28 or 0.45 by tier) and a rarer line by category (0.06, 0.12 or
     * 0.18).
     */
    private static void applyKillConsequence(class_3222 player, PlayerEncounterData data, PlayerEncounterData.KillCategory category, boolean extreme, boolean condemned) {
        ModNetworking.sendLocalSound(player, ModSounds.BREATH, condemned ? 0.52F : extreme ? 0.42F : 0.32F, 0.78F);

        if (!StateTracker.world(player.method_51469()).hasActiveEntities()
                && player.method_59922().method_43057() < (condemned ? 0.45F : extreme ? 0.28F : 0.14F)) {
            EncounterSystem.spawnJudgementWitness(player);
        }

        if (player.method_59922().method_43057() < (condemned ? 0.18F : extreme ? 0.12F : 0.06F)) {
            String line = switch (category) {
                case PEACEFUL -> "it did not resist";
                case USELESS -> "it was only there";
                case HOSTILE -> "habit looks the same at a distance";
            };
            HuskMessageSystem.speak(player, line);
        }
    }

    private static void maybeIntrudeAtHome(class_3222 player, RuntimeState runtime, long now) {
        // The cooldown starts only if an intrusion actually happens.
        if (now - runtime.lastHomeIntrusionTick >= HOME_INTRUSION_COOLDOWN_TICKS
                && EventDirector.triggerJudgementHomeIntrusion(player)) {
            runtime.lastHomeIntrusionTick = now;
        }
    }

    /**
     * Judges a broken block: shelter damage near class_1646 entities, then tree debts.
     */
    private static void onBlockBroken(class_3222 player, class_3218 world, class_2338 pos, class_2680 state) {
        if (!ModConfig.enableMod() || !ModConfig.mischiefEnabled()) {
            return;
        }

        RuntimeState runtime = RUNTIME.computeIfAbsent(player.method_5667(), ignored -> new RuntimeState());
        PlayerEncounterData data = PlayerDataAccess.get(player);
        HorrorAct act = HorrorActManager.getCurrentAct(world);

        // The village penalty needs isVillageArea and a block in tag field_16443 or field_15495,
        // or the block class_2246.field_10034; it applies under any act.
        if (isVillageArea(world, pos)
                && (state.method_26164(class_3481.field_16443)
                || state.method_26164(class_3481.field_15495)
                || state.method_26204() == class_2246.field_10034)) {
            data.addJudgementScore(-14.0F);
            if (act.isAtLeast(HorrorAct.JUDGMENT)) {
                triggerMischiefReminder(player, runtime, pos.method_46558(), 3.0F, true, "you broke what sheltered them");
            }
        }

        // Only blocks in tag field_15475 with a hasNearbyLeaves match can create a debt;
        // field_15475 is also the first tag isLikelyHouseBlock accepts.
        if (!state.method_26164(class_3481.field_15475)) {
            return;
        }

        if (!hasNearbyLeaves(world, pos, 4)) {
            return;
        }

        // One debt per stump area: a break within 4.0 of an existing stump (method_19771) adds
        // nothing, so breaking several nearby blocks yields a single debt.
        for (TreeDebt debt : runtime.treeDebts) {
            if (debt.stump().method_19771(pos, 4.0)) {
                return;
            }
        }

        // The stump is stored through pos.method_10062() and falls due 48000 ticks later.
        runtime.treeDebts.add(new TreeDebt(pos.method_10062(), world.method_8510() + TREE_REPLANT_DEADLINE_TICKS));
    }

    /**
     * Judges a block use: the class_2323 hesitation, village chest looting or restitution, repair
     * gestures near class_1646 entities, and arson.
     */
    private static void onUseBlock(class_3222 player, class_3218 world, class_2338 pos, class_1799 heldStack) {
        if (!ModConfig.enableMod() || !ModConfig.mischiefEnabled()) {
            return;
        }

        RuntimeState runtime = RUNTIME.computeIfAbsent(player.method_5667(), ignored -> new RuntimeState());
        PlayerEncounterData data = PlayerDataAccess.get(player);
        HorrorAct act = HorrorActManager.getCurrentAct(world);
        long now = world.method_8510();
        class_1792 heldItem = heldStack.method_7909();
        class_2680 usedState = world.method_8320(pos);

        // At JUDGMENT with score -70 or lower, 18% of uses on a class_2323 block play only the
        // breath sound and return, skipping every check below for that use.
        if (act.isAtLeast(HorrorAct.JUDGMENT)
                && data.getJudgementScore() <= -70.0F
                && usedState.method_26204() instanceof class_2323
                && world.method_8409().method_43057() < 0.18F) {
            ModNetworking.sendLocalSound(player, ModSounds.BREATH, 0.28F, 0.85F);
            return;
        }

        class_2586 blockEntity = world.method_8321(pos);
        // Opening a chest makes its loot and clears its loot table key, so a village chest the
        // player has looted is also known by its position.
        if (blockEntity instanceof class_2621 lootable
                && (runtime.lootedVillageChests.contains(pos.method_10063())
                || lootable.method_54869() != null
                && lootable.method_54869().method_29177().method_12832().contains("village"))) {
            long chestKey = pos.method_10063();
            // Restitution needs a negative score and an isRestitutionItem; it returns before the
            // looted check, so an offering is not counted as looting.
            if (data.getJudgementScore() < 0.0F && isRestitutionItem(heldItem)) {
                // One item is consumed unless the player's ability flag field_7477 is set.
                if (!player.method_31549().field_7477) {
                    // The item is taken before addApologyProgress checks its 2400-tick gap, so an
                    // offer inside that gap is consumed without progress.
                    heldStack.method_7934(1);
                }
                addApologyProgress(player, data, "returned", 1);
                return;
            }
            // Set.add returns true only the first time per position, so each chest costs 20 score
            // once per RuntimeState; the set goes when the player leaves.
            if (runtime.lootedVillageChests.add(chestKey)) {
                data.addJudgementScore(-20.0F);
                if (act.isAtLeast(HorrorAct.JUDGMENT)) {
                    TensionSystem.addTension(world, 4.0F);
                    HuskMessageSystem.speak(player, "you took what was not empty");
                    maybeImmediateConsequenceForBadAct(player, data, now, 0.55F);
                }
            }
        }

        // Repair gestures are credited anywhere isVillageArea holds, on any block.
        if (data.getJudgementScore() < 0.0F && isRepairGestureItem(heldItem) && isVillageArea(world, pos)) {
            addApologyProgress(player, data, "repair", 1);
        }

        if (!isArsonItem(heldItem)) {
            return;
        }

        // lastArsonTick starts at 0, so arson counts only once the world's method_8510 reaches
        // 3600.
        if (now - runtime.lastArsonTick < ARSON_COOLDOWN_TICKS) {
            return;
        }

        if (!isLikelyHouseBlock(world.method_8320(pos)) || !isVillageArea(world, pos)) {
            return;
        }

        // The cooldown and the -50 apply under any act; tension, the line, fire suppression and
        // the reminder need JUDGMENT.
        runtime.lastArsonTick = now;
        data.addJudgementScore(-50.0F);
        if (!act.isAtLeast(HorrorAct.JUDGMENT)) {
            return;
        }
        TensionSystem.addTension(world, 15.0F);
        HuskMessageSystem.speak(player, "fire is remembered too");
        // The fire is lit after this callback, so the server tick puts it out.
        runtime.arsonSite = pos;
        triggerMischiefReminder(player, runtime, pos.method_46558(), 3.0F, true, "you call this warmth?");
        // With the score already 50 lower, the bad-act consequence passes on 95% of rolls when its
        // own conditions hold.
        maybeImmediateConsequenceForBadAct(player, data, now, 0.95F);
    }

    /**
     * Feeding a mob of the player's dominant type with an item isFoodForEntity accepts counts as
     * one apology step. It needs RECOGNITION, a stack for which method_7960 is false, and at least
     * 15 dominant kills; this handler consumes nothing.
     */
    private static void onUseEntity(class_3222 player, class_3218 world, class_1309 entity, class_1799 stack) {
        if (!ModConfig.enableMod() || !ModConfig.mischiefEnabled()) {
            return;
        }
        if (!HorrorActManager.getCurrentAct(world).isAtLeast(HorrorAct.RECOGNITION)) {
            return;
        }
        if (stack.method_7960()) {
            return;
        }
        PlayerEncounterData data = PlayerDataAccess.get(player);
        PlayerEncounterData.DominantKillType dominant = data.getDominantKillType();
        if (dominant == null || dominant.count() < MARKED_MOB_MIN_TOTAL_KILLS) {
            return;
        }
        class_2960 entityId = class_7923.field_41177.method_10221(entity.method_5864());
        // The stored dominant type string is compared with the registry id's toString.
        if (!dominant.entityTypeId().equals(entityId.toString())) {
            return;
        }
        if (!isFoodForEntity(entity, stack.method_7909())) {
            return;
        }
        addApologyProgress(player, data, "one returned", 1);
    }

    /**
     * Settles tree debts every tick. The sapling check comes first, so a match found on the due
     * tick still counts; once due, the penalty is paid only while fewer than three were paid
     * today, and the debt is removed either way.
     */
    private static void processTreeDebts(class_3222 player, PlayerEncounterData data, RuntimeState runtime, long now) {
        class_3218 world = player.method_51469();
        Iterator<TreeDebt> iterator = runtime.treeDebts.iterator();
        while (iterator.hasNext()) {
            TreeDebt debt = iterator.next();
            // Each check scans 13 x 5 x 13 positions around the stump (radius 6, two up and two
            // down) for tag field_15462.
            if (hasNearbySapling(world, debt.stump(), 6)) {
                // A replant gives +3 here plus whatever addApologyProgress grants, which is
                // nothing inside its cooldown.
                data.addJudgementScore(3.0F);
                addApologyProgress(player, data, "replant", 1);
                iterator.remove();
                continue;
            }
            if (now < debt.dueTick()) {
                continue;
            }
            if (runtime.treePenaltiesToday < TREE_MAX_DAILY_PENALTIES) {
                data.addJudgementScore(-10.0F);
                runtime.treePenaltiesToday++;
                HuskMessageSystem.speak(player, "you took wood and left nothing back");
                maybeImmediateConsequenceForBadAct(player, data, now, 0.45F);
            }
            iterator.remove();
        }
    }

    /**
     * Chance reaction to looting, arson and missed replants. It needs JUDGMENT and a score of -60
     * or lower, shares the kill-consequence timer but keeps the 360-tick gap at every tier, and
     * plays the consequence as a USELESS kill.
     */
    private static void maybeImmediateConsequenceForBadAct(class_3222 player, PlayerEncounterData data, long now, float chance) {
        if (!HorrorActManager.getCurrentAct(player.method_51469()).isAtLeast(HorrorAct.JUDGMENT)) {
            return;
        }
        float score = data.getJudgementScore();
        if (score > -60.0F) {
            return;
        }
        RuntimeState runtime = RUNTIME.computeIfAbsent(player.method_5667(), ignored -> new RuntimeState());
        if (now - runtime.lastAfterKillConsequenceTick < AFTER_KILL_CONSEQUENCE_COOLDOWN_TICKS) {
            return;
        }
        if (player.method_59922().method_43057() > chance) {
            return;
        }
        runtime.lastAfterKillConsequenceTick = now;
        TensionSystem.addTension(player.method_51469(), score <= -80.0F ? 3.0F : 2.0F);
        applyKillConsequence(player, data, PlayerEncounterData.KillCategory.USELESS, score <= -80.0F, score <= -95.0F);
    }

    /**
     * Spawns a GrayManEntity reminder at the incident, only at JUDGMENT and at most once per
     * MISCHIEF_REMINDER_COOLDOWN_TICKS.
     */
    private static void triggerMischiefReminder(class_3222 player, RuntimeState runtime, class_243 incidentPos, float tensionDelta, boolean blocking, String message) {
        if (!HorrorActManager.getCurrentAct(player.method_51469()).isAtLeast(HorrorAct.JUDGMENT)) {
            return;
        }

        long now = player.method_51469().method_8510();
        if (now - runtime.lastMischiefReminderTick < MISCHIEF_REMINDER_COOLDOWN_TICKS) {
            return;
        }

        // blocking is passed on only when the caller asked for it and mischiefBlockingEnabled is
        // on.
        EncounterSystem.GrayManSpawnResult result = EncounterSystem.spawnMischiefReminder(
                player,
                incidentPos,
                blocking && ModConfig.mischiefBlockingEnabled());
        if (!result.success()) {
            return;
        }

        // Cooldown, tension, sound and message follow only a successful spawn.
        runtime.lastMischiefReminderTick = now;
        TensionSystem.addTension(player.method_51469(), tensionDelta);
        ModNetworking.sendLocalSound(player, ModSounds.BREATH, 0.3F, 0.88F);
        if (player.method_51469().method_8409().method_43057() < 0.35F) {
            player.method_51469().method_14199(class_2398.field_22247,
                    incidentPos.field_1352,
                    incidentPos.field_1351 + 0.7,
                    incidentPos.field_1350,
                    8,
                    0.30D,
                    0.30D,
                    0.30D,
                    0.01D);
        }
        maybeSpeakMischiefLine(player, runtime, now, message);
    }

    /**
     * Speaks at most one mischief message per RuntimeState, that is per stay online; the minute
     * setting becomes ticks at 1200 per minute, e.g. 5 minutes gives 6000.
     */
    private static void maybeSpeakMischiefLine(class_3222 player, RuntimeState runtime, long now, String message) {
        if (runtime.sentMischiefMessageThisSession) {
            return;
        }
        long cooldown = 20L * 60L * ModConfig.mischiefMessageCooldownMinutes();
        if (now - runtime.lastMischiefMessageTick < cooldown) {
            return;
        }
        // The flag and timer change only if HuskMessageSystem.speak returns true.
        if (HuskMessageSystem.speak(player, message)) {
            runtime.lastMischiefMessageTick = now;
            runtime.sentMischiefMessageThisSession = true;
        }
    }

    /**
     * Queues ash for two ticks after the kill, storing the world key and position.
     */
    private static void scheduleDropAsh(RuntimeState runtime, class_3222 player, class_243 pos, long now) {
        if (!ModConfig.mischiefDropAshEnabled()) {
            return;
        }
        runtime.pendingDropAsh.add(new PendingDropAsh(player.method_51469().method_27983(), pos, now + 2L));
    }

    /**
     * Runs due ash entries for players still in RUNTIME. An entry whose world is missing or not
     * yet at executeTick stays queued.
     */
    private static void processPendingDropAsh(MinecraftServer server) {
        for (RuntimeState runtime : RUNTIME.values()) {
            Iterator<PendingDropAsh> iterator = runtime.pendingDropAsh.iterator();
            while (iterator.hasNext()) {
                PendingDropAsh pending = iterator.next();
                class_3218 world = server.method_3847(pending.worldKey());
                if (world == null || world.method_8510() < pending.executeTick()) {
                    continue;
                }

                // Halve every nearby dropped stack.
                List<class_1542> drops = world.method_8390(
                        class_1542.class,
                        class_238.method_30048(pending.pos(), 3.0D, 2.0D, 3.0D),
                        item -> !item.method_31481() && item.method_5805() && !item.method_6983().method_7960());
                for (class_1542 item : drops) {
                    // Example: a stack of 5 from method_7947 loses 2 and keeps 3; a stack of 1
                    // loses 1, is then empty and is removed with method_31472.
                    int remove = Math.max(1, item.method_6983().method_7947() / 2);
                    item.method_6983().method_7934(remove);
                    if (item.method_6983().method_7960()) {
                        item.method_31472();
                    }
                    world.method_14199(class_2398.field_22247,
                            item.method_23317(),
                            item.method_23318() + 0.1,
                            item.method_23321(),
                            10,
                            0.12D,
                            0.08D,
                            0.12D,
                            0.01D);
                }
                iterator.remove();
            }
        }
    }

    /**
     * Clears blocks matching class_2246.field_10036 or field_22089 in a 9 x 5 x 9 box, from one
     * below to three above the arson site, when fire suppression is configured on.
     */
    private static void extinguishNearbyFire(class_3218 world, class_2338 pos) {
        if (!ModConfig.mischiefFireSuppressionEnabled()) {
            return;
        }

        for (class_2338 check : class_2338.method_10097(pos.method_10069(-4, -1, -4), pos.method_10069(4, 3, 4))) {
            if (!world.method_8320(check).method_27852(class_2246.field_10036) && !world.method_8320(check).method_27852(class_2246.field_22089)) {
                continue;
            }
            // method_22352 is called with false for each match, and particles mark the spot.
            world.method_22352(check, false);
            world.method_14199(class_2398.field_22247, check.method_10263() + 0.5D, check.method_10264() + 0.15D, check.method_10260() + 0.5D, 6, 0.12D, 0.08D, 0.12D, 0.01D);
        }
    }

    /**
     * Drops the oldest ticks while they are more than window old; entries must be added in time
     * order for the front to be the oldest. A tick exactly window old is kept.
     */
    private static void pruneLongDeque(ArrayDeque<Long> deque, long now, long window) {
        while (!deque.isEmpty() && now - deque.peekFirst() > window) {
            deque.removeFirst();
        }
    }

    /**
     * One apology step. Every reason shares the 2400-tick gap stored in data; a step adds
     * progress, +6 score and -4 tension. Crossing 5 adds +18 and -18 more and returns before the
     * per-reason line. Example: progress 4 plus 1 gives +24 score in total.
     */
    private static void addApologyProgress(class_3222 player, PlayerEncounterData data, String reason, int amount) {
        long now = player.method_51469().method_8510();
        // A lastApologyTick of 0 or less means no step yet, so the first step is not held back.
        if (data.getLastApologyTick() > 0L && now - data.getLastApologyTick() < APOLOGY_PROGRESS_COOLDOWN_TICKS) {
            return;
        }

        int before = data.getApologyProgress();
        data.addApologyProgress(amount);
        data.setLastApologyTick(now);
        data.addJudgementScore(6.0F);
        TensionSystem.addTension(player.method_51469(), -4.0F);
        int after = data.getApologyProgress();

        if (before < APOLOGY_ACCEPTED_THRESHOLD && after >= APOLOGY_ACCEPTED_THRESHOLD) {
            data.addJudgementScore(18.0F);
            TensionSystem.addTension(player.method_51469(), -18.0F);
            HuskMessageSystem.speak(player, "quieter, for now");
            appendWatcherNote("Husk accepted the apology without saying how.");
            return;
        }

        // Unknown reasons fall back to "better".
        String line = switch (reason) {
            case "replant" -> "better";
            case "restraint" -> "you stopped";
            case "one returned" -> "one returned";
            case "returned" -> "you put it back";
            case "repair" -> "you noticed the damage";
            default -> "better";
        };
        HuskMessageSystem.speak(player, line);
        appendWatcherNote("Husk noticed: " + reason + ".");
    }

    /**
     * Rolls a gift for peaceful play. It needs LONG_PEACE_TICKS without a kill (or none recorded),
     * a score of 35 or more, and REWARD_COOLDOWN_TICKS since the last gift. Example: score 67.5
     * gives bonus 0.1 and chance 0.3.
     */
    private static void maybeRewardForPeace(class_3222 player, PlayerEncounterData data, long now) {
        boolean longPeace = data.getLastKillTick() <= 0L || now - data.getLastKillTick() >= LONG_PEACE_TICKS;
        if (!longPeace) {
            return;
        }
        if (data.getJudgementScore() < 35.0F) {
            return;
        }
        if (data.getLastRewardTick() > 0L && now - data.getLastRewardTick() < REWARD_COOLDOWN_TICKS) {
            return;
        }

        float bonusChance = Math.min(0.2F, Math.max(0.0F, data.getJudgementScore() - 35.0F) / 325.0F);
        float chance = REWARD_BASE_CHANCE + bonusChance;
        class_5819 random = player.method_59922();
        if (random.method_43057() > chance) {
            return;
        }

        class_1799 reward = createReward(random);
        // A copy from method_7972 is offered to method_7270; if that returns false, the original
        // stack goes to method_7328.
        boolean inserted = player.method_7270(reward.method_7972());
        if (!inserted) {
            player.method_7328(reward, false);
        }

        // The gift adds 8 score, which raises the next gift's chance.
        data.setLastRewardTick(now);
        data.addJudgementScore(8.0F);
        HuskMessageSystem.speak(player, "you killed no one. keep this.");
        appendWatcherNote("He spared them long enough to be noticed.");
        MusicScenarioSystem.tryTriggerHappyCalm(player);
    }

    /**
     * Counts kills per held item id in RuntimeState and marks the stack at set counts; counts
     * restart when the player's entry is dropped.
     */
    private static void rememberWeaponUse(class_3222 player, PlayerEncounterData data, class_2960 killedTypeId, long now) {
        class_1799 weapon = player.method_6047();
        if (weapon.method_7960()) {
            return;
        }

        RuntimeState runtime = RUNTIME.computeIfAbsent(player.method_5667(), ignored -> new RuntimeState());
        class_2960 itemId = class_7923.field_41178.method_10221(weapon.method_7909());
        data.setEchoWeaponId(itemId);
        String key = itemId.toString();
        int count = runtime.weaponKills.getOrDefault(key, 0) + 1;
        runtime.weaponKills.put(key, count);

        // At 12 and 25 the stack held now gets a field_49631 text; from 40 on, every 20th kill is
        // announced, e.g. 40, 60, 80.
        if (count == 12) {
            weapon.method_57379(class_9334.field_49631, class_2561.method_43470("Used 12 times"));
        } else if (count == 25) {
            weapon.method_57379(class_9334.field_49631, class_2561.method_43470("it remembers"));
            HuskMessageSystem.speak(player, itemId.method_12832() + " remembers");
        } else if (count >= 40 && count % 20 == 0) {
            HuskMessageSystem.speak(player, itemId.method_12832() + ": " + count);
        }
    }

    /**
     * Triggers sendQuietWorld with 500 after a kill when the player has 8 or more kills today or a
     * score of -70 or lower, with chance 0.22 per kill once the cooldown has passed.
     */
    private static void maybeTriggerQuietWorld(class_3222 player, PlayerEncounterData data, long now) {
        RuntimeState runtime = RUNTIME.computeIfAbsent(player.method_5667(), ignored -> new RuntimeState());
        if (now - runtime.lastQuietWorldTick < QUIET_WORLD_COOLDOWN_TICKS) {
            return;
        }
        if (data.getKillsToday() < 8 && data.getJudgementScore() > -70.0F) {
            return;
        }
        if (player.method_59922().method_43057() > 0.22F) {
            return;
        }
        runtime.lastQuietWorldTick = now;
        ModNetworking.sendQuietWorld(player, 500);
        ModNetworking.sendLocalSound(player, ModSounds.BREATH, 0.55F, 0.75F);
    }

    private static void maybeMidnightCensus(class_3222 player, PlayerEncounterData data, RuntimeState runtime, class_3218 world) {
        long day = worldDay(world);
        // method_8532 modulo 24000 gives the time within the day; worldDay divides the same value.
        long timeOfDay = world.method_8532() % 24_000L;
        // Fires at most once per day in the 18000–19199 time-of-day window, one evaluation interval
        // long, so one evaluation always falls in it. The day is marked as used even when nothing
        // is said.
        if (timeOfDay < 18_000L || timeOfDay >= 18_000L + EVALUATION_INTERVAL_TICKS || runtime.lastCensusDay == day) {
            return;
        }
        runtime.lastCensusDay = day;
        // With no kills today and a score above -40 the day is used up silently; otherwise the
        // count is said, and the favorite type too when it has 15 or more kills.
        if (data.getKillsToday() <= 0 && data.getJudgementScore() > -40.0F) {
            return;
        }
        HuskMessageSystem.speak(player, "today: " + data.getKillsToday());
        PlayerEncounterData.DominantKillType dominant = data.getDominantKillType();
        if (dominant != null && dominant.count() >= MARKED_MOB_MIN_TOTAL_KILLS) {
            HuskMessageSystem.speak(player, "favorite shape: " + dominant.entityTypeId());
        }
    }

    /**
     * Appends a line to belmeren/watcher_notes.txt in the config directory, creating the folder
     * if needed.
     */
    private static void appendWatcherNote(String line) {
        try {
            Path dir = FabricLoader.getInstance().getConfigDir().resolve("belmeren");
            // The file is opened, appended and closed on every call, on the caller's thread.
            Files.createDirectories(dir);
            Files.writeString(
                    dir.resolve("watcher_notes.txt"),
                    line + System.lineSeparator(),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
        } catch (Exception ignored) {
            // Notes are optional; write failures are ignored.
        }
    }

    /**
     * Offers one random memory line drawn from today's behaviour.
     */
    private static void maybeSpeakMemory(class_3222 player, PlayerEncounterData data, RuntimeState runtime, long now) {
        // Players in the OBSERVING phase hear nothing.
        if (ProgressionSystem.phaseFor(data) == ProgressionSystem.AwarenessPhase.OBSERVING) {
            return;
        }

        if (data.getLastJudgementTick() > 0L && now - data.getLastJudgementTick() < JUDGE_MEMORY_COOLDOWN_TICKS) {
            return;
        }

        // Lines come from independent checks; one is then picked uniformly.
        List<String> lines = new ArrayList<>();

        if (data.getPeacefulKillsToday() >= 3) {
            lines.add("you killed " + data.getPeacefulKillsToday() + " peaceful ones");
        }
        if (data.getUselessKillsToday() >= 1) {
            lines.add("not everything needed to die");
        }
        if (data.getHostileKillsToday() >= 10) {
            lines.add("you did not stop");
        }
        if (data.getDominantHostileKills() >= 5 && data.getHostileKillsToday() >= 6) {
            lines.add("you hunted for more than hunger");
        }
        if (data.getLastSleepTick() > 0L && now - data.getLastSleepTick() <= JUDGE_MEMORY_RECENT_WINDOW_TICKS) {
            lines.add("you slept");
        }
        if (data.getLastReturnHomeTick() > 0L && now - data.getLastReturnHomeTick() <= JUDGE_MEMORY_RECENT_WINDOW_TICKS) {
            lines.add("was that your house?");
        }
        if (data.getLastKillTick() <= 0L || now - data.getLastKillTick() >= LONG_PEACE_TICKS) {
            lines.add("you left them alone for a long time");
        }

        if (data.getDaysWithoutDeath() >= 3L) {
            lines.add(data.getDaysWithoutDeath() + " days without dying");
        }
        if (data.getLookAroundsToday() <= 1 && data.getHomeTicksToday() >= 4_800L) lines.add("you stayed inside");
        if (data.getSleepsToday() >= 2) lines.add("you lay down again");
        if (data.getHomeTicksToday() >= 9_600L) lines.add("you stayed in there for a long time");
        if (data.getLookAroundsToday() >= 12) lines.add("you looked back again");
        if (data.getSleepsToday() == 0 && data.getDaysWithoutDeath() >= 2L) lines.add("no sleep. no death.");

        // Any looted village chest in this RuntimeState keeps this line in the pool.
        if (!runtime.lootedVillageChests.isEmpty()) {
            lines.add("you took what was not yours");
        }

        if (lines.isEmpty()) {
            return;
        }

        // Chance starts at 0.16, plus 0.14 for a return home and 0.12 for sleep within the last
        // 1200 ticks, capped at 0.55. Example: both recent give 0.42.
        float chance = 0.16F;
        if (data.getLastReturnHomeTick() > 0L && now - data.getLastReturnHomeTick() <= JUDGE_MEMORY_RECENT_WINDOW_TICKS) {
            chance += 0.14F;
        }
        if (data.getLastSleepTick() > 0L && now - data.getLastSleepTick() <= JUDGE_MEMORY_RECENT_WINDOW_TICKS) {
            chance += 0.12F;
        }
        if (player.method_59922().method_43057() > Math.min(0.55F, chance)) {
            return;
        }

        String chosen = lines.get(player.method_59922().method_43048(lines.size()));
        HuskMessageSystem.speak(player, chosen);
    }

    /**
     * Rolls a punishment tier from the score: above -35 nothing; (-60, -35] light with cooldown
     * 12000 and chance 0.03; (-80, -60] severe with 6000 and 0.06; -80 and below extreme with 3600
     * and 0.10.
     */
    private static void maybePunishForViolence(class_3222 player, PlayerEncounterData data, long now) {
        float score = data.getJudgementScore();
        if (score > -35.0F) {
            return;
        }

        long cooldown = score <= -80.0F
                ? PUNISH_COOLDOWN_EXTREME_TICKS
                : score <= -60.0F ? PUNISH_COOLDOWN_SEVERE_TICKS : PUNISH_COOLDOWN_TICKS;
        if (data.getLastPunishTick() > 0L && now - data.getLastPunishTick() < cooldown) {
            return;
        }

        float chance = score <= -80.0F ? 0.10F : score <= -60.0F ? 0.06F : 0.03F;
        class_5819 random = player.method_59922();
        if (random.method_43057() > chance) {
            return;
        }

        data.setLastPunishTick(now);
        if (score <= -80.0F) {
            applyExtremePunishment(player, random);
            return;
        }
        if (score <= -60.0F) {
            applySeverePunishment(player, random);
            return;
        }
        applyLightPunishment(player, random);
    }

    /**
     * Light tier: +2 tension, a breath and a witness with chance 0.18; unlike the pressure paths,
     * no active-entity check comes first.
     */
    private static void applyLightPunishment(class_3222 player, class_5819 random) {
        TensionSystem.addTension(player.method_51469(), 2.0F);
        ModNetworking.sendLocalSound(player, ModSounds.BREATH, 0.28F, 0.85F);
        if (random.method_43057() < 0.18F) {
            EncounterSystem.spawnJudgementWitness(player);
        }
    }

    /**
     * Severe tier: +3 tension and witness chance 0.24.
     */
    private static void applySeverePunishment(class_3222 player, class_5819 random) {
        TensionSystem.addTension(player.method_51469(), 3.0F);
        ModNetworking.sendLocalSound(player, ModSounds.BREATH, 0.38F, 0.82F);
        if (random.method_43057() < 0.24F) {
            EncounterSystem.spawnJudgementWitness(player);
        }
    }

    /**
     * Extreme tier: +4 tension and witness chance 0.34.
     */
    private static void applyExtremePunishment(class_3222 player, class_5819 random) {
        TensionSystem.addTension(player.method_51469(), 4.0F);
        ModNetworking.sendLocalSound(player, ModSounds.BREATH, 0.46F, 0.80F);
        if (random.method_43057() < 0.34F) {
            EncounterSystem.spawnJudgementWitness(player);
        }
    }

    /**
     * Same rule as pruneLongDeque for HostileKill entries: kills more than the window old leave
     * from the front.
     */
    private static void pruneHostileWindow(RuntimeState runtime, long now) {
        while (!runtime.hostileKills.isEmpty()) {
            HostileKill first = runtime.hostileKills.peekFirst();
            if (first == null || now - first.timeTick() <= HOSTILE_SPAM_WINDOW_TICKS) {
                break;
            }
            runtime.hostileKills.removeFirst();
        }
    }

    /**
     * Scans from one below up to radius + 6 above, radius out on x and z; with radius 4 that is 9
     * x 12 x 9 positions, stopping at the first field_15503 match.
     */
    private static boolean hasNearbyLeaves(class_3218 world, class_2338 center, int radius) {
        for (class_2338 check : class_2338.method_10097(center.method_10069(-radius, -1, -radius), center.method_10069(radius, radius + 6, radius))) {
            if (world.method_8320(check).method_26164(class_3481.field_15503)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasNearbySapling(class_3218 world, class_2338 center, int radius) {
        for (class_2338 check : class_2338.method_10097(center.method_10069(-radius, -2, -radius), center.method_10069(radius, 2, radius))) {
            if (world.method_8320(check).method_26164(class_3481.field_15462)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Three items count as fire starters, compared by identity.
     */
    private static boolean isArsonItem(class_1792 item) {
        return item == class_1802.field_8884 || item == class_1802.field_8814 || item == class_1802.field_8187;
    }

    /**
     * Items accepted as returned goods at a village chest.
     */
    private static boolean isRestitutionItem(class_1792 item) {
        return item == class_1802.field_8687
                || item == class_1802.field_8229
                || item == class_1802.field_8861
                || item == class_1802.field_8179
                || item == class_1802.field_8567
                || item == class_1802.field_8279
                || item == class_1802.field_17528;
    }

    /**
     * Items whose use counts as a repair gesture where isVillageArea holds, on any block.
     */
    private static boolean isRepairGestureItem(class_1792 item) {
        return item == class_1802.field_8118
                || item == class_1802.field_8113
                || item == class_1802.field_8191
                || item == class_1802.field_8842
                || item == class_1802.field_8651
                || item == class_1802.field_8404
                || item == class_1802.field_37507
                || item == class_1802.field_42687
                || item == class_1802.field_40213
                || item == class_1802.field_8810
                || item == class_1802.field_16539
                || item == class_1802.field_8280;
    }

    /**
     * Maps groups of class_1299 types to the items that feed them; a type outside these groups
     * accepts nothing.
     */
    private static boolean isFoodForEntity(class_1309 entity, class_1792 item) {
        class_1299<?> type = entity.method_5864();
        if (type == class_1299.field_6085 || type == class_1299.field_6115
                || type == class_1299.field_30052 || type == class_1299.field_6143) {
            return item == class_1802.field_8861;
        }
        if (type == class_1299.field_6093) {
            return item == class_1802.field_8179 || item == class_1802.field_8567 || item == class_1802.field_8186;
        }
        if (type == class_1299.field_6132) {
            return item == class_1802.field_8317 || item == class_1802.field_46250 || item == class_1802.field_46249
                    || item == class_1802.field_8309;
        }
        if (type == class_1299.field_6140) {
            return item == class_1802.field_8179 || item == class_1802.field_8071 || item == class_1802.field_8491;
        }
        if (type == class_1299.field_6139 || type == class_1299.field_6067
                || type == class_1299.field_6057 || type == class_1299.field_6074) {
            return item == class_1802.field_8861 || item == class_1802.field_8279 || item == class_1802.field_17528;
        }
        if (type == class_1299.field_16281 || type == class_1299.field_6081) {
            return item == class_1802.field_8429 || item == class_1802.field_8209;
        }
        if (type == class_1299.field_6055) {
            return item == class_1802.field_8606 || item == class_1802.field_8046
                    || item == class_1802.field_8726 || item == class_1802.field_8748
                    || item == class_1802.field_8389 || item == class_1802.field_8504
                    || item == class_1802.field_8176 || item == class_1802.field_8544
                    || item == class_1802.field_8347 || item == class_1802.field_8261
                    || item == class_1802.field_8752;
        }
        return false;
    }

    /**
     * Six tags make a block a house block for arson; only the clicked block is checked.
     */
    private static boolean isLikelyHouseBlock(class_2680 state) {
        return state.method_26164(class_3481.field_15475)
                || state.method_26164(class_3481.field_15471)
                || state.method_26164(class_3481.field_15495)
                || state.method_26164(class_3481.field_16443)
                || state.method_26164(class_3481.field_15502)
                || state.method_26164(class_3481.field_15468);
    }

    /**
     * A village is any position with at least one class_1646 in a method_30048 box of 48, 24, 48
     * around its centre; the predicate accepts every one found.
     */
    private static boolean isVillageArea(class_3218 world, class_2338 pos) {
        class_238 box = class_238.method_30048(pos.method_46558(), 48.0D, 24.0D, 48.0D);
        return !world.method_8390(class_1646.class, box, villager -> true).isEmpty();
    }

    /**
     * Example: method_8532 of 50000 gives day 2; negative values give 0.
     */
    private static long worldDay(class_3218 world) {
        return Math.max(0L, world.method_8532() / 24_000L);
    }

    /**
     * class_1588 instances and group field_6302 are HOSTILE; groups field_6294 and field_6300 are
     * PEACEFUL; every other group, field_6303 and field_24460 included, is USELESS.
     */
    private static PlayerEncounterData.KillCategory classify(class_1309 entity) {
        if (entity instanceof class_1588 || entity.method_5864().method_5891() == class_1311.field_6302) {
            return PlayerEncounterData.KillCategory.HOSTILE;
        }
        class_1311 group = entity.method_5864().method_5891();
        if (group == class_1311.field_6294 || group == class_1311.field_6300) {
            return PlayerEncounterData.KillCategory.PEACEFUL;
        }
        if (group == class_1311.field_6303 || group == class_1311.field_24460) {
            return PlayerEncounterData.KillCategory.USELESS;
        }
        return PlayerEncounterData.KillCategory.USELESS;
    }

    /**
     * method_43048(9) selects one of nine stacks; most sizes add a random offset to a base, e.g.
     * case 3 starts at 6 and default at 12.
     */
    private static class_1799 createReward(class_5819 random) {
        int roll = random.method_43048(9);
        return switch (roll) {
            case 0 -> new class_1799(class_1802.field_8477, 1);
            case 1 -> new class_1799(class_1802.field_8463, 1);
            case 2 -> new class_1799(class_1802.field_8687, 2 + random.method_43048(3));
            case 3 -> new class_1799(class_1802.field_8620, 6 + random.method_43048(7));
            case 4 -> new class_1799(class_1802.field_8229, 4 + random.method_43048(5));
            case 5 -> new class_1799(class_1802.field_8176, 3 + random.method_43048(4));
            case 6 -> new class_1799(class_1802.field_8759, 6 + random.method_43048(7));
            case 7 -> new class_1799(class_1802.field_8287, 3 + random.method_43048(3));
            default -> new class_1799(class_1802.field_8810, 12 + random.method_43048(13));
        };
    }

    /**
     * Per-player state lost when the player leaves or the server stops; a fresh instance has every
     * timer at 0.
     */
    private static final class RuntimeState {
        private long nextEvaluationTick = 0L;
        private long nextRecoveryTick = 0L;
        private long nextContinuousPressureTick = 0L;
        private long lastAfterKillConsequenceTick = 0L;
        private long lastHomeIntrusionTick = 0L;
        private long lastMarkedMobTick = 0L;
        private long nextMarkedMobScanTick = 0L;
        private long lastQuietWorldTick = 0L;
        /**
         * Starts at -1 so day 0 can still hold a census.
         */
        private long lastCensusDay = -1L;
        private long treePenaltyDay = -1L;
        private int treePenaltiesToday = 0;
        private long lastArsonTick = 0L;
        /**
         * Set only at JUDGMENT after an arson; cleared once the fire window ends.
         */
        private class_2338 arsonSite;
        private long lastEchoVengeanceTick = 0L;
        /**
         * Starting at 0, reminders are held back until method_8510 reaches
         * MISCHIEF_REMINDER_COOLDOWN_TICKS.
         */
        private long lastMischiefReminderTick = 0L;
        private long lastMischiefMessageTick = 0L;
        /**
         * Set once a message is spoken and not cleared, so another message needs a new
         * RuntimeState.
         */
        private boolean sentMischiefMessageThisSession = false;
        private final ArrayDeque<HostileKill> hostileKills = new ArrayDeque<>();
        private final ArrayDeque<Long> passiveKillTicks = new ArrayDeque<>();
        private final List<TreeDebt> treeDebts = new ArrayList<>();
        private final List<PendingDropAsh> pendingDropAsh = new ArrayList<>();
        /**
         * Chest positions as method_10063 long keys.
         */
        private final Set<Long> lootedVillageChests = new HashSet<>();
        /**
         * Kill ticks per type id string, for non-peaceful kills only.
         */
        private final Map<String, ArrayDeque<Long>> sameTypeKillTicks = new HashMap<>();
        private final Map<String, Integer> weaponKills = new HashMap<>();
    }

    /**
     * One hostile kill in the spam window: its type and tick.
     */
    private record HostileKill(class_2960 typeId, long timeTick) {
    }

    /**
     * A stump awaiting a replant and the tick its penalty falls due.
     */
    private record TreeDebt(class_2338 stump, long dueTick) {
    }

    /**
     * Queued ash work: the world, the position and the tick to run at.
     */
    private record PendingDropAsh(class_5321<class_1937> worldKey, class_243 pos, long executeTick) {
    }

    /**
     * One mark: its player, the type, that type's kill count when marked, its world, its expiry
     * tick on that world's clock, and whether it was named "Last one".
     */
    private record MarkedMob(
            UUID playerUuid,
            class_2960 entityTypeId,
            int totalKills,
            class_5321<class_1937> worldKey,
            long expiresAt,
            boolean lastOne
    ) {
    }
}
