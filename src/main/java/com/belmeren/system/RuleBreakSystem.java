/*
 * Decides whether an encounter breaks its usual rules, and in which way. calculateBreakChance
 * turns encounter count, world personality and tension into a probability. rollBreak draws against
 * that probability, then picks a category from fixed bands and a variant from that category's
 * weighted table. forceBreak skips the probability and only picks a variant. All rolls use the
 * caller's random source, and all variant tables sit in one unmodifiable map built when the class
 * loads.
 */
package com.belmeren.system;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_5819;

/**
 * EN: Determines how likely The Watching is to break conventions and defines variant families.
 * KO: The Watching이 법칙을 어기는 확률을 계산하고 변형 패턴을 관리한다.
 * JA: The Watchingのルール破り確率を算出し、派生パターンを管理する。
 * ZH: 计算 The Watching 破坏规则的概率并管理变体类型。
 */
public final class RuleBreakSystem {
    /**
     * NONE has no entry here, so lookups for it get the empty-list default of getDefinitions.
     */
    private static final Map<BreakCategory, List<RuleBreakDefinition>> DEFINITIONS = createDefinitions();

    private RuleBreakSystem() {
    }

    /** Rule-break families. */
    public enum BreakCategory {
        NONE,
        TEMPORAL,
        SPATIAL,
        KINETIC,
        INTERACTION,
        REALITY;

        /**
         * Resolves a category by case-insensitive enum name.
         */
        public static BreakCategory fromString(String value) {
            // A value that matches no constant, including null, falls through to NONE instead of
            // throwing: "Kinetic" gives KINETIC and "foo" gives NONE.
            for (BreakCategory category : values()) {
                if (category.name().equalsIgnoreCase(value)) {
                    return category;
                }
            }
            return NONE;
        }

        /**
         * Returns lowercase category key for command usage.
         */
        public String displayName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Runtime result of a break roll. */
    public record RuleBreak(BreakCategory category, String variantId, float chanceAtRoll) {
        public boolean isBroken() {
            return category != BreakCategory.NONE;
        }
    }

    /** Variant metadata for each category. */
    public record RuleBreakDefinition(BreakCategory category, String variantId, int weight) {
    }

    /**
     * Calculates break probability from encounter count and world state.
     */
    public static float calculateBreakChance(int encounterCount, WorldPersonality personality, float tension) {
        // These two returns are gates: with three or fewer encounters, or fewer than the
        // personality's patience, no amount of tension produces a break.
        if (encounterCount <= 3) {
            return 0.0F;
        }
        if (encounterCount < personality.patience()) {
            return 0.0F;
        }

        float baseChance = 0.10F;
        // Worked example: 8 encounters with escalationSpeed 2 gives (8-3)*2*0.02 = 0.20, so the
        // sum is 0.10 + 0.20 = 0.30. The min caps this sum at 0.80 before the modifiers below.
        float progression = (encounterCount - 3) * personality.escalationSpeed() * 0.02F;
        float breakChance = Math.min(baseChance + progression, 0.80F);

        // Aggression of 3 or less halves the chance, and 8 or more raises it by half, so with
        // aggression 9 the 0.30 above becomes 0.45.
        if (personality.aggressionLevel() <= 3) {
            breakChance *= 0.50F;
        } else if (personality.aggressionLevel() >= 8) {
            breakChance *= 1.50F;
        }

        // Tension above 60 adds 0.20, so 0.45 becomes 0.65. Above 80 the chance is set to 1.0,
        // overriding everything computed so far, but only once the gates above have passed.
        if (tension > 60.0F) {
            breakChance += 0.20F;
        }
        if (tension > 80.0F) {
            breakChance = 1.0F;
        }

        return clamp01(breakChance);
    }

    /**
     * Rolls whether a rule-break should happen for this encounter.
     */
    public static RuleBreak rollBreak(class_5819 random, int encounterCount, WorldPersonality personality, float tension) {
        float chance = calculateBreakChance(encounterCount, personality, tension);
        // A zero chance returns before any draw is taken. Otherwise a draw exactly equal to the
        // chance still counts as a break. The chance is kept in the result either way for logging.
        if (chance <= 0.0F || random.method_43057() > chance) {
            return new RuleBreak(BreakCategory.NONE, "none", chance);
        }

        BreakCategory category = rollCategory(random, tension);
        String variantId = rollVariant(random, category);
        return new RuleBreak(category, variantId, chance);
    }

    /**
     * Forces a break for debugging/testing commands.
     */
    public static RuleBreak forceBreak(class_5819 random, BreakCategory category, float chanceAtRoll) {
        if (category == BreakCategory.NONE) {
            return new RuleBreak(BreakCategory.NONE, "none", chanceAtRoll);
        }
        return new RuleBreak(category, rollVariant(random, category), chanceAtRoll);
    }

    /**
     * Returns configured variants for a category.
     */
    public static List<RuleBreakDefinition> getDefinitions(BreakCategory category) {
        return DEFINITIONS.getOrDefault(category, List.of());
    }

