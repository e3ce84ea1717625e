/*
 * Every 20 ticks of overworld game time, sends each online player the tension and act id of the
 * world they are in, as a periodic refresh rather than on change. Nothing is sent while the
 * overworld is absent.
 */
package com.belmeren.system;

import com.belmeren.network.ModNetworking;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class PeripheralUneaseSyncSystem {
    private static final long SYNC_INTERVAL_TICKS = 20L;

    private PeripheralUneaseSyncSystem() {
    }

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(PeripheralUneaseSyncSystem::onServerTick);
    }

    private static void onServerTick(MinecraftServer server) {
        class_3218 overworld = server.method_30002();
        // The interval follows the overworld clock for everyone, so players in other dimensions
        // are synced on the same ticks.
        if (overworld == null || overworld.method_8510() % SYNC_INTERVAL_TICKS != 0L) {
            return;
        }

        for (class_3222 player : server.method_3760().method_14571()) {
            float tension = BelmeRenWorldState.get(player.method_51469()).getTension();
            int actId = HorrorActManager.getCurrentAct(player.method_51469()).id();
            ModNetworking.sendPeripheralState(player, tension, actId);
        }
    }
}
