/*
 * Reads the mod's settings from one JSON file in the Fabric config directory and serves them
 * through static getters. Every getter reads one immutable Data record, held in a volatile field.
 * init runs load, which replaces that record as a whole. If the file is missing, load writes a
 * file of defaults grouped into named sections. Otherwise each value is read from its section with
 * a fallback and then bounded. Any failure during loading logs a warning and falls back to
 * Data.defaults(), so the getters always have a complete set of values.
 */
package com.belmeren.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belmeren.BelmeRenMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Static-only holder with no instance state. All access goes through the getters, which read
 * whatever record the data field holds at the time of the call.
 */
public final class ModConfig {
    /**
     * Pretty printing is used only when saveDefaults writes a new file, so the generated file is
     * indented and easy to edit by hand. load parses with JsonParser and does not use this
     * instance.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once, when the class is first initialized, by asking FabricLoader for its config
     * directory. The Fabric loader must therefore be available before any member of this class is
     * touched.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("belmeren.json");
    /**
     * Starts as the defaults, so getters called before init return default values rather than
     * failing. load only ever assigns a fully built record, and volatile makes that new record
     * visible to other threads. Two getter calls made around a reload may still read from
     * different records.
     */
    private static volatile Data data = Data.defaults();

    /**
     * Blocks instantiation, since every member is static.
     */
    private ModConfig() {
    }

    /**
     * Must run before the getters reflect the file on disk. A second call reads the file again and
     * swaps in a new record.
     */
    public static void init() {
        load();
    }

    /**
     * Top-level switch, read from the root object with the key enableMod rather than from a
     * section. It defaults to true when the key is absent.
     */
    public static boolean enableMod() {
        return data.enableMod();
    }

    public static boolean debugEnabled() {
        return data.debugEnabled();
    }

    public static boolean debugLogEncounters() {
        return data.debugLogEncounters();
    }

    public static boolean spawnEnabled() {
        return data.spawnEnabled();
    }

    public static boolean ruleBreaksEnabled() {
        return data.ruleBreaksEnabled();
    }

    public static boolean tensionEnabled() {
        return data.tensionEnabled();
    }

    public static boolean peripheralUneaseEnabled() {
        return data.peripheralUneaseEnabled();
    }

    /**
     * Bounded to [0.05, 0.35] during load. For example, a file value of 0.5 becomes 0.35, 0.01
     * becomes 0.05, and a missing key gives 0.13.
     */
    public static float peripheralBaselineIntensity() {
        return data.peripheralBaselineIntensity();
    }

    /**
     * Bounded to [0.10, 0.60] separately from the baseline. No comparison is made between the two,
     * so a file may produce a baseline of 0.30 next to a maximum of 0.10.
     */
    public static float peripheralMaxIntensity() {
        return data.peripheralMaxIntensity();
    }

    public static boolean hushEnabled() {
        return data.hushEnabled();
    }

    public static boolean huskMessagesEnabled() {
        return data.huskMessagesEnabled();
    }

    public static boolean realityBreaksEnabled() {
        return data.realityBreaksEnabled();
    }

    public static boolean allowWindowManipulation() {
        return data.allowWindowManipulation();
    }

    public static boolean mischiefEnabled() {
        return data.mischiefEnabled();
    }

    /**
     * Floored at 4 during load: a file value of 2 yields 4, while 12 is kept as is. A missing key
     * gives 8.
     */
    public static int mischiefPassiveKillThreshold() {
        return data.mischiefPassiveKillThreshold();
    }

    /**
     * Floored at 10 minutes, so a file value of 0 or a negative value yields 10. A missing key
     * gives 45.
     */
    public static int mischiefMessageCooldownMinutes() {
        return data.mischiefMessageCooldownMinutes();
    }

    public static boolean mischiefDropAshEnabled() {
        return data.mischiefDropAshEnabled();
    }

    public static boolean mischiefBlockingEnabled() {
        return data.mischiefBlockingEnabled();
    }

    public static boolean mischiefFireSuppressionEnabled() {
        return data.mischiefFireSuppressionEnabled();
    }

    public static boolean pauseAwarenessEnabled() {
        return data.pauseAwarenessEnabled();
    }

