// Stand-in for Minecraft's (integrated) server: its worlds (the overworld and one per dimension file on the classpath), players, commands, ticks and saves.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.*;

public class MinecraftServer {
    private final Path worldDir;
    private final String levelName;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final long seed;

    public MinecraftServer(Path worldDir, String levelName) {
        this.worldDir = worldDir;
        this.levelName = levelName;
        try {
            class_2487 level = class_2487.readFile(worldDir.resolve("level.dat"));
            // Without a level.dat the seed comes from the level name's hash, so the same name
            // always gives the same seed, where the game gives a new world a random seed unless
            // one is set.
            seed = level != null ? level.method_10537("Seed") : levelName.hashCode() * 31L + 7L;
            // The overworld is always a flat world of these four block layers, where the game
            // generates its terrain from the seed.
            createWorld(class_1937.field_25179, List.of(class_2246.field_10340, class_2246.field_10566, class_2246.field_10566, class_2246.field_10219), level);
            // Only a flat generator's layers are taken from each dimension file, while the game
            // builds whatever generator the file describes.
            for (Map.Entry<class_2960, JsonObject> dim : findDimensionFiles().entrySet()) {
                createWorld(class_5321.method_29179(class_7924.field_41223, dim.getKey()), layersOf(dim.getValue()), level);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157() {
        }, class_2170.class_5364.field_25419);
        VanillaCommands.register(dispatcher);
        GameLog.print("world " + levelName + " ready: " + worlds.keySet().stream().map(k -> k.method_29177().toString()).toList());
    }

    private void createWorld(class_5321<class_1937> key, List<class_2248> layers, class_2487 level) throws IOException {
        Path dir = key.equals(class_1937.field_25179) ? worldDir : worldDir.resolve("dimensions").resolve(key.method_29177().method_12836()).resolve(key.method_29177().method_12832());
        class_3218 world = new class_3218(this, key, layers, dir.resolve("data"), seed);
        if (level != null) {
            class_2487 w = level.method_10562("Worlds").method_10562(key.method_29177().toString());
            world.setTime(w.method_10537("Time"), w.method_10537("DayTime"));
        }
        WorldStorage.load(world, dir);
        worlds.put(key, world);
    }

    /** data/<namespace>/dimension/<name>.json files on the classpath, next to each mod's fabric.mod.json. */
    private static Map<class_2960, JsonObject> findDimensionFiles() throws IOException {
        Map<class_2960, JsonObject> found = new LinkedHashMap<>();
        Enumeration<URL> roots = MinecraftServer.class.getClassLoader().getResources("fabric.mod.json");
        for (URL url : Collections.list(roots)) {
            Path root;
            FileSystem fs = null;
            try {
                if (url.getProtocol().equals("jar")) {
                    fs = FileSystems.newFileSystem(java.net.URI.create(url.toString().substring(0, url.toString().indexOf("!/"))), Map.of());
                    root = fs.getPath("/");
                } else {
                    root = Path.of(url.toURI()).getParent();
                }
                Path data = root.resolve("data");
                if (Files.isDirectory(data)) {
                    try (Stream<Path> files = Files.walk(data, 3)) {
                        for (Path p : files.filter(p -> p.getNameCount() == data.getNameCount() + 3 && p.getParent().getFileName().toString().replace("/", "").equals("dimension")
                                && p.getFileName().toString().endsWith(".json")).toList()) {
                            String ns = p.getParent().getParent().getFileName().toString().replace("/", "");
                            String name = p.getFileName().toString().replace(".json", "");
                            found.put(class_2960.method_60655(ns, name), JsonParser.parseString(Files.readString(p)).getAsJsonObject());
                        }
                    }
                }
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            } finally {
                if (fs != null) {
                    fs.close();
                }
            }
        }
        return found;
    }

    /** The layers of a flat generator; none makes an empty world. */
    private static List<class_2248> layersOf(JsonObject dimension) {
        List<class_2248> layers = new ArrayList<>();
        JsonObject settings = dimension.getAsJsonObject("generator").getAsJsonObject("settings");
        JsonArray list = settings == null ? null : settings.getAsJsonArray("layers");
        if (list != null) {
            list.forEach(l -> {
                class_2248 block = class_7923.field_41175.method_10223(class_2960.method_60654(l.getAsJsonObject().get("block").getAsString()));
                for (int i = 0; i < l.getAsJsonObject().get("height").getAsInt(); i++) {
                    layers.add(block);
                }
            });
        }
        return layers;
    }

    public String levelName() {
        return levelName;
    }

    public class_5219 method_27728() {
        return new class_5219(levelName);
    }

    public class_3218 method_30002() {
        return worlds.get(class_1937.field_25179);
    }

    public Iterable<class_3218> method_3738() {
        return new ArrayList<>(worlds.values());
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public CommandDispatcher<class_2168> dispatcher() {
        return dispatcher;
    }

    /** A player joins: loaded from playerdata when saved before, else placed at the world spawn. */
    public class_3222 join(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 player = new class_3222(this, method_30002(), new GameProfile(uuid, name));
        class_3218 world = method_30002();
        try {
            class_2487 saved = class_2487.readFile(worldDir.resolve("playerdata").resolve(uuid + ".dat"));
            if (saved != null) {
                player.method_5651(saved);
                class_3218 in = method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(saved.method_10558("Dimension"))));
                world = in != null ? in : world;
            } else {
                // A new player stands at the exact world spawn, on its top block, without the
                // random spread around the spawn that the game gives.
                class_2338 spawn = world.method_8598(class_2902.class_2903.field_13203, world.method_43126());
                player.method_5808(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, 0.0F, 0.0F);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        world.addEntity(player);
        playerManager.method_14571().add(player);
        GameLog.print(name + " joined the game");
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), payload -> { }, this);
        return player;
    }

