// Stand-in for Minecraft's particle types the mod names.
package net.minecraft;

public final class class_2398 {
    public static final class_2394 field_11251 = of("particle_11251");
    public static final class_2394 field_22247 = of("particle_22247");
    public static final class_2394 field_23956 = of("particle_23956");
    public static final class_2394 field_17430 = of("particle_17430");
    public static final class_2394 field_11204 = of("particle_11204");

    /**
     * Bare unregistered markers; the game's constants are registered particle types.
     */
    private static class_2394 of(String name) {
        return new class_2394() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
