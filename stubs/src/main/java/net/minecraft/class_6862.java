// Stand-in for Minecraft's tag key: a named set of blocks.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public record class_6862<T>(class_2960 comp_327, Set<T> members) {
    public static <T> class_6862<T> of(String id) {
        return new class_6862<>(class_2960.method_60654(id), new HashSet<>());
    }
}
