/*
 * Loads one JSON file of toggles and tuning values for the peripheral unease effects into an
 * immutable record in a volatile static field, read through one getter per value. init runs load
 * once. A missing file is written with defaults nested under a peripheralUnease object, and any
 * failure restores the defaults. The two intensity fallbacks come from ModConfig rather than
 * constants. enabled() also requires ModConfig's switches, so this file alone can turn the layer
 * off but not on.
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
 * Optional tuning file for the peripheral unease preset layer (its sub-toggles).
 * Every option keeps a default, and a missing or broken file falls back to defaults.
 * The master on/off switches live in ModConfig.
 *
 * File: config/belmeren_peripheral.json
 * JSON field names: enabled, baselineIntensity, maxIntensity, edgeDarkness,
 * turnLagEnabled, turnLagStrength, ashEnabled, shadowFlickerEnabled,
 * phantomShapesEnabled (all inside the peripheralUnease object).
 */
public final class PeripheralUneaseConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("belmeren_peripheral.json");

    /**
     * The field is initialised from Data.defaults(), which calls ModConfig when this class first
     * loads, before init has run. load later replaces the whole record in one volatile write.
     */
    private static volatile Data data = Data.defaults();

    private PeripheralUneaseConfig() {
    }

    /** Loads the optional tuning file, using defaults for anything missing. */
    public static void init() {
        load();
    }

    /**
     * The effective ON/OFF for the whole peripheral layer. Requires the global
     * switch (ModConfig.enableMod), the layer toggle in ModConfig and this file's toggle.
     */
    public static boolean enabled() {
        // All three checks must pass. With enableMod false, the layer is off whatever this file
        // says.
        return ModConfig.enableMod() && ModConfig.peripheralUneaseEnabled() && data.enabled();
    }

    public static float baselineIntensity() {
        return data.baselineIntensity();
    }

    public static float maxIntensity() {
        return data.maxIntensity();
    }

    public static float edgeDarkness() {
        return data.edgeDarkness();
    }

    public static boolean turnLagEnabled() {
        return data.turnLagEnabled();
    }

    public static float turnLagStrength() {
        return data.turnLagStrength();
    }

    public static boolean ashEnabled() {
        return data.ashEnabled();
    }

    public static boolean shadowFlickerEnabled() {
        return data.shadowFlickerEnabled();
    }

    public static boolean phantomShapesEnabled() {
        return data.phantomShapesEnabled();
    }

    private static void load() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            // Without a file, the defaults are saved in the nested layout and nothing is read.
            if (!Files.exists(CONFIG_PATH)) {
                data = Data.defaults();
                saveDefaults(data);
                return;
            }

            JsonObject root = JsonParser.parseString(Files.readString(CONFIG_PATH, StandardCharsets.UTF_8)).getAsJsonObject();
            // A peripheralUnease key holding something other than an object also leads to reading
            // keys from the top level.
            JsonObject section = root.has("peripheralUnease") && root.get("peripheralUnease").isJsonObject()
                    ? root.getAsJsonObject("peripheralUnease")
                    : root; // tolerate a flat file too

            // Each value is read on its own, so one bad entry falls back alone. Ranges are
            // enforced here: turnLagStrength 3.0 becomes 2.0 and maxIntensity 0 becomes 0.05.
            // baselineIntensity and maxIntensity fall back to whatever ModConfig reports when load
            // runs.
            data = new Data(
                    readBoolean(section, "enabled", true),
                    clamp(readFloat(section, "baselineIntensity", ModConfig.peripheralBaselineIntensity()), 0.0f, 1.0f),
                    clamp(readFloat(section, "maxIntensity", ModConfig.peripheralMaxIntensity()), 0.05f, 1.0f),
                    clamp(readFloat(section, "edgeDarkness", 0.18f), 0.0f, 1.0f),
                    readBoolean(section, "turnLagEnabled", true),
                    clamp(readFloat(section, "turnLagStrength", 0.75f), 0.0f, 2.0f),
                    readBoolean(section, "ashEnabled", true),
                    readBoolean(section, "shadowFlickerEnabled", true),
                    readBoolean(section, "phantomShapesEnabled", true)
            );
        } catch (Exception e) {
            // Any exception, including a parse failure or a write error from saveDefaults, lands
            // here and leaves every option at its default.
            BelmeRenMod.LOGGER.warn("[The Waiting] Failed to load peripheral config, using defaults", e);
            data = Data.defaults();
        }
    }

    /**
     * The values given are written as they are, so the intensities taken from ModConfig appear in
     * the file exactly as ModConfig returned them.
     */
    private static void saveDefaults(Data defaults) throws IOException {
        JsonObject root = new JsonObject();
        JsonObject section = new JsonObject();
        section.addProperty("enabled", defaults.enabled());
        section.addProperty("baselineIntensity", defaults.baselineIntensity());
        section.addProperty("maxIntensity", defaults.maxIntensity());
        section.addProperty("edgeDarkness", defaults.edgeDarkness());
        section.addProperty("turnLagEnabled", defaults.turnLagEnabled());
        section.addProperty("turnLagStrength", defaults.turnLagStrength());
        section.addProperty("ashEnabled", defaults.ashEnabled());
        section.addProperty("shadowFlickerEnabled", defaults.shadowFlickerEnabled());
        section.addProperty("phantomShapesEnabled", defaults.phantomShapesEnabled());
        root.add("peripheralUnease", section);
        Files.writeString(CONFIG_PATH, GSON.toJson(root), StandardCharsets.UTF_8);
    }

    /**
     * A missing key and a value that getAsFloat rejects both yield the fallback.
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
     * The rule is the same as readFloat: a getAsBoolean failure gives the fallback instead of
     * aborting the whole load.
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
     * Example: clamp(1.4, 0.0, 1.0) gives 1.0 and clamp(-0.3, 0.0, 1.0) gives 0.0.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private record Data(
            boolean enabled,
            float baselineIntensity,
            float maxIntensity,
            float edgeDarkness,
            boolean turnLagEnabled,
            float turnLagStrength,
            boolean ashEnabled,
            boolean shadowFlickerEnabled,
            boolean phantomShapesEnabled
    ) {
        /**
         * These values are not clamped, unlike values read from the file, and each call reads
         * ModConfig again, so the result follows ModConfig's current values.
         */
        private static Data defaults() {
            return new Data(true,
                    ModConfig.peripheralBaselineIntensity(),
                    ModConfig.peripheralMaxIntensity(),
                    0.18f,
                    true,
                    0.75f,
                    true,
                    true,
                    true);
        }
    }
}
