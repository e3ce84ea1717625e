/*
 * Part model for the gray man that reshapes the stock humanoid body. getTexturedModelData passes
 * class_5605 of 0.06f where EchoModel and HushModel use the stock constant, and method_17087 lets
 * the base class pose the parts before overwriting three factors on each of six parts.
 */
package com.belmeren.client.model;

import com.belmeren.entity.GrayManEntity;

import net.minecraft.class_5605;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_591;
import net.minecraft.class_630;

public class GrayManModel extends class_591<GrayManEntity> {
    public GrayManModel(class_630 root) {
        super(root, false);
    }

    public static class_5607 getTexturedModelData() {
        class_5609 modelData = class_591.method_32028(new class_5605(0.06f), false);
        return class_5607.method_32110(modelData, 64, 64);
    }

    @Override
    public void method_17087(GrayManEntity livingEntity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        super.method_17087(livingEntity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);

        // These assignments come after the super call, so they apply on top of the base posing and
        // are set again on every call; the head gets 0.92, 0.94, 0.92 and both arm parts 0.92,
        // 1.16, 0.92.
        field_3398.field_37938 = 0.92f;
        field_3398.field_37939 = 0.94f;
        field_3398.field_37940 = 0.92f;
        field_3391.field_37938 = 1.10f;
        field_3391.field_37939 = 1.04f;
        field_3391.field_37940 = 1.08f;
        field_3401.field_37938 = 0.92f;
        field_3401.field_37939 = 1.16f;
        field_3401.field_37940 = 0.92f;
        field_27433.field_37938 = 0.92f;
        field_27433.field_37939 = 1.16f;
        field_27433.field_37940 = 0.92f;
        field_3392.field_37938 = 0.98f;
        field_3392.field_37939 = 1.08f;
        field_3392.field_37940 = 0.98f;
        field_3397.field_37938 = 0.98f;
        field_3397.field_37939 = 1.08f;
        field_3397.field_37940 = 0.98f;
    }
}
