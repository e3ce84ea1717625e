package com.belmeren.system;

import com.belmeren.config.ModConfig;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1646;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * EN: Server-wide progression loop handling natural tension change every in-game minute per world.
 * KO: 서버 전역에서 월드별 1분 단위 자연 긴장도 변화 로직을 담당한다.
 * JA: サーバー全体でワールドごとの1分間緊張度変化ループを担当する。
 * ZH: 服务端按世界每1分钟处理自然紧张值变化。
 */
public final class TensionSystem {
    private static final long MINUTE_TICKS = 1200L;
    /**
     * One schedule is shared by all worlds and driven by the overworld's time. Starting at 0 makes
     * the first tick run at once, and it starts again at 0 when the server stops, so the next
     * world's clock is not measured against the last one's.
     */
    private static long nextMinuteTick = 0L;

    private TensionSystem() {
    }

    /**
     * Registers periodic tension simulation.
     */
    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(TensionSystem::onServerTick);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> nextMinuteTick = 0L);
    }

    /**
     * Adds/subtracts tension from external systems.
     */
    public static void addTension(class_3218 world, float value) {
        if (!ModConfig.enableMod() || !ModConfig.tensionEnabled()) {
            return;
        }
        BelmeRenWorldState.get(world).addTension(value);
    }

    private static void onServerTick(MinecraftServer server) {
        if (!ModConfig.enableMod() || !ModConfig.tensionEnabled()) {
            return;
        }

        class_3218 overworld = server.method_30002();
        if (overworld == null) {
            return;
        }

        long now = overworld.method_8510();
        // If the overworld time value falls below the scheduled tick, updates pause until it
        // catches up.
        if (now < nextMinuteTick) {
            return;
        }
        // Scheduled from the current time, not the previous slot, so a late tick shifts later
        // minutes instead of catching up.
        nextMinuteTick = now + MINUTE_TICKS;

        for (class_3218 world : server.method_3738()) {
            if (!world.method_27983().equals(class_1937.field_25179)) {
                continue;
            }
            processWorldMinute(world, now);
        }
    }

    private static void processWorldMinute(class_3218 world, long now) {
        BelmeRenWorldState worldState = BelmeRenWorldState.get(world);

        // Adjustments are per player and add up. With no players, tension does not move but the
        // threshold check below still runs. Example: one player with the time of day above 13000, no
        // look-around for over 2400 ticks, and in a closed space gains 1 + 3 + 0.5 = 4.5 per
        // minute.
        for (class_3222 player : world.method_18456()) {
            if (world.method_8532() % 24000L > 13000L) {
                worldState.addTension(1.0F);
            } else {
                worldState.addTension(-1.0F);
            }

            // Each player of a pair within radius 100 counts, so the pair removes 20.
            if (hasNearbyPlayers(player, 100.0D)) {
                worldState.addTension(-10.0F);
            }

            long lastLook = PlayerActivityTracker.getLastLookAroundTick(player);
            if (now - lastLook > 2400L) {
                worldState.addTension(3.0F);
            }

            if (isNearVillageLikeArea(player)) {
                worldState.addTension(-5.0F);
            }

            long busyAgo = now - PlayerActivityTracker.getLastBusyActionTick(player);
            // This reduction only applies while no entity is active.
            if (busyAgo < 2400L && !worldState.hasActiveEntities()) {
                worldState.addTension(-1.0F);
            }

            if (isInClosedSpace(player)) {
                worldState.addTension(0.5F);
            }
        }

        // Checked every minute, so tryTrigger is called again each minute while tension stays at
        // 100 or above.
        if (worldState.getTension() >= 100.0F) {
            PointOfNoReturnEvent.tryTrigger(world);
        }
    }

    private static boolean hasNearbyPlayers(class_3222 player, double radius) {
        for (class_3222 other : player.method_51469().method_18456()) {
            if (other == player) {
                continue;
            }
            if (other.method_5858(player) <= radius * radius) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInClosedSpace(class_3222 player) {
        class_3218 world = player.method_51469();
        return !world.method_8311(player.method_24515());
    }

    private static boolean isNearVillageLikeArea(class_3222 player) {
        class_3218 world = player.method_51469();
        // A single matching entity in the box is enough; the player is excluded from the search.
        class_238 box = class_238.method_30048(player.method_19538(), 48.0D, 24.0D, 48.0D);
        List<class_1297> villagers = world.method_8333(
            player,
            box,
            entity -> entity instanceof class_1646
        );

        return !villagers.isEmpty();
    }
}
