// The start (the stand-in game's part): runs the mod's entrypoints, opens the title screen and reads console lines from standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_442;
import net.minecraft.server.ClientActions;
import net.minecraft.server.GameLog;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerActions;

public final class Main {
    private final class_310 client;
    private MinecraftServer server;

    public Main() {
        // The game's bootstrap: the vanilla blocks and items are registered before any mod code runs.
        net.minecraft.class_2246.field_10124.method_9564();
        net.minecraft.class_1802.field_8162.method_7854();
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        client = new class_310();
        client.method_1507(new class_442());
    }

    public static void main(String[] args) throws IOException {
        Main game = new Main();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && game.client.running; line = in.readLine()) {
            if (!game.run(line.trim())) {
                return;
            }
        }
        game.stop();
    }

    public class_310 client() {
        return client;
    }

    public MinecraftServer server() {
        return server;
    }

    /** The joined player (a new object after each respawn). */
    public class_3222 player() {
        return server.method_3760().method_14571().get(0);
    }

    /** Runs one console line (what it left unprinted, such as a burst of block changes, is printed with it); false after stop. */
    public boolean run(String line) {
        boolean more = runLine(line);
        GameLog.flushTick();
        return more;
    }

    private boolean runLine(String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return true;
        }
        String[] words = line.split(" +");
        if (line.startsWith("/")) {
            command(true, 4, line);
            return true;
        }
        switch (words[0]) {
            case "play" -> play(words.length > 1 ? words[1] : "world", words.length > 2 ? words[2] : "Player");
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "console" -> command(false, 4, line.substring("console".length()));
            case "leave" -> leave();
            case "guest" -> command(true, 0, line.substring("guest".length()));
            case "die" -> {
                if (requireWorld()) {
                    player().method_5643(new net.minecraft.class_1282("generic", null), Float.MAX_VALUE);
                }
            }
            case "stop" -> {
                stop();
                return false;
            }
            default -> {
                if (!ClientActions.run(client, words) && (server == null || !PlayerActions.run(player(), words))) {
                    GameLog.print("unknown console word: " + words[0]);
                }
            }
        }
        return true;
    }

    /** A command line (with or without its slash) from the player, or from the console, at a permission level. */
    private void command(boolean fromPlayer, int level, String text) {
        if (requireWorld()) {
            server.execute(new class_2168(server, fromPlayer ? player() : null, level), text.trim().replaceFirst("^/", ""));
        }
    }

    private boolean requireWorld() {
        if (server == null) {
            GameLog.print("no world is open: use play [name] first");
        }
        return server != null;
    }

    private void play(String name, String playerName) {
        if (server != null) {
            GameLog.print("a world is already open");
            return;
        }
        server = new MinecraftServer(FabricLoader.getInstance().getGameDir().resolve("saves").resolve(name), name);
        client.joinWorld(server, server.join(playerName));
    }

    /** n game ticks: server tick, client tick, one frame (not printed). */
    public void tick(int n) {
        for (int i = 0; i < n && client.running; i++) {
            GameLog.tick++;
            if (server != null) {
                server.tick();
            }
            client.tick();
            client.render();
            GameLog.flushTick();
        }
    }

    /** Saves and closes the world, back to the title screen. */
    public void leave() {
        if (server != null) {
            server.stop();
            server = null;
            client.leaveWorld();
        }
    }

    public void stop() {
        leave();
        GameLog.print("stopped");
    }
}
