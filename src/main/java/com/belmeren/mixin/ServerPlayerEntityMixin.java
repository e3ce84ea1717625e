/*
 * Gives each server player a PlayerEncounterData object that is saved into the player's NBT under
 * "belmeRenData" and restored from it, and exposes that object through the
 * PlayerEncounterDataHolder getter and setter, which other code reaches by casting the player to
 * that interface.
 */
package com.belmeren.mixin;

import com.belmeren.system.PlayerEncounterData;
import com.belmeren.system.PlayerEncounterDataHolder;

import net.minecraft.class_2487;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3222.class)
public abstract class ServerPlayerEntityMixin implements PlayerEncounterDataHolder {

    /**
     * Every player instance starts with fresh data; the read hook below replaces it when the saved
     * tag has a "belmeRenData" entry.
     */
    @Unique
    private PlayerEncounterData belmeren$encounterData = new PlayerEncounterData();

    /**
     * Runs at TAIL, after the player's own data has been written, so the entry is added to the
     * same tag.
     */
    @Inject(method = "writeCustomDataToNbt", at = @At("TAIL"))
    private void belmeren$writeCustomDataToNbt(class_2487 nbt, CallbackInfo ci) {
        nbt.method_10566("belmeRenData", belmeren$encounterData.writeToNbt());
    }

    @Inject(method = "readCustomDataFromNbt", at = @At("TAIL"))
    private void belmeren$readCustomDataFromNbt(class_2487 nbt, CallbackInfo ci) {
        // Without the key, the fresh default from the field initializer stays in place.
        if (nbt.method_10545("belmeRenData")) {
            this.belmeren$encounterData = PlayerEncounterData.fromNbt(nbt.method_10562("belmeRenData"));
        }
    }

    @Override
    public PlayerEncounterData belmeren$getEncounterData() {
        return belmeren$encounterData;
    }

    @Override
    public void belmeren$setEncounterData(PlayerEncounterData data) {
        this.belmeren$encounterData = data;
    }
}