    /**
     * Resolves one variant definition by category + variant id.
     */
    public static Optional<RuleBreakDefinition> getDefinition(BreakCategory category, String variantId) {
        // Matching ignores case and returns the first hit in table order; an unknown category or
        // id gives an empty Optional.
        return getDefinitions(category).stream()
            .filter(def -> def.variantId().equalsIgnoreCase(variantId))
            .findFirst();
    }

    private static BreakCategory rollCategory(class_5819 random, float tension) {
        if (tension > 80.0F) {
            // Above 80 tension only KINETIC (80 in 100) or REALITY (20 in 100) can come up.
            return weightedChoice(random, 80, BreakCategory.KINETIC, 20, BreakCategory.REALITY);
        }

        // Otherwise the 0-99 draw maps to bands: 0-29 TEMPORAL (30%), 30-64 SPATIAL (35%), 65-84
        // KINETIC (20%), 85-94 INTERACTION (10%), and 95-99 REALITY (5%).
        int value = random.method_43048(100);
        if (value < 30) {
            return BreakCategory.TEMPORAL;
        }
        if (value < 65) {
            return BreakCategory.SPATIAL;
        }
        if (value < 85) {
            return BreakCategory.KINETIC;
        }
        if (value < 95) {
            return BreakCategory.INTERACTION;
        }
        return BreakCategory.REALITY;
    }

    private static String rollVariant(class_5819 random, BreakCategory category) {
        List<RuleBreakDefinition> definitions = getDefinitions(category);
        if (definitions.isEmpty()) {
            return "none";
        }
        return weightedDefinition(random, definitions).variantId();
    }

    private static BreakCategory weightedChoice(class_5819 random, int weightA, BreakCategory categoryA, int weightB, BreakCategory categoryB) {
        int total = weightA + weightB;
        int roll = random.method_43048(total);
        return roll < weightA ? categoryA : categoryB;
    }

    private static RuleBreakDefinition weightedDefinition(class_5819 random, List<RuleBreakDefinition> definitions) {
        int totalWeight = 0;
        for (RuleBreakDefinition definition : definitions) {
            // Negative weights count as zero both here and in the cursor walk below, so such
            // entries can never be chosen.
            totalWeight += Math.max(0, definition.weight());
        }

        if (totalWeight <= 0) {
            // If no entry has positive weight, the first entry is returned so that a result always
            // comes back.
            return definitions.get(0);
        }

        // This is a cumulative walk. For TEMPORAL (60, 25, 15), a draw of 70 passes delay at
        // cursor 60 and stops at instant when the cursor reaches 85.
        int roll = random.method_43048(totalWeight);
        int cursor = 0;
        for (RuleBreakDefinition definition : definitions) {
            cursor += Math.max(0, definition.weight());
            if (roll < cursor) {
                return definition;
            }
        }

        return definitions.get(definitions.size() - 1);
    }

    private static Map<BreakCategory, List<RuleBreakDefinition>> createDefinitions() {
        // List order matters both for the cumulative walk and for getDefinition's first match.
        // Four tables total 100 weight; REALITY totals 75, so screen_glitch there has 20/75, about
        // 27%.
        EnumMap<BreakCategory, List<RuleBreakDefinition>> map = new EnumMap<>(BreakCategory.class);
        map.put(BreakCategory.TEMPORAL, List.of(
            new RuleBreakDefinition(BreakCategory.TEMPORAL, "delay", 60),
            new RuleBreakDefinition(BreakCategory.TEMPORAL, "instant", 25),
            new RuleBreakDefinition(BreakCategory.TEMPORAL, "never_despawn", 15)
        ));
        map.put(BreakCategory.SPATIAL, List.of(
            new RuleBreakDefinition(BreakCategory.SPATIAL, "inside_home", 40),
            new RuleBreakDefinition(BreakCategory.SPATIAL, "too_close", 35),
            new RuleBreakDefinition(BreakCategory.SPATIAL, "impossible_location", 15),
            new RuleBreakDefinition(BreakCategory.SPATIAL, "multiple", 10)
        ));
        map.put(BreakCategory.KINETIC, List.of(
            new RuleBreakDefinition(BreakCategory.KINETIC, "acceleration", 50),
            new RuleBreakDefinition(BreakCategory.KINETIC, "move_while_looked", 30),
            new RuleBreakDefinition(BreakCategory.KINETIC, "teleport", 20)
        ));
        map.put(BreakCategory.INTERACTION, List.of(
            new RuleBreakDefinition(BreakCategory.INTERACTION, "the_stare", 40),
            new RuleBreakDefinition(BreakCategory.INTERACTION, "sound_chase", 40),
            new RuleBreakDefinition(BreakCategory.INTERACTION, "path_block", 20)
        ));
        map.put(BreakCategory.REALITY, List.of(
            new RuleBreakDefinition(BreakCategory.REALITY, "screen_glitch", 20),
            new RuleBreakDefinition(BreakCategory.REALITY, "action_echo", 15),
            new RuleBreakDefinition(BreakCategory.REALITY, "inversion", 10),
            new RuleBreakDefinition(BreakCategory.REALITY, "window_glitch", 5),
            new RuleBreakDefinition(BreakCategory.REALITY, "mirror_x", 15),
            new RuleBreakDefinition(BreakCategory.REALITY, "old_home_dimension", 10)
        ));
        return Map.copyOf(map);
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }
}
