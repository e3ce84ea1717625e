/*
 * Carries PlayerEncounterData; PlayerDataAccess casts players to this type to reach it.
 */
package com.belmeren.system;

public interface PlayerEncounterDataHolder {
    PlayerEncounterData belmeren$getEncounterData();

    void belmeren$setEncounterData(PlayerEncounterData data);
}
