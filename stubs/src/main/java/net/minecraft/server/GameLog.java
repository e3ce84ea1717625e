// Part of the start (the stand-in game): prints, stamped with the tick, each thing a player would see or hear.
package net.minecraft.server;

import java.io.PrintStream;
import java.util.Map;
import java.util.TreeMap;

public final class GameLog {
    public static PrintStream out = System.out;
    public static long tick;
    private static final Map<String, Integer> particles = new TreeMap<>();

    public static synchronized void print(String line) {
        out.println("[t=" + tick + "] " + line);
        out.flush();
    }

    /** Particles are frequent: counted and printed once per tick. */
    public static synchronized void particles(String type, int count) {
        particles.merge(type, count, Integer::sum);
    }

    public static synchronized void flushTick() {
        if (!particles.isEmpty()) {
            print("particles " + particles);
            particles.clear();
        }
    }
}
