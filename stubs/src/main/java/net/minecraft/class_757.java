// Stand-in for Minecraft's game renderer: loads and drops the post effect the mod asks for by name (it looks the methods up by reflection).
package net.minecraft;

import java.io.InputStream;
import net.minecraft.server.GameLog;

public class class_757 {
    private PostEffect postProcessor;

    public void loadPostProcessor(class_2960 id) {
        String path = "assets/" + id.method_12836() + "/" + id.method_12832();
        try (InputStream in = class_757.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("Missing post effect " + id);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        postProcessor = new PostEffect(id);
        GameLog.print("post effect loaded: " + id);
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
        public float strength;

        PostEffect(class_2960 id) {
            this.id = id;
        }

        public void setUniform(String name, float value) {
            if ("Strength".equals(name)) {
                strength = value;
            }
        }
    }
}
