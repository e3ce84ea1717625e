// Stand-in for Minecraft's draw context: records fills and text as lines for the start's `frame` word (written from the mod's calls).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    /** The draw calls of this context, in order: {@code fill x,y WxH #aarrggbb} and {@code text "..." at x,y #aarrggbb}. */
    public final List<String> calls = new ArrayList<>();

    /** Fills the rectangle between the two corners with an ARGB colour. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        int x = Math.min(x1, x2);
        int y = Math.min(y1, y2);
        calls.add("fill " + x + "," + y + " " + Math.abs(x2 - x1) + "x" + Math.abs(y2 - y1) + " " + hex(color));
    }

    /** Text centred on x. */
    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        drawText(text, centerX - font.method_1727(text) / 2, y, color);
    }

    /** Text starting at x; returns the x after it. */
    public int method_25303(class_327 font, String text, int x, int y, int color) {
        drawText(text, x, y, color);
        return x + font.method_1727(text);
    }

    /** Text (a class_2561) centred on x. */
    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_25300(font, text.getString(), centerX, y, color);
    }

    /** Text (a class_2561) starting at x; returns the x after it. */
    public int method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        return method_25303(font, text.getString(), x, y, color);
    }

    private void drawText(String text, int x, int y, int color) {
        // A colour given without an alpha byte (plain RGB) draws opaque.
        int argb = (color >>> 24) == 0 ? color | 0xFF000000 : color;
        calls.add("text \"" + text + "\" at " + x + "," + y + " " + hex(argb));
    }

    private static String hex(int color) {
        return String.format("#%08x", color);
    }
}