    /** Replaces a dead player with a new one at its spawn point (or the world spawn); the mod copies its data over. */
    public class_3222 respawn(class_3222 old) {
        class_3218 world = old.method_26281() != null && method_3847(old.method_26281()) != null ? method_3847(old.method_26281()) : method_30002();
        class_3222 player = new class_3222(this, world, old.method_7334());
        // The saved spawn point is used unchecked, so a removed bed still sends the player there,
        // where the game falls back to the world spawn.
        class_2338 spawn = old.method_26280() != null ? old.method_26280() : world.method_8598(class_2902.class_2903.field_13203, world.method_43126());
        player.method_26284(old.method_26281(), old.method_26280(), 0.0F, false, false);
        player.method_5808(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, 0.0F, 0.0F);
        ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(old, player, false);
        old.method_37908().removeEntity(old);
        playerManager.method_14571().set(playerManager.method_14571().indexOf(old), player);
        world.addEntity(player);
        GameLog.print(old.method_7334().getName() + " respawned");
        return player;
    }

    /** Runs a command line (without the slash) as the source; errors are printed. */
    public int execute(class_2168 source, String command) {
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e));
            e.printStackTrace(GameLog.out);
            return 0;
        }
    }

    /** One server tick: every world, then the end-of-tick event. */
    public void tick() {
        // Fabric fires a start-of-tick event and per-world tick events on the real server; here
        // only the end-of-tick event runs, between the worlds' ticks and their move reports.
        for (class_3218 world : method_3738()) {
            world.tick();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        for (class_3218 world : method_3738()) {
            world.reportMoves();
        }
    }

    /** The server stops: the stopping event, its players disconnect, everything is saved, then the stopped event. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3222 player : playerManager.method_14571()) {
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), this);
        }
        save();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    /** Saves every world's time, blocks, entities and saved data, and the players. */
    public void save() {
        try {
            // This level.dat holds only the seed and one time pair per world, unlike the game's,
            // which keeps the times under Data with a single pair for all dimensions.
            class_2487 level = new class_2487();
            level.method_10544("Seed", seed);
            class_2487 times = new class_2487();
            for (class_3218 world : worlds.values()) {
                class_2487 w = new class_2487();
                w.method_10544("Time", world.method_8510());
                w.method_10544("DayTime", world.method_8532());
                times.method_10566(world.method_27983().method_29177().toString(), w);
                Path dir = world.method_27983().equals(class_1937.field_25179) ? worldDir
                        : worldDir.resolve("dimensions").resolve(world.method_27983().method_29177().method_12836()).resolve(world.method_27983().method_29177().method_12832());
                WorldStorage.save(world, dir);
                world.method_17983().method_125();
            }
            level.method_10566("Worlds", times);
            class_2487.writeFile(level, worldDir.resolve("level.dat"));
            for (class_3222 player : playerManager.method_14571()) {
                class_2487.writeFile(player.method_5647(new class_2487()), worldDir.resolve("playerdata").resolve(player.method_5667() + ".dat"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        GameLog.print("saved world " + levelName);
    }
}
