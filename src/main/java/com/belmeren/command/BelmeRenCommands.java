/*
 * Builds the Brigadier command tree rooted at "belmeren" and maps each node to a static handler
 * that drives the mod's systems for testing. register adds the tree once, and the build* helpers
 * return sub-branches that it attaches. buildMusicCommand is attached twice, at the root and under
 * "trigger". Most handlers first resolve the calling player through getPlayer and stop with 0 if
 * that fails. They then read or change per-player data from PlayerDataAccess or per-world state
 * from BelmeRenWorldState, and report the outcome back through the command source, returning 1 on
 * success and 0 on any rejected or failed action.
 */
package com.belmeren.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.belmeren.network.ModNetworking;
import com.belmeren.sound.ModSounds;
import com.belmeren.system.EncounterSystem;
import com.belmeren.system.HomeVibeSystem;
import com.belmeren.system.HorrorAct;
import com.belmeren.system.HorrorActManager;
import com.belmeren.system.HorrorEventType;
import com.belmeren.system.HushSystem;
import com.belmeren.system.JudgementSystem;
import com.belmeren.system.KinRecognitionSystem;
import com.belmeren.system.MemoryDimensionEvent;
import com.belmeren.system.MusicScenarioSystem;
import com.belmeren.system.PlayerDataAccess;
import com.belmeren.system.PlayerEncounterData;
import com.belmeren.system.PointOfNoReturnEvent;
import com.belmeren.system.ProgressionSystem;
import com.belmeren.system.RuleBreakSystem;
import com.belmeren.system.SpawnController;
import com.belmeren.system.BelmeRenWorldState;
import com.belmeren.system.WorldPersonality;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

/**
 * Static holder for the /belmeren command tree and its handlers. The private constructor keeps
 * it from being instantiated.
 */
public final class BelmeRenCommands {
    private BelmeRenCommands() {}

