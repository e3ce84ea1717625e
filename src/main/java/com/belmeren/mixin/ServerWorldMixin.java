package com.belmeren.mixin;

import com.belmeren.entity.ModEntities;
import com.belmeren.system.MemoryDimensionEvent;
import com.belmeren.system.MusicScenarioSystem;

import net.minecraft.class_1297;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Blocks mob spawns while the Happy Calm scenario asks for it, and keeps the
 * Gray Man and Echo from spawning in the memory dimension.
 */
@Mixin(class_3218.class)
public abstract class ServerWorldMixin {

    /**
     * HEAD plus cancellable lets a false return value stop the spawn before the original
     * spawnEntity body runs.
     */
    @Inject(method = "spawnEntity", at = @At("HEAD"), cancellable = true)
    private void belmeren$blockMobSpawnsDuringHappyCalm(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        class_3218 world = (class_3218) (Object) this;
        if (MusicScenarioSystem.shouldBlockMobSpawn(world, entity)) {
            cir.setReturnValue(false);
            // Returns so the memory-dimension check below does not run for an already cancelled
            // spawn.
            return;
        }

        // Only GRAY_MAN and ECHO are refused, and only in MEMORY_WORLD_KEY; other types still
        // spawn there.
        if (world.method_27983().equals(MemoryDimensionEvent.MEMORY_WORLD_KEY)
                && (entity.method_5864() == ModEntities.GRAY_MAN || entity.method_5864() == ModEntities.ECHO)) {
            cir.setReturnValue(false);
        }
    }
}
