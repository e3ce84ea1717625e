// Stand-in for Fabric API's HudRenderCallback (written from the mod's calls).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(list -> (d, t) -> list.forEach(l -> l.onHudRender(d, t)));

    void onHudRender(class_332 drawContext, class_9779 tickCounter);
}
