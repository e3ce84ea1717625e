// Stand-in for Minecraft's matrix stack: push, pop, translate and scale on joml matrices (written from the mod's calls).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_4587 {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new Matrix4f());
    }

    /** Push: a copy of the top matrix. */
    public void method_22903() {
        stack.push(new Matrix4f(stack.peek()));
    }

    /** Pop: fails when only the base matrix is left. */
    public void method_22909() {
        if (stack.size() == 1) {
            throw new IllegalStateException("Matrix stack popped more than pushed");
        }
        stack.pop();
    }

    /** Translate the top matrix. */
    public void method_46416(float x, float y, float z) {
        stack.peek().translate(x, y, z);
    }

    /** Scale the top matrix. */
    public void method_22905(float x, float y, float z) {
        stack.peek().scale(x, y, z);
    }

    /** Pushes not yet popped (stand-in helper). */
    public int depth() {
        return stack.size() - 1;
    }

    /** The top matrix's offset and scale, or "" when it is the identity (stand-in helper). */
    public String describe() {
        Matrix4f top = stack.peek();
        Vector3f offset = top.getTranslation(new Vector3f());
        Vector3f scale = top.getScale(new Vector3f());
        StringBuilder out = new StringBuilder();
        if (offset.lengthSquared() > 1.0e-12f) {
            out.append(" offset ").append(triple(offset));
        }
        if (Math.abs(scale.x - 1) + Math.abs(scale.y - 1) + Math.abs(scale.z - 1) > 1.0e-6f) {
            out.append(" scale ").append(triple(scale));
        }
        return out.toString();
    }

    private static String triple(Vector3f v) {
        return num(v.x) + "," + num(v.y) + "," + num(v.z);
    }

    static String num(double value) {
        String text = String.format(Locale.ROOT, "%.3f", value);
        text = text.replaceAll("0+$", "").replaceAll("\\.$", "");
        return text.equals("-0") ? "0" : text;
    }
}
