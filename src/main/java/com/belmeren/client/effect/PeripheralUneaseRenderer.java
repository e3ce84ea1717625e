/*
 * Draws a HUD overlay each frame from a snapshot returned by
 * PeripheralUneaseSystem.getRenderState: stacked dark frames around the screen edges, a darkened
 * screen corner for shadow flicker, and faint upright figures near the sides for phantom shapes.
 * init hooks render into the HUD callback. render stops early when the config is off or there is
 * no player, then draws the vignette, the flicker and the phantoms in that order, so later layers
 * paint over earlier ones. The renderer keeps no state of its own.
 */
package com.belmeren.client.effect;

import com.belmeren.config.PeripheralUneaseConfig;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;

public final class PeripheralUneaseRenderer {
    private PeripheralUneaseRenderer() {}

    /**
     * Each call registers one more listener, so calling this twice would draw every layer twice
     * per frame.
     */
    public static void init() {
        HudRenderCallback.EVENT.register((drawContext, tickCounter) -> render(drawContext));
    }

    private static void render(class_332 drawContext) {
        if (!PeripheralUneaseConfig.enabled()) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return;
        }

        PeripheralUneaseSystem.RenderState state = PeripheralUneaseSystem.getRenderState();
        renderVignette(drawContext, state);
        renderShadowFlicker(drawContext, state);
        renderPhantoms(drawContext, client, state.phantoms());
    }

    private static void renderVignette(class_332 drawContext, PeripheralUneaseSystem.RenderState state) {
        class_310 client = class_310.method_1551();
        int width = client.method_22683().method_4486();
        int height = client.method_22683().method_4502();
        // The turn impulse adds up to 12% on top of the eased intensity, e.g. current 0.20 with
        // impulse 0.50 gives 0.26, then clamped to [0, maxIntensity].
        float strength = class_3532.method_15363(state.currentIntensity() + state.turnImpulse() * 0.12F, 0.0F, PeripheralUneaseConfig.maxIntensity());
        float darkness = PeripheralUneaseConfig.edgeDarkness();

        // Layered frames, fading out towards the center of the screen.
        for (int i = 0; i < 10; i++) {
            // Layer weight runs from 1.0 for the outermost frame (i = 0) down to 0.1 for the
            // innermost (i = 9).
            float layer = (10 - i) / 10.0F;
            // Frames step in by 8 px but are 12 px thick, so neighbouring frames overlap by 4 px
            // and their translucent fills stack darker there.
            int inset = i * 8;
            int thickness = 12;
            // With strength 0.20 and darkness 1.0, the outer frame gets (int)19.0 = 19 and the
            // inner one (int)1.9 = 1; at low strength the truncation drops inner frames to 0.
            int alpha = class_3532.method_15340((int)(strength * darkness * layer * 95.0F), 0, 255);
            if (alpha <= 0) {
                continue;
            }

            // Alpha goes in the top byte of an ARGB int over a fixed RGB.
            int color = (alpha << 24) | 0x1A2026;
            drawContext.method_25294(inset, inset, width - inset, inset + thickness, color);
            drawContext.method_25294(inset, height - inset - thickness, width - inset, height - inset, color);
            // The side bars span only the gap between the top and bottom bars, so one frame never
            // paints its corners twice.
            drawContext.method_25294(inset, inset + thickness, inset + thickness, height - inset - thickness, color);
            drawContext.method_25294(width - inset - thickness, inset + thickness, width - inset, height - inset - thickness, color);
        }
    }

    private static void renderShadowFlicker(class_332 drawContext, PeripheralUneaseSystem.RenderState state) {
        // The flicker value decays geometrically and never reaches zero, so this cutoff ends the
        // drawing.
        if (state.shadowFlicker() <= 0.01F) {
            return;
        }

        class_310 client = class_310.method_1551();
        int width = client.method_22683().method_4486();
        int height = client.method_22683().method_4502();
        // For example, the debug flicker of 0.18 gives alpha (int)25.2 = 25.
        int alpha = class_3532.method_15340((int)(state.shadowFlicker() * 140.0F), 0, 255);
        int color = (alpha << 24) | 0x0D1012;
        int sizeW = width / 3;
        int sizeH = height / 3;

        // Corner 0 is top-left, 1 top-right, 2 bottom-left and anything else bottom-right; the
        // system picks 0–3.
        switch (state.shadowCorner()) {
            case 0 -> drawContext.method_25294(0, 0, sizeW, sizeH, color);
            case 1 -> drawContext.method_25294(width - sizeW, 0, width, sizeH, color);
            case 2 -> drawContext.method_25294(0, height - sizeH, sizeW, height, color);
            default -> drawContext.method_25294(width - sizeW, height - sizeH, width, height, color);
        }
    }

    private static void renderPhantoms(class_332 drawContext, class_310 client, List<PeripheralUneaseSystem.PhantomShape> phantoms) {
        if (phantoms.isEmpty() || client.field_1724 == null) {
            return;
        }

        int width = client.method_22683().method_4486();
        int height = client.method_22683().method_4502();
        class_243 eye = client.field_1724.method_5836(1.0F);
        float yaw = client.field_1724.method_36454();

        for (PeripheralUneaseSystem.PhantomShape phantom : phantoms) {
            class_243 delta = phantom.worldPos().method_1020(eye);
            // atan2 of the horizontal offset, shifted by 90 degrees, gives an angle in the same
            // convention as yaw, so after wrapping, 0 means straight ahead and the sign gives the
            // side.
            double angle = Math.toDegrees(Math.atan2(delta.field_1350, delta.field_1352)) - 90.0D;
            float relative = class_3532.method_15393((float) angle - yaw);
            float abs = Math.abs(relative);
            // Only drawn while the phantom sits in the peripheral band of the view.
            if (abs < 12.0F || abs > 105.0F) {
                continue;
            }

            // t maps that band to 0..1, e.g. 58.5 degrees gives 0.5.
            float t = (abs - 12.0F) / 93.0F;
            // A negative angle slides from 34% of the width out to 18 px from the left edge; on a
            // 400 px screen t = 0.5 gives lerp from 136 to 18, i.e. 77. Positive angles mirror
            // this on the right.
            int x = relative < 0.0F
                ? (int) class_3532.method_16439(t, width * 0.34F, 18.0F)
                : (int) class_3532.method_16439(t, width * 0.66F, width - 18.0F);
            // The figure bobs up to 10 px around mid-height; adding maxTicks to the phase puts
            // phantoms with different lifetimes out of step.
            int y = (height / 2) + (int)(Math.sin(client.field_1705.method_1738() * 0.05D + phantom.maxTicks()) * 10.0D);
            int bodyHeight = 42;
            int bodyWidth = 10;
            // maxTicks is at least 50 at spawn, so the division is never by zero.
            float fade = (float)phantom.ticksLeft() / phantom.maxTicks();
            // For example, alpha 0.12 at half its life gives (int)15.3 = 15.
            int alpha = class_3532.method_15340((int)(phantom.alpha() * fade * 255.0F), 0, 255);
            int main = (alpha << 24) | 0x90979D;
            // The halo is a third as opaque as the figure.
            int halo = (Math.max(0, alpha / 3) << 24) | 0xB8C0C8;

            // The 20 x 42 halo goes first so the head and body draw over it; the 10 x 14 head
            // overlaps the 8 px body by 2 px.
            drawContext.method_25294(x - bodyWidth, y - bodyHeight, x + bodyWidth, y, halo);
            drawContext.method_25294(x - 5, y - bodyHeight - 10, x + 5, y - bodyHeight + 4, main);
            drawContext.method_25294(x - 4, y - bodyHeight + 2, x + 4, y, main);
        }
    }
}
