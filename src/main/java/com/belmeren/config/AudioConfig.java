/*
 * Loads one JSON file of music volume settings into an immutable record held in a volatile static
 * field, and scales sound volumes by those settings. init runs load once. Until then, and after
 * any failure, the record holds the hard-coded defaults. The volume methods multiply the mod-wide
 * volume by a per-track multiplier chosen from the sound id, then clamp the product to 0..1.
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
import net.minecraft.class_2960;

/**
 * Volume settings read from config/belmeren_audio.json. A missing file is written out with
 * defaults, and any read failure reverts every setting to defaults.
 */
public final class AudioConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("belmeren_audio.json");

    /**
     * load replaces the whole record at once, so a reader gets one complete set of values, and the
     * volatile write makes the new set visible to other threads.
     */
    private static volatile AudioConfigData data = AudioConfigData.defaults();

    private AudioConfig() {
    }

    public static void init() {
        load();
    }

    /**
     * The sound id is ignored here. For example, a base of 0.5 with modVolume 0.8 gives 0.4, and
     * any product above 1 is cut to 1.
     */
    public static float applyModVolume(float baseVolume) {
        return clamp01(baseVolume * data.modVolume());
    }

    /**
     * Example: base 0.9, modVolume 1.0 and path waiting_creepy at its default 0.85 give 0.765.
     */
    public static float applyTrackVolume(class_2960 soundId, float baseVolume) {
        return clamp01(baseVolume * data.modVolume() * getTrackVolumeMultiplier(soundId));
    }

    /**
     * This is the same product as applyTrackVolume with a base of 1.
     */
    public static float loopTrackVolume(class_2960 soundId) {
        return clamp01(data.modVolume() * getTrackVolumeMultiplier(soundId));
    }

    public static boolean muteVanillaMusicDuringModLoops() {
        return data.muteVanillaMusicDuringModLoops();
    }

    private static void load() {
        try {
            // The config directory is created first so that writing the defaults below cannot fail
            // for a missing parent.
            Files.createDirectories(CONFIG_PATH.getParent());
            if (!Files.exists(CONFIG_PATH)) {
                data = AudioConfigData.defaults();
                saveDefaults(data);
                return;
            }

            String raw = Files.readString(CONFIG_PATH, StandardCharsets.UTF_8);
            // This throws if the text is not a JSON object, and the catch below then restores
            // every default.
            JsonObject root = JsonParser.parseString(raw).getAsJsonObject();

            float modVolume = readFloat(root, "modVolume", 1.0f);
            // heyMusicVolume is read only as the fallback for waitingCreepyMusicVolume, so a file
            // holding just that key still sets the track.
            float legacyHeyVolume = readFloat(root, "heyMusicVolume", 0.85f);
            float waitingCreepyVolume = readFloat(root, "waitingCreepyMusicVolume", legacyHeyVolume);
            float familiarAirVolume = readFloat(root, "familiarAirMusicVolume", 0.82f);
            float happyVolume = readFloat(root, "happyMusicVolume", 0.78f);
            // The newer key wins over muteVanillaMusicDuringHey, and true applies when neither is
            // present. Unlike readFloat, a non-boolean value here throws and resets every setting
            // to defaults.
            boolean muteVanilla = root.has("muteVanillaMusicDuringModLoops")
                    ? root.get("muteVanillaMusicDuringModLoops").getAsBoolean()
                    : root.has("muteVanillaMusicDuringHey")
                    ? root.get("muteVanillaMusicDuringHey").getAsBoolean()
                    : true;

            // Clamping happens only here, so file values such as 1.5 or -0.2 become 1 and 0.
            data = new AudioConfigData(
                    clamp01(modVolume),
                    clamp01(waitingCreepyVolume),
                    clamp01(familiarAirVolume),
                    clamp01(happyVolume),
                    muteVanilla
            );
        } catch (Exception e) {
            BelmeRenMod.LOGGER.warn("[The Watching] Failed to load audio config, using defaults", e);
            data = AudioConfigData.defaults();
        }
    }

    private static void saveDefaults(AudioConfigData defaults) throws IOException {
        JsonObject root = new JsonObject();
        root.addProperty("modVolume", defaults.modVolume());
        root.addProperty("waitingCreepyMusicVolume", defaults.waitingCreepyMusicVolume());
        root.addProperty("familiarAirMusicVolume", defaults.familiarAirMusicVolume());
        root.addProperty("happyMusicVolume", defaults.happyMusicVolume());
        root.addProperty("muteVanillaMusicDuringModLoops", defaults.muteVanillaMusicDuringModLoops());
        // Only the newer key names are written, so heyMusicVolume never appears in a generated
        // file.
        Files.writeString(CONFIG_PATH, GSON.toJson(root), StandardCharsets.UTF_8);
    }

    /**
     * The fallback is returned both for a missing key and for a value getAsFloat rejects, so one
     * bad entry keeps the other settings.
     */
    private static float readFloat(JsonObject root, String key, float fallback) {
        if (!root.has(key)) {
            return fallback;
        }
        try {
            return root.get(key).getAsFloat();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    private static float getTrackVolumeMultiplier(class_2960 soundId) {
        // Only ids whose method_12836 is "belmeren" get a per-track multiplier. A null id gives
        // 1.0.
        if (soundId == null || !"belmeren".equals(soundId.method_12836())) {
            return 1.0f;
        }

        // After the namespace check, the match is on method_12832 alone, and any other path leaves
        // the volume unchanged.
        return switch (soundId.method_12832()) {
            case "waiting_creepy" -> data.waitingCreepyMusicVolume();
            case "familiar_air" -> data.familiarAirMusicVolume();
            case "happy" -> data.happyMusicVolume();
            default -> 1.0f;
        };
    }

    private record AudioConfigData(
            float modVolume,
            float waitingCreepyMusicVolume,
            float familiarAirMusicVolume,
            float happyMusicVolume,
            boolean muteVanillaMusicDuringModLoops
    ) {
        private static AudioConfigData defaults() {
            return new AudioConfigData(1.0f, 0.85f, 0.82f, 0.78f, true);
        }
    }
}
