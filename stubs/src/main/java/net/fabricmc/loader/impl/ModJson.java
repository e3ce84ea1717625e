// Stand-in for Fabric Loader's reading of fabric.mod.json: every fabric.mod.json on the classpath is one mod.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public final class ModJson {
    public static final String FILE = "fabric.mod.json";

    private ModJson() {
    }

    /** The class loader mods, mixins and entrypoints are read from: the thread's, else this one's. */
    public static ClassLoader loader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : ModJson.class.getClassLoader();
    }

    /** Every fabric.mod.json the loader can see, in classpath order. */
    public static List<JsonObject> readAll(ClassLoader loader) {
        List<JsonObject> mods = new ArrayList<>();
        try {
            // Only fabric.mod.json files this class loader can see count as mods, unlike Fabric
            // Loader, which also scans the mods folder and nested jars.
            Enumeration<URL> files = loader.getResources(FILE);
            while (files.hasMoreElements()) {
                URL url = files.nextElement();
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                } catch (RuntimeException e) {
                    throw new IllegalStateException("Malformed " + url + ": " + e.getMessage(), e);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + FILE, e);
        }
        return mods;
    }

    public static String string(JsonObject mod, String key, String fallback) {
        JsonElement value = mod.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : fallback;
    }

    /** The "mixins" array: plain config names, or objects whose "config" names one. */
    public static List<String> mixinConfigs(JsonObject mod) {
        List<String> configs = new ArrayList<>();
        JsonElement mixins = mod.get("mixins");
        if (mixins == null || !mixins.isJsonArray()) {
            return configs;
        }
        for (JsonElement entry : mixins.getAsJsonArray()) {
            if (entry.isJsonPrimitive()) {
                configs.add(entry.getAsString());
            } else if (entry.isJsonObject() && entry.getAsJsonObject().has("config")) {
                // Any "environment" key on a mixin entry is ignored, so every config is added
                // whatever the side, where Fabric Loader filters by it.
                configs.add(entry.getAsJsonObject().get("config").getAsString());
            }
        }
        return configs;
    }

    /** The class names under "entrypoints" -> key: plain names, or objects whose "value" names one. */
    public static List<String> entrypoints(JsonObject mod, String key) {
        List<String> classes = new ArrayList<>();
        JsonElement all = mod.get("entrypoints");
        if (all == null || !all.isJsonObject()) {
            return classes;
        }
        JsonElement named = all.getAsJsonObject().get(key);
        if (named == null) {
            return classes;
        }
        List<JsonElement> entries = new ArrayList<>();
        if (named.isJsonArray()) {
            named.getAsJsonArray().forEach(entries::add);
        } else {
            entries.add(named);
        }
        for (JsonElement entry : entries) {
            if (entry.isJsonPrimitive()) {
                classes.add(entry.getAsString());
            } else if (entry.isJsonObject() && entry.getAsJsonObject().has("value")) {
                // An "adapter" key on the entry is ignored, unlike Fabric Loader.
                classes.add(entry.getAsJsonObject().get("value").getAsString());
            }
        }
        return classes;
    }
}
