package com.belmeren.system;

import java.util.Random;

import net.minecraft.class_2487;

/**
 * Represents the unique, seed-based personality of a world.
 *
 * These traits are generated deterministically from the world seed.
 */
public class WorldPersonality {

    private static final String AGGRESSION_KEY = "aggressionLevel";
    private static final String PATIENCE_KEY = "patience";
    private static final String ESCALATION_KEY = "escalationSpeed";

    /**
     * Loaded values are clamped to the generation ranges, but the constructor takes any value as
     * given.
     */
    private final int aggressionLevel;
    private final int patience;
    private final float escalationSpeed;

    /**
     * Creates a new WorldPersonality with the specified traits.
     *
     * @param aggressionLevel Scale 1-10
     * @param patience Scale 5-15
     * @param escalationSpeed Multiplier 0.5-2.0
     */
    public WorldPersonality(int aggressionLevel, int patience, float escalationSpeed) {
        this.aggressionLevel = aggressionLevel;
        this.patience = patience;
        this.escalationSpeed = escalationSpeed;
    }

    public int aggressionLevel() {
        return aggressionLevel;
    }

    public int patience() {
        return patience;
    }

    public float escalationSpeed() {
        return escalationSpeed;
    }

    /**
     * Generates a new WorldPersonality based on the given world seed.
     * Uses the seed to ensure consistency for the same world.
     *
     * @param worldSeed The seed of the Minecraft world
     * @return A new WorldPersonality with deterministic values based on the seed
     */
    public static WorldPersonality generateFromSeed(long worldSeed) {
        // The same seed always yields the same sequence, so the order of the three draws below
        // fixes the traits. Changing it alters regenerated personalities for existing worlds.
        Random rng = new Random(worldSeed);

        // Generate personality traits using the seed
        int aggressionLevel = 1 + rng.nextInt(10);  // 1-10
        // nextInt(11) gives 0-10, so patience is 5-15.
        int patience = 5 + rng.nextInt(11);          // 5-15
        // nextFloat is below 1, so the speed is 0.5 or more and up to about 2.0.
        float escalationSpeed = 0.5f + rng.nextFloat() * 1.5f;  // 0.5-2.0

        return new WorldPersonality(aggressionLevel, patience, escalationSpeed);
    }

    /**
     * Serializes this personality to NBT for persistence.
     */
    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10569(AGGRESSION_KEY, aggressionLevel);
        nbt.method_10569(PATIENCE_KEY, patience);
        nbt.method_10548(ESCALATION_KEY, escalationSpeed);
        return nbt;
    }

    /**
     * Deserializes a WorldPersonality from NBT.
     */
    public static WorldPersonality fromNbt(class_2487 nbt) {
        // Missing keys fall back to 5, 10 and 1.0. Every value is then clamped, so a stored
        // aggression of 12 loads as 10.
        int aggression = nbt.method_10545(AGGRESSION_KEY)
            ? nbt.method_10550(AGGRESSION_KEY)
            : 5;
        int patience = nbt.method_10545(PATIENCE_KEY)
            ? nbt.method_10550(PATIENCE_KEY)
            : 10;
        float escalation = nbt.method_10545(ESCALATION_KEY)
            ? nbt.method_10583(ESCALATION_KEY)
            : 1.0f;

        return new WorldPersonality(
            clampInt(aggression, 1, 10),
            clampInt(patience, 5, 15),
            clampFloat(escalation, 0.5f, 2.0f)
        );
    }

    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
