// Stand-in for Fabric API's ScreenEvents (written from the mod's calls).
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>(list -> (c, s, w, h) -> list.forEach(l -> l.afterInit(c, s, w, h)));
    private static final Map<class_437, Event<AfterRender>> AFTER_RENDER = new WeakHashMap<>();

    public static Event<AfterRender> afterRender(class_437 screen) {
        // The stub keeps one event per screen for the screen's whole life, while Fabric renews a
        // screen's events on each init.
        return AFTER_RENDER.computeIfAbsent(screen, s -> new Event<>(list -> (sc, d, x, y, t) -> list.forEach(l -> l.afterRender(sc, d, x, y, t))));
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }
}
