/*
 * Stores whether the player accepted the warning in belmeren_warning.json in the Fabric config
 * directory. The value is cached in memory after the first read or any write.
 */
package com.belmeren.client;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class WarningState {
	private static final Gson GSON = new Gson();
	private static final Path FILE = FabricLoader.getInstance()
			.getConfigDir()
			.resolve("belmeren_warning.json");
	private static Boolean cachedAccepted;

	private WarningState() {
	}

	public static boolean hasAcceptedWarning() {
		// Once cached, the value comes from memory, so later edits to the file are not seen during
		// this run.
		if (cachedAccepted != null) {
			return cachedAccepted;
		}
		if (!Files.exists(FILE)) {
			cachedAccepted = false;
			return false;
		}
		try {
			String raw = Files.readString(FILE, StandardCharsets.UTF_8);
			JsonObject obj = GSON.fromJson(raw, JsonObject.class);
			// An empty file makes Gson return null, and a missing "accepted" key also counts as
			// not accepted.
			cachedAccepted = obj != null && obj.has("accepted") && obj.get("accepted").getAsBoolean();
			return cachedAccepted;
		} catch (Exception ignored) {
			// Read or parse errors are treated as not accepted and cached, so a broken file is not
			// read again.
			cachedAccepted = false;
			return false;
		}
	}

	public static void setAcceptedWarning(boolean accepted) {
		// The cache is set before writing, so if the write fails silently the new answer still
		// holds for this run but is not kept for the next launch.
		cachedAccepted = accepted;
		JsonObject obj = new JsonObject();
		obj.addProperty("accepted", accepted);
		obj.addProperty("updatedAt", System.currentTimeMillis());
		try {
			Files.createDirectories(FILE.getParent());
			Files.writeString(FILE, GSON.toJson(obj), StandardCharsets.UTF_8);
		} catch (IOException ignored) {
		}
	}
}
