/*
 * Draws the hush with HushModel baked from the HUSH layer, one fixed texture and 0.45 passed to
 * the base renderer. Each draw clears two flags on the shared model, then scales it to 0.92 wide
 * and deep and 1.03 tall inside a push/pop pair, so the squeeze stays local to this entity.
 */
package com.belmeren.client.render;

import com.belmeren.client.model.HushModel;
import com.belmeren.entity.HushEntity;

import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_922;

public class HushRenderer extends class_922<HushEntity, HushModel> {
    private static final class_2960 TEXTURE = class_2960.method_60655("belmeren", "textures/entity/hush.png");

    public HushRenderer(class_5617.class_5618 context) {
        super(context, new HushModel(context.method_32167(ModModelLayers.HUSH)), 0.45f);
    }

    @Override
    protected boolean method_4055(HushEntity entity) {
        return false;
    }

    @Override
    public class_2960 method_3931(HushEntity entity) {
        return TEXTURE;
    }

    @Override
    public void method_4054(HushEntity entity, float yaw, float tickDelta, class_4587 matrices,
                       class_4597 vertexConsumers, int light) {
        this.field_4737.field_3448 = false;
        this.field_4737.field_3400 = false;
        matrices.method_22903();
        matrices.method_22905(0.92f, 1.03f, 0.92f);
        super.method_4054(entity, yaw, tickDelta, matrices, vertexConsumers, light);
        matrices.method_22909();
    }
}
