// Stand-in for Minecraft's NBT element: each element writes itself as a type byte and its value.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    byte method_10711();

    void write(DataOutput out) throws IOException;

    class_2520 method_10707();

    static class_2520 read(byte type, DataInput in) throws IOException {
        // Types 2, 7 and 12, which the game reads as short, byte array and long array, end in an
        // IOException here.
        return switch (type) {
            case 9 -> class_2499.readList(in);
            case 10 -> class_2487.readCompound(in);
            default -> Value.read(type, in);
        };
    }

    /** A single value: 1 byte (boolean), 3 int, 4 long, 5 float, 6 double, 8 string, 11 uuid. */
    record Value(byte method_10711, Object value) implements class_2520 {
        public void write(DataOutput out) throws IOException {
            switch (method_10711) {
                case 1 -> out.writeByte((Byte) value);
                case 3 -> out.writeInt((Integer) value);
                case 4 -> out.writeLong((Long) value);
                case 5 -> out.writeFloat((Float) value);
                case 6 -> out.writeDouble((Double) value);
                case 8 -> out.writeUTF((String) value);
                // Two longs with no length prefix, while the game's type 11 is an int array
                // written as a length and then the ints.
                case 11 -> {
                    out.writeLong(((java.util.UUID) value).getMostSignificantBits());
                    out.writeLong(((java.util.UUID) value).getLeastSignificantBits());
                }
                default -> throw new IOException("Unknown tag type " + method_10711);
            }
        }

        static Value read(byte type, DataInput in) throws IOException {
            Object v = switch (type) {
                case 1 -> in.readByte();
                case 3 -> in.readInt();
                case 4 -> in.readLong();
                case 5 -> in.readFloat();
                case 6 -> in.readDouble();
                case 8 -> in.readUTF();
                case 11 -> new java.util.UUID(in.readLong(), in.readLong());
                default -> throw new IOException("Unknown tag type " + type);
            };
            return new Value(type, v);
        }

        public class_2520 method_10707() {
            return this;
        }

        double number() {
            return value instanceof Number n ? n.doubleValue() : 0;
        }
    }
}
