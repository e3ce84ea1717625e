// Stand-in for Minecraft's NBT list (written from the mod's calls).
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Accepts elements of mixed types, unlike Minecraft's list, which refuses one whose type differs
 * from the type it holds.
 */
public class class_2499 extends ArrayList<class_2520> implements class_2520 {
    public byte method_10711() {
        return 9;
    }

    /** The type of the elements. */
    public byte method_10601() {
        return isEmpty() ? 0 : get(0).method_10711();
    }

    public class_2520 method_10707() {
        class_2499 copy = new class_2499();
        forEach(e -> copy.add(e.method_10707()));
        return copy;
    }

    public void write(DataOutput out) throws IOException {
        out.writeByte(method_10601());
        out.writeInt(size());
        for (class_2520 e : this) {
            e.write(out);
        }
    }

    static class_2499 readList(DataInput in) throws IOException {
        byte type = in.readByte();
        int n = in.readInt();
        class_2499 list = new class_2499();
        for (int i = 0; i < n; i++) {
            list.add(class_2520.read(type, in));
        }
        return list;
    }
}
