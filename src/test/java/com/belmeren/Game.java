package com.belmeren;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

    /** Runs the lines and returns what the game printed. */
    static synchronized String run(String... lines) {
        Main game = main();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GameLog.out = new PrintStream(out, true, StandardCharsets.UTF_8);
        try {
            for (String line : lines) {
                game.run(line);
            }
        } finally {
            GameLog.out = System.out;
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