    /**
     * Adds the whole tree in one dispatcher.register call. Numeric bounds are set in the
     * FloatArgumentType declarations, so Brigadier rejects out-of-range numbers while parsing and
     * no handler runs for them. Every handler below can therefore assume its float argument
     * already lies inside the declared range.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher,
                                class_7157 registryAccess,
                                class_2170.class_5364 environment) {
        // The requires predicate sits on the root node, so every child inherits the same
        // source.method_9259(2) check; a branch registered outside this root would not have it.
        // Nodes with both executes and children, such as tension or housevibe, run their own
        // handler when typed bare and a child's handler when a child literal follows.
        dispatcher.register(
            class_2170.method_9247("belmeren")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("help")
                    .executes(BelmeRenCommands::runHelp))
                .then(class_2170.method_9247("encounter")
                    .executes(BelmeRenCommands::runEncounter))
                .then(class_2170.method_9247("tension")
                    .executes(BelmeRenCommands::runTensionInfo)
                    .then(class_2170.method_9247("set")
                        .then(class_2170.method_9244("value", FloatArgumentType.floatArg(0.0F, 100.0F))
                            .executes(ctx -> runTensionSet(ctx, FloatArgumentType.getFloat(ctx, "value")))))
                    .then(class_2170.method_9247("add")
                        .then(class_2170.method_9244("value", FloatArgumentType.floatArg(-100.0F, 100.0F))
                            .executes(ctx -> runTensionAdd(ctx, FloatArgumentType.getFloat(ctx, "value"))))))
                .then(class_2170.method_9247("personality")
                    .executes(BelmeRenCommands::runPersonality))
                .then(class_2170.method_9247("info")
                    .executes(BelmeRenCommands::runInfo))
                .then(class_2170.method_9247("status")
                    .executes(BelmeRenCommands::runStatus))
                .then(buildActCommand())
                .then(class_2170.method_9247("spawn")
                    .then(class_2170.method_9247("grayman")
                        .executes(ctx -> runSpawn(ctx, RuleBreakSystem.BreakCategory.NONE))
                        .then(class_2170.method_9244("breakType", StringArgumentType.word())
                            .suggests(BelmeRenCommands::suggestBreakTypes)
                            .executes(ctx -> {
                                // StringArgumentType.word() yields one token without spaces.
                                // Suggestions are only hints, so any word can arrive here and must
                                // be checked.
                                String raw = StringArgumentType.getString(ctx, "breakType");
                                RuleBreakSystem.BreakCategory category =
                                    RuleBreakSystem.BreakCategory.fromString(raw);
                                // A NONE result is accepted only when the user literally typed
                                // "none" in any case; any other word that maps to NONE is reported
                                // as unknown. For example "foo" gives NONE, fails
                                // equalsIgnoreCase, and returns 0 without spawning, while "None"
                                // passes and spawns with NONE.
                                if (category == RuleBreakSystem.BreakCategory.NONE
                                    && !raw.equalsIgnoreCase("none")) {
                                    ctx.getSource().method_9213(
                                        class_2561.method_43470("Unknown break type: " + raw)
                                    );
                                    // Returning 0 reports the command as unsuccessful to the
                                    // dispatcher, matching the failure convention used by every
                                    // other handler.
                                    return 0;
                                }
                                return runSpawn(ctx, category);
                            })))
                    .then(class_2170.method_9247("husk")
                        .executes(ctx -> runSpawn(ctx, RuleBreakSystem.BreakCategory.NONE))
                        .then(class_2170.method_9244("breakType", StringArgumentType.word())
                            .suggests(BelmeRenCommands::suggestBreakTypes)
                            .executes(ctx -> {
                                // Same parsing and rejection rule as the grayman branch, ending in
                                // the same runSpawn call. A change to break-type parsing has to be
                                // made in both lambdas to keep the two routes consistent.
                                String raw = StringArgumentType.getString(ctx, "breakType");
                                RuleBreakSystem.BreakCategory category =
                                    RuleBreakSystem.BreakCategory.fromString(raw);
                                if (category == RuleBreakSystem.BreakCategory.NONE
                                    && !raw.equalsIgnoreCase("none")) {
                                    ctx.getSource().method_9213(
                                        class_2561.method_43470("Unknown break type: " + raw)
                                    );
                                    return 0;
                                }
                                return runSpawn(ctx, category);
                            })))
                    .then(class_2170.method_9247("echo")
                        .executes(BelmeRenCommands::runSpawnEcho))
                    .then(class_2170.method_9247("hush")
                        .executes(BelmeRenCommands::runSpawnHush)))
                .then(buildHuskRatingCommand("husk"))
                .then(buildKinCommand())
                .then(class_2170.method_9247("reset")
                    .executes(BelmeRenCommands::runReset))
                .then(buildMusicCommand())
                .then(class_2170.method_9247("housevibe")
                    .executes(BelmeRenCommands::runHouseVibeInfo)
                    .then(class_2170.method_9247("info")
                        .executes(BelmeRenCommands::runHouseVibeInfo))
                    .then(class_2170.method_9247("on")
                        .executes(BelmeRenCommands::runHouseVibeOn))
                    .then(class_2170.method_9247("off")
                        .executes(BelmeRenCommands::runHouseVibeOff))
                    .then(class_2170.method_9247("auto")
                        .executes(BelmeRenCommands::runHouseVibeAuto))
                    .then(class_2170.method_9247("test")
                        .executes(BelmeRenCommands::runHouseVibeTest)))
                .then(class_2170.method_9247("peripheral")
                    .then(class_2170.method_9247("info")
                        .executes(BelmeRenCommands::runPeripheralInfo))
                    .then(class_2170.method_9247("intensity")
                        .then(class_2170.method_9244("value", FloatArgumentType.floatArg(0.0F, 100.0F))
                            .executes(ctx -> runPeripheralIntensity(ctx, FloatArgumentType.getFloat(ctx, "value")))))
                    .then(class_2170.method_9247("test")
                        .then(class_2170.method_9247("vignette").executes(ctx -> runPeripheralTest(ctx, "vignette")))
                        .then(class_2170.method_9247("ash").executes(ctx -> runPeripheralTest(ctx, "ash")))
                        .then(class_2170.method_9247("shadow").executes(ctx -> runPeripheralTest(ctx, "shadow")))
                        .then(class_2170.method_9247("phantom").executes(ctx -> runPeripheralTest(ctx, "phantom")))))
                .then(buildMetaCommand())
                .then(class_2170.method_9247("trigger")
                    .then(class_2170.method_9247("pointofnoreturn")
                        .executes(BelmeRenCommands::runPointOfNoReturn))
                    .then(class_2170.method_9247("mirror")
                        .executes(BelmeRenCommands::runMirror))
                    .then(class_2170.method_9247("forcedlook")
                        .executes(BelmeRenCommands::runForcedLook))
                    .then(class_2170.method_9247("oldhome")
                        .executes(BelmeRenCommands::runOldHome))
                    .then(class_2170.method_9247("oldhome_return")
                        .executes(BelmeRenCommands::runOldHomeReturn))
                    .then(buildMusicCommand()))
        );
    }

    /**
     * Returns a new builder on each call, so the two calls from register produce two independent
     * subtrees that reach the same handlers, as "/belmeren music ..." and "/belmeren trigger music
     * ...". A bare "waiting" or "familiar" runs the same handler as its "start" child. "happy" has
     * no start or stop children and only fires once per call.
     */
    private static LiteralArgumentBuilder<class_2168> buildMusicCommand() {
        return class_2170.method_9247("music")
            .executes(BelmeRenCommands::runMusicHelp)
            .then(class_2170.method_9247("waiting")
                .executes(BelmeRenCommands::runMusicWaitingStart)
                .then(class_2170.method_9247("start").executes(BelmeRenCommands::runMusicWaitingStart))
                .then(class_2170.method_9247("stop").executes(BelmeRenCommands::runMusicWaitingStop)))
            .then(class_2170.method_9247("familiar")
                .executes(BelmeRenCommands::runMusicFamiliarStart)
                .then(class_2170.method_9247("start").executes(BelmeRenCommands::runMusicFamiliarStart))
                .then(class_2170.method_9247("stop").executes(BelmeRenCommands::runMusicFamiliarStop)))
            .then(class_2170.method_9247("happy")
                .executes(BelmeRenCommands::runMusicHappy));
    }

    /**
     * The literal parameter names the node; register passes "husk", which is a root child separate
     * from "spawn husk". A bare literal and "report" both run runJudgeReport. "add" and "set"
     * share the range -100..100, so a single add can move the score by at most 100 in either
     * direction.
     */
    private static LiteralArgumentBuilder<class_2168> buildHuskRatingCommand(String literal) {
        return class_2170.method_9247(literal)
            .executes(BelmeRenCommands::runJudgeReport)
            .then(class_2170.method_9247("add")
                .then(class_2170.method_9244("value", FloatArgumentType.floatArg(-100.0F, 100.0F))
                    .executes(ctx -> runJudgeAdd(ctx, FloatArgumentType.getFloat(ctx, "value")))))
            .then(class_2170.method_9247("set")
                .then(class_2170.method_9244("value", FloatArgumentType.floatArg(-100.0F, 100.0F))
                    .executes(ctx -> runJudgeSet(ctx, FloatArgumentType.getFloat(ctx, "value")))))
            .then(class_2170.method_9247("report")
                .executes(BelmeRenCommands::runJudgeReport));
    }

