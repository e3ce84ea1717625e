/*
 * Runs the server-side behaviour of a still entity that is bound to one player, faces a focus
 * point, and then fades out and removes itself. On each server tick it stops horizontal motion and
 * finds its player by UUID. It then refreshes the focus from a tracked entity, raises or lowers a
 * gaze-aversion level depending on whether the player looks at it, and turns its body and head
 * toward the focus. A fade countdown starts when the player comes within 6.0, when the focus
 * entity comes near, when the lifetime runs out, or when the player has looked at the focus long
 * enough, which also lowers tension by 3. When the countdown ends, the entity leaves the world
 * state's active set and is discarded; without initializeForPlayer the target UUID is null and
 * fading begins on the first tick.
 */
package com.belmeren.entity;

import com.belmeren.system.TensionSystem;
import com.belmeren.system.BelmeRenWorldState;

import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

public class HushEntity extends class_1314 {
    /**
     * These are cosine limits for the dot product of two normalized vectors: the player's look and
     * the direction to a point. 0.96 allows about 16 degrees off axis when looking at the focus,
     * and 0.985 allows about 10 degrees when looking at this entity.
     */
    private static final double FOCUS_LOOK_DOT_THRESHOLD = 0.96D;
    private static final double DIRECT_LOOK_DOT_THRESHOLD = 0.985D;
    /**
     * These are distances to the player: within 6.0 a fade starts at 24 ticks, and within 3.0 it
     * starts at 10 ticks and shrinks faster.
     */
    private static final double SOFT_FADE_DISTANCE = 6.0D;
    private static final double FAST_FADE_DISTANCE = 3.0D;

    private UUID targetPlayerUuid;
    private UUID focusEntityUuid;
    private class_2338 focusPos;
    private int focusLookTicks;
    /**
     * These are defaults only: initializeForPlayer raises them to at least 30 and 400, and the NBT
     * reader falls back to 40 and 500.
     */
    private int focusRequiredTicks = 40;
    private int lifetimeTicks = 500;
    private int fadeTicks;
    private boolean despawning;
    /**
     * The posture values are rolled in the constructor: a yaw offset in [-12, 12), a 45% chance to
     * stand with its back to the focus, and a head drop in [8, 16) degrees.
     */
    private float postureYawOffset;
    private boolean standBackToFocus;
    private float headDropDegrees;
    /**
     * If the focus entity comes within this distance, the fade starts; initializeForPlayer sets
     * 6.5 when no focus entity is given and 8.0 otherwise.
     */
    private double vanishIfFocusCloserThan = 8.0D;
    /**
     * Stays within [0, 1]; it rises by 0.08 per tick while the player stares at this entity and
     * falls by 0.04 otherwise.
     */
    private float gazeAversionStrength;

    public HushEntity(class_1299<? extends class_1314> type, class_1937 world) {
        super(type, world);
        this.field_5960 = false;
        // A random value in [0, 1) minus 0.5, times 24, gives an offset between -12 and 12
        // degrees.
        this.postureYawOffset = (this.field_5974.method_43057() - 0.5F) * 24.0F;
        this.standBackToFocus = this.field_5974.method_43057() < 0.45F;
        this.headDropDegrees = 8.0F + this.field_5974.method_43057() * 8.0F;
    }

    @Override
    protected void method_5959() {
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Never moves horizontally on its own
        this.method_18800(0.0, this.method_18798().field_1351, 0.0);

        // Only the server copy changes state, so every countdown and the removal happen server
        // side.
        if (this.method_37908().method_8608()) {
            return;
        }

        if (!(this.method_37908() instanceof class_3218 serverWorld)) {
            return;
        }

        // Without a resolvable player, for example when the UUID is unset or the player is not in
        // this world, a 24-tick fade starts and the entity removes itself.
        class_3222 player = resolvePlayer(serverWorld);
        if (player == null) {
            startDespawning();
            tickDespawn(serverWorld, null);
            return;
        }

        // The focus is refreshed before aversion and orientation so both use this tick's position;
        // orientation keeps running while the entity fades.
        updateFocusFromEntity(serverWorld);
        tickGazeAversion(player);
        orientToFocus(player);

        // Once fading, the lifetime and the look check are skipped; only the countdown, sped up by
        // player distance, goes on.
        if (this.despawning) {
            accelerateDespawnForDistance(player);
            tickDespawn(serverWorld, player);
            return;
        }

        if (checkProximityFade(player)) {
            tickDespawn(serverWorld, player);
            return;
        }

        // The lifetime counts down only on ticks where no fade is running.
        this.lifetimeTicks--;
        if (this.lifetimeTicks <= 0) {
            startDespawning();
            tickDespawn(serverWorld, player);
            return;
        }

        // Look ticks must be consecutive, because any tick spent looking away resets them to zero;
        // with focusRequiredTicks 40 that means 40 unbroken ticks.
        if (isPlayerLookingAtFocus(player)) {
            this.focusLookTicks++;
            if (this.focusLookTicks >= this.focusRequiredTicks) {
                TensionSystem.addTension(serverWorld, -3.0F);
                startDespawning();
            }
            return;
        }

        this.focusLookTicks = 0;
    }

