/*
 * Renders the gray man through GeckoLib with a fresh GrayManGeoModel, then sets the inherited
 * field_4673 to 0.5 after construction.
 */
package com.belmeren.client.render;

import com.belmeren.client.model.GrayManGeoModel;
import com.belmeren.entity.GrayManEntity;

import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class GrayManRenderer extends GeoEntityRenderer<GrayManEntity> {
    public GrayManRenderer(class_5617.class_5618 context) {
        super(context, new GrayManGeoModel());
        this.field_4673 = 0.5f;
    }
}