    /**
     * Read as a float and bounded to [0.0, 1.0]. For example, 1.5 becomes 1.0 and -0.2 becomes
     * 0.0. The chance getters of the metaAwareness and kinRecognition sections are all bounded the
     * same way.
     */
    public static float pauseAwarenessChance() {
        return data.pauseAwarenessChance();
    }

    /**
     * Floored at 30 seconds. A missing key gives 480, and a file value of 10 becomes 30.
     */
    public static int pauseAwarenessCooldownSeconds() {
        return data.pauseAwarenessCooldownSeconds();
    }

    public static boolean debugAwarenessEnabled() {
        return data.debugAwarenessEnabled();
    }

    public static float debugAwarenessChance() {
        return data.debugAwarenessChance();
    }

    /**
     * Floored at 30 seconds like the pause cooldown. The default here is 420.
     */
    public static int debugAwarenessCooldownSeconds() {
        return data.debugAwarenessCooldownSeconds();
    }

    public static boolean falseAdvancementToastsEnabled() {
        return data.falseAdvancementToastsEnabled();
    }

    public static float falseToastChance() {
        return data.falseToastChance();
    }

    /**
     * Uses a higher floor of 60 seconds. A file value of 45 becomes 60, and a missing key gives
     * 1500.
     */
    public static int falseToastCooldownSeconds() {
        return data.falseToastCooldownSeconds();
    }

    public static boolean worldListAwarenessEnabled() {
        return data.worldListAwarenessEnabled();
    }

    public static float worldListAwarenessChance() {
        return data.worldListAwarenessChance();
    }

    /**
     * Read from the metaAwareness section under this exact key name. It defaults to true.
     */
    public static boolean showWorldListSubtitleInsteadOfRename() {
        return data.showWorldListSubtitleInsteadOfRename();
    }

    public static boolean kinRecognitionEnabled() {
        return data.kinRecognitionEnabled();
    }

    /**
     * Floored at 1, so a file value of 0 or -3 becomes 1. A missing key gives 8.
     */
    public static int kinRecognitionMinMeatEatenForRecognition() {
        return data.kinRecognitionMinMeatEatenForRecognition();
    }

    /**
     * Read from the key dominantMeatRequiredLead, not a key named after this getter, and floored
     * at 1. The default is 2.
     */
    public static int kinRecognitionDominantRequiredLead() {
        return data.kinRecognitionDominantRequiredLead();
    }

    public static float kinRecognitionBaseChance() {
        return data.kinRecognitionBaseChance();
    }

    /**
     * Bounded to [0.0, 1.0] separately from the base chance and the At32 chance. Nothing keeps the
     * three values in any order relative to one another.
     */
    public static float kinRecognitionChanceAt16() {
        return data.kinRecognitionChanceAt16();
    }

    public static float kinRecognitionChanceAt32() {
        return data.kinRecognitionChanceAt32();
    }

    /**
     * Floored at 30 seconds. The default is 180.
     */
    public static int kinRecognitionCooldownSecondsPerMobType() {
        return data.kinRecognitionCooldownSecondsPerMobType();
    }

    /**
     * The minimum and maximum durations are each floored at 3, without reference to each other. A
     * file with min 10 and max 5 therefore keeps both values unchanged.
     */
    public static int kinRecognitionDurationMinSeconds() {
        return data.kinRecognitionDurationMinSeconds();
    }

    public static int kinRecognitionDurationMaxSeconds() {
        return data.kinRecognitionDurationMaxSeconds();
    }

    /**
     * Floored at 1, so this count is never zero after a load. The default is 2.
     */
    public static int kinRecognitionMaxRecognitionMobsNearPlayer() {
        return data.kinRecognitionMaxRecognitionMobsNearPlayer();
    }

    public static boolean kinRecognitionSilentWitnessEnabled() {
        return data.kinRecognitionSilentWitnessEnabled();
    }

    public static float kinRecognitionSilentWitnessChance() {
        return data.kinRecognitionSilentWitnessChance();
    }

    public static boolean kinRecognitionGrayManWitnessEnabled() {
        return data.kinRecognitionGrayManWitnessEnabled();
    }

