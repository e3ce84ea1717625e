// Stand-in for Minecraft's entity renderer factory and its context (written from the mod's calls).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    /** Creates the renderer. */
    class_897<T> method_32107(class_5618 context);

    /** What a renderer factory gets: baked model layers and the shared draw helpers. */
    final class class_5618 {
        /** Bakes the layer's model: a mod layer from EntityModelLayerRegistry, else a vanilla one; fails for an unknown layer. */
        public class_630 method_32167(class_5601 layer) {
            EntityModelLayerRegistry.TexturedModelDataProvider provider = EntityModelLayerRegistry.LAYERS.get(layer);
            class_5607 data = provider != null ? provider.createModelData() : class_5602.modelData(layer);
            if (data == null) {
                throw new IllegalArgumentException("No model for layer " + layer.method_35743() + "#" + layer.method_35744());
            }
            return data.bakeRoot();
        }

        /** The handle the armor feature takes as its last argument. */
        public Handle method_48481() {
            return new Handle("method_48481");
        }

        /** The handle the held item feature takes. */
        public Handle method_43338() {
            return new Handle("method_43338");
        }

        /** One renderer per entity type registered in EntityRendererRegistry (stand-in helper for the client). */
        public Map<class_1299<?>, class_897<?>> createRenderers() {
            Map<class_1299<?>, class_897<?>> renderers = new LinkedHashMap<>();
            EntityRendererRegistry.FACTORIES.forEach((type, factory) -> renderers.put(type, factory.method_32107(this)));
            return renderers;
        }

        /** A shared helper the renderers only pass along. */
        public record Handle(String name) {
        }
    }
}
