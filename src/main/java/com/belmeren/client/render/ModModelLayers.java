package com.belmeren.client.render;

import net.minecraft.class_2960;
import net.minecraft.class_5601;

/**
 * Each id reads "belmeren:<name>" with layer "main". It pairs with the matching model's
 * getTexturedModelData.
 */
public class ModModelLayers {
    public static final class_5601 GRAY_MAN = new class_5601(class_2960.method_60655("belmeren", "gray_man"), "main");
    public static final class_5601 ECHO = new class_5601(class_2960.method_60655("belmeren", "echo"), "main");
    public static final class_5601 HUSH = new class_5601(class_2960.method_60655("belmeren", "hush"), "main");
}
