// Stand-in for Minecraft's world: stored blocks over flat layers, entities, time, weather and queries on them.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.server.GameLog;

/**
 * Flat test world: unset blocks come from layers counted up from the bottom, changes sit in a map,
 * and light, sky and raycasts are simplified while sounds and particles are only logged.
 */
public abstract class class_1937 implements class_1922 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "overworld"));
    public static final int BOTTOM_Y = -64;
    public static final int TOP_Y = 320;

    protected final class_5321<class_1937> key;
    /** Flat layers from BOTTOM_Y upward. */
    protected final List<class_2248> layers;
    protected final Map<class_2338, class_2680> blocks = new HashMap<>();
    protected final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    protected final List<class_1297> entities = new ArrayList<>();
    protected final class_5819 random = class_5819.method_43047();
    protected final class_2784 border = new class_2784();
    protected long time;
    protected long timeOfDay;
    protected boolean raining;
    protected boolean thundering;

    protected class_1937(class_5321<class_1937> key, List<class_2248> layers) {
        this.key = key;
        this.layers = layers;
    }

    public abstract boolean method_8608();

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public class_5819 method_8409() {
        return random;
    }

    public long method_8510() {
        return time;
    }

    public long method_8532() {
        return timeOfDay;
    }

    /**
     * Day here is a fixed time-of-day window (before 13000 or after 23000 ticks into the day),
     * whereas Minecraft derives it from the sky's darkness.
     */
    public boolean method_8530() {
        long t = method_8532() % 24000L;
        return t < 13000L || t > 23000L;
    }

    public boolean method_8419() {
        return raining;
    }

    public class_2784 method_8621() {
        return border;
    }

    public int method_31607() {
        return BOTTOM_Y;
    }

    public int method_31600() {
        return TOP_Y;
    }

    // blocks

    public class_2680 method_8320(class_2338 pos) {
        class_2680 stored = blocks.get(pos);
        if (stored != null) {
            return stored;
        }
        int layer = pos.method_10264() - BOTTOM_Y;
        return layer >= 0 && layer < layers.size() ? layers.get(layer).method_9564() : class_2246.field_10124.method_9564();
    }

    /**
     * The flags are ignored, so there are no neighbour updates or client syncing as in Minecraft,
     * and only chests get a block entity.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (pos.method_10264() < BOTTOM_Y || pos.method_10264() >= TOP_Y) {
            return false;
        }
        class_2680 old = method_8320(pos);
        if (old.equals(state)) {
            return false;
        }
        blocks.put(pos.method_10062(), state);
        if (state.method_26204() instanceof class_2281) {
            blockEntities.putIfAbsent(pos, new class_2621(pos));
        } else {
            blockEntities.remove(pos);
        }
        onBlockChanged(pos, old, state);
        return true;
    }

    protected void onBlockChanged(class_2338 pos, class_2680 old, class_2680 state) {
    }

    /** Breaks the block; with drop, its item is dropped. */
    public boolean method_22352(class_2338 pos, boolean drop) {
        class_2680 old = method_8320(pos);
        if (old.method_26215()) {
            return false;
        }
        method_8652(pos, class_2246.field_10124.method_9564(), 3);
        // The drop is the item sharing the block's id, not a loot-table result as in Minecraft.
        if (drop && this instanceof class_3218 world) {
            class_1792 item = class_7923.field_41178.method_10223(class_7923.field_41175.method_10221(old.method_26204()));
            if (item != null && item != class_1802.field_8162) {
                class_1542 dropped = new class_1542(world, pos.method_10263() + 0.5, pos.method_10264() + 0.25, pos.method_10260() + 0.5, new class_1799(item));
                world.method_8649(dropped);
            }
        }
        return true;
    }

    public Map<class_2338, class_2680> changedBlocks() {
        return blocks;
    }

    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    /** The first position above the highest solid block of the column. */
    public class_2338 method_8598(class_2902.class_2903 type, class_2338 pos) {
        // The heightmap type is ignored: any non-air block counts.
        for (int y = TOP_Y - 1; y >= BOTTOM_Y; y--) {
            class_2338 p = new class_2338(pos.method_10263(), y, pos.method_10260());
            if (!method_8320(p).method_26215()) {
                return p.method_10084();
            }
        }
        return new class_2338(pos.method_10263(), BOTTOM_Y, pos.method_10260());
    }

    /** The top of the ground under a point, for falling. */
    public double groundBelow(double x, double y, double z) {
        int bx = (int) Math.floor(x), bz = (int) Math.floor(z);
        for (int by = (int) Math.floor(y + 0.001) - 1; by >= BOTTOM_Y; by--) {
            class_2680 s = method_8320(new class_2338(bx, by, bz));
            if (!s.method_26215() && s.method_26204().isSolid()) {
                return by + 1;
            }
        }
        return BOTTOM_Y - 64;
    }

    /** No opaque block above the position. */
    public boolean method_8311(class_2338 pos) {
        for (int y = pos.method_10264(); y < TOP_Y; y++) {
            if (method_8320(new class_2338(pos.method_10263(), y, pos.method_10260())).isOpaque()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sky light is only 15 or 0, and block light is 14 minus the Manhattan distance to a torch,
     * wall torch, lantern or fire, e.g. a torch three blocks away gives 11; Minecraft propagates
     * light instead.
     */
    public int method_8314(class_1944 type, class_2338 pos) {
        if (type == class_1944.field_9284) {
            return method_8311(pos) ? 15 : 0;
        }
        return blockLight(pos);
    }

    /** Light at the position: the sky's (dimmed at night) or the block light of nearby torches, lanterns and fire. */
    public int method_22339(class_2338 pos) {
        int sky = method_8311(pos) ? (method_8530() ? 15 : 4) : 0;
        return Math.max(sky, blockLight(pos));
    }

    private int blockLight(class_2338 pos) {
        int best = 0;
        for (Map.Entry<class_2338, class_2680> e : blocks.entrySet()) {
            class_2248 b = e.getValue().method_26204();
            if (b == class_2246.field_10336 || b == class_2246.field_10099 || b == class_2246.field_16541 || b == class_2246.field_10036) {
                best = Math.max(best, 14 - e.getKey().method_19455(pos));
            }
        }
        return best;
    }

    /** Steps along the segment and returns the first block that is not air. */
    public class_3965 method_17742(class_3959 ctx) {
        class_243 d = ctx.end.method_1020(ctx.start);
        double len = d.method_1033();
        int steps = Math.max(1, (int) Math.ceil(len / 0.05));
        for (int i = 0; i <= steps; i++) {
            class_243 p = ctx.start.method_1019(d.method_1021((double) i / steps));
            class_2338 bp = class_2338.method_49638(p);
            if (!method_8320(bp).method_26215() && method_8320(bp).method_26204().isSolid()) {
                return new class_3965(p, class_2350.field_11036, bp, false);
            }
        }
        return class_3965.method_17778(ctx.end, class_2350.field_11036, class_2338.method_49638(ctx.end));
    }

    boolean canSee(class_243 from, class_243 to) {
        return method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, null)).method_17783() == class_239.class_240.field_1333;
    }

    // entities

    public List<class_1297> allEntities() {
        return new ArrayList<>(entities);
    }

    @SuppressWarnings("unchecked")
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : allEntities()) {
            if (type.isInstance(e) && !e.method_31481() && e.method_5829().method_994(box) && predicate.test((T) e)) {
                out.add((T) e);
            }
        }
        return out;
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> out = method_8390(class_1297.class, box, predicate);
        out.remove(except);
        return out;
    }

    public class_1657 method_18470(UUID uuid) {
        for (class_1297 e : allEntities()) {
            if (e instanceof class_1657 p && p.method_5667().equals(uuid)) {
                return p;
            }
        }
        return null;
    }

    public void removeEntity(class_1297 entity) {
        entities.remove(entity);
    }

    // sounds and particles

    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        method_43128(except, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, sound, category, volume, pitch);
    }

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        GameLog.print(String.format(java.util.Locale.ROOT, "sound %s (%s) at %.1f %.1f %.1f volume %.2f pitch %.2f",
                sound.method_14833(), category.name(), x, y, z, volume, pitch));
    }

    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        GameLog.particles(particle.toString(), 1);
    }
}