    /**
     * Bounded to [0.0, 1.0]. The JSON key is grayManWitnessChance, and its default is 0.025.
     */
    public static float kinRecognitionGrayManWitnessChance() {
        return data.kinRecognitionGrayManWitnessChance();
    }

    /**
     * Floored at 60 seconds. The default is 900.
     */
    public static int kinRecognitionGrayManWitnessCooldownSeconds() {
        return data.kinRecognitionGrayManWitnessCooldownSeconds();
    }

    public static boolean kinRecognitionFamiliarMeatTooltipEnabled() {
        return data.kinRecognitionFamiliarMeatTooltipEnabled();
    }

    public static boolean horrorActsEnabled() {
        return data.horrorActsEnabled();
    }

    /**
     * Unlike the other act bounds, this value is read without a floor, so a negative value in the
     * file is kept. Every other start and end day is floored at 0.
     */
    public static int act1StartDay() {
        return data.act1StartDay();
    }

    /**
     * Floored at 0 and not checked against the neighbouring start days. For example, an end day of
     * 8 can sit next to act2StartDay 6 without being adjusted.
     */
    public static int act1EndDay() {
        return data.act1EndDay();
    }

    public static int act2StartDay() {
        return data.act2StartDay();
    }

    public static int act2EndDay() {
        return data.act2EndDay();
    }

    public static int act3StartDay() {
        return data.act3StartDay();
    }

    public static int act3EndDay() {
        return data.act3EndDay();
    }

    public static int act4StartDay() {
        return data.act4StartDay();
    }

    public static int act4EndDay() {
        return data.act4EndDay();
    }

    public static int act5StartDay() {
        return data.act5StartDay();
    }

    public static boolean allowTensionToBoostWithinAct() {
        return data.allowTensionToBoostWithinAct();
    }

    public static boolean allowTensionToSkipActs() {
        return data.allowTensionToSkipActs();
    }

    public static int maxMinorEventsAct2PerDay() {
        return data.maxMinorEventsAct2PerDay();
    }

    public static int maxMajorEventsAct2PerDay() {
        return data.maxMajorEventsAct2PerDay();
    }

    public static int maxMinorEventsAct3PerDay() {
        return data.maxMinorEventsAct3PerDay();
    }

    /**
     * Read from the key maxMajorEventsAct3PerTwoDays and floored at 0, like the other event
     * limits. The default is 1.
     */
    public static int maxMajorEventsAct3PerTwoDays() {
        return data.maxMajorEventsAct3PerTwoDays();
    }

    public static int maxMinorEventsAct4PerDay() {
        return data.maxMinorEventsAct4PerDay();
    }

    public static int maxMajorEventsAct4PerDay() {
        return data.maxMajorEventsAct4PerDay();
    }

    public static int maxMinorEventsAct5PerDay() {
        return data.maxMinorEventsAct5PerDay();
    }

    public static int maxMajorEventsAct5PerDay() {
        return data.maxMajorEventsAct5PerDay();
    }

