// Stand-in for Brigadier's FloatArgumentType (written from the mod's calls).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.regex.Pattern;

/** A float argument with inclusive bounds; values outside them are rejected while parsing. */
public final class FloatArgumentType implements ArgumentType<Float> {
    private static final Pattern NUMBER = Pattern.compile("-?(\\d+(\\.\\d*)?|\\.\\d+)");

    private final float minimum;
    private final float maximum;

    private FloatArgumentType(float minimum, float maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static FloatArgumentType floatArg(float min, float max) {
        return new FloatArgumentType(min, max);
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    /**
     * Takes the whole word as a String, unlike Brigadier, whose parse reads from a StringReader
     * and stops where the number ends.
     */
    @Override
    public Float parse(String word) throws CommandSyntaxException {
        if (!NUMBER.matcher(word).matches()) {
            throw new CommandSyntaxException("Expected a float, found '" + word + "'");
        }
        float value = Float.parseFloat(word);
        if (value < minimum) {
            throw new CommandSyntaxException("Float must not be less than " + minimum + ", found " + value);
        }
        if (value > maximum) {
            throw new CommandSyntaxException("Float must not be more than " + maximum + ", found " + value);
        }
        return value;
    }
}
