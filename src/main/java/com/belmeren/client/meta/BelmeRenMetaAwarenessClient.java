/*
 * Schedules and draws four timed text effects: a line over class_433 screens, a HUD line while
 * method_53536 reports true, a class_370 popup, and a line over class_526 screens. init registers
 * an end-of-tick handler, a HUD callback and a screen-init hook. Each tick counts down the three
 * timed texts in the one shared MetaAwarenessState and records world entry, nearby GrayManEntity,
 * EchoEntity and HushEntity instances, waking and debug-open edges, then tries the triggers. The
 * render callbacks only read that state. Every trigger is gated by the synced act and tension from
 * PeripheralUneaseSystem, its config switch, a cooldown and a random roll; handleDebugAction
 * forces them past most of those checks.
 */
package com.belmeren.client.meta;

import com.belmeren.client.effect.PeripheralUneaseSystem;
import com.belmeren.entity.EchoEntity;
import com.belmeren.entity.GrayManEntity;
import com.belmeren.entity.HushEntity;
import com.belmeren.system.HorrorAct;

import java.util.Random;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_370;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_526;

public final class BelmeRenMetaAwarenessClient {
    /**
     * One shared generator drives every chance roll, overlay length and phrase pick.
     */
    private static final Random RNG = new Random();
    /**
     * The single state object written by the tick handler and handleDebugAction and read by the
     * three render callbacks.
     */
    private static final MetaAwarenessState STATE = new MetaAwarenessState();

    /**
     * Overlay length is drawn uniformly from 20 to 60 ticks inclusive (see
     * tryTriggerPauseAwareness).
     */
    private static final int PAUSE_OVERLAY_MIN_TICKS = 20;
    private static final int PAUSE_OVERLAY_MAX_TICKS = 60;
    private static final int DEBUG_LINE_TICKS = 80;
    private static final int WORLD_LIST_TICKS = 120;
    /**
     * Presence counts as recent while at most 2400 method_8510 ticks have passed since
     * markPresence; the comparison is <=.
     */
    private static final long RECENT_PRESENCE_WINDOW_TICKS = 2400L;

    /**
     * Guards init so that a second call does not register every callback twice.
     */
    private static boolean initialized;
    /**
     * Holds the previous tick's debug-open value so a debug-open trigger fires only on the
     * closed-to-open edge.
     */
    private static boolean wasDebugOpen;
    /**
     * Holds the previous tick's world kind so join handling runs once per entry rather than every
     * tick.
     */
    private static boolean wasInIntegratedWorld;

    private BelmeRenMetaAwarenessClient() {
    }

    /**
     * MetaAwarenessConfig.init runs before any callback can fire.
     */
    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        MetaAwarenessConfig.init();

