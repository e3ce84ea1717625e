// Stand-in for Fabric API's PlayerBlockBreakEvents (written from the mod's calls).
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

public final class PlayerBlockBreakEvents {
    public static final Event<Before> BEFORE = new Event<>(list -> (w, p, pos, s, be) -> {
        for (Before l : list) {
            if (!l.beforeBlockBreak(w, p, pos, s, be)) {
                return false;
            }
        }
        return true;
    });
    public static final Event<After> AFTER = new Event<>(list -> (w, p, pos, s, be) -> list.forEach(l -> l.afterBlockBreak(w, p, pos, s, be)));

    @FunctionalInterface
    public interface Before {
        boolean beforeBlockBreak(class_1937 world, class_1657 player, class_2338 pos, class_2680 state, class_2586 blockEntity);
    }

    @FunctionalInterface
    public interface After {
        void afterBlockBreak(class_1937 world, class_1657 player, class_2338 pos, class_2680 state, class_2586 blockEntity);
    }
}
