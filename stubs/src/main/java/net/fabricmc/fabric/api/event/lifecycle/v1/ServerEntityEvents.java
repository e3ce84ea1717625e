// Stand-in for Fabric API's ServerEntityEvents (written from the mod's calls).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_3218;

public final class ServerEntityEvents {
    public static final Event<Load> ENTITY_LOAD = new Event<>(list -> (e, w) -> list.forEach(l -> l.onLoad(e, w)));
    public static final Event<Unload> ENTITY_UNLOAD = new Event<>(list -> (e, w) -> list.forEach(l -> l.onUnload(e, w)));

    @FunctionalInterface
    public interface Load {
        void onLoad(class_1297 entity, class_3218 world);
    }

    @FunctionalInterface
    public interface Unload {
        /** The world is a plain world here: the mod checks that it is a server world. */
        void onUnload(class_1297 entity, class_1937 world);
    }
}
