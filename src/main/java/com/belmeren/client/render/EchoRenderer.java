/*
 * Draws the echo as a humanoid wearing another player's skin. The constructor bakes EchoModel from
 * the ECHO layer and adds two feature layers built from the context. method_3931 picks the skin
 * texture on each call, method_4055 answers false for every echo, and method_4054 resets two model
 * flags, then lowers the model by 0.125 units inside a push/pop pair so the offset does not carry
 * over to later drawing.
 */
package com.belmeren.client.render;

import com.belmeren.client.model.EchoModel;
import com.belmeren.entity.EchoEntity;

import net.minecraft.class_1068;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_742;
import net.minecraft.class_8136;
import net.minecraft.class_922;
import net.minecraft.class_970;
import net.minecraft.class_989;

public class EchoRenderer extends class_922<EchoEntity, EchoModel> {
    private static final float PLAYER_HEIGHT_ALIGNMENT_OFFSET = -0.125f;

    public EchoRenderer(class_5617.class_5618 context) {
        super(context, new EchoModel(context.method_32167(ModModelLayers.ECHO)), 0.5f);
        this.method_4046(new class_970(
                this,
                new class_8136(context.method_32167(class_5602.field_27579)),
                new class_8136(context.method_32167(class_5602.field_27580)),
                context.method_48481()));
        this.method_4046(new class_989(this, context.method_43338()));
    }

    @Override
    protected boolean method_4055(EchoEntity entity) {
        return false;
    }

    @Override
    public class_2960 method_3931(EchoEntity entity) {
        class_310 client = class_310.method_1551();

        // With a target UUID the texture is searched in order: a player loaded in the client
        // world, then the network handler's entry for that UUID, then the class_1068 skin chosen
        // from the UUID itself, so an absent target still gets a stable texture.
        if (entity.getTargetPlayerUuid() != null) {
            if (client.field_1687 != null) {
                var onlinePlayer = client.field_1687.method_18470(entity.getTargetPlayerUuid());
                if (onlinePlayer instanceof class_742 clientPlayer) {
                    return clientPlayer.method_52814().comp_1626();
                }
            }

            if (client.method_1562() != null) {
                var listEntry = client.method_1562().method_2871(entity.getTargetPlayerUuid());
                if (listEntry != null) {
                    return listEntry.method_52810().comp_1626();
                }
            }

            return class_1068.method_4648(entity.getTargetPlayerUuid()).comp_1626();
        }

        // Without a target the echo copies the local player's own skin; only when no local player
        // exists does it fall back to a skin chosen from the echo's own UUID.
        if (client.field_1724 != null) {
            return client.field_1724.method_52814().comp_1626();
        }

        return class_1068.method_4648(entity.method_5667()).comp_1626();
    }

    @Override
    public void method_4054(EchoEntity entity, float yaw, float tickDelta, class_4587 matrices,
                       class_4597 vertexConsumers, int light) {
        // One model instance serves every echo this renderer draws, so both flags are set before
        // each draw instead of being left over from the previous entity.
        this.field_4737.field_3448 = false;
        this.field_4737.field_3400 = entity.method_5715();
        matrices.method_22903();
        matrices.method_46416(0.0f, PLAYER_HEIGHT_ALIGNMENT_OFFSET, 0.0f);
        super.method_4054(entity, yaw, tickDelta, matrices, vertexConsumers, light);
        matrices.method_22909();
    }
}