    /**
     * For example, at distance 2.5 with no fade running, the fade is set to 10, reduced by 2 to 8,
     * and then ticked to 7. The next ticks go 7 to 4 to 1 to 0, so the entity is gone about four
     * ticks later. A fade already running keeps whichever count is lower.
     */
    private boolean checkProximityFade(class_3222 player) {
        double distance = this.method_5739(player);
        if (distance > SOFT_FADE_DISTANCE) {
            return false;
        }

        if (distance <= FAST_FADE_DISTANCE) {
            startDespawning(10);
        } else {
            startDespawning(24);
        }

        accelerateDespawnForDistance(player);
        return true;
    }

    /**
     * The floor of 1 leaves the final decrement to tickDespawn, which is where removal happens.
     */
    private void accelerateDespawnForDistance(class_3222 player) {
        if (!this.despawning) {
            return;
        }

        double distance = this.method_5739(player);
        if (distance <= FAST_FADE_DISTANCE) {
            this.fadeTicks = Math.max(1, this.fadeTicks - 2);
        } else if (distance <= SOFT_FADE_DISTANCE) {
            this.fadeTicks = Math.max(1, this.fadeTicks - 1);
        }
    }

    private class_3222 resolvePlayer(class_3218 world) {
        if (this.targetPlayerUuid == null) {
            return null;
        }

        class_1297 target = world.method_14190(this.targetPlayerUuid);
        return target instanceof class_3222 serverPlayer ? serverPlayer : null;
    }

    /**
     * If the focus entity cannot be found, focusPos keeps its last value. The distance check
     * compares squared values, for example 64 for a limit of 8.0, so no square root is needed.
     */
    private void updateFocusFromEntity(class_3218 world) {
        if (this.focusEntityUuid == null) {
            return;
        }

        class_1297 focusEntity = world.method_14190(this.focusEntityUuid);
        if (focusEntity != null) {
            this.focusPos = focusEntity.method_24515().method_10062();
            if (!this.despawning && this.method_5858(focusEntity) <= this.vanishIfFocusCloserThan * this.vanishIfFocusCloserThan) {
                startDespawning();
            }
        }
    }

    /**
     * The target is 0.35 below the centre of the focus block, so the entity's gaze settles
     * slightly low.
     */
    private void orientToFocus(class_3222 player) {
        if (this.focusPos == null) {
            return;
        }

        class_243 focus = this.focusPos.method_46558().method_1031(0.0, -0.35, 0.0);
        class_243 delta = focus.method_1020(this.method_19538());
        double horizontal = Math.sqrt(delta.field_1352 * delta.field_1352 + delta.field_1350 * delta.field_1350);
        // When the focus is straight above or below, there is no horizontal direction to face, so
        // the entity keeps its current angles.
        if (horizontal < 1.0E-6) {
            return;
        }

        // The atan2 result in degrees, minus 90, gives the yaw; a focus straight along +z gives
        // atan2(1, 0) = 90 and so a yaw of 0. The pitch is the negated elevation plus the head
        // drop, so a level focus yields a pitch equal to headDropDegrees.
        float headYaw = (float) (class_3532.method_15349(delta.field_1350, delta.field_1352) * (180.0F / (float) Math.PI)) - 90.0F;
        float pitch = (float) -(class_3532.method_15349(delta.field_1351, horizontal) * (180.0F / (float) Math.PI)) + this.headDropDegrees;

        // A body set to stand with its back to the focus is turned 180 degrees, and the random
        // posture offset is added to either pose.
        float bodyYaw = headYaw + (this.standBackToFocus ? 180.0F : 0.0F) + this.postureYawOffset;

        // Turn the head away from the player while being stared at
        if (this.gazeAversionStrength > 0.01F && player != null) {
            float playerYaw = this.yawTo(player.method_19538());
            // The sign of the adjusted difference between the focus yaw and the yaw toward the
            // player picks the side to turn away to; a tie falls back to the sign of the posture
            // offset.
            float awaySign = Math.signum(class_3532.method_15393(headYaw - playerYaw));
            if (awaySign == 0.0F) {
                awaySign = this.postureYawOffset >= 0.0F ? 1.0F : -1.0F;
            }
            // At full strength the head turns 16 degrees aside and tips 9 degrees lower; at 0.5 it
            // turns 11 and tips 6.
            headYaw += awaySign * (6.0F + this.gazeAversionStrength * 10.0F);
            pitch += 3.0F + this.gazeAversionStrength * 6.0F;
        }

        // Each angle moves only part of the way toward its target each tick (12%, 18% and 16%),
        // and the pitch target is first clamped to between -35 and 35.
        float smoothedBodyYaw = class_3532.method_17821(0.12F, this.method_36454(), bodyYaw);
        float smoothedHeadYaw = class_3532.method_17821(0.18F, this.method_5791(), headYaw);
        float smoothedPitch = class_3532.method_16439(0.16F, this.method_36455(), class_3532.method_15363(pitch, -35.0F, 35.0F));

        this.method_36456(smoothedBodyYaw);
        this.field_5982 = smoothedBodyYaw;
        this.method_5636(smoothedBodyYaw);
        this.field_6220 = smoothedBodyYaw;
        this.method_5847(smoothedHeadYaw);
        this.field_6259 = smoothedHeadYaw;
        this.method_36457(smoothedPitch);
        this.field_6004 = smoothedPitch;
    }

