// Stand-in for Minecraft's text renderer (font): fixed 6-pixel glyphs (written from the mod's calls).
package net.minecraft;

public class class_327 {
    /** Width in pixels of the text: 6 per character. */
    public int method_1727(String text) {
        return text == null ? 0 : 6 * text.length();
    }
}
