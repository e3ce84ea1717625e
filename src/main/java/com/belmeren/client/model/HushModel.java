/*
 * Part model for the hush entity, built like EchoModel with the stock class_5605 constant, flag
 * false and a 64 by 64 texture; HushRenderer bakes it from HUSH and scales it while drawing.
 */
package com.belmeren.client.model;

import com.belmeren.entity.HushEntity;

import net.minecraft.class_5605;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_591;
import net.minecraft.class_630;

public class HushModel extends class_591<HushEntity> {
    public HushModel(class_630 root) {
        super(root, false);
    }

    public static class_5607 getTexturedModelData() {
        class_5609 modelData = class_591.method_32028(class_5605.field_27715, false);
        return class_5607.method_32110(modelData, 64, 64);
    }
}