    /**
     * Counts arrive as floats and are rounded with Math.round before use, for example 12.5 becomes
     * 13 and 12.4 becomes 12. "add" starts at 1.0, so it never adds zero, while "set" starts at
     * 0.0, so a single type can be zeroed. Type suggestions come from meatTypeKeys, and the
     * handlers check the typed word against the same set.
     */
    private static LiteralArgumentBuilder<class_2168> buildKinCommand() {
        return class_2170.method_9247("kin")
            .executes(BelmeRenCommands::runKinStatus)
            .then(class_2170.method_9247("status")
                .executes(BelmeRenCommands::runKinStatus))
            .then(class_2170.method_9247("add")
                .then(class_2170.method_9244("type", StringArgumentType.word())
                    .suggests(BelmeRenCommands::suggestKinMeatTypes)
                    .then(class_2170.method_9244("value", FloatArgumentType.floatArg(1.0F, 512.0F))
                        .executes(ctx -> runKinAdd(
                            ctx,
                            StringArgumentType.getString(ctx, "type"),
                            Math.round(FloatArgumentType.getFloat(ctx, "value"))
                        )))))
            .then(class_2170.method_9247("set")
                .then(class_2170.method_9244("type", StringArgumentType.word())
                    .suggests(BelmeRenCommands::suggestKinMeatTypes)
                    .then(class_2170.method_9244("value", FloatArgumentType.floatArg(0.0F, 512.0F))
                        .executes(ctx -> runKinSet(
                            ctx,
                            StringArgumentType.getString(ctx, "type"),
                            Math.round(FloatArgumentType.getFloat(ctx, "value"))
                        )))))
            .then(class_2170.method_9247("clear")
                .executes(BelmeRenCommands::runKinClear))
            .then(class_2170.method_9247("trigger")
                .executes(BelmeRenCommands::runKinTrigger))
            .then(class_2170.method_9247("witness")
                .executes(BelmeRenCommands::runKinWitness));
    }

    /**
     * "set" accepts 1.0..5.0 and rounds, so 4.5 becomes 5 and 1.4 becomes 1. It therefore never
     * produces 0, the value runActAuto stores for automatic mode. "day set" takes 0..9999 and is
     * likewise rounded to an int before runActDaySet.
     */
    private static LiteralArgumentBuilder<class_2168> buildActCommand() {
        return class_2170.method_9247("act")
            .executes(BelmeRenCommands::runActStatus)
            .then(class_2170.method_9247("status")
                .executes(BelmeRenCommands::runActStatus))
            .then(class_2170.method_9247("set")
                .then(class_2170.method_9244("value", FloatArgumentType.floatArg(1.0F, 5.0F))
                    .executes(ctx -> runActSet(ctx, Math.round(FloatArgumentType.getFloat(ctx, "value"))))))
            .then(class_2170.method_9247("auto")
                .executes(BelmeRenCommands::runActAuto))
            .then(class_2170.method_9247("day")
                .then(class_2170.method_9247("set")
                    .then(class_2170.method_9244("value", FloatArgumentType.floatArg(0.0F, 9999.0F))
                        .executes(ctx -> runActDaySet(ctx, Math.round(FloatArgumentType.getFloat(ctx, "value")))))))
            .then(class_2170.method_9247("debug")
                .executes(BelmeRenCommands::runActDebug));
    }

    /**
     * Prints fixed usage lines. Nothing links these strings to the registered nodes, so adding or
     * renaming a subcommand needs a matching edit here. It does not call getPlayer, so it works
     * from any command source.
     */
    private static int runHelp(CommandContext<class_2168> ctx) {
        ctx.getSource().method_9226(() -> class_2561.method_43470("/belmeren encounter"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/belmeren tension | tension set <0..100> | tension add <-100..100>"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/belmeren personality | info | reset"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/belmeren status - compact QA dashboard"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/belmeren act status | set <1..5> | auto | day set <value> | debug"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/belmeren spawn grayman [NONE|TEMPORAL|SPATIAL|KINETIC|INTERACTION|REALITY]"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/belmeren spawn husk [NONE|TEMPORAL|SPATIAL|KINETIC|INTERACTION|REALITY]"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/belmeren spawn echo"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/belmeren spawn hush"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/belmeren husk | husk add <value> | husk set <value> | husk report"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/belmeren kin status | add <type> <value> | set <type> <value> | clear | trigger | witness"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/belmeren music | music waiting | music familiar | music happy"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/belmeren housevibe | housevibe info | on | off | auto | test"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/belmeren peripheral info | intensity <0..100> | test vignette|ash|shadow|phantom"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/belmeren meta pause|debug|toast|worldlist | cooldowns reset"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/belmeren trigger pointofnoreturn | mirror | forcedlook | oldhome | oldhome_return"), false);
        return 1;
    }

    /**
     * Each literal maps to an action key passed unchanged to runMetaAction. The two-word path
     * "cooldowns reset" is mapped to the single key "cooldowns_reset", so the key differs from the
     * typed words. A bare "meta" prints help instead of sending anything.
     */
    private static LiteralArgumentBuilder<class_2168> buildMetaCommand() {
        return class_2170.method_9247("meta")
            .executes(BelmeRenCommands::runMetaHelp)
            .then(class_2170.method_9247("pause").executes(ctx -> runMetaAction(ctx, "pause")))
            .then(class_2170.method_9247("debug").executes(ctx -> runMetaAction(ctx, "debug")))
            .then(class_2170.method_9247("toast").executes(ctx -> runMetaAction(ctx, "toast")))
            .then(class_2170.method_9247("worldlist").executes(ctx -> runMetaAction(ctx, "worldlist")))
            .then(class_2170.method_9247("cooldowns")
                .then(class_2170.method_9247("reset").executes(ctx -> runMetaAction(ctx, "cooldowns_reset"))));
    }

    /**
     * Increments the caller's encounter counter, passing the world's current method_8510 value
     * along with it. It then reports the count read back from the same data object.
     */
    private static int runEncounter(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        PlayerEncounterData data = PlayerDataAccess.get(player);
        data.incrementEncounter(player.method_51469().method_8510());
        ctx.getSource().method_9226(() -> class_2561.method_43470("Encounter count: " + data.getEncounterCount()), false);
        return 1;
    }

    /**
     * Tension lives on the world state of the caller's world, not on the player, so every player
     * in that world sees and shares the same value.
     */
    private static int runTensionInfo(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        BelmeRenWorldState worldState = BelmeRenWorldState.get(player.method_51469());
        ctx.getSource().method_9226(() -> class_2561.method_43470("Current tension: " + worldState.getTension()), false);
        return 1;
    }

    /**
     * Stores the value, then reports getTension() read back from state rather than the raw
     * argument. The message therefore shows what the world state actually holds after setTension.
     */
    private static int runTensionSet(CommandContext<class_2168> ctx, float value) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        BelmeRenWorldState worldState = BelmeRenWorldState.get(player.method_51469());
        worldState.setTension(value);
        ctx.getSource().method_9226(() -> class_2561.method_43470("Tension set to: " + worldState.getTension()), false);
        return 1;
    }

    /**
     * Both numbers come from getTension, before and after addTension, so the message shows the
     * stored values and not a computed before plus delta.
     */
    private static int runTensionAdd(CommandContext<class_2168> ctx, float delta) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        BelmeRenWorldState worldState = BelmeRenWorldState.get(player.method_51469());
        float before = worldState.getTension();
        worldState.addTension(delta);
        float after = worldState.getTension();
        ctx.getSource().method_9226(() -> class_2561.method_43470("Tension changed: " + before + " -> " + after), false);
        return 1;
    }

