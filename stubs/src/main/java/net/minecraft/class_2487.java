// Stand-in for Minecraft's NBT compound: keyed values that really store and return what was put.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public byte method_10711() {
        return 10;
    }

    public Set<String> method_10541() {
        return entries.keySet();
    }

    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    public boolean method_10573(String key, int type) {
        class_2520 e = entries.get(key);
        return e != null && (e.method_10711() == type || type == 99 && e instanceof Value v && v.value() instanceof Number);
    }

    public class_2520 method_10566(String key, class_2520 value) {
        return entries.put(key, value);
    }

    public void method_10569(String key, int v) {
        entries.put(key, new Value((byte) 3, v));
    }

    public void method_10544(String key, long v) {
        entries.put(key, new Value((byte) 4, v));
    }

    public void method_10548(String key, float v) {
        entries.put(key, new Value((byte) 5, v));
    }

    public void method_10549(String key, double v) {
        entries.put(key, new Value((byte) 6, v));
    }

    public void method_10556(String key, boolean v) {
        entries.put(key, new Value((byte) 1, (byte) (v ? 1 : 0)));
    }

    public void method_10582(String key, String v) {
        entries.put(key, new Value((byte) 8, v));
    }

    /**
     * Keeps the UUID object under type 11, written as two longs, while the game stores a UUID as a
     * four-int array, its type 11 being the int array.
     */
    public void method_25927(String key, UUID v) {
        entries.put(key, new Value((byte) 11, v));
    }

    private double number(String key) {
        return entries.get(key) instanceof Value v ? v.number() : 0;
    }

    public int method_10550(String key) {
        return (int) number(key);
    }

    public long method_10537(String key) {
        return entries.get(key) instanceof Value v && v.value() instanceof Long l ? l : (long) number(key);
    }

    public float method_10583(String key) {
        return (float) number(key);
    }

    public double method_10574(String key) {
        return number(key);
    }

    public boolean method_10577(String key) {
        return number(key) != 0;
    }

    public String method_10558(String key) {
        return entries.get(key) instanceof Value v && v.value() instanceof String s ? s : "";
    }

    public boolean method_25928(String key) {
        return entries.get(key) instanceof Value v && v.value() instanceof UUID;
    }

    public UUID method_25926(String key) {
        if (entries.get(key) instanceof Value v && v.value() instanceof UUID u) {
            return u;
        }
        throw new IllegalArgumentException("No uuid under " + key);
    }

    /** The compound under the key, or a new empty one. */
    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /** The list under the key when its elements have the type, else an empty list. */
    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 l && (l.isEmpty() || l.method_10601() == type)) {
            return l;
        }
        return new class_2499();
    }

    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v.method_10707()));
        return copy;
    }

    public class_2520 method_10707() {
        return method_10553();
    }

    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            out.writeByte(e.getValue().method_10711());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    static class_2487 readCompound(DataInput in) throws IOException {
        class_2487 c = new class_2487();
        for (byte type = in.readByte(); type != 0; type = in.readByte()) {
            String key = in.readUTF();
            c.entries.put(key, class_2520.read(type, in));
        }
        return c;
    }

    /** Writes the whole compound to a file. */
    public static void writeFile(class_2487 nbt, java.nio.file.Path file) throws IOException {
        java.nio.file.Files.createDirectories(file.getParent());
        // Writes the entries directly into the GZIP stream with no root type byte or name, which
        // the game's compressed NBT files put before the compound.
        try (java.io.DataOutputStream out = new java.io.DataOutputStream(new java.util.zip.GZIPOutputStream(java.nio.file.Files.newOutputStream(file)))) {
            nbt.write(out);
        }
    }

    /** Reads a compound written by writeFile, or null when there is no file. */
    public static class_2487 readFile(java.nio.file.Path file) throws IOException {
        if (!java.nio.file.Files.exists(file)) {
            return null;
        }
        try (java.io.DataInputStream in = new java.io.DataInputStream(new java.util.zip.GZIPInputStream(java.nio.file.Files.newInputStream(file)))) {
            return readCompound(in);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 c && c.entries.equals(entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
