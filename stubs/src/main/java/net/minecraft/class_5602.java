// Stand-in for Minecraft's vanilla entity model layers, the two the mod reads (written from the mod's calls).
package net.minecraft;

public class class_5602 {
    public static final class_5601 field_27579 = new class_5601(class_2960.method_60655("minecraft", "player_armor"), "field_27579");
    public static final class_5601 field_27580 = new class_5601(class_2960.method_60655("minecraft", "player_armor"), "field_27580");

    /** The model data of a vanilla layer, or null for a layer that is not vanilla (stand-in helper). */
    public static class_5607 modelData(class_5601 layer) {
        if (layer.equals(field_27579) || layer.equals(field_27580)) {
            return class_5607.method_32110(class_591.method_32028(class_5605.field_27715, false), 64, 32);
        }
        return null;
    }
}