    /**
     * Prints three personality fields on separate lines. Escalation uses "%.2f", so 1.5 prints as
     * "1.50". String.format uses the default locale, so the decimal separator can differ between
     * servers.
     */
    private static int runPersonality(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }

        BelmeRenWorldState worldState = BelmeRenWorldState.get(player.method_51469());
        WorldPersonality personality = worldState.getWorldPersonality();
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Aggression: " + personality.aggressionLevel()),
            false
        );
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Patience: " + personality.patience()),
            false
        );
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Escalation: " + String.format("%.2f", personality.escalationSpeed())),
            false
        );
        return 1;
    }

    /**
     * Gathers player data, world state, personality, break chance and the current tick once, then
     * prints a series of lines in fixed order. Every time-based figure uses the same nowTick, so
     * the lines describe a single moment.
     */
    private static int runInfo(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }

        PlayerEncounterData data = PlayerDataAccess.get(player);
        BelmeRenWorldState worldState = BelmeRenWorldState.get(player.method_51469());
        WorldPersonality personality = worldState.getWorldPersonality();
        double nextBreakChance = EncounterSystem.getNextBreakChance(player);
        long nowTick = player.method_51469().method_8510();
        // A stored kill tick of zero or less counts as no recorded kill, and minutes are then
        // counted from tick 0. For example, with now 36000 and last kill 12000, (36000 - 12000) /
        // 1200 gives 20; with no kill and now 6000 it gives 5. Math.max turns a kill tick later
        // than now into 0 instead of a negative value.
        long noKillMinutes = data.getLastKillTick() <= 0L
                ? nowTick / 1200L
                : Math.max(0L, nowTick - data.getLastKillTick()) / 1200L;

        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Encounter count: " + data.getEncounterCount()),
            false
        );
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Last encounter time: " + data.getLastEncounterTime()),
            false
        );
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Husk memory -> total: " + data.getTotalTrackedKills()
                + ", peaceful: " + data.getPeacefulKills()
                + ", useless: " + data.getUselessKills()
                + ", hostile: " + data.getHostileKills()
                + ", dominant-hostile: " + data.getDominantHostileKills()),
            false
        );
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Husk score: " + String.format("%.1f", data.getJudgementScore())
                + ", no-kill minutes: " + noKillMinutes
                + ", apology: " + data.getApologyProgress()),
            false
        );
        // Home time is kept in ticks and divided by 20 in integer math, so 259 ticks prints as 12.
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("World memory today -> lookArounds: " + data.getLookAroundsToday()
                + ", homeTimeSec: " + (data.getHomeTicksToday() / 20L)
                + ", sleeps: " + data.getSleepsToday()
                + ", killsToday: " + data.getKillsToday()
                + ", daysWithoutDeath: " + data.getDaysWithoutDeath()),
            false
        );
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Horror act: " + HorrorActManager.debugSummary(player.method_51469())),
            false
        );
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Awareness phase: " + ProgressionSystem.phaseFor(data).name()),
            false
        );
        // Remaining cooldown in ticks is clamped at zero once the deadline has passed, then
        // divided by 20 in the message. For example, cooldown until 1000 at now 400 gives 600
        // ticks, shown as 30s.
        long cooldownLeft = Math.max(0L, worldState.getMajorEncounterCooldownUntil() - nowTick);
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Major encounter cooldown left: " + (cooldownLeft / 20L) + "s"),
            false
        );
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Current tension: " + worldState.getTension()),
            false
        );
        ctx.getSource().method_9226(
            () -> class_2561.method_43470(
                "World personality -> Aggression: " + personality.aggressionLevel()
                    + ", Patience: " + personality.patience()
                    + ", Escalation: " + String.format("%.2f", personality.escalationSpeed())
            ),
            false
        );
        // The break chance is printed as returned, with two decimals and a literal percent sign
        // produced by "%%". Unlike the status view, nothing here multiplies it by 100.
        ctx.getSource().method_9226(
            () -> class_2561.method_43470(String.format("Next break chance: %.2f%%", nextBreakChance)),
            false
        );
        return 1;
    }

    /**
     * Compact dashboard that prints one line per subsystem in a fixed order. All remaining-time
     * values are derived from the single now captured below.
     */
    private static int runStatus(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }

        PlayerEncounterData data = PlayerDataAccess.get(player);
        BelmeRenWorldState worldState = BelmeRenWorldState.get(player.method_51469());
        WorldPersonality personality = worldState.getWorldPersonality();
        long now = player.method_51469().method_8510();
        // Both remaining times are clamped and converted to whole seconds before the lambdas
        // capture them. Integer division truncates, so 59 ticks shows as 2s.
        long cooldownLeft = Math.max(0L, worldState.getMajorEncounterCooldownUntil() - now) / 20L;
        long happyLeft = Math.max(0L, worldState.getHappyCalmUntil() - now) / 20L;
        // Only the size of the active-entity collection is shown; an empty collection prints
        // "none".
        String active = worldState.getActiveEntities().isEmpty() ? "none" : (worldState.getActiveEntities().size() + " tracked");
        String dominantKillText;
        // The dominant kill type can be null. Null prints "none"; otherwise the line shows the
        // entity id and the count, as "id xN".
        PlayerEncounterData.DominantKillType dominantKillType = data.getDominantKillType();
        if (dominantKillType == null) {
            dominantKillText = "none";
        } else {
            dominantKillText = dominantKillType.entityTypeId() + " x" + dominantKillType.count();
        }

        ctx.getSource().method_9226(() -> class_2561.method_43470("=== The Waiting Status ==="), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470(HorrorActManager.debugSummary(player.method_51469())), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470(
            "World: " + player.method_51469().method_27983().method_29177()
                + " | Tension: " + String.format("%.1f", worldState.getTension())
                + " | Personality: A" + personality.aggressionLevel()
                + " P" + personality.patience()
                + " E" + String.format("%.2f", personality.escalationSpeed())
        ), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470(
            "Player: encounters=" + data.getEncounterCount()
                + " phase=" + ProgressionSystem.phaseFor(data).name()
                + " husk=" + String.format("%.1f", data.getJudgementScore())
                + " apology=" + data.getApologyProgress()
                + " ruleBreaksSeen=" + data.getRuleBreaksSeen()
        ), false);
        // The spawn chance is a fraction scaled by 100 with one decimal, so 0.125 prints as
        // "12.5%". The block reason is whatever text SpawnController returns for this player.
        ctx.getSource().method_9226(() -> class_2561.method_43470(
            "Spawn: chance=" + String.format("%.1f%%", SpawnController.estimateCurrentSpawnChance(player) * 100.0F)
                + " nextCheck=" + SpawnController.getSecondsUntilNextCheck(player) + "s"
                + " block=" + SpawnController.getSpawnBlockReason(player)
                + " active=" + active
                + " majorCd=" + cooldownLeft + "s"
        ), false);
        // The echo chance passes the literal 0.15F as its second argument.
        // "commandIgnoresPhase=true" is fixed text, not a computed value. A blank echo weapon id
        // is shown as "none".
        ctx.getSource().method_9226(() -> class_2561.method_43470(
            "Echo: allowed=" + ProgressionSystem.allowsEcho(data, player.method_51469())
                + " chance=" + String.format("%.1f%%", ProgressionSystem.getEchoChance(data, 0.15F, player.method_51469()) * 100.0F)
                + " patience=" + data.getEchoPatience()
                + " appearances=" + data.getEchoAppearances()
                + " weapon=" + (data.getEchoWeaponId().isBlank() ? "none" : data.getEchoWeaponId())
                + " day=" + ProgressionSystem.getWorldDay(player.method_51469())
                + " commandIgnoresPhase=true"
        ), false);
        // "waiting" reads a world flag while "familiar" reads a per-player flag. These are the
        // flags the music start and stop handlers below set.
        ctx.getSource().method_9226(() -> class_2561.method_43470(
            "Music: waiting=" + worldState.isFirstRuleBreakMusicPlayed()
                + " familiar=" + data.isFamiliarAirActive()
                + " happyLeft=" + happyLeft + "s"
        ), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470(
            "Today: kills=" + data.getKillsToday()
                + " peaceful=" + data.getPeacefulKillsToday()
                + " useless=" + data.getUselessKillsToday()
                + " hostile=" + data.getHostileKillsToday()
                + " homeSec=" + (data.getHomeTicksToday() / 20L)
                + " looks=" + data.getLookAroundsToday()
                + " sleeps=" + data.getSleepsToday()
        ), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470(
            "Habits: mine=" + data.getMineActionsToday()
                + " build=" + data.getBuildActionsToday()
                + " doors=" + data.getDoorClosesToday()
                + " road=" + data.getRoadRevisitsToday()
                + " stare=" + data.getGrayManLongStaresToday()
                + " abandonedBuilds=" + data.getBuildMemories().size()
        ), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470(HomeVibeSystem.getDebugSummary(player)), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("Long memory: favoriteShape=" + dominantKillText), false);
        // buildStatusLine already returns a text component, so the supplier returns it directly
        // without wrapping it in method_43470.
        ctx.getSource().method_9226(() -> KinRecognitionSystem.buildStatusLine(player), false);
        return 1;
    }

    /**
     * The bare "housevibe" node and "housevibe info" both run this handler.
     */
    private static int runHouseVibeInfo(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        ctx.getSource().method_9226(() -> class_2561.method_43470(HomeVibeSystem.getDebugSummary(player)), false);
        return 1;
    }

    /**
     * On, off and auto each store a DebugOverride for this player only. AUTO is the way to undo an
     * earlier on or off.
     */
    private static int runHouseVibeOn(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        HomeVibeSystem.setOverride(player, HomeVibeSystem.DebugOverride.FORCE_ON);
        ctx.getSource().method_9226(() -> class_2561.method_43470("House vibe override: on"), false);
        return 1;
    }

    private static int runHouseVibeOff(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        HomeVibeSystem.setOverride(player, HomeVibeSystem.DebugOverride.FORCE_OFF);
        ctx.getSource().method_9226(() -> class_2561.method_43470("House vibe override: off"), false);
        return 1;
    }

    private static int runHouseVibeAuto(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        HomeVibeSystem.setOverride(player, HomeVibeSystem.DebugOverride.AUTO);
        ctx.getSource().method_9226(() -> class_2561.method_43470("House vibe override: auto"), false);
        return 1;
    }

    /**
     * Starts a test pulse with the fixed arguments 0.55F and 400; nothing from the command line
     * changes them.
     */
    private static int runHouseVibeTest(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        HomeVibeSystem.triggerTestPulse(player, 0.55F, 400);
        ctx.getSource().method_9226(() -> class_2561.method_43470("House vibe test pulse started"), false);
        return 1;
    }

    /**
     * Sends the "info" key with 0.0F and reports the server-side tension alongside it. The
     * client's response is not awaited, so the message only confirms that the packet was sent.
     */
    private static int runPeripheralInfo(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        ModNetworking.sendPeripheralDebug(player, "info", 0.0F);
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Peripheral sync sent. Current world tension: "
                + String.format("%.1f", BelmeRenWorldState.get(player.method_51469()).getTension()) + " | check client visuals"),
            false
        );
        return 1;
    }

    /**
     * Forwards the parsed 0..100 value unchanged as the intensity for the "intensity" key.
     */
    private static int runPeripheralIntensity(CommandContext<class_2168> ctx, float value) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        ModNetworking.sendPeripheralDebug(player, "intensity", value);
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Peripheral intensity override sent: " + String.format("%.1f", value)),
            false
        );
        return 1;
    }

    /**
     * kind is one of the four literal words from the tree and is sent as the key as-is, so
     * renaming a literal changes the key the client receives.
     */
    private static int runPeripheralTest(CommandContext<class_2168> ctx, String kind) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        ModNetworking.sendPeripheralDebug(player, kind, 0.0F);
        ctx.getSource().method_9226(() -> class_2561.method_43470("Peripheral test sent: " + kind), false);
        return 1;
    }

    /**
     * Static help for the meta branch. It needs no player, and every listed path is mapped in
     * buildMetaCommand.
     */
    private static int runMetaHelp(CommandContext<class_2168> ctx) {
        ctx.getSource().method_9226(() -> class_2561.method_43470("/belmeren meta pause"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/belmeren meta debug"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/belmeren meta toast"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/belmeren meta worldlist"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/belmeren meta cooldowns reset"), false);
        return 1;
    }

    /**
     * Forwards the action key to the client for this player. The server does not check whether the
     * client handled it.
     */
    private static int runMetaAction(CommandContext<class_2168> ctx, String action) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        ModNetworking.sendMetaAwarenessDebug(player, action);
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Meta awareness test sent: " + action),
            false
        );
        return 1;
    }

    /**
     * On failure, reports result.message() and returns 0; breakInfo is read only on the success
     * path. The chance at roll is scaled by 100 with two decimals, so 0.0734 prints as "7.34%".
     */
    private static int runSpawn(CommandContext<class_2168> ctx, RuleBreakSystem.BreakCategory breakCategory) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }

        EncounterSystem.GrayManSpawnResult result =
            EncounterSystem.spawnGrayManForPlayerDebug(player, breakCategory);
        if (!result.success()) {
            ctx.getSource().method_9213(
                class_2561.method_43470(result.message())
            );
            return 0;
        }
        RuleBreakSystem.RuleBreak breakInfo = result.breakInfo();
        ctx.getSource().method_9226(
            () -> class_2561.method_43470(
                "Gray Man spawned. Break: " + breakInfo.category().name() + " / "
                    + breakInfo.variantId()
                    + " (chance=" + String.format("%.2f", breakInfo.chanceAtRoll() * 100.0F) + "%)"
            ),
            false
        );
        return 1;
    }

    /**
     * Passes true as the second argument to spawnEchoForPlayer. On failure the result's own
     * message is shown; on success the reply is fixed text.
     */
    private static int runSpawnEcho(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }

        EncounterSystem.EchoSpawnResult result =
            EncounterSystem.spawnEchoForPlayer(player, true);
        if (!result.success()) {
            ctx.getSource().method_9213(
                class_2561.method_43470(result.message())
            );
            return 0;
        }

        ctx.getSource().method_9226(() -> class_2561.method_43470("Echo spawned."), false);
        return 1;
    }

    /**
     * spawnForPlayer returns only a boolean, so a failure can only be reported with a generic
     * message.
     */
    private static int runSpawnHush(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }

        boolean spawned = HushSystem.spawnForPlayer(player, true);
        if (!spawned) {
            ctx.getSource().method_9213(
                class_2561.method_43470("Failed to spawn Hush.")
            );
            return 0;
        }

        ctx.getSource().method_9226(() -> class_2561.method_43470("Hush spawned."), false);
        return 1;
    }

    /**
     * Same summary text as the first line of runStatus, printed on its own.
     */
    private static int runActStatus(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }

        ctx.getSource().method_9226(
            () -> class_2561.method_43470(HorrorActManager.debugSummary(player.method_51469())),
            false
        );
        return 1;
    }

    /**
     * The override is stored on the world state, so it changes the act for everyone in the
     * caller's world, not only the caller. value is always 1..5 here because of the parse range
     * and rounding.
     */
    private static int runActSet(CommandContext<class_2168> ctx, int value) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }

        BelmeRenWorldState.get(player.method_51469()).setManualActOverride(value);
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Manual act override set to " + value),
            false
        );
        return 1;
    }

    /**
     * 0 is the value this code uses for automatic, day-based act control, and no value from "act
     * set" can collide with it.
     */
    private static int runActAuto(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }

        BelmeRenWorldState.get(player.method_51469()).setManualActOverride(0);
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Act control returned to automatic day-based mode"),
            false
        );
        return 1;
    }

    /**
     * Sets the world time through method_29199 to day times 24000 in long arithmetic, so day 3
     * gives 72000. The parse range already keeps day non-negative, so Math.max only matters if
     * this handler is called with another value.
     */
    private static int runActDaySet(CommandContext<class_2168> ctx, int day) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }

        long clampedDay = Math.max(0L, day);
        player.method_51469().method_29199(clampedDay * 24000L);
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("World day set to " + clampedDay),
            false
        );
        return 1;
    }

    /**
     * Queries isEventAllowed for each listed HorrorEventType in the caller's world. A new event
     * type appears in this output only after it is added to the chain below.
     */
    private static int runActDebug(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }

        class_3218 world = player.method_51469();
        HorrorAct act = HorrorActManager.getCurrentAct(world);
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Current act: " + act.id() + " " + act.displayName()),
            false
        );
        ctx.getSource().method_9226(() -> class_2561.method_43470(
            "Allowed: "
                + "grayMinor=" + HorrorActManager.isEventAllowed(world, HorrorEventType.GRAY_MAN_MINOR)
                + ", grayMajor=" + HorrorActManager.isEventAllowed(world, HorrorEventType.GRAY_MAN_MAJOR)
                + ", echo=" + HorrorActManager.isEventAllowed(world, HorrorEventType.ECHO)
                + ", hush=" + HorrorActManager.isEventAllowed(world, HorrorEventType.HUSH)
                + ", houseMajor=" + HorrorActManager.isEventAllowed(world, HorrorEventType.HOUSE_MAJOR)
                + ", sleepMajor=" + HorrorActManager.isEventAllowed(world, HorrorEventType.SLEEP_MAJOR)
                + ", kin=" + HorrorActManager.isEventAllowed(world, HorrorEventType.KIN_RECOGNITION)
                + ", meta=" + HorrorActManager.isEventAllowed(world, HorrorEventType.META_AWARENESS)
                + ", worldList=" + HorrorActManager.isEventAllowed(world, HorrorEventType.WORLD_LIST_AWARENESS)
                + ", oldHome=" + HorrorActManager.isEventAllowed(world, HorrorEventType.OLD_HOME)
                + ", judgement=" + HorrorActManager.isEventAllowed(world, HorrorEventType.JUDGEMENT)
        ), false);
        return 1;
    }

    /**
     * Before and after are read around addJudgementScore, so the message shows the stored values.
     * debugEvaluateNow runs after the change and so sees the new score; calling it earlier would
     * evaluate the old one.
     */
    private static int runJudgeAdd(CommandContext<class_2168> ctx, float value) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }

        PlayerEncounterData data = PlayerDataAccess.get(player);
        float before = data.getJudgementScore();
        data.addJudgementScore(value);
        float after = data.getJudgementScore();
        JudgementSystem.debugEvaluateNow(player);

        ctx.getSource().method_9226(
            () -> class_2561.method_43470(
                "Husk score changed: " + String.format("%.1f", before)
                    + " -> " + String.format("%.1f", after)
            ),
            false
        );
        return 1;
    }

    /**
     * Stores the score, then evaluates, then reports the value read back from data, keeping the
     * same order as runJudgeAdd.
     */
    private static int runJudgeSet(CommandContext<class_2168> ctx, float value) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }

        PlayerEncounterData data = PlayerDataAccess.get(player);
        data.setJudgementScore(value);
        JudgementSystem.debugEvaluateNow(player);
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Husk score set to: " + String.format("%.1f", data.getJudgementScore())),
            false
        );
        return 1;
    }

    /**
     * All output comes from JudgementSystem.sendQuickReport; this handler adds no message of its
     * own.
     */
    private static int runJudgeReport(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        JudgementSystem.sendQuickReport(player);
        return 1;
    }

    /**
     * Each loop iteration has its own effectively final line, so each supplier returns its own
     * line and not the last one.
     */
    private static int runKinStatus(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        for (class_2561 line : KinRecognitionSystem.buildDetailedStatus(player)) {
            ctx.getSource().method_9226(() -> line, false);
        }
        return 1;
    }

    /**
     * The input is lower-cased only for the membership check; the raw string is what
     * addConsumedMeat receives. An unknown type returns 0 before any count changes.
     */
    private static int runKinAdd(CommandContext<class_2168> ctx, String meatType, int amount) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        if (!KinRecognitionSystem.meatTypeKeys().contains(meatType.toLowerCase())) {
            ctx.getSource().method_9213(class_2561.method_43470("Unknown meat type: " + meatType));
            return 0;
        }
        KinRecognitionSystem.addConsumedMeat(player, meatType, amount);
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Kin meat count added: " + meatType + " +" + amount),
            false
        );
        return 1;
    }

    /**
     * Same validation as runKinAdd, but the count is replaced rather than increased.
     */
    private static int runKinSet(CommandContext<class_2168> ctx, String meatType, int amount) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        if (!KinRecognitionSystem.meatTypeKeys().contains(meatType.toLowerCase())) {
            ctx.getSource().method_9213(class_2561.method_43470("Unknown meat type: " + meatType));
            return 0;
        }
        KinRecognitionSystem.setConsumedMeat(player, meatType, amount);
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Kin meat count set: " + meatType + " = " + amount),
            false
        );
        return 1;
    }

    /**
     * Clears every meat counter for this player in one call.
     */
    private static int runKinClear(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        KinRecognitionSystem.clearConsumedMeat(player);
        ctx.getSource().method_9226(() -> class_2561.method_43470("Kin meat counters cleared"), false);
        return 1;
    }

    /**
     * triggerRecognition reports false when it cannot find a candidate animal, which this handler
     * turns into an error and a 0 result.
     */
    private static int runKinTrigger(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        if (!KinRecognitionSystem.triggerRecognition(player)) {
            ctx.getSource().method_9213(class_2561.method_43470("No suitable animal found for recognition."));
            return 0;
        }
        ctx.getSource().method_9226(() -> class_2561.method_43470("Kin recognition triggered"), false);
        return 1;
    }

    /**
     * Same pattern as runKinTrigger, using the silent-witness path.
     */
    private static int runKinWitness(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        if (!KinRecognitionSystem.triggerSilentWitness(player)) {
            ctx.getSource().method_9213(class_2561.method_43470("No suitable witness animal found."));
            return 0;
        }
        ctx.getSource().method_9226(() -> class_2561.method_43470("Kin silent witness triggered"), false);
        return 1;
    }

    /**
     * Resets per-player data and three world fields: tension to 0, active entities cleared, and
     * major cooldown to 0. This method leaves other world state alone, including personality, the
     * act override and the music flags. The world fields are shared, so their reset affects every
     * player in that world.
     */
    private static int runReset(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }

        PlayerDataAccess.get(player).reset();
        BelmeRenWorldState worldState = BelmeRenWorldState.get(player.method_51469());
        worldState.setTension(0.0F);
        worldState.clearActiveEntities();
        worldState.setMajorEncounterCooldownUntil(0L);

        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Reset complete: player encounters/tension cleared"),
            false
        );
        return 1;
    }

    /**
     * tryTrigger is given the world, not the player. A false result returns 0 with a generic
     * reason. This is the only handler that passes true as the second argument of method_9226.
     */
    private static int runPointOfNoReturn(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }

        boolean triggered = PointOfNoReturnEvent.tryTrigger(player.method_51469());
        if (!triggered) {
            ctx.getSource().method_9213(
                class_2561.method_43470("Point of No Return cannot start now (cooldown/active/world)")
            );
            return 0;
        }

        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Point of No Return triggered"),
            true
        );
        return 1;
    }

    /**
     * Sends the fixed arguments 500 and 60. No server state changes here; only the packet is sent.
     */
    private static int runMirror(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        ModNetworking.sendMirrorWorld(player, 500, 60);
        ctx.getSource().method_9226(() -> class_2561.method_43470("Mirror world triggered"), false);
        return 1;
    }

    /**
     * The target comes from the player's three position getters, with 1.0 added to the second and
     * 8.0 to the third, and 40 as the last argument.
     */
    private static int runForcedLook(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        ModNetworking.sendForcedLook(
            player,
            player.method_23317(),
            player.method_23320() + 1.0,
            player.method_23321() + 8.0,
            40
        );
        ctx.getSource().method_9226(() -> class_2561.method_43470("Forced look triggered"), false);
        return 1;
    }

    /**
     * The same result message is shown on both paths: as an error on failure and as plain feedback
     * on success.
     */
    private static int runOldHome(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        MemoryDimensionEvent.TriggerResult result = MemoryDimensionEvent.trigger(player, true);
        if (!result.success()) {
            ctx.getSource().method_9213(class_2561.method_43470(result.message()));
            return 0;
        }
        ctx.getSource().method_9226(() -> class_2561.method_43470(result.message()), false);
        return 1;
    }

    /**
     * Mirrors runOldHome but calls returnToOverworld, with the same message handling.
     */
    private static int runOldHomeReturn(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        MemoryDimensionEvent.TriggerResult result = MemoryDimensionEvent.returnToOverworld(player);
        if (!result.success()) {
            ctx.getSource().method_9213(class_2561.method_43470(result.message()));
            return 0;
        }
        ctx.getSource().method_9226(() -> class_2561.method_43470(result.message()), false);
        return 1;
    }

    /**
     * Sets the world flag before sending the loop-start packet. The stop handler does not clear
     * this flag, so the status line keeps showing waiting=true after a stop.
     */
    private static int runMusicWaitingStart(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        BelmeRenWorldState.get(player.method_51469()).setFirstRuleBreakMusicPlayed(true);
        ModNetworking.sendLoopMusic(
            player,
            ModSounds.WAITING_CREEPY,
            true
        );
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Loop music waiting_creepy started"),
            false
        );
        return 1;
    }

    /**
     * Static help listing. The start and stop note applies only to the waiting and familiar
     * tracks.
     */
    private static int runMusicHelp(CommandContext<class_2168> ctx) {
        ctx.getSource().method_9226(() -> class_2561.method_43470("/belmeren music waiting"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/belmeren music familiar"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("/belmeren music happy"), false);
        ctx.getSource().method_9226(() -> class_2561.method_43470("Loop tracks also support: start / stop"), false);
        return 1;
    }

    /**
     * Only sends the stop packet with false; no server flag changes.
     */
    private static int runMusicWaitingStop(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        ModNetworking.sendLoopMusic(
            player,
            ModSounds.WAITING_CREEPY,
            false
        );
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Loop music waiting_creepy stopped"),
            false
        );
        return 1;
    }

    /**
     * The familiar flag is per player, unlike the waiting flag, and is set before the packet is
     * sent. The status line reads this flag.
     */
    private static int runMusicFamiliarStart(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        PlayerEncounterData data = PlayerDataAccess.get(player);
        data.setFamiliarAirActive(true);
        ModNetworking.sendLoopMusic(
            player,
            ModSounds.FAMILIAR_AIR,
            true
        );
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Loop music familiar_air started"),
            false
        );
        return 1;
    }

    /**
     * Clears the per-player flag and sends the stop packet, so status and client stay in step.
     */
    private static int runMusicFamiliarStop(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        PlayerEncounterData data = PlayerDataAccess.get(player);
        data.setFamiliarAirActive(false);
        ModNetworking.sendLoopMusic(
            player,
            ModSounds.FAMILIAR_AIR,
            false
        );
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Loop music familiar_air stopped"),
            false
        );
        return 1;
    }

    /**
     * Delegates entirely to forceTriggerHappyCalm. The remaining happy-calm time then shows in the
     * status line as happyLeft.
     */
    private static int runMusicHappy(CommandContext<class_2168> ctx) {
        class_3222 player = getPlayer(ctx);
        if (player == null) {
            return 0;
        }
        MusicScenarioSystem.forceTriggerHappyCalm(player);
        ctx.getSource().method_9226(
            () -> class_2561.method_43470("Happy false-calm triggered"),
            false
        );
        return 1;
    }

    /**
     * Suggests every enum constant by name, NONE included. The typed text still goes through
     * fromString and the unknown-type check, so suggestions do not restrict input.
     */
    private static CompletableFuture<Suggestions> suggestBreakTypes(CommandContext<class_2168> context,
                                                                    SuggestionsBuilder builder) {
        for (RuleBreakSystem.BreakCategory value : RuleBreakSystem.BreakCategory.values()) {
            builder.suggest(value.name());
        }
        return builder.buildFuture();
    }

    /**
     * Uses the same meatTypeKeys source that runKinAdd and runKinSet check against, so every
     * suggested word passes validation.
     */
    private static CompletableFuture<Suggestions> suggestKinMeatTypes(CommandContext<class_2168> context,
                                                                      SuggestionsBuilder builder) {
        for (String value : KinRecognitionSystem.meatTypeKeys()) {
            builder.suggest(value);
        }
        return builder.buildFuture();
    }

    /**
     * Any Exception from method_9207 is reported as "This command requires a player" and turned
     * into null. Every caller must check for null and return 0, which the handlers here do.
     */
    private static class_3222 getPlayer(CommandContext<class_2168> ctx) {
        try {
            return ctx.getSource().method_9207();
        } catch (Exception ex) {
            ctx.getSource().method_9213(class_2561.method_43470("This command requires a player"));
            return null;
        }
    }
}
