// Stand-in for Minecraft's game renderer: loads and drops the post effect the mod asks for by name. loadPostProcessor, disablePostProcessor,
// postProcessor and setUniform carry those names (not intermediary ones) because ClientEffectController looks them up by reflection under them.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.GameLog;

public class class_757 {
    private PostEffect postProcessor;

    /** Reads the post chain; each pass's program outside the game's own namespace must be on the classpath. */
    public void loadPostProcessor(class_2960 id) {
        JsonObject chain = json("assets/" + id.method_12836() + "/" + id.method_12832());
        PostEffect effect = new PostEffect(id);
        for (JsonElement pass : chain.getAsJsonArray("passes")) {
            class_2960 program = class_2960.method_60654(pass.getAsJsonObject().get("name").getAsString());
            if (!program.method_12836().equals("minecraft")) {
                json("assets/" + program.method_12836() + "/shaders/program/" + program.method_12832() + ".json");
            }
            effect.passes.add(program.toString());
            if (pass.getAsJsonObject().has("uniforms")) {
                pass.getAsJsonObject().getAsJsonArray("uniforms").forEach(u -> effect.uniforms.put(u.getAsJsonObject().get("name").getAsString(),
                        u.getAsJsonObject().getAsJsonArray("values").get(0).getAsFloat()));
            }
        }
        postProcessor = effect;
        GameLog.print("post effect loaded: " + id + " passes " + effect.passes + " uniforms " + effect.uniforms.keySet());
    }

    private static JsonObject json(String path) {
        try (InputStream in = class_757.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("Missing shader file " + path);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void disablePostProcessor() {
        if (postProcessor != null) {
            GameLog.print("post effect dropped: " + postProcessor.id);
            postProcessor = null;
        }
    }

    public PostEffect postProcessor() {
        return postProcessor;
    }

    public static class PostEffect {
        final class_2960 id;
        final List<String> passes = new ArrayList<>();
        /** The uniforms the passes declare, with their current values. */
        final Map<String, Float> uniforms = new LinkedHashMap<>();

        PostEffect(class_2960 id) {
            this.id = id;
        }

        /** Sets a uniform the passes declare; fails for one they do not. */
        public void setUniform(String name, float value) {
            if (!uniforms.containsKey(name)) {
                throw new IllegalArgumentException("No uniform " + name + " in " + id);
            }
            uniforms.put(name, value);
        }

        /** How the frame shows it (stand-in helper). */
        @Override
        public String toString() {
            StringBuilder out = new StringBuilder("post effect " + id);
            uniforms.forEach((k, v) -> out.append(' ').append(k).append(' ').append(String.format(java.util.Locale.ROOT, "%.2f", v)));
            return out.toString();
        }
    }
}
