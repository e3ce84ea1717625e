// Stand-in helper for GeckoLib's resource loading: reads geometry and animation JSON from the classpath, failing loudly when missing.
package software.bernie.geckolib.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2960;

final class GeoResources {
    /**
     * This cache is never cleared, so each id is read once, whereas GeckoLib reloads on a resource
     * reload.
     */
    private static final Map<class_2960, JsonObject> LOADED = new HashMap<>();

    private GeoResources() {
    }

    /** The JSON object at assets/<namespace>/<path>, read once through the given loader. */
    static JsonObject json(class_2960 id, ClassLoader loader) {
        JsonObject cached = LOADED.get(id);
        if (cached != null) {
            return cached;
        }
        String path = "assets/" + id.method_12836() + "/" + id.method_12832();
        // Files come straight from the model's classpath, not through the game's resource manager,
        // so resource packs cannot replace them.
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("GeckoLib resource missing from the classpath: " + path);
            }
            JsonElement root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            if (!root.isJsonObject()) {
                throw new IllegalStateException("GeckoLib resource is not a JSON object: " + path);
            }
            LOADED.put(id, root.getAsJsonObject());
            return root.getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            if (e instanceof IllegalStateException ise) {
                throw ise;
            }
            throw new IllegalStateException("GeckoLib resource unreadable: " + path, e);
        }
    }

    /** Fails unless the animation file's "animations" object has the named animation. */
    static void requireAnimation(class_2960 animationFile, String name, ClassLoader loader) {
        JsonObject file = json(animationFile, loader);
        JsonElement animations = file.get("animations");
        if (animations == null || !animations.isJsonObject()) {
            throw new IllegalStateException("No \"animations\" object in " + animationFile);
        }
        if (!animations.getAsJsonObject().has(name)) {
            throw new IllegalStateException("Animation \"" + name + "\" not found in " + animationFile);
        }
    }
}
