// Stand-in for Minecraft's entity type: an id, a factory, a spawn group and a size (written from the mod's calls).
package net.minecraft;

public class class_1299<T extends class_1297> {
    /**
     * Each vanilla type here gets one 0.9 by 1.4 box, while Minecraft sizes each type on its own
     * (a chicken is 0.4 by 0.7). Mooshroom through llama are built as class_1296 rather than their
     * own classes.
     */
    public static final class_1299<class_1430> field_6085 = vanilla("cow", class_1430::new, class_1311.field_6294);
    public static final class_1299<class_1452> field_6093 = vanilla("pig", class_1452::new, class_1311.field_6294);
    public static final class_1299<class_1428> field_6132 = vanilla("chicken", class_1428::new, class_1311.field_6294);
    public static final class_1299<class_1472> field_6115 = vanilla("sheep", class_1472::new, class_1311.field_6294);
    public static final class_1299<class_1463> field_6140 = vanilla("rabbit", class_1463::new, class_1311.field_6294);
    public static final class_1299<class_1431> field_6070 = vanilla("cod", class_1431::new, class_1311.field_24460);
    public static final class_1299<class_1462> field_6073 = vanilla("salmon", class_1462::new, class_1311.field_24460);
    public static final class_1299<class_1296> field_6143 = vanilla("mooshroom", class_1296::new, class_1311.field_6294);
    public static final class_1299<class_1296> field_30052 = vanilla("goat", class_1296::new, class_1311.field_6294);
    public static final class_1299<class_1296> field_6055 = vanilla("wolf", class_1296::new, class_1311.field_6294);
    public static final class_1299<class_1296> field_16281 = vanilla("cat", class_1296::new, class_1311.field_6294);
    public static final class_1299<class_1296> field_6081 = vanilla("ocelot", class_1296::new, class_1311.field_6294);
    public static final class_1299<class_1296> field_6139 = vanilla("horse", class_1296::new, class_1311.field_6294);
    public static final class_1299<class_1296> field_6067 = vanilla("donkey", class_1296::new, class_1311.field_6294);
    public static final class_1299<class_1296> field_6057 = vanilla("mule", class_1296::new, class_1311.field_6294);
    public static final class_1299<class_1296> field_6074 = vanilla("llama", class_1296::new, class_1311.field_6294);
    public static final class_1299<class_1646> field_6077 = vanilla("villager", class_1646::new, class_1311.field_17715);
    public static final class_1299<class_1588> field_6051 = vanilla("zombie", class_1588::new, class_1311.field_6302);
    public static final class_1299<class_3222> field_6097 = new class_1299<>(null, class_1311.field_17715, class_4048.method_18385(0.6f, 1.8f));
    /**
     * The item type has no factory and no registry entry, so method_5883 gives null here.
     * Minecraft registers this type and creates the entity.
     */
    public static final class_1299<class_1542> field_6052 = new class_1299<>(null, class_1311.field_17715, class_4048.method_18385(0.25f, 0.25f));

    private final class_4049<T> factory;
    private final class_1311 group;
    private final class_4048 dimensions;

    public class_1299(class_4049<T> factory, class_1311 group, class_4048 dimensions) {
        this.factory = factory;
        this.group = group;
        this.dimensions = dimensions;
    }

    private static <T extends class_1297> class_1299<T> vanilla(String id, class_4049<T> factory, class_1311 group) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("minecraft", id),
                new class_1299<>(factory, group, class_4048.method_18385(0.9f, 1.4f)));
    }

    /** Creates the entity in the world, or null when the type has no factory. */
    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.create(this, world);
    }

    public class_1311 method_5891() {
        return group;
    }

    public class_4048 method_18386() {
        return dimensions;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41177.method_10221(this);
        return id == null ? "entity" : id.toString();
    }

    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