    private boolean isPlayerLookingAtFocus(class_3222 player) {
        if (this.focusPos == null) {
            return false;
        }

        class_243 from = player.method_5836(1.0F);
        class_243 to = this.focusPos.method_46558().method_1020(from);
        // If the look origin sits at the focus block centre there is no direction to test, so the
        // player does not count as looking at the focus.
        if (to.method_1027() < 1.0E-6) {
            return false;
        }

        class_243 playerLook = player.method_5828(1.0F).method_1029();
        return playerLook.method_1026(to.method_1029()) >= FOCUS_LOOK_DOT_THRESHOLD;
    }

    /**
     * The level rises twice as fast as it falls: from 0 it reaches 1 after 13 staring ticks and
     * drops back to 0 after 25 ticks without staring.
     */
    private void tickGazeAversion(class_3222 player) {
        if (this.isPlayerLookingAtHush(player)) {
            this.gazeAversionStrength = Math.min(1.0F, this.gazeAversionStrength + 0.08F);
        } else {
            this.gazeAversionStrength = Math.max(0.0F, this.gazeAversionStrength - 0.04F);
        }
    }

    private boolean isPlayerLookingAtHush(class_3222 player) {
        class_243 from = player.method_5836(1.0F);
        class_243 to = this.method_33571().method_1020(from);
        if (to.method_1027() < 1.0E-6) {
            return false;
        }

        class_243 playerLook = player.method_5828(1.0F).method_1029();
        return playerLook.method_1026(to.method_1029()) >= DIRECT_LOOK_DOT_THRESHOLD;
    }

    /**
     * Uses the same yaw formula as orientToFocus so the two angles can be compared directly.
     */
    private float yawTo(class_243 targetPos) {
        class_243 delta = targetPos.method_1020(this.method_19538());
        return (float) (class_3532.method_15349(delta.field_1350, delta.field_1352) * (180.0F / (float) Math.PI)) - 90.0F;
    }

    private void startDespawning() {
        startDespawning(24);
    }

    /**
     * The first call starts the fade with at least 6 ticks, and later calls can only shorten it.
     * For example, with 20 left, a call with 10 gives 10, a call with 24 keeps 20, and a call with
     * 3 gives 6.
     */
    private void startDespawning(int fadeDurationTicks) {
        if (!this.despawning) {
            this.despawning = true;
            this.fadeTicks = Math.max(6, fadeDurationTicks);
        } else {
            this.fadeTicks = Math.min(this.fadeTicks, Math.max(6, fadeDurationTicks));
        }
    }

    /**
     * The entity is taken out of the world state's active set before it is discarded, so the two
     * stay in step.
     */
    private void tickDespawn(class_3218 world, class_3222 player) {
        this.fadeTicks--;

        if (this.fadeTicks <= 0) {
            BelmeRenWorldState.get(world).removeActiveEntity(this.method_5667());
            this.method_31472();
        }
    }

