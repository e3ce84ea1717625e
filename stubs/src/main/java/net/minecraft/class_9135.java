// Stand-in for Minecraft's basic packet codecs, on the netty buffer (written from the mod's calls).
package net.minecraft;

import java.nio.charset.StandardCharsets;

public final class class_9135 {
    /** float */
    public static final class_9139<class_9129, Float> field_48552 = class_9139.method_56438(b -> b.buf.readFloat(), (b, v) -> b.buf.writeFloat(v));
    /** double */
    public static final class_9139<class_9129, Double> field_48553 = class_9139.method_56438(b -> b.buf.readDouble(), (b, v) -> b.buf.writeDouble(v));
    /** int */
    public static final class_9139<class_9129, Integer> field_49675 = class_9139.method_56438(b -> b.buf.readInt(), (b, v) -> b.buf.writeInt(v));
    /** UTF-8 string, length first */
    public static final class_9139<class_9129, String> field_48554 = class_9139.method_56438(b -> {
        byte[] bytes = new byte[b.buf.readInt()];
        b.buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }, (b, v) -> {
        byte[] bytes = v.getBytes(StandardCharsets.UTF_8);
        b.buf.writeInt(bytes.length);
        b.buf.writeBytes(bytes);
    });
}
