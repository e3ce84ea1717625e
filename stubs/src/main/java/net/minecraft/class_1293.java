// Stand-in for Minecraft's status effect instance: an effect with a duration and an amplifier.
package net.minecraft;

public class class_1293 {
    private final class_1291 type;
    private int duration;
    private final int amplifier;

    public class_1293(class_1291 type, int duration, int amplifier) {
        this(type, duration, amplifier, false, true, true);
    }

    /**
     * The ambient, particle and icon flags are ignored; Minecraft's effect instance keeps them.
     */
    public class_1293(class_1291 type, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public class_1291 method_5579() {
        return type;
    }

    boolean tick() {
        return --duration > 0;
    }

    @Override
    public String toString() {
        return type.name() + " " + (amplifier + 1) + " for " + duration + " ticks";
    }
}
