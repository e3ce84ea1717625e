// Stand-in for Minecraft's game client: screens, the player and world seen from the client, sound, options, toasts, HUD and the per-tick client work.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.server.GameLog;
import net.minecraft.server.MinecraftServer;

public class class_310 implements Executor {
    private static class_310 instance;
    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();
    public final class_329 field_1705 = new class_329();
    public final class_315 field_1690 = new class_315();
    private final class_1144 soundManager = new class_1144();
    private final class_1142 musicTracker = new class_1142();
    private final class_1041 window = new class_1041();
    private final class_340 debugHud = new class_340();
    private final class_3283 packManager = new class_3283();
    private final class_374 toastManager = new class_374();
    private final class_634 networkHandler = new class_634();
    private MinecraftServer server;
    private Map<class_1299<?>, class_897<?>> renderers;
    public boolean running = true;
    public int mouseX;
    public int mouseY;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        // Runs the task at once on the calling thread, while the game queues tasks sent from other
        // threads for the client thread.
        task.run();
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_1142 method_1538() {
        return musicTracker;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_340 method_53526() {
        return debugHud;
    }

    public class_3283 method_1520() {
        return packManager;
    }

    public class_374 method_1566() {
        return toastManager;
    }

    public class_634 method_1562() {
        return field_1724 == null ? null : networkHandler;
    }

    /** The integrated server, while a world is open. */
    public MinecraftServer method_1576() {
        return server;
    }

    /** The multiplayer server entry: none, this is single player. */
    public Object method_1558() {
        return null;
    }

    public CompletableFuture<Void> method_1521() {
        GameLog.print("resources reloaded");
        // Completes at once without reloading anything, while the game's future finishes after an
        // asynchronous reload.
        return CompletableFuture.completedFuture(null);
    }

    /** Quits the game. */
    public void method_1490() {
        GameLog.print("game closing");
        running = false;
    }

    /** Opens the screen; none without a world means the title screen. */
    public void method_1507(class_437 screen) {
        // With no screen in a world this opens nothing, where the game can open the death screen
        // for a dead player.
        if (screen == null && field_1687 == null) {
            screen = new class_442();
        }
        // The old screen gets no removed() call here, unlike the game.
        if (field_1755 != null) {
            GameLog.print("screen closed: " + field_1755);
        }
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
            GameLog.print("screen opened: " + screen);
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, window.method_4486(), window.method_4502());
        }
    }

    /** The player joins a world of the integrated server. */
    public void joinWorld(MinecraftServer server, class_3222 player) {
        this.server = server;
        field_1687 = new class_638(player.method_51469());
        field_1724 = new class_746(field_1687, player);
        method_1507(null);
    }

    /** Back to the title screen. */
    public void leaveWorld() {
        server = null;
        field_1724 = null;
        field_1687 = null;
        method_1507(new class_442());
    }

    public void onPayload(Object payload) {
        GameLog.print("payload received: " + payload);
    }

    /** Renders one frame and returns its draw calls: the entity renderers for the entities in the client world, the post effect, the HUD
     *  (in a world) and the open screen with its after-render listeners (stand-in entry point for the start). */
    public List<String> render() {
        if (renderers == null) {
            renderers = new class_5617.class_5618().createRenderers();
        }
        class_897.takeRenderLog();
        if (field_1724 != null) {
            for (class_1297 entity : field_1687.allEntities()) {
                class_897<?> renderer = renderers.get(entity.method_5864());
                if (renderer != null) {
                    field_1687.drawAsClientCopy(entity, () -> renderer.renderFrame(entity, 1.0F));
                }
            }
        }
        List<String> lines = new ArrayList<>(class_897.takeRenderLog());
        if (field_1773.postProcessor() != null) {
            lines.add(field_1773.postProcessor().toString());
        }
        if (field_1724 != null) {
            class_332 hud = new class_332();
            HudRenderCallback.EVENT.invoker().onHudRender(hud, new class_9779() {
            });
            hud.calls.forEach(call -> lines.add("hud " + call));
        }
        if (field_1755 != null) {
            class_437 screen = field_1755;
            class_332 context = new class_332();
            screen.method_25394(context, mouseX, mouseY, 1.0F);
            ScreenEvents.afterRender(screen).invoker().afterRender(screen, context, mouseX, mouseY, 1.0F);
            context.calls.forEach(call -> lines.add("screen " + call));
        }
        return lines;
    }

    /** One client tick. */
    public void tick() {
        field_1705.ticks++;
        if (field_1724 != null && field_1724.serverPlayer().method_31481()) {
            class_3222 now = server.method_3760().method_14602(field_1724.method_5667());
            if (now != null) {
                field_1687 = new class_638(now.method_51469());
                field_1724 = new class_746(field_1687, now);
            }
        }
        if (field_1724 != null) {
            if (field_1687.serverWorld() != field_1724.serverPlayer().method_51469()) {
                field_1687 = new class_638(field_1724.serverPlayer().method_51469());
                field_1724.setWorld(field_1687);
            }
            field_1724.pull();
            field_1687.tickPositions();
        }
        if (field_1755 != null) {
            field_1755.method_25393();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        if (field_1724 != null) {
            field_1724.push();
        }
    }
}