    /**
     * Reads the file and builds a complete record. Every path assigns data exactly once: with the
     * defaults when the file is absent, with a parsed record on success, or with the defaults
     * after any exception.
     */
    private static void load() {
        try {
            // Creates the config directory, if needed, before the existence check. The default
            // file written below can then be created even on a first run with no directory.
            Files.createDirectories(CONFIG_PATH.getParent());
            // A missing file is not an error. The defaults become active and are also written out,
            // so later runs find a file to edit. An IOException from the write is caught below,
            // which logs it and reassigns the defaults.
            if (!Files.exists(CONFIG_PATH)) {
                data = Data.defaults();
                saveDefaults(data);
                return;
            }

            // Reads the whole file as UTF-8 into memory. Malformed JSON, or a top level that is
            // not an object (such as an array), throws here and leads to the catch block, so every
            // value reverts to its default.
            JsonObject root = JsonParser.parseString(Files.readString(CONFIG_PATH, StandardCharsets.UTF_8)).getAsJsonObject();
            // A section that is missing, or is not an object, becomes an empty object. Every read
            // from an empty section falls back to its default, so one bad section does not affect
            // the others.
            JsonObject debug = getSection(root, "debug");
            JsonObject spawn = getSection(root, "spawnSettings");
            JsonObject ruleBreaks = getSection(root, "ruleBreaks");
            JsonObject tension = getSection(root, "tension");
            JsonObject peripheral = getSection(root, "peripheralUnease");
            JsonObject hush = getSection(root, "hush");
            JsonObject huskMessages = getSection(root, "huskMessages");
            JsonObject realityBreaks = getSection(root, "realityBreaks");
            JsonObject mischief = getSection(root, "mischief");
            JsonObject meta = getSection(root, "metaAwareness");
            JsonObject kin = getSection(root, "kinRecognition");
            JsonObject acts = getSection(root, "horrorActs");

            // The arguments are positional and must follow the component order of Data exactly.
            // Swapping two values of the same type still compiles but silently gives a setting
            // another setting's value. Each fallback matches the value in Data.defaults(). The
            // field is assigned only after every argument has been evaluated, so an exception
            // partway through never leaves a partly built record visible.
            data = new Data(
                    readBoolean(root, "enableMod", true),
                    readBoolean(debug, "enabled", false),
                    readBoolean(debug, "logEncounters", false),
                    readBoolean(spawn, "enabled", true),
                    readBoolean(ruleBreaks, "enabled", true),
                    readBoolean(tension, "enabled", true),
                    readBoolean(peripheral, "enabled", true),
                    clamp(readFloat(peripheral, "baselineIntensity", 0.13f), 0.05f, 0.35f),
                    clamp(readFloat(peripheral, "maxIntensity", 0.35f), 0.10f, 0.60f),
                    readBoolean(hush, "enabled", true),
                    readBoolean(huskMessages, "enabled", true),
                    readBoolean(realityBreaks, "enabled", true),
                    readBoolean(realityBreaks, "allowWindowManipulation", false),
                    readBoolean(mischief, "enabled", true),
                    Math.max(4, readInt(mischief, "passiveKillThreshold", 8)),
                    Math.max(10, readInt(mischief, "messageCooldownMinutes", 45)),
                    readBoolean(mischief, "enableDropAsh", true),
                    readBoolean(mischief, "enableBlocking", true),
                    readBoolean(mischief, "enableFireSuppression", true),
                    readBoolean(meta, "enablePauseAwareness", true),
                    clamp(readFloat(meta, "pauseAwarenessChance", 0.16f), 0.0f, 1.0f),
                    Math.max(30, readInt(meta, "pauseAwarenessCooldownSeconds", 480)),
                    readBoolean(meta, "enableDebugAwareness", true),
                    clamp(readFloat(meta, "debugAwarenessChance", 0.18f), 0.0f, 1.0f),
                    Math.max(30, readInt(meta, "debugAwarenessCooldownSeconds", 420)),
                    readBoolean(meta, "enableFalseAdvancementToasts", true),
                    clamp(readFloat(meta, "falseToastChance", 0.10f), 0.0f, 1.0f),
                    Math.max(60, readInt(meta, "falseToastCooldownSeconds", 1500)),
                    readBoolean(meta, "enableWorldListAwareness", true),
                    clamp(readFloat(meta, "worldListAwarenessChance", 0.22f), 0.0f, 1.0f),
                    readBoolean(meta, "showWorldListSubtitleInsteadOfRename", true),
                    readBoolean(kin, "enableKinRecognition", true),
                    Math.max(1, readInt(kin, "minMeatEatenForRecognition", 8)),
                    Math.max(1, readInt(kin, "dominantMeatRequiredLead", 2)),
                    clamp(readFloat(kin, "baseRecognitionChance", 0.04f), 0.0f, 1.0f),
                    clamp(readFloat(kin, "recognitionChanceAt16", 0.07f), 0.0f, 1.0f),
                    clamp(readFloat(kin, "recognitionChanceAt32", 0.10f), 0.0f, 1.0f),
                    Math.max(30, readInt(kin, "recognitionCooldownSecondsPerMobType", 180)),
                    Math.max(3, readInt(kin, "recognitionDurationMinSeconds", 5)),
                    Math.max(3, readInt(kin, "recognitionDurationMaxSeconds", 20)),
                    Math.max(1, readInt(kin, "maxRecognitionMobsNearPlayer", 2)),
                    readBoolean(kin, "enableSilentWitness", true),
                    clamp(readFloat(kin, "silentWitnessChance", 0.12f), 0.0f, 1.0f),
                    readBoolean(kin, "enableGrayManWitnessAfterRecognitionKill", true),
                    clamp(readFloat(kin, "grayManWitnessChance", 0.025f), 0.0f, 1.0f),
                    Math.max(60, readInt(kin, "grayManWitnessCooldownSeconds", 900)),
                    readBoolean(kin, "enableFamiliarMeatTooltip", true),
                    readBoolean(acts, "enabled", true),
                    readInt(acts, "act1StartDay", 0),
                    Math.max(0, readInt(acts, "act1EndDay", 5)),
                    Math.max(0, readInt(acts, "act2StartDay", 6)),
                    Math.max(0, readInt(acts, "act2EndDay", 10)),
                    Math.max(0, readInt(acts, "act3StartDay", 11)),
                    Math.max(0, readInt(acts, "act3EndDay", 15)),
                    Math.max(0, readInt(acts, "act4StartDay", 16)),
                    Math.max(0, readInt(acts, "act4EndDay", 20)),
                    Math.max(0, readInt(acts, "act5StartDay", 21)),
                    readBoolean(acts, "allowTensionToBoostWithinAct", true),
                    readBoolean(acts, "allowTensionToSkipActs", false),
                    Math.max(0, readInt(acts, "maxMinorEventsAct2PerDay", 1)),
                    Math.max(0, readInt(acts, "maxMajorEventsAct2PerDay", 0)),
                    Math.max(0, readInt(acts, "maxMinorEventsAct3PerDay", 2)),
                    Math.max(0, readInt(acts, "maxMajorEventsAct3PerTwoDays", 1)),
                    Math.max(0, readInt(acts, "maxMinorEventsAct4PerDay", 3)),
                    Math.max(0, readInt(acts, "maxMajorEventsAct4PerDay", 1)),
                    Math.max(0, readInt(acts, "maxMinorEventsAct5PerDay", 4)),
                    Math.max(0, readInt(acts, "maxMajorEventsAct5PerDay", 1))
            );
        } catch (Exception e) {
            // Any exception ends up here, including an I/O error while writing defaults. On a
            // repeat call to init, this replaces any record loaded earlier with the defaults, not
            // the previous values.
            BelmeRenMod.LOGGER.warn("[The Waiting] Failed to load main config, using defaults", e);
            data = Data.defaults();
        }
    }

