// Part of the start (the stand-in game): prints, stamped with the tick, each thing a player would see or hear.
package net.minecraft.server;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class GameLog {
    public static PrintStream out = System.out;
    public static long tick;
    private static final Map<String, Integer> particles = new TreeMap<>();
    private static final List<String> blocks = new ArrayList<>();
    private static final Map<String, Integer> blockCounts = new TreeMap<>();

    public static synchronized void print(String line) {
        flushBlocks();
        out.println("[t=" + tick + "] " + line);
        out.flush();
    }

    /** Block changes come one by one or in bursts (a copied area): kept until the next line, a burst printed as counts. */
    public static synchronized void block(String line, String blockInWorld) {
        blocks.add(line);
        blockCounts.merge(blockInWorld, 1, Integer::sum);
    }

    private static void flushBlocks() {
        List<String> lines = blocks.size() > 16 ? List.of(blocks.size() + " blocks changed: " + blockCounts) : new ArrayList<>(blocks);
        blocks.clear();
        blockCounts.clear();
        lines.forEach(GameLog::print);
    }

    /** Particles are frequent: counted and printed once per tick. */
    public static synchronized void particles(String type, int count) {
        particles.merge(type, count, Integer::sum);
    }

    public static synchronized void flushTick() {
        flushBlocks();
        if (!particles.isEmpty()) {
            print("particles " + particles);
            particles.clear();
        }
    }
}
