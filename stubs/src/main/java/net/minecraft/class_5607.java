// Stand-in for Minecraft's textured model data: model data plus its texture size, baked into model parts (written from the mod's calls).
package net.minecraft;

public class class_5607 {
    public final class_5609 data;
    public final int textureWidth;
    public final int textureHeight;

    private class_5607(class_5609 data, int textureWidth, int textureHeight) {
        this.data = data;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
    }

    public static class_5607 method_32110(class_5609 data, int textureWidth, int textureHeight) {
        return new class_5607(data, textureWidth, textureHeight);
    }

    /** A root part with one child per part of the data (stand-in helper, used by the renderer context). */
    public class_630 bakeRoot() {
        class_630 root = new class_630("root");
        data.parts.keySet().forEach(name -> root.children.put(name, new class_630(name)));
        return root;
    }
}
