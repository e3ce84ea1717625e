/*
 * Holds all mutable meta-awareness state for BelmeRenMetaAwarenessClient: cooldown stamps, force
 * flags, three countdown texts, the remembered world, and sleep and join tracking. Each mark
 * method stamps its cooldown and clears its force flag. Each show/tick pair runs a countdown: show
 * sets the text, the remaining ticks and a maximum of at least 1 that renderers divide by; the
 * tick method decrements and clears the text at zero. markFalseToast also couples the popup to the
 * sleep and join fields.
 */
package com.belmeren.client.meta;

import net.minecraft.class_2561;

public final class MetaAwarenessState {
    /**
     * Each timestamp holds the method_8510 value at its trigger, or 0 when no world was loaded;
     * the world-list one holds wall-clock ticks (milliseconds / 50). A world-time stamp later than
     * the current world's time was made in another world and holds no cooldown.
     */
    private long lastPauseAwarenessTick;
    private long lastDebugAwarenessTick;
    private long lastFalseToastTick;
    private long lastWorldListAwarenessTick;
    private long lastPresenceTick;
    private long lastSleepToastTick;

    /**
     * Set by handleDebugAction and cleared by the matching mark method or resetCooldowns.
     */
    private boolean forcePause;
    private boolean forceDebug;
    private boolean forceToast;
    private boolean forceWorldList;

    private class_2561 pauseOverlayText;
    private int pauseOverlayTicks;
    private int pauseOverlayMaxTicks;

    private class_2561 debugLineText;
    private int debugLineTicks;
    private int debugLineMaxTicks;

    private class_2561 worldListText;
    private int worldListTicks;
    private int worldListMaxTicks;

    /**
     * Starts empty so the world-list trigger stays off until a named world is seen.
     */
    private String lastObservedWorldName = "";
    private boolean lastObservedWorldMarked;
    private boolean wasSleeping;
    /**
     * Cleared by the join check, by markFalseToast, or left set until the next join check runs.
     */
    private boolean joinToastPending;
    private long joinTick;

    public long lastPauseAwarenessTick() {
        return lastPauseAwarenessTick;
    }

    public void markPauseAwareness(long tick) {
        lastPauseAwarenessTick = tick;
        forcePause = false;
    }

    public long lastDebugAwarenessTick() {
        return lastDebugAwarenessTick;
    }

    public void markDebugAwareness(long tick) {
        lastDebugAwarenessTick = tick;
        forceDebug = false;
    }

    public long lastFalseToastTick() {
        return lastFalseToastTick;
    }

    /**
     * Any shown popup also restarts the 12000-tick sleep wait and cancels a pending join popup.
     */
    public void markFalseToast(long tick) {
        lastFalseToastTick = tick;
        lastSleepToastTick = tick;
        joinToastPending = false;
        forceToast = false;
    }

    public long lastSleepToastTick() {
        return lastSleepToastTick;
    }

    public void markSleepToast(long tick) {
        lastSleepToastTick = tick;
    }

    public long lastWorldListAwarenessTick() {
        return lastWorldListAwarenessTick;
    }

    public void markWorldListAwareness(long tick) {
        lastWorldListAwarenessTick = tick;
        forceWorldList = false;
    }

    public long lastPresenceTick() {
        return lastPresenceTick;
    }

    public void markPresence(long tick) {
        lastPresenceTick = tick;
    }

    public boolean forcePause() {
        return forcePause;
    }

    public void forcePause(boolean value) {
        forcePause = value;
    }

    public boolean forceDebug() {
        return forceDebug;
    }

    public void forceDebug(boolean value) {
        forceDebug = value;
    }

    public boolean forceToast() {
        return forceToast;
    }

    public void forceToast(boolean value) {
        forceToast = value;
    }

    public boolean forceWorldList() {
        return forceWorldList;
    }

    public void forceWorldList(boolean value) {
        forceWorldList = value;
    }

