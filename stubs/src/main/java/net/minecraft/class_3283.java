// Stand-in for Minecraft's resource pack manager: the known and the enabled pack ids.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.server.GameLog;

public class class_3283 {
    /** Built-in packs offered by mods, by their id "namespace:path". */
    public static final List<String> BUILTIN = new ArrayList<>();
    private final Set<String> known = new LinkedHashSet<>();
    private final Set<String> enabled = new LinkedHashSet<>(List.of("vanilla"));

    /**
     * Only adds ids, unlike Minecraft's manager, whose rescan also drops vanished packs from the
     * known and enabled ones.
     */
    public void method_14445() {
        known.add("vanilla");
        known.addAll(BUILTIN);
    }

    public Collection<String> method_29206() {
        return new ArrayList<>(known);
    }

    public Collection<String> method_29210() {
        return new ArrayList<>(enabled);
    }

    public boolean method_49427(String id) {
        boolean changed = known.contains(id) && enabled.add(id);
        if (changed) {
            GameLog.print("pack enabled: " + id);
        }
        return changed;
    }

    public boolean method_49428(String id) {
        boolean changed = enabled.remove(id);
        if (changed) {
            GameLog.print("pack disabled: " + id);
        }
        return changed;
    }
}
