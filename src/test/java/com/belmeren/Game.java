package com.belmeren;

import com.belmeren.config.ModConfig;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.UnaryOperator;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.main.Main;
import net.minecraft.server.GameLog;

/** Starts the game's part once per test JVM, in a fresh run folder, as the start command does, and feeds it console lines. */
final class Game {
    private static Main main;

    private Game() {
    }

    static synchronized Main main() {
        if (main == null) {
            try {
                System.setProperty("belmeren.runDir", Files.createTempDirectory("belmeren-run").toString());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            main = new Main();
        }
        return main;
    }

    /** The first entity of the class in the joined player's world. */
    static <T> T entity(Class<T> type) {
        return main().player().method_51469().allEntities().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /** The number printed after the prefix on the last line that has it. */
    static float number(String out, String prefix) {
        String line = out.lines().filter(l -> l.contains(prefix)).reduce((a, b) -> b).orElseThrow(() -> new AssertionError(prefix + " not in\n" + out));
        return Float.parseFloat(line.substring(line.indexOf(prefix) + prefix.length()).trim().split("[ %]")[0]);
    }

    /** Runs the action with the mod's config file changed and read again, then puts the file back. */
    static void withConfig(UnaryOperator<String> change, Runnable action) throws IOException {
        main();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("belmeren.json");
        String defaults = Files.readString(file);
        try {
            Files.writeString(file, change.apply(defaults));
            ModConfig.init();
            action.run();
        } finally {
            Files.writeString(file, defaults);
            ModConfig.init();
        }
    }

    /** Runs the lines and returns what the game printed. */
    static synchronized String run(String... lines) {
        Main game = main();
        return during(() -> {
            for (String line : lines) {
                game.run(line);
            }
        });
    }

    /** Runs the action (a direct call into the game or the mod) and returns what the game printed meanwhile. */
    static synchronized String during(Runnable action) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GameLog.out = new PrintStream(out, true, StandardCharsets.UTF_8);
        try {
            action.run();
        } finally {
            GameLog.out = System.out;
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