    /**
     * Must run before ticking so the entity has a target. For example, a lifetime of 200 becomes
     * 400 and a required look time of 10 becomes 30, and a null focusPos falls back to the
     * player's block position.
     */
    public void initializeForPlayer(class_3222 targetPlayer, class_2338 focusPos, UUID focusEntityUuid, int lifetimeTicks, int focusRequiredTicks) {
        this.targetPlayerUuid = targetPlayer.method_5667();
        this.focusPos = focusPos == null ? targetPlayer.method_24515() : focusPos.method_10062();
        this.focusEntityUuid = focusEntityUuid;
        this.lifetimeTicks = Math.max(400, lifetimeTicks);
        this.focusRequiredTicks = Math.max(30, focusRequiredTicks);
        this.focusLookTicks = 0;
        this.despawning = false;
        this.fadeTicks = 0;
        this.standBackToFocus = this.field_5974.method_43057() < 0.45F;
        this.headDropDegrees = 8.0F + this.field_5974.method_43057() * 8.0F;
        this.vanishIfFocusCloserThan = focusEntityUuid == null ? 6.5D : 8.0D;
        this.gazeAversionStrength = 0.0F;
    }

    public class_2338 getFocusPos() {
        return this.focusPos;
    }

    public boolean isDespawning() {
        return this.despawning;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    protected void method_6087(class_1297 entity) {
    }

    @Override
    public boolean method_30949(class_1297 other) {
        return false;
    }

    /**
     * Reads back the keys that method_5652 writes; a missing key falls back to a default such as
     * 40, 500, a head drop of 10.0 or a distance of 8.0, and a missing focusPos clears the focus.
     */
    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_25928("targetPlayer")) {
            this.targetPlayerUuid = nbt.method_25926("targetPlayer");
        }
        if (nbt.method_25928("focusEntity")) {
            this.focusEntityUuid = nbt.method_25926("focusEntity");
        }

        if (nbt.method_10545("focusPos")) {
            class_2487 pos = nbt.method_10562("focusPos");
            this.focusPos = new class_2338(pos.method_10550("x"), pos.method_10550("y"), pos.method_10550("z"));
        } else {
            this.focusPos = null;
        }

        this.focusLookTicks = nbt.method_10545("focusLookTicks") ? nbt.method_10550("focusLookTicks") : 0;
        this.focusRequiredTicks = nbt.method_10545("focusRequiredTicks") ? nbt.method_10550("focusRequiredTicks") : 40;
        this.lifetimeTicks = nbt.method_10545("lifetimeTicks") ? nbt.method_10550("lifetimeTicks") : 500;
        this.fadeTicks = nbt.method_10545("fadeTicks") ? nbt.method_10550("fadeTicks") : 0;
        this.despawning = nbt.method_10545("despawning") && nbt.method_10577("despawning");
        this.postureYawOffset = nbt.method_10545("postureYawOffset") ? nbt.method_10583("postureYawOffset") : 0.0F;
        this.standBackToFocus = nbt.method_10545("standBackToFocus") && nbt.method_10577("standBackToFocus");
        this.headDropDegrees = nbt.method_10545("headDropDegrees") ? nbt.method_10583("headDropDegrees") : 10.0F;
        this.vanishIfFocusCloserThan = nbt.method_10545("vanishIfFocusCloserThan") ? nbt.method_10574("vanishIfFocusCloserThan") : 8.0D;
        this.gazeAversionStrength = nbt.method_10545("gazeAversionStrength") ? nbt.method_10583("gazeAversionStrength") : 0.0F;
    }


    /**
     * The UUIDs and focusPos are written only when set, so on reload an absent key leaves the
     * UUIDs as they are and clears focusPos.
     */
    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        if (this.targetPlayerUuid != null) {
            nbt.method_25927("targetPlayer", this.targetPlayerUuid);
        }

        if (this.focusEntityUuid != null) {
            nbt.method_25927("focusEntity", this.focusEntityUuid);
        }

        if (this.focusPos != null) {
            class_2487 focusCompound = new class_2487();
            focusCompound.method_10569("x", this.focusPos.method_10263());
            focusCompound.method_10569("y", this.focusPos.method_10264());
            focusCompound.method_10569("z", this.focusPos.method_10260());
            nbt.method_10566("focusPos", focusCompound);
        }

        nbt.method_10569("focusLookTicks", this.focusLookTicks);
        nbt.method_10569("focusRequiredTicks", this.focusRequiredTicks);
        nbt.method_10569("lifetimeTicks", this.lifetimeTicks);
        nbt.method_10569("fadeTicks", this.fadeTicks);
        nbt.method_10556("despawning", this.despawning);
        nbt.method_10548("postureYawOffset", this.postureYawOffset);
        nbt.method_10556("standBackToFocus", this.standBackToFocus);
        nbt.method_10548("headDropDegrees", this.headDropDegrees);
        nbt.method_10549("vanishIfFocusCloserThan", this.vanishIfFocusCloserThan);
        nbt.method_10548("gazeAversionStrength", this.gazeAversionStrength);
    }
}
