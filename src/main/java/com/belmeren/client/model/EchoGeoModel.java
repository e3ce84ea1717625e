/*
 * Gives GeckoLib fixed geometry, texture and animation locations in the belmeren namespace for the
 * echo entity, whatever entity is passed in. The geometry and animation files are the same ones
 * GrayManGeoModel returns; only the texture location differs.
 */
package com.belmeren.client.model;

import com.belmeren.entity.EchoEntity;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class EchoGeoModel extends GeoModel<EchoEntity> {
    private static final class_2960 MODEL = class_2960.method_60655("belmeren", "geo/player_like.geo.json");
    private static final class_2960 ANIMATION = class_2960.method_60655("belmeren", "animations/gray_man.animation.json");
    private static final class_2960 FALLBACK_TEXTURE = class_2960.method_60655("belmeren", "textures/entity/echo.png");

    @Override
    public class_2960 getModelResource(EchoEntity animatable) {
        return MODEL;
    }

    @Override
    public class_2960 getTextureResource(EchoEntity animatable) {
        return FALLBACK_TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(EchoEntity animatable) {
        return ANIMATION;
    }
}
