// Stand-in for Minecraft's random source (written from the mod's calls).
package net.minecraft;

public interface class_5819 {
    /** Seeds come from one sequence, so a run with the same console lines plays out the same way. */
    java.util.Random SEEDS = new java.util.Random(20240613L);

    static class_5819 method_43047() {
        synchronized (SEEDS) {
            return method_43049(SEEDS.nextLong());
        }
    }

    static class_5819 method_43049(long seed) {
        java.util.Random r = new java.util.Random(seed);
        return new class_5819() {
            public java.util.Random random() {
                return r;
            }
        };
    }

    java.util.Random random();

    default float method_43057() {
        return random().nextFloat();
    }

    default double method_43058() {
        return random().nextDouble();
    }

    default int method_43048(int bound) {
        return random().nextInt(bound);
    }

    /** min..max, both included. */
    default int method_39332(int min, int max) {
        return min + random().nextInt(max - min + 1);
    }

    default boolean method_43056() {
        return random().nextBoolean();
    }
}
