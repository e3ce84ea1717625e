/*
 * Gets and sets a player's PlayerEncounterData by casting to PlayerEncounterDataHolder; a player
 * lacking that interface throws ClassCastException.
 */
package com.belmeren.system;

import net.minecraft.class_3222;

public final class PlayerDataAccess {
    private PlayerDataAccess() {
    }
    public static PlayerEncounterData get(class_3222 player) {
        return ((PlayerEncounterDataHolder) player).belmeren$getEncounterData();
    }
    public static void set(class_3222 player, PlayerEncounterData data) {
        ((PlayerEncounterDataHolder) player).belmeren$setEncounterData(data);
    }
}