    public class_2561 pauseOverlayText() {
        return pauseOverlayText;
    }

    public int pauseOverlayTicks() {
        return pauseOverlayTicks;
    }

    public int pauseOverlayMaxTicks() {
        return pauseOverlayMaxTicks;
    }

    /**
     * The maximum is floored at 1 so the renderer's division never divides by zero. With ticks of
     * 0 or less, the text is set but tickPauseOverlay never clears it.
     */
    public void showPauseOverlay(class_2561 text, int ticks) {
        this.pauseOverlayText = text;
        this.pauseOverlayTicks = ticks;
        this.pauseOverlayMaxTicks = Math.max(ticks, 1);
    }

    /**
     * Called once per client tick; showing with 3 ticks leaves the text null after the third call.
     */
    public void tickPauseOverlay() {
        if (pauseOverlayTicks > 0) {
            pauseOverlayTicks--;
            if (pauseOverlayTicks <= 0) {
                pauseOverlayText = null;
                pauseOverlayMaxTicks = 0;
            }
        }
    }

    public class_2561 debugLineText() {
        return debugLineText;
    }

    public int debugLineTicks() {
        return debugLineTicks;
    }

    public int debugLineMaxTicks() {
        return debugLineMaxTicks;
    }

    public void showDebugLine(class_2561 text, int ticks) {
        this.debugLineText = text;
        this.debugLineTicks = ticks;
        this.debugLineMaxTicks = Math.max(ticks, 1);
    }

    public void tickDebugLine() {
        if (debugLineTicks > 0) {
            debugLineTicks--;
            if (debugLineTicks <= 0) {
                debugLineText = null;
                debugLineMaxTicks = 0;
            }
        }
    }

    public class_2561 worldListText() {
        return worldListText;
    }

    public int worldListTicks() {
        return worldListTicks;
    }

    public int worldListMaxTicks() {
        return worldListMaxTicks;
    }

    public void showWorldListText(class_2561 text, int ticks) {
        this.worldListText = text;
        this.worldListTicks = ticks;
        this.worldListMaxTicks = Math.max(ticks, 1);
    }

    public void tickWorldListText() {
        if (worldListTicks > 0) {
            worldListTicks--;
            if (worldListTicks <= 0) {
                worldListText = null;
                worldListMaxTicks = 0;
            }
        }
    }

    public String lastObservedWorldName() {
        return lastObservedWorldName;
    }

    public boolean lastObservedWorldMarked() {
        return lastObservedWorldMarked;
    }

    /**
     * Blank or null names are ignored. The mark is ORed in, so it can become true but never
     * returns to false here.
     */
    public void rememberObservedWorld(String name, boolean marked) {
        if (name == null || name.isBlank()) {
            return;
        }
        lastObservedWorldName = name;
        lastObservedWorldMarked = lastObservedWorldMarked || marked;
    }

    public boolean wasSleeping() {
        return wasSleeping;
    }

    public void setWasSleeping(boolean value) {
        wasSleeping = value;
    }

    public boolean joinToastPending() {
        return joinToastPending;
    }

    public void setJoinToastPending(boolean value) {
        joinToastPending = value;
    }

    public long joinTick() {
        return joinTick;
    }

    public void setJoinTick(long value) {
        joinTick = value;
    }

    /**
     * Zeroes the stamps and force flags but leaves lastPresenceTick. With stamps at 0, ticksSince
     * returns the world time itself: at world time 500 a 600-tick pause cooldown still blocks,
     * while the wall-clock world-list gap passes at once.
     */
    public void resetCooldowns() {
        lastPauseAwarenessTick = 0L;
        lastDebugAwarenessTick = 0L;
        lastFalseToastTick = 0L;
        lastWorldListAwarenessTick = 0L;
        lastSleepToastTick = 0L;
        forcePause = false;
        forceDebug = false;
        forceToast = false;
        forceWorldList = false;
    }
}
