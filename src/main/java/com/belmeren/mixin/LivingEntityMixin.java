package com.belmeren.mixin;

import com.belmeren.system.KinRecognitionSystem;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.minecraft.class_4174;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin into eatFood to capture consumption. Server-side food eaten by a
 * player is passed on to the KinRecognitionSystem.
 */
@Mixin(class_1309.class)
public abstract class LivingEntityMixin {

    /**
     * Injected at HEAD, so the tracker sees the stack before eatFood takes the eaten item from it;
     * after that, the last item of a stack would leave it empty.
     */
    @Inject(method = "eatFood", at = @At("HEAD"))
    private void belmeren$trackConsumedMeat(class_1937 world, class_1799 stack,
                                                class_4174 foodComponent,
                                                CallbackInfoReturnable<class_1799> cir) {
        // Stops here when world.method_8608() is true, keeping kin tracking to the server side.
        if (world.method_8608()) return;
        // Other living entities also run eatFood; only class_3222 instances are forwarded.
        if ((Object) this instanceof class_3222 player) {
            KinRecognitionSystem.onFoodEaten(player, stack, foodComponent);
        }
    }
}