    /**
     * Writes the same section names and keys that load reads, so the generated file loads back
     * into the same values. Adding a setting needs changes in four places: the Data component, the
     * defaults() value, a read in load and an addProperty here.
     */
    private static void saveDefaults(Data defaults) throws IOException {
        JsonObject root = new JsonObject();
        root.addProperty("enableMod", defaults.enableMod());

        JsonObject debug = new JsonObject();
        debug.addProperty("enabled", defaults.debugEnabled());
        debug.addProperty("logEncounters", defaults.debugLogEncounters());
        root.add("debug", debug);

        JsonObject spawn = new JsonObject();
        spawn.addProperty("enabled", defaults.spawnEnabled());
        root.add("spawnSettings", spawn);

        JsonObject ruleBreaks = new JsonObject();
        ruleBreaks.addProperty("enabled", defaults.ruleBreaksEnabled());
        root.add("ruleBreaks", ruleBreaks);

        JsonObject tension = new JsonObject();
        tension.addProperty("enabled", defaults.tensionEnabled());
        root.add("tension", tension);

        JsonObject peripheral = new JsonObject();
        peripheral.addProperty("enabled", defaults.peripheralUneaseEnabled());
        peripheral.addProperty("baselineIntensity", defaults.peripheralBaselineIntensity());
        peripheral.addProperty("maxIntensity", defaults.peripheralMaxIntensity());
        root.add("peripheralUnease", peripheral);

        JsonObject hush = new JsonObject();
        hush.addProperty("enabled", defaults.hushEnabled());
        root.add("hush", hush);

        JsonObject huskMessages = new JsonObject();
        huskMessages.addProperty("enabled", defaults.huskMessagesEnabled());
        root.add("huskMessages", huskMessages);

        JsonObject realityBreaks = new JsonObject();
        realityBreaks.addProperty("enabled", defaults.realityBreaksEnabled());
        realityBreaks.addProperty("allowWindowManipulation", defaults.allowWindowManipulation());
        root.add("realityBreaks", realityBreaks);

        JsonObject mischief = new JsonObject();
        mischief.addProperty("enabled", defaults.mischiefEnabled());
        mischief.addProperty("passiveKillThreshold", defaults.mischiefPassiveKillThreshold());
        mischief.addProperty("messageCooldownMinutes", defaults.mischiefMessageCooldownMinutes());
        mischief.addProperty("enableDropAsh", defaults.mischiefDropAshEnabled());
        mischief.addProperty("enableBlocking", defaults.mischiefBlockingEnabled());
        mischief.addProperty("enableFireSuppression", defaults.mischiefFireSuppressionEnabled());
        root.add("mischief", mischief);

        JsonObject meta = new JsonObject();
        meta.addProperty("enablePauseAwareness", defaults.pauseAwarenessEnabled());
        meta.addProperty("pauseAwarenessChance", defaults.pauseAwarenessChance());
        meta.addProperty("pauseAwarenessCooldownSeconds", defaults.pauseAwarenessCooldownSeconds());
        meta.addProperty("enableDebugAwareness", defaults.debugAwarenessEnabled());
        meta.addProperty("debugAwarenessChance", defaults.debugAwarenessChance());
        meta.addProperty("debugAwarenessCooldownSeconds", defaults.debugAwarenessCooldownSeconds());
        meta.addProperty("enableFalseAdvancementToasts", defaults.falseAdvancementToastsEnabled());
        meta.addProperty("falseToastChance", defaults.falseToastChance());
        meta.addProperty("falseToastCooldownSeconds", defaults.falseToastCooldownSeconds());
        meta.addProperty("enableWorldListAwareness", defaults.worldListAwarenessEnabled());
        meta.addProperty("worldListAwarenessChance", defaults.worldListAwarenessChance());
        meta.addProperty("showWorldListSubtitleInsteadOfRename", defaults.showWorldListSubtitleInsteadOfRename());
        root.add("metaAwareness", meta);

        JsonObject kin = new JsonObject();
        kin.addProperty("enableKinRecognition", defaults.kinRecognitionEnabled());
        kin.addProperty("minMeatEatenForRecognition", defaults.kinRecognitionMinMeatEatenForRecognition());
        kin.addProperty("dominantMeatRequiredLead", defaults.kinRecognitionDominantRequiredLead());
        kin.addProperty("baseRecognitionChance", defaults.kinRecognitionBaseChance());
        kin.addProperty("recognitionChanceAt16", defaults.kinRecognitionChanceAt16());
        kin.addProperty("recognitionChanceAt32", defaults.kinRecognitionChanceAt32());
        kin.addProperty("recognitionCooldownSecondsPerMobType", defaults.kinRecognitionCooldownSecondsPerMobType());
        kin.addProperty("recognitionDurationMinSeconds", defaults.kinRecognitionDurationMinSeconds());
        kin.addProperty("recognitionDurationMaxSeconds", defaults.kinRecognitionDurationMaxSeconds());
        kin.addProperty("maxRecognitionMobsNearPlayer", defaults.kinRecognitionMaxRecognitionMobsNearPlayer());
        kin.addProperty("enableSilentWitness", defaults.kinRecognitionSilentWitnessEnabled());
        kin.addProperty("silentWitnessChance", defaults.kinRecognitionSilentWitnessChance());
        kin.addProperty("enableGrayManWitnessAfterRecognitionKill", defaults.kinRecognitionGrayManWitnessEnabled());
        kin.addProperty("grayManWitnessChance", defaults.kinRecognitionGrayManWitnessChance());
        kin.addProperty("grayManWitnessCooldownSeconds", defaults.kinRecognitionGrayManWitnessCooldownSeconds());
        kin.addProperty("enableFamiliarMeatTooltip", defaults.kinRecognitionFamiliarMeatTooltipEnabled());
        root.add("kinRecognition", kin);

        JsonObject acts = new JsonObject();
        acts.addProperty("enabled", defaults.horrorActsEnabled());
        acts.addProperty("act1StartDay", defaults.act1StartDay());
        acts.addProperty("act1EndDay", defaults.act1EndDay());
        acts.addProperty("act2StartDay", defaults.act2StartDay());
        acts.addProperty("act2EndDay", defaults.act2EndDay());
        acts.addProperty("act3StartDay", defaults.act3StartDay());
        acts.addProperty("act3EndDay", defaults.act3EndDay());
        acts.addProperty("act4StartDay", defaults.act4StartDay());
        acts.addProperty("act4EndDay", defaults.act4EndDay());
        acts.addProperty("act5StartDay", defaults.act5StartDay());
        acts.addProperty("allowTensionToBoostWithinAct", defaults.allowTensionToBoostWithinAct());
        acts.addProperty("allowTensionToSkipActs", defaults.allowTensionToSkipActs());
        acts.addProperty("maxMinorEventsAct2PerDay", defaults.maxMinorEventsAct2PerDay());
        acts.addProperty("maxMajorEventsAct2PerDay", defaults.maxMajorEventsAct2PerDay());
        acts.addProperty("maxMinorEventsAct3PerDay", defaults.maxMinorEventsAct3PerDay());
        acts.addProperty("maxMajorEventsAct3PerTwoDays", defaults.maxMajorEventsAct3PerTwoDays());
        acts.addProperty("maxMinorEventsAct4PerDay", defaults.maxMinorEventsAct4PerDay());
        acts.addProperty("maxMajorEventsAct4PerDay", defaults.maxMajorEventsAct4PerDay());
        acts.addProperty("maxMinorEventsAct5PerDay", defaults.maxMinorEventsAct5PerDay());
        acts.addProperty("maxMajorEventsAct5PerDay", defaults.maxMajorEventsAct5PerDay());
        root.add("horrorActs", acts);

        // Creates the file or replaces its contents. It is called only when the file did not
        // exist, so an existing user file is never overwritten by this path.
        Files.writeString(CONFIG_PATH, GSON.toJson(root), StandardCharsets.UTF_8);
    }

