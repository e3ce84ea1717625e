/*
 * Gives GeckoLib fixed geometry, texture and animation locations for the gray man, ignoring the
 * entity argument. GrayManRenderer hands a new instance to GeckoLib's entity renderer, and the
 * geometry and animation files match EchoGeoModel's, so only the texture sets the two apart.
 */
package com.belmeren.client.model;

import com.belmeren.entity.GrayManEntity;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class GrayManGeoModel extends GeoModel<GrayManEntity> {
    private static final class_2960 MODEL = class_2960.method_60655("belmeren", "geo/player_like.geo.json");
    private static final class_2960 TEXTURE = class_2960.method_60655("belmeren", "textures/entity/gray_man.png");
    private static final class_2960 ANIMATION = class_2960.method_60655("belmeren", "animations/gray_man.animation.json");

    @Override
    public class_2960 getModelResource(GrayManEntity animatable) {
        return MODEL;
    }

    @Override
    public class_2960 getTextureResource(GrayManEntity animatable) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(GrayManEntity animatable) {
        return ANIMATION;
    }
}
