/*
 * Part model for the echo entity; getTexturedModelData builds the base class's mesh with the stock
 * class_5605 constant and flag false on a 64 by 64 texture, baked by EchoRenderer from ECHO.
 */
package com.belmeren.client.model;

import com.belmeren.entity.EchoEntity;

import net.minecraft.class_5605;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_591;
import net.minecraft.class_630;

public class EchoModel extends class_591<EchoEntity> {
    public EchoModel(class_630 root) {
        super(root, false);
    }

    public static class_5607 getTexturedModelData() {
        class_5609 modelData = class_591.method_32028(class_5605.field_27715, false);
        return class_5607.method_32110(modelData, 64, 64);
    }
}
