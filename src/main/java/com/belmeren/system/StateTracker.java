/*
 * Thin static accessors over player and world persistent data, plus registerEncounter, which
 * updates the player's count, world tension and the major-encounter cooldown in one call.
 */
package com.belmeren.system;

import com.belmeren.BelmeRenMod;
import com.belmeren.config.ModConfig;

import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * EN: Facade to player/world persistent data for spawn-control systems.
 * KO: 스폰 제어 로직에서 공통으로 쓰는 상태 저장 접근자 파사드.
 * JA: スポーン制御ロジックが利用する永続状態アクセスのファサード。
 * ZH: 供生成控制逻辑使用的玩家/世界状态访问门面。
 */
public final class StateTracker {
    private StateTracker() {
    }

    public static PlayerEncounterData player(class_3222 player) {
        return PlayerDataAccess.get(player);
    }

    public static BelmeRenWorldState world(class_3218 world) {
        return BelmeRenWorldState.get(world);
    }

    public static WorldPersonality personality(class_3218 world) {
        return world(world).getWorldPersonality();
    }

    /**
     * Writes straight to the world state with no config check, unlike TensionSystem.addTension,
     * which does nothing when the mod or tension is disabled.
     */
    public static void addTension(class_3218 world, float delta) {
        world(world).addTension(delta);
    }

    /**
     * Records an encounter for the player, raises tension and, for rule-bending Gray Man
     * encounters, starts the major-encounter cooldown.
     */
    public static void registerEncounter(class_3222 player, String entityType, RuleBreakSystem.RuleBreak breakInfo) {
        PlayerEncounterData playerData = player(player);
        long worldTime = player.method_51469().method_8510();
        playerData.incrementEncounter(worldTime);

        BelmeRenWorldState worldState = world(player.method_51469());
        // This goes through TensionSystem, so the +5 is skipped when tension is disabled, while
        // the encounter count above is always recorded.
        TensionSystem.addTension(player.method_51469(), 5.0F);
        // The cooldown also starts for an unbroken result unless its variant id is "normal_rules".
        // The "none" id that RuleBreakSystem gives for NONE does not match, so it still counts.
        // The end tick is stored on the world state and read for every player there.
        if ("Gray Man".equals(entityType) && (breakInfo.isBroken() || !"normal_rules".equalsIgnoreCase(breakInfo.variantId()))) {
            long cooldown = ProgressionSystem.resolveMajorEncounterCooldownTicks(playerData, player.method_59922());
            worldState.setMajorEncounterCooldownUntil(worldTime + cooldown);
        }

        if (ModConfig.debugEnabled() || ModConfig.debugLogEncounters()) {
            BelmeRenMod.LOGGER.info(
                "[The Watching] Player {} encountered {} (#{}), break={}::{}, chance={}",
                player.method_7334().getName(),
                entityType,
                playerData.getEncounterCount(),
                breakInfo.category(),
                breakInfo.variantId(),
                breakInfo.chanceAtRoll()
            );
        }
    }
}
