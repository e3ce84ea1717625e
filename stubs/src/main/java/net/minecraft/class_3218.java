// Stand-in for Minecraft's server world: adds, ticks and removes entities (firing Fabric's load/unload events), saved data, time and weather.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.GameLog;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_26 persistentStateManager;
    private final long seed;
    /**
     * Nothing in this class changes the world spawn, so it stays at (0, -60, 0); Minecraft instead
     * reads it from the level's saved properties and lets it be set.
     */
    private class_2338 spawnPos = new class_2338(0, -60, 0);
    private final java.util.Map<class_1297, class_243> lastReported = new java.util.HashMap<>();

    public class_3218(MinecraftServer server, class_5321<class_1937> key, List<class_2248> layers, Path dataDir, long seed) {
        super(key, layers);
        this.server = server;
        this.persistentStateManager = new class_26(dataDir);
        this.seed = seed;
    }

    @Override
    public boolean method_8608() {
        return false;
    }

    public MinecraftServer method_8503() {
        return server;
    }

    public long method_8412() {
        return seed;
    }

    public class_26 method_17983() {
        return persistentStateManager;
    }

    public class_2338 method_43126() {
        return spawnPos;
    }

    public boolean method_23886() {
        return !method_8530();
    }

    /** Only the overworld keeps a clock: every other world reads the overworld's and setting it there changes nothing. */
    private boolean keepsClock() {
        return key.equals(class_1937.field_25179);
    }

    @Override
    public long method_8510() {
        return keepsClock() ? time : server.method_30002().method_8510();
    }

    @Override
    public long method_8532() {
        return keepsClock() ? timeOfDay : server.method_30002().method_8532();
    }

    /** Sets the time of day; a set that only holds the time where it is (within a tick) is not printed. */
    public void method_29199(long timeOfDay) {
        if (!keepsClock()) {
            return;
        }
        boolean held = Math.abs(timeOfDay - this.timeOfDay) <= 1;
        this.timeOfDay = timeOfDay;
        if (!held) {
            GameLog.print("time of day set to " + timeOfDay + " in " + key.method_29177());
        }
    }

    /** Sets the weather; printed when it changes. */
    public void method_27910(int clearDuration, int rainDuration, boolean raining, boolean thundering) {
        // The two durations are ignored here, while Minecraft keeps them as the countdowns until
        // the weather next changes.
        boolean changed = raining != this.raining || thundering != this.thundering;
        this.raining = raining;
        this.thundering = thundering;
        if (changed) {
            GameLog.print("weather in " + key.method_29177() + ": " + (thundering ? "thunder" : raining ? "rain" : "clear"));
        }
    }

    public void setTime(long time, long timeOfDay) {
        this.time = time;
        this.timeOfDay = timeOfDay;
    }

    /** Adds an entity; false when it is refused. */
    public boolean method_8649(class_1297 entity) {
        if (entity == null || entities.contains(entity)) {
            return false;
        }
        addEntity(entity);
        return true;
    }

    public void addEntity(class_1297 entity) {
        entity.setWorld(this);
        entities.add(entity);
        GameLog.print("appears: " + entity + " in " + key.method_29177());
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }

    @Override
    public void removeEntity(class_1297 entity) {
        if (entities.remove(entity)) {
            GameLog.print("goes away: " + entity + " from " + key.method_29177());
            ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
        }
    }

    public class_1297 method_14190(UUID uuid) {
        for (class_1297 e : entities) {
            if (e.method_5667().equals(uuid)) {
                return e;
            }
        }
        return null;
    }

    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 e : entities) {
            if (e instanceof class_3222 p) {
                players.add(p);
            }
        }
        return players;
    }

    /**
     * This returns count as given, unlike Minecraft, which returns how many players the particles
     * were sent to.
     */
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        GameLog.particles(particle.toString(), count);
        return count;
    }

    @Override
    protected void onBlockChanged(class_2338 pos, class_2680 old, class_2680 state) {
        GameLog.block("block " + pos + " in " + key.method_29177() + ": " + old + " -> " + state, state.method_26204() + " in " + key.method_29177());
    }

    /** Prints the entities (not players) that moved a block or more since the last report. */
    public void reportMoves() {
        for (class_1297 e : allEntities()) {
            class_243 before = lastReported.putIfAbsent(e, e.method_19538());
            if (!(e instanceof class_1657) && before != null && e.method_19538().method_1025(before) >= 1.0) {
                GameLog.print("moves: " + e);
                lastReported.put(e, e.method_19538());
            }
        }
        lastReported.keySet().retainAll(entities);
    }

    /** One tick: time moves on and every entity ticks. */
    public void tick() {
        time++;
        // Here the time of day moves on every tick, while Minecraft advances it only when the
        // doDaylightCycle game rule is on.
        timeOfDay++;
        for (class_1297 e : allEntities()) {
            if (!e.method_31481() && e.method_37908() == this) {
                e.method_5773();
            }
        }
    }
}