    /**
     * Returns the section only when the key exists and holds an object. A string, number, array or
     * null in its place gives a fresh empty object, which makes every later read take its
     * fallback.
     */
    private static JsonObject getSection(JsonObject root, String key) {
        return root.has(key) && root.get(key).isJsonObject() ? root.getAsJsonObject(key) : new JsonObject();
    }

    /**
     * A missing key returns the fallback directly. A value Gson cannot turn into a boolean, such
     * as an object, an array or a JSON null, throws and also returns the fallback. A string value
     * goes through Gson's own conversion, so the text true is accepted.
     */
    private static boolean readBoolean(JsonObject root, String key, boolean fallback) {
        if (!root.has(key)) return fallback;
        try {
            return root.get(key).getAsBoolean();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * A missing key, or a value Gson cannot convert to a float (for example, a non-numeric string
     * or an object), yields the fallback. The result is not range-checked here; load applies clamp
     * afterwards where needed.
     */
    private static float readFloat(JsonObject root, String key, float fallback) {
        if (!root.has(key)) return fallback;
        try {
            return root.get(key).getAsFloat();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Same pattern as readFloat, using Gson's int conversion. Any bounds, such as the Math.max
     * floors in load, are applied by the caller and not here.
     */
    private static int readInt(JsonObject root, String key, int fallback) {
        if (!root.has(key)) return fallback;
        try {
            return root.get(key).getAsInt();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Math.min applies the upper bound first, then Math.max raises the result to the lower bound.
     * With the bounds used in load, 0.7 against [0.10, 0.60] gives 0.60 and 0.02 gives 0.10. If
     * min were greater than max, the result would always be min.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Immutable snapshot of every setting, replaced as a whole rather than changed in place. Its
     * component order is the contract for the positional constructor calls in load and defaults().
     * Its accessor names back the public getters, which sometimes differ from the JSON keys.
     */
    private record Data(
            boolean enableMod,
            boolean debugEnabled,
            boolean debugLogEncounters,
            boolean spawnEnabled,
            boolean ruleBreaksEnabled,
            boolean tensionEnabled,
            boolean peripheralUneaseEnabled,
            float peripheralBaselineIntensity,
            float peripheralMaxIntensity,
            boolean hushEnabled,
            boolean huskMessagesEnabled,
            boolean realityBreaksEnabled,
            boolean allowWindowManipulation,
            boolean mischiefEnabled,
            int mischiefPassiveKillThreshold,
            int mischiefMessageCooldownMinutes,
            boolean mischiefDropAshEnabled,
            boolean mischiefBlockingEnabled,
            boolean mischiefFireSuppressionEnabled,
            boolean pauseAwarenessEnabled,
            float pauseAwarenessChance,
            int pauseAwarenessCooldownSeconds,
            boolean debugAwarenessEnabled,
            float debugAwarenessChance,
            int debugAwarenessCooldownSeconds,
            boolean falseAdvancementToastsEnabled,
            float falseToastChance,
            int falseToastCooldownSeconds,
            boolean worldListAwarenessEnabled,
            float worldListAwarenessChance,
            boolean showWorldListSubtitleInsteadOfRename,
            boolean kinRecognitionEnabled,
            int kinRecognitionMinMeatEatenForRecognition,
            int kinRecognitionDominantRequiredLead,
            float kinRecognitionBaseChance,
            float kinRecognitionChanceAt16,
            float kinRecognitionChanceAt32,
            int kinRecognitionCooldownSecondsPerMobType,
            int kinRecognitionDurationMinSeconds,
            int kinRecognitionDurationMaxSeconds,
            int kinRecognitionMaxRecognitionMobsNearPlayer,
            boolean kinRecognitionSilentWitnessEnabled,
            float kinRecognitionSilentWitnessChance,
            boolean kinRecognitionGrayManWitnessEnabled,
            float kinRecognitionGrayManWitnessChance,
            int kinRecognitionGrayManWitnessCooldownSeconds,
            boolean kinRecognitionFamiliarMeatTooltipEnabled,
            boolean horrorActsEnabled,
            int act1StartDay,
            int act1EndDay,
            int act2StartDay,
            int act2EndDay,
            int act3StartDay,
            int act3EndDay,
            int act4StartDay,
            int act4EndDay,
            int act5StartDay,
            boolean allowTensionToBoostWithinAct,
            boolean allowTensionToSkipActs,
            int maxMinorEventsAct2PerDay,
            int maxMajorEventsAct2PerDay,
            int maxMinorEventsAct3PerDay,
            int maxMajorEventsAct3PerTwoDays,
            int maxMinorEventsAct4PerDay,
            int maxMajorEventsAct4PerDay,
            int maxMinorEventsAct5PerDay,
            int maxMajorEventsAct5PerDay
    ) {
        // Built-in values, in the same positional order as the record components. They are used
        // for the initial field value, for a missing file (where they are also written to disk),
        // and after any load failure. They must stay equal to the fallbacks passed to the read
        // helpers in load, or a missing key would load differently from a missing file.
        private static Data defaults() {
            return new Data(
                    true,
                    false,
                    false,
                    true,
                    true,
                    true,
                    true,
                    0.13f,
                    0.35f,
                    true,
                    true,
                    true,
                    false,
                    true,
                    8,
                    45,
                    true,
                    true,
                    true,
                    true,
                    0.16f,
                    480,
                    true,
                    0.18f,
                    420,
                    true,
                    0.10f,
                    1500,
                    true,
                    0.22f,
                    true,
                    true,
                    8,
                    2,
                    0.04f,
                    0.07f,
                    0.10f,
                    180,
                    5,
                    20,
                    2,
                    true,
                    0.12f,
                    true,
                    0.025f,
                    900,
                    true,
                    true,
                    0,
                    5,
                    6,
                    10,
                    11,
                    15,
                    16,
                    20,
                    21,
                    true,
                    false,
                    1,
                    0,
                    2,
                    1,
                    3,
                    1,
                    4,
                    1
            );
        }
    }
}
