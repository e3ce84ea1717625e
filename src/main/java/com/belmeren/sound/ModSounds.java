/*
 * Registers the mod's sound events in a Minecraft registry and exposes each one as a constant. The
 * constants are created by the class's static initializer, and calling register() during mod setup
 * is what makes that initializer run.
 */
package com.belmeren.sound;

import com.belmeren.BelmeRenMod;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

/**
 * Custom sounds for The Watching.
 */
public final class ModSounds {

    /**
     * Static fields register when the class first loads, so each sound is registered once, under
     * the "belmeren" namespace. A path such as "classic/dig_grass" keeps its slash in the id.
     */
    public static final class_3414 BE_QUIET = register("be_quiet");
    public static final class_3414 BREATH = register("breath");
    public static final class_3414 CLASSIC_AMBIENT_WATER = register("classic/ambient_water");
    public static final class_3414 CLASSIC_DIG_GRASS = register("classic/dig_grass");
    public static final class_3414 CLASSIC_DIG_STONE = register("classic/dig_stone");
    public static final class_3414 CLASSIC_DIG_WOOD = register("classic/dig_wood");
    public static final class_3414 CLASSIC_DOOR_CLOSE = register("classic/door_close");
    public static final class_3414 CLASSIC_DOOR_OPEN = register("classic/door_open");
    public static final class_3414 CLASSIC_STEP_GRASS = register("classic/step_grass");
    public static final class_3414 CLASSIC_STEP_STONE = register("classic/step_stone");
    public static final class_3414 CLASSIC_STEP_WOOD = register("classic/step_wood");
    public static final class_3414 FAMILIAR_AIR = register("familiar_air");
    public static final class_3414 GAMEOVER = register("gameover");
    public static final class_3414 HAPPY = register("happy");
    public static final class_3414 HE = register("he");
    public static final class_3414 OH_NO_HES_HERE = register("oh_no_hes_here");
    public static final class_3414 TEXT = register("text");
    public static final class_3414 WAITING_CREEPY = register("waiting_creepy");
    public static final class_3414 WARNING = register("warning");

    private ModSounds() {
    }

    /**
     * Only logs. Its job is to be called at startup so the JVM initializes this class, which runs
     * every static field's register(path) call before any sound is used.
     */
    public static void register() {
        BelmeRenMod.LOGGER.info("Registering sounds");
    }

    /**
     * Builds the id from the fixed "belmeren" namespace and the given path, makes a sound event
     * from that same id with class_3414.method_47908, and registers it in class_7923.field_41172,
     * returning the registered instance that the constant keeps.
     */
    private static class_3414 register(String path) {
        class_2960 id = class_2960.method_60655("belmeren", path);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }
}
