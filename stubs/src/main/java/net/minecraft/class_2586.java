// Stand-in for Minecraft's block entity (written from the mod's calls).
package net.minecraft;

public class class_2586 {
    protected final class_2338 pos;

    public class_2586(class_2338 pos) {
        this.pos = pos;
    }

}