        ClientTickEvents.END_CLIENT_TICK.register(BelmeRenMetaAwarenessClient::onClientTick);
        HudRenderCallback.EVENT.register((drawContext, tickCounter) -> renderHud(drawContext));
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> onScreenInit(screen));
    }

    /**
     * The action is lowercased with the default locale, so "Pause" matches "pause"; a null action
     * throws from toLowerCase, and an unknown one does nothing. Forced flags stay set until the
     * matching mark method or resetCooldowns clears them. Debug and toast run at once with forced
     * true, which still leaves their config switches in force.
     */
    public static void handleDebugAction(String action) {
        class_310 client = class_310.method_1551();
        switch (action.toLowerCase()) {
            case "pause" -> {
                STATE.forcePause(true);
                // Shown now if the pause menu is open; otherwise the flag waits for the next tick
                // with the pause menu open, which takes it.
                if (client.field_1755 instanceof class_433) {
                    tryTriggerPauseAwareness(client, true);
                }
            }
            case "debug" -> {
                STATE.forceDebug(true);
                showDebugAwareness(client, true);
            }
            case "toast" -> {
                STATE.forceToast(true);
                maybeShowFalseToast(client, true);
            }
            case "worldlist" -> {
                STATE.forceWorldList(true);
                // Outside an integrated world the name is empty, and rememberObservedWorld ignores
                // it. As with pause, an unopened world list takes the flag when it next ticks.
                STATE.rememberObservedWorld(currentWorldName(client), true);
                if (client.field_1755 instanceof class_526) {
                    tryTriggerWorldListAwareness(client, true);
                }
            }
            case "cooldowns_reset" -> STATE.resetCooldowns();
            default -> {
            }
        }
    }

    /**
     * Runs on every screen init, so each new class_433 or class_526 instance gets its own
     * after-render listener; other screens get none.
     */
    private static void onScreenInit(class_437 screen) {
        if (screen instanceof class_433 gameMenuScreen) {
            ScreenEvents.afterRender(gameMenuScreen).register((currentScreen, drawContext, mouseX, mouseY, tickDelta) -> renderPauseOverlay(currentScreen, drawContext));
        } else if (screen instanceof class_526 selectWorldScreen) {
            ScreenEvents.afterRender(selectWorldScreen).register((currentScreen, drawContext, mouseX, mouseY, tickDelta) -> renderWorldListAwareness(currentScreen, drawContext));
        }
    }

    /**
     * The countdowns tick before the world check, so timed texts still expire while no world is
     * loaded, for example on a class_526 screen.
     */
    private static void onClientTick(class_310 client) {
        STATE.tickPauseOverlay();
        STATE.tickDebugLine();
        STATE.tickWorldListText();

        // No world: run exit handling and clear wasDebugOpen, so the first debug open after
        // rejoining counts as an edge.
        if (client.field_1724 == null || client.field_1687 == null) {
            handleWorldExit(client);
            wasDebugOpen = false;
            return;
        }

        // A world counts as integrated when method_1576 is non-null and method_1558 is null. On
        // entry the join tick is stamped, and a join popup is armed only if the sticky marked flag
        // was already set, for example by an earlier session.
        boolean integratedWorld = client.method_1576() != null && client.method_1558() == null;
        if (integratedWorld && !wasInIntegratedWorld) {
            STATE.setJoinTick(client.field_1687.method_8510());
            STATE.setJoinToastPending(STATE.lastObservedWorldMarked());
        }
        // Stored only after the edge test, so the test fires once per entry.
        wasInIntegratedWorld = integratedWorld;

        // Order matters: presence is recorded before the sleep and debug checks read
        // isRecentPresence on the same tick.
        updateObservedWorldState(client, integratedWorld);
        updateRecentPresence(client);
        updateSleepToast(client);
        updateDebugAwareness(client);
        maybeShowJoinToast(client);

        // Both screen triggers are retried every tick while their screen is open; only the
        // cooldown and chance roll keep them from firing repeatedly.
        if (client.field_1755 instanceof class_433) {
            tryTriggerPauseAwareness(client, STATE.forcePause());
        }
        if (client.field_1755 instanceof class_526) {
            tryTriggerWorldListAwareness(client, STATE.forceWorldList());
        }
    }

    /**
     * The world-list trigger is tried here, because the world-select screen is normally open while
     * no world is loaded.
     */
    private static void handleWorldExit(class_310 client) {
        wasInIntegratedWorld = false;
        if (client.field_1755 instanceof class_526) {
            tryTriggerWorldListAwareness(client, STATE.forceWorldList());
        }
    }

    private static void updateObservedWorldState(class_310 client, boolean integratedWorld) {
        if (!integratedWorld) {
            return;
        }

        String worldName = currentWorldName(client);
        if (worldName.isBlank()) {
            return;
        }

        // A world is marked when tension is at least 30, presence is recent, or an anomaly is
        // within 40. The mark is one flag, not one per world: once set, it stays set for every
        // later name.
        boolean marked = PeripheralTension.highEnough(30f)
                || isRecentPresence(client.field_1687.method_8510())
                || hasNearbyAnomaly(client, 40.0);
        STATE.rememberObservedWorld(worldName, marked);
    }

    private static void updateRecentPresence(class_310 client) {
        if (hasNearbyAnomaly(client, 28.0)) {
            STATE.markPresence(client.field_1687.method_8510());
        }
    }

    /**
     * Fires on the waking edge: asleep last tick, awake now, tension at least 45 or presence
     * recent, and at least 12000 ticks since the last stamp. markSleepToast stamps even when
     * maybeShowFalseToast declines, so a declined attempt still waits the full 12000. Any popup
     * shown elsewhere also restarts this wait, through markFalseToast.
     */
    private static void updateSleepToast(class_310 client) {
        boolean sleeping = client.field_1724.method_6113();
        if (STATE.wasSleeping()
                && !sleeping
                && (PeripheralTension.highEnough(45f) || isRecentPresence(client.field_1687.method_8510()))
                && ticksSince(client.field_1687.method_8510(), STATE.lastSleepToastTick()) >= 12_000L) {
            maybeShowFalseToast(client, false);
            STATE.markSleepToast(client.field_1687.method_8510());
        }

        // Updated every tick, including when the waking branch ran, so one wake gives one attempt.
        STATE.setWasSleeping(sleeping);
    }

    private static void updateDebugAwareness(class_310 client) {
        boolean debugOpen = client.method_53526().method_53536();
        if (debugOpen && !wasDebugOpen) {
            showDebugAwareness(client, false);
        }
        wasDebugOpen = debugOpen;
    }

    /**
     * Checks run in order: act, switch, conditions, cooldown, then roll. Forced skips all but the
     * switch. The cooldown is seconds times 20: 30 s becomes 600 ticks. The roll passes when
     * nextFloat, which lies in [0,1), is at most the chance, so 0.25 passes about a quarter of the
     * time and 1 or more always passes.
     */
    private static void tryTriggerPauseAwareness(class_310 client, boolean forced) {
        if (!forced && PeripheralTension.actId() < HorrorAct.INTRUSION.id()) {
            return;
        }
        if (!MetaAwarenessConfig.pauseAwarenessEnabled()) {
            return;
        }
        if (!forced && !pauseConditionsMet(client)) {
            return;
        }

        // With no world the stamp is 0.
        long now = client.field_1687 != null ? client.field_1687.method_8510() : 0L;
        long cooldownTicks = MetaAwarenessConfig.pauseAwarenessCooldownSeconds() * 20L;
        if (!forced && ticksSince(now, STATE.lastPauseAwarenessTick()) < cooldownTicks) {
            return;
        }

        if (!forced && RNG.nextFloat() > MetaAwarenessConfig.pauseAwarenessChance()) {
            return;
        }

        // nextInt(41) gives 0 to 40, so the overlay lasts 20 to 60 ticks.
        STATE.showPauseOverlay(MetaPhrasePool.randomPause(RNG), PAUSE_OVERLAY_MIN_TICKS + RNG.nextInt(PAUSE_OVERLAY_MAX_TICKS - PAUSE_OVERLAY_MIN_TICKS + 1));
        // Also clears forcePause, so a forced request is used up by one showing.
        STATE.markPauseAwareness(now);
    }

    /**
     * Same gate order as the pause trigger. After an 80-tick line, a 35% roll may chain a popup
     * when the call is forced, tension is at least 60, or presence is recent. The forced value is
     * passed on, so a forced debug line also skips the popup's act, cooldown and chance checks.
     */
    private static void showDebugAwareness(class_310 client, boolean forced) {
        if (!forced && PeripheralTension.actId() < HorrorAct.INTRUSION.id()) {
            return;
        }
        if (!MetaAwarenessConfig.debugAwarenessEnabled()) {
            return;
        }
        if (!forced && !debugConditionsMet(client)) {
            return;
        }

        long now = client.field_1687 != null ? client.field_1687.method_8510() : 0L;
        long cooldownTicks = MetaAwarenessConfig.debugAwarenessCooldownSeconds() * 20L;
        if (!forced && ticksSince(now, STATE.lastDebugAwarenessTick()) < cooldownTicks) {
            return;
        }

        if (!forced && RNG.nextFloat() > MetaAwarenessConfig.debugAwarenessChance()) {
            return;
        }

        STATE.showDebugLine(MetaPhrasePool.randomDebug(RNG), DEBUG_LINE_TICKS);
        STATE.markDebugAwareness(now);

        if (forced || PeripheralTension.highEnough(60f) || isRecentPresence(now)) {
            if (RNG.nextFloat() < 0.35f) {
                maybeShowFalseToast(client, forced);
            }
        }
    }

    /**
     * Waits 200 ticks after the join stamp, then makes one attempt per entry. It needs tension of
     * at least 40 or a marked world, then a 22% roll, and then the popup's own cooldown and
     * chance, so the combined odds are lower than 22%. Pending is cleared on every outcome past
     * the wait.
     */
    private static void maybeShowJoinToast(class_310 client) {
        if (!STATE.joinToastPending() || client.field_1687 == null) {
            return;
        }

        if (client.field_1687.method_8510() - STATE.joinTick() < 200L) {
            return;
        }

        if (!PeripheralTension.highEnough(40f) && !STATE.lastObservedWorldMarked()) {
            STATE.setJoinToastPending(false);
            return;
        }

        if (RNG.nextFloat() < 0.22f) {
            maybeShowFalseToast(client, false);
        }
        STATE.setJoinToastPending(false);
    }

    /**
     * Unlike the other triggers this one has no conditions step. markFalseToast also cancels a
     * pending join popup and restarts the sleep wait.
     */
    private static void maybeShowFalseToast(class_310 client, boolean forced) {
        if (!forced && PeripheralTension.actId() < HorrorAct.INTRUSION.id()) {
            return;
        }
        if (!MetaAwarenessConfig.falseAdvancementToastsEnabled()) {
            return;
        }

        long now = client.field_1687 != null ? client.field_1687.method_8510() : 0L;
        long cooldownTicks = MetaAwarenessConfig.falseToastCooldownSeconds() * 20L;
        if (!forced && ticksSince(now, STATE.lastFalseToastTick()) < cooldownTicks) {
            return;
        }
        if (!forced && RNG.nextFloat() > MetaAwarenessConfig.falseToastChance()) {
            return;
        }

        class_2561 title = MetaPhrasePool.randomToastTitle(RNG);
        class_2561 description = MetaPhrasePool.randomToastDescription(RNG);
        class_370.method_27024(client.method_1566(), class_370.class_9037.field_47588, title, description);
        STATE.markFalseToast(now);
    }

    /**
     * Even a forced call needs the switch, a remembered non-blank world name and the marked flag.
     */
    private static void tryTriggerWorldListAwareness(class_310 client, boolean forced) {
        // Needs the later JUDGMENT act. The 1800-tick gap is fixed rather than configured, and
        // counted in wall-clock ticks of 50 ms: the world-select screen has no world time.
        if (!forced && PeripheralTension.actId() < HorrorAct.JUDGMENT.id()) {
            return;
        }
        if (!MetaAwarenessConfig.worldListAwarenessEnabled()) {
            return;
        }
        if (STATE.lastObservedWorldName().isBlank() || !STATE.lastObservedWorldMarked()) {
            return;
        }

        // 1800 of these 50 ms ticks is 90,000 ms, or 90 seconds.
        long now = System.currentTimeMillis() / 50L;
        if (!forced && now - STATE.lastWorldListAwarenessTick() < 1800L) {
            return;
        }

        if (!forced && RNG.nextFloat() > MetaAwarenessConfig.worldListAwarenessChance()) {
            return;
        }

        // Shows either a subtitle phrase or the remembered world name followed by a phrase.
        class_2561 text = MetaAwarenessConfig.showWorldListSubtitleInsteadOfRename()
                ? MetaPhrasePool.randomWorldSubtitle(RNG)
                : MetaPhrasePool.randomWorldRename(RNG, STATE.lastObservedWorldName());

        STATE.showWorldListText(text, WORLD_LIST_TICKS);
        STATE.markWorldListAwareness(now);
    }

    /**
     * Tension of at least 45, recent presence, or an anomaly within 20.
     */
    private static boolean pauseConditionsMet(class_310 client) {
        long now = client.field_1687 != null ? client.field_1687.method_8510() : 0L;
        return PeripheralTension.highEnough(45f)
                || isRecentPresence(now)
                || hasNearbyAnomaly(client, 20.0);
    }

    /**
     * Debug uses stricter numbers than pause: tension of at least 50, or an anomaly within 24.
     */
    private static boolean debugConditionsMet(class_310 client) {
        long now = client.field_1687 != null ? client.field_1687.method_8510() : 0L;
        return PeripheralTension.highEnough(50f)
                || isRecentPresence(now)
                || hasNearbyAnomaly(client, 24.0);
    }

    /**
     * Queries field_1687 with method_8390 for each of the three entity classes in the region that
     * method_1014(radius) makes from field_1724.method_5829(). The predicate accepts every match,
     * and || stops at the first non-empty list.
     */
    private static boolean hasNearbyAnomaly(class_310 client, double radius) {
        if (client.field_1724 == null || client.field_1687 == null) {
            return false;
        }
        return !client.field_1687.method_8390(GrayManEntity.class, client.field_1724.method_5829().method_1014(radius), entity -> true).isEmpty()
                || !client.field_1687.method_8390(EchoEntity.class, client.field_1724.method_5829().method_1014(radius), entity -> true).isEmpty()
                || !client.field_1687.method_8390(HushEntity.class, client.field_1724.method_5829().method_1014(radius), entity -> true).isEmpty();
    }

    /**
     * For example, presence at 1000 is recent at 3400 (gap 2400) but not at 3401. Because
     * lastPresenceTick starts at 0, any world whose method_8510 value is at most 2400 counts as
     * recent.
     */
    private static boolean isRecentPresence(long now) {
        return ticksSince(now, STATE.lastPresenceTick()) <= RECENT_PRESENCE_WINDOW_TICKS;
    }

    /**
     * World ticks from a stamp to now. A stamp later than now was made on another world's clock,
     * so it counts as long ago: it holds no cooldown and is not recent.
     */
    private static long ticksSince(long now, long stamp) {
        return now >= stamp ? now - stamp : Long.MAX_VALUE;
    }

    /**
     * Draws only under the same method_53536 check that defines debug-open. Alpha is 255 times
     * min(1, progress × 1.6), clamped to 20..255. For the 80-tick line, ticks 80 to 50 draw
     * opaque, and at 40 left progress 0.5 gives 204. The floor of 20 keeps the line faintly
     * visible until it expires.
     */
    private static void renderHud(class_332 context) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1772 == null) {
            return;
        }
        if (!client.method_53526().method_53536()) {
            return;
        }

        if (STATE.debugLineText() != null && STATE.debugLineTicks() > 0) {
            float progress = (float) STATE.debugLineTicks() / Math.max(1, STATE.debugLineMaxTicks());
            int alpha = class_3532.method_15340((int) (255f * Math.min(1f, progress * 1.6f)), 20, 255);
            // Alpha goes in the top byte above the fixed RGB value.
            int color = (alpha << 24) | 0xaeb8c7;
            int y = 104;
            context.method_27535(client.field_1772, STATE.debugLineText(), 2, y, color);
        }
    }

    private static void renderPauseOverlay(class_437 screen, class_332 context) {
        class_310 client = class_310.method_1551();
        if (STATE.pauseOverlayText() == null || client.field_1772 == null) {
            return;
        }

        // With a 1.35 factor, a 60-tick overlay with 15 ticks left gives 0.25 × 1.35 = 0.3375, so
        // alpha 86.
        float progress = (float) STATE.pauseOverlayTicks() / Math.max(1, STATE.pauseOverlayMaxTicks());
        float curve = Math.min(1f, progress * 1.35f);
        int alpha = class_3532.method_15340((int) (255f * curve), 0, 255);
        int color = (alpha << 24) | 0xbfc8d2;

        int x = screen.field_22789 / 2;
        // Placed 88 below half the field_22790 height, but never above 28; x is half of
        // field_22789.
        int y = Math.max(28, screen.field_22790 / 2 - 88);
        context.method_27534(client.field_1772, STATE.pauseOverlayText(), x, y, color);
    }

    private static void renderWorldListAwareness(class_437 screen, class_332 context) {
        class_310 client = class_310.method_1551();
        if (STATE.worldListText() == null || client.field_1772 == null) {
            return;
        }

        float progress = (float) STATE.worldListTicks() / Math.max(1, STATE.worldListMaxTicks());
        float curve = Math.min(1f, progress * 1.25f);
        // Capped at 210, so this text never draws fully opaque; a 120-tick text with 60 left gives
        // 0.625, so alpha 159.
        int alpha = class_3532.method_15340((int) (255f * curve), 0, 210);
        int color = (alpha << 24) | 0x98a1ab;

        int x = screen.field_22789 / 2;
        int y = 32;
        context.method_27534(client.field_1772, STATE.worldListText(), x, y, color);
    }

    /**
     * Returns "" when method_1576 or its method_27728 is null; callers treat blank as no world.
     */
    private static String currentWorldName(class_310 client) {
        if (client.method_1576() == null || client.method_1576().method_27728() == null) {
            return "";
        }
        return client.method_1576().method_27728().method_150();
    }

    /**
     * Thin reads of the synced tension and act; threshold checks are inclusive (>=).
     */
    private static final class PeripheralTension {
        private static boolean highEnough(float threshold) {
            return PeripheralUneaseSystem.getSyncedTension() >= threshold;
        }

        private static int actId() {
            return PeripheralUneaseSystem.getSyncedActId();
        }
    }
}
