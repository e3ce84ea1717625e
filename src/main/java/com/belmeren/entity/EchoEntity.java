/*
 * Makes a GeckoLib-animated mob that mimics one target player, found each server tick by the
 * stored UUID. Each tick it copies the player's equipment, turns toward them, counts down an
 * optional lifetime and then runs one behaviour: a bed haunt, a 4-block follow in
 * point-of-no-return mode, or the handler chosen by echoMode. The configureAs* methods pick the
 * mode and reset the shared counters (stareTicks, anchorPos, lifetimeTicks and others), so one of
 * them should be called before the entity starts ticking. Movement is done by setting the position
 * directly through four stepping helpers, not by AI goals. All counters and positions are saved to
 * and loaded from NBT under fixed keys.
 */
package com.belmeren.entity;

import com.belmeren.network.ModNetworking;
import com.belmeren.sound.ModSounds;
import com.belmeren.system.EncounterSystem;

import java.util.ArrayDeque;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1314;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_4050;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class EchoEntity extends class_1314 implements GeoEntity {
    /**
     * STARE_DESPAWN_TICKS is read only by the PURSUIT handler, and MIRROR_STARE_DESPAWN_TICKS only
     * by the MIRROR handler. The other modes use literal stare limits of 40 or 80.
     */
    private static final int STARE_DESPAWN_TICKS = 60;
    private static final int MIRROR_STARE_DESPAWN_TICKS = 100;
    private static final int MIRROR_DELAY_TICKS = 40;
    /**
     * Every 200 consecutive unseen ticks, PURSUIT moves up to 5.0 blocks closer, but never closer
     * than 15.0 as measured by method_5739.
     */
    private static final int APPROACH_INTERVAL_TICKS = 200;
    private static final double APPROACH_STEP = 5.0;
    private static final double MIN_DISTANCE = 15.0;

    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK_ANIM = RawAnimation.begin().thenLoop("walk");
    /**
     * If this is null, or does not resolve to a class_3222 in the world, each tick stops after the
     * bed-haunt check.
     */
    private UUID targetPlayerUuid;
    /**
     * Counts consecutive ticks of being looked at. Every configureAs* method resets it, and each
     * mode clears it when the look breaks.
     */
    private int stareTicks;
    private int approachTimer;
    private boolean pointOfNoReturnMode;
    private EchoMode echoMode = EchoMode.STATUE;
    private int bedHauntTicks;
    private class_2338 bedHauntPos;
    /**
     * Used by STATUE, HOME_INTRUSION and BUILD_WATCH to pin the echo to the block centre each
     * tick; null means the echo is not pinned.
     */
    private class_2338 anchorPos;
    private float anchorYaw;
    private int fadeTicks;
    /**
     * Zero means no limit, because the tick only decrements it while it is positive.
     */
    private int lifetimeTicks;
    private int evidenceMotionTicks;
    /**
     * While true, copyVisualStateFrom leaves the main hand alone, so an item set by
     * configureAsVengeance or configureAsBuildWatch stays in place.
     */
    private boolean fixedMainHand;
    private int vengeanceWarmupTicks;
    private int vengeanceTicks;
    private boolean vengeanceTriggered;
    private int buildWatchPhantomTicks;
    /**
     * The player's past states, oldest first, which MIRROR mode replays 40 ticks late. The deque
     * is not saved to NBT.
     */
    private final ArrayDeque<MirrorSnapshot> mirrorSnapshots = new ArrayDeque<>();

    private final AnimatableInstanceCache geckoCache = GeckoLibUtil.createInstanceCache(this);

    public EchoEntity(class_1299<? extends class_1314> entityType, class_1937 world) {
        super(entityType, world);
        this.field_5960 = false;
    }

    @Override
    protected void method_5959() {
        // No goals for echo — movement handled manually
    }

    @Override
    public void method_5773() {
        super.method_5773();

        // When method_8608 is true nothing else runs; all the behaviour below needs a class_3218
        // world.
        if (this.method_37908().method_8608()) {
            return;
        }

        if (!(this.method_37908() instanceof class_3218 world)) {
            return;
        }

        class_3222 player = null;
        if (this.targetPlayerUuid != null) {
            class_1297 target = world.method_14190(this.targetPlayerUuid);
            if (target instanceof class_3222 serverPlayer) {
                player = serverPlayer;
                // Equipment is copied before the bed-haunt branch, so a haunting echo still copies
                // it whenever the player resolves.
                copyVisualStateFrom(serverPlayer);
            }
        }

        // Bed haunt takes priority over every mode and runs even when no player resolves.
        if (this.bedHauntTicks > 0) {
            tickBedHaunt();
            return;
        }

        if (player == null) {
            return;
        }

        // Every mode is first turned toward the player. STATUE and BUILD_WATCH then override this
        // with anchorYaw, and HOME_INTRUSION keeps it.
        forceFaceTarget(player);

        // The lifetime counts down only while the player resolves and no bed haunt is running; it
        // applies to every mode, including point-of-no-return.
        if (this.lifetimeTicks > 0) {
            this.lifetimeTicks--;
            if (this.lifetimeTicks <= 0) {
                this.method_31472();
                return;
            }
        }

        // Point-of-no-return ignores echoMode entirely until the flag is read back as false from
        // NBT.
        if (this.pointOfNoReturnMode) {
            followPlayerWithDistance(player, 4.0);
            return;
        }

        switch (this.echoMode) {
            case STATUE -> tickStatueMode(player);
            case MIRROR -> tickMirrorMode(player);
            case EVIDENCE -> tickEvidenceMode(player);
            case HOME_INTRUSION -> tickHomeIntrusionMode(player);
            case PURSUIT -> tickGrayLikeRules(player);
            case VENGEANCE -> tickVengeanceMode(player);
            case BUILD_WATCH -> tickBuildWatchMode(player);
        }
    }

    /**
     * Each tick it reapplies the pose and the bed position, then moves the echo to the block
     * centre 0.56 above its base. For example, enableBedHaunt(pos, 100) keeps this up for 100
     * ticks before calling method_31472.
     */
    private void tickBedHaunt() {
        if (this.bedHauntPos == null) {
            this.method_31472();
            return;
        }
        this.method_5875(true);
        this.method_18380(class_4050.field_18078);
        this.method_18402(this.bedHauntPos);
        this.method_5808(
                this.bedHauntPos.method_10263() + 0.5,
                this.bedHauntPos.method_10264() + 0.56,
                this.bedHauntPos.method_10260() + 0.5,
                this.method_36454(),
                this.method_36455()
        );
        this.bedHauntTicks--;
        if (this.bedHauntTicks <= 0) {
            this.method_31472();
        }
    }

    /**
     * Seen and unseen streaks each reset the other's counter. For example, 199 unseen ticks
     * followed by one seen tick restart the 200-tick approach count, and 60 seen ticks in a row
     * end the echo through method_31472.
     */
    private void tickGrayLikeRules(class_3222 player) {
        boolean canSee = EncounterSystem.canPlayerSeeEntity(player, this);
        if (canSee) {
            this.stareTicks++;
            this.approachTimer = 0;
            if (this.stareTicks >= STARE_DESPAWN_TICKS) {
                this.method_31472();
            }
            return;
        }

        this.stareTicks = 0;
        this.approachTimer++;
        if (this.approachTimer >= APPROACH_INTERVAL_TICKS) {
            this.approachTimer = 0;
            // At distance 18 the step is min(5, 18 - 15) = 3, so the echo stops at exactly 15. At
            // 15 or less it does not move.
            stepCloserTo(player, APPROACH_STEP, MIN_DISTANCE);
        }
    }

    private void tickStatueMode(class_3222 player) {
        // Re-pinned every tick to the anchor block's centre, facing anchorYaw with pitch 0.
        if (this.anchorPos != null) {
            forceFaceYaw(this.anchorYaw);
            this.method_5808(
                    this.anchorPos.method_10263() + 0.5,
                    this.anchorPos.method_10264(),
                    this.anchorPos.method_10260() + 0.5,
                    this.anchorYaw,
                    0.0f
            );
        }

        // The 60-tick fade starts once, the first time method_5858 is at most 25.0 and no fade is
        // running. Later ticks never restart it, so the fade finishes even if the player moves
        // away.
        if (player.method_5858(this) <= 25.0 && this.fadeTicks <= 0) {
            this.fadeTicks = 60;
        }

        if (this.fadeTicks > 0) {
            this.fadeTicks--;
            if (this.fadeTicks <= 0) {
                this.method_31472();
            }
        }
    }

    private void tickMirrorMode(class_3222 player) {
        // One snapshot goes in each tick. Once the deque holds more than 40, the oldest is taken
        // out, so from the 41st tick on the echo replays the player's state from 40 ticks earlier
        // and the deque stays at 40.
        rememberMirrorSnapshot(player);

        MirrorSnapshot delayed = null;
        if (this.mirrorSnapshots.size() > MIRROR_DELAY_TICKS) {
            delayed = this.mirrorSnapshots.removeFirst();
        }

        if (delayed != null) {
            forceFaceYaw(delayed.yaw());
            // Moves at most 0.55 blocks per tick toward the replayed position, so a fast player
            // can pull ahead of the delayed copy.
            stepTowardPoint(delayed.pos(), 0.55);
            // A replayed jump only starts while method_24828 is true; it sets vertical velocity to
            // 0.42 and keeps the horizontal velocity.
            if (delayed.jumping() && this.method_24828()) {
                this.method_18800(this.method_18798().field_1352, 0.42, this.method_18798().field_1350);
                this.field_6007 = true;
            }
        } else {
            // Until 40 snapshots have built up, for example right after configureAsMirror clears
            // them or after a reload, it trails 10 blocks behind instead.
            followPlayerWithDistance(player, 10.0);
        }

        // Uses canPlayerDirectlyLookEntity, unlike PURSUIT's canPlayerSeeEntity; 100 consecutive
        // ticks call method_31472.
        if (EncounterSystem.canPlayerDirectlyLookEntity(player, this)) {
            this.stareTicks++;
            if (this.stareTicks >= MIRROR_STARE_DESPAWN_TICKS) {
                this.method_31472();
            }
        } else {
            this.stareTicks = 0;
        }
    }

    private void tickEvidenceMode(class_3222 player) {
        // Horizontal velocity is zeroed each tick and vertical velocity kept, so the echo stays in
        // place but can still fall.
        this.method_18800(0.0, this.method_18798().field_1351, 0.0);
        this.evidenceMotionTicks++;
        // Calls method_23667 on every 24th tick: 24, 48, 72 and so on.
        if (this.evidenceMotionTicks % 24 == 0) {
            this.method_23667(class_1268.field_5808, true);
        }
        if (EncounterSystem.canPlayerDirectlyLookEntity(player, this)) {
            this.stareTicks++;
            if (this.stareTicks >= 40) {
                this.method_31472();
            }
        } else {
            this.stareTicks = 0;
        }
    }

    private void tickHomeIntrusionMode(class_3222 player) {
        // Pinned to the anchor like STATUE, but it keeps the current yaw (method_36454) rather
        // than anchorYaw, so it faces the player as set earlier in the tick.
        if (this.anchorPos != null) {
            this.method_5808(
                    this.anchorPos.method_10263() + 0.5,
                    this.anchorPos.method_10264(),
                    this.anchorPos.method_10260() + 0.5,
                    this.method_36454(),
                    0.0f
            );
        }
        if (EncounterSystem.canPlayerDirectlyLookEntity(player, this)) {
            this.stareTicks++;
            if (this.stareTicks >= 40) {
                this.method_31472();
            }
        } else {
            this.stareTicks = 0;
        }
    }

    private void tickVengeanceMode(class_3222 player) {
        // vengeanceTicks also counts the 20 warmup ticks; the echo stands still during warmup.
        this.vengeanceTicks++;
        this.fixedMainHand = true;
        forceFaceTarget(player);
        if (this.vengeanceWarmupTicks > 0) {
            this.vengeanceWarmupTicks--;
            this.method_18800(0.0, this.method_18798().field_1351, 0.0);
            return;
        }

        double distance = this.method_5739(player);
        if (distance > 2.2) {
            // Beyond 8 blocks it steps 1.25 per tick, otherwise 0.9. A step refused by
            // relocateToGround leaves the echo where it is for that tick.
            stepTowardPoint(player.method_19538(), distance > 8.0 ? 1.25 : 0.9);
            if (this.vengeanceTicks % 8 == 0) {
                this.method_23667(class_1268.field_5808, true);
            }
            return;
        }

        // The first tick within 2.2 blocks fires the shake (1.35 for 28 ticks), the 24-tick
        // control lock and the sound once; vengeanceTriggered stops any repeat.
        if (!this.vengeanceTriggered) {
            this.vengeanceTriggered = true;
            this.method_23667(class_1268.field_5808, true);
            ModNetworking.sendScreenShake(player, 1.35f, 28);
            ModNetworking.sendControlLock(player, 24);
            ModNetworking.sendLocalSound(player, ModSounds.OH_NO_HES_HERE, 0.95f, 0.78f);
        }

        // This check is reached only within 2.2 blocks, where vengeanceTriggered is already true,
        // so it ends on the first close tick past 80. For example, arriving at tick 50 and staying
        // close ends at tick 81. While the player stays away, the lifetime of at least 100 is the
        // limit.
        if (this.vengeanceTicks > 160 || (this.vengeanceTriggered && this.vengeanceTicks > 80)) {
            this.method_31472();
        }
    }

    private void tickBuildWatchMode(class_3222 player) {
        if (this.anchorPos != null) {
            this.method_5808(
                    this.anchorPos.method_10263() + 0.5,
                    this.anchorPos.method_10264(),
                    this.anchorPos.method_10260() + 0.5,
                    this.anchorYaw,
                    0.0f
            );
            forceFaceYaw(this.anchorYaw);
        }
        // With phantomTicks 35, method_23667 fires when the counter reaches 30, 20, 10 and 0: four
        // calls in total.
        if (this.buildWatchPhantomTicks > 0) {
            this.buildWatchPhantomTicks--;
            if (this.buildWatchPhantomTicks % 10 == 0) {
                this.method_23667(class_1268.field_5808, true);
            }
        }
        // A longer 80-tick direct-look limit than the 40 used by EVIDENCE and HOME_INTRUSION.
        if (EncounterSystem.canPlayerDirectlyLookEntity(player, this)) {
            this.stareTicks++;
            if (this.stareTicks >= 80) {
                this.method_31472();
            }
        } else {
            this.stareTicks = 0;
        }
    }

    /**
     * Keeps the echo the given distance behind the player, opposite the horizontal look direction.
     * It moves at most 0.4 blocks per tick and keeps the stepped position at the heightmap top,
     * without the ground checks of relocateToGround.
     */
    private void followPlayerWithDistance(class_3222 player, double distance) {
        if (!(this.method_37908() instanceof class_3218 world)) {
            return;
        }

        // Example: with distance 10 and the player at the origin looking along +z, the desired
        // point is (0, y, -10), measured from the player's position.
        class_243 look = player.method_5828(1.0f);
        class_243 horizontalLook = new class_243(look.field_1352, 0.0, look.field_1350);
        // Looking straight up or down leaves almost no horizontal look, so it falls back to the +x
        // axis to keep normalisation defined.
        if (horizontalLook.method_1027() < 1.0E-6) {
            horizontalLook = new class_243(1.0, 0.0, 0.0);
        } else {
            horizontalLook = horizontalLook.method_1029();
        }

        class_243 desiredPos = player.method_19538().method_1020(horizontalLook.method_1021(distance));
        class_243 delta = desiredPos.method_1020(this.method_19538());
        class_243 horizontalDelta = new class_243(delta.field_1352, 0.0, delta.field_1350);
        // Below 0.04 the echo counts as in place: horizontal velocity is zeroed and it does not
        // move.
        if (horizontalDelta.method_1027() < 0.04) {
            this.method_18800(0.0, this.method_18798().field_1351, 0.0);
            return;
        }

        double stepSize = Math.min(0.4, horizontalDelta.method_1033());
        class_243 step = horizontalDelta.method_1029().method_1021(stepSize);
        class_243 nextPos = this.method_19538().method_1019(step);
        // The height comes from the field_13203 heightmap at the next column, so the echo snaps up
        // or down to that surface even where relocateToGround would refuse.
        class_2338 top = world.method_8598(
                class_2902.class_2903.field_13203,
                class_2338.method_49638(nextPos)
        );
        this.method_5808(nextPos.field_1352, top.method_10264(), nextPos.field_1350, this.method_36454(), this.method_36455());
    }

    private void rememberMirrorSnapshot(class_3222 player) {
        this.mirrorSnapshots.addLast(new MirrorSnapshot(
                player.method_19538(),
                player.method_36454(),
                player.method_36455(),
                !player.method_24828() && player.method_18798().field_1351 > 0.08
        ));
        // Caps the deque at 60 entries.
        while (this.mirrorSnapshots.size() > (MIRROR_DELAY_TICKS + 20)) {
            this.mirrorSnapshots.removeFirst();
        }
    }

    private void stepCloserTo(class_3222 player, double step, double minDistance) {
        double currentDistance = this.method_5739(player);
        if (currentDistance <= minDistance) {
            return;
        }

        class_243 dir = player.method_19538().method_1020(this.method_19538());
        class_243 horizontal = new class_243(dir.field_1352, 0.0, dir.field_1350);
        // Skips when directly above or below the player, where there is no horizontal direction.
        if (horizontal.method_1027() < 1.0E-6) {
            return;
        }
        horizontal = horizontal.method_1029();

        double allowedStep = Math.min(step, currentDistance - minDistance);
        class_243 targetPos = this.method_19538().method_1019(horizontal.method_1021(allowedStep));
        relocateToGround(targetPos, this.method_36454(), this.method_36455());
    }

    private void stepTowardPoint(class_243 targetPoint, double step) {
        class_243 delta = targetPoint.method_1020(this.method_19538());
        class_243 horizontal = new class_243(delta.field_1352, 0.0, delta.field_1350);
        if (horizontal.method_1027() < 1.0E-6) {
            return;
        }
        // Never overshoots. For example, with 0.3 blocks left and a step of 0.9, it moves 0.3.
        double move = Math.min(step, horizontal.method_1033());
        class_243 targetPos = this.method_19538().method_1019(horizontal.method_1029().method_1021(move));
        relocateToGround(targetPos, this.method_36454(), this.method_36455());
    }

    private void relocateToGround(class_243 targetPos, float yaw, float pitch) {
        if (!(this.method_37908() instanceof class_3218 world)) {
            return;
        }
        class_2338 top = world.method_8598(class_2902.class_2903.field_13203, class_2338.method_49638(targetPos));
        class_2338 ground = top.method_10074();
        // The move is refused entirely unless the block under the heightmap top passes
        // method_26212 and both the top block and the one above pass method_26215. A refused step
        // is not retried or shortened.
        if (!world.method_8320(ground).method_26212(world, ground) || !world.method_8320(top).method_26215() || !world.method_8320(top.method_10084()).method_26215()) {
            return;
        }
        this.method_5808(targetPos.field_1352, top.method_10264(), targetPos.field_1350, yaw, pitch);
    }

    /**
     * Each slot gets a method_7972 of the player's item every tick, so equipment changes show up
     * one tick later.
     */
    private void copyVisualStateFrom(class_3222 player) {
        this.method_5673(class_1304.field_6169, player.method_6118(class_1304.field_6169).method_7972()); // HEAD
        this.method_5673(class_1304.field_6174, player.method_6118(class_1304.field_6174).method_7972()); // CHEST
        this.method_5673(class_1304.field_6172, player.method_6118(class_1304.field_6172).method_7972()); // LEGS
        this.method_5673(class_1304.field_6166, player.method_6118(class_1304.field_6166).method_7972()); // FEET
        if (!this.fixedMainHand) {
            this.method_5673(class_1304.field_6173, player.method_6118(class_1304.field_6173).method_7972()); // MAINHAND
        }
        this.method_5673(class_1304.field_6171, player.method_6118(class_1304.field_6171).method_7972()); // OFFHAND
    }

    private void forceFaceTarget(class_3222 player) {
        double dx = player.method_23317() - this.method_23317();
        double dz = player.method_23321() - this.method_23321();
        if (dx * dx + dz * dz < 1.0E-6) {
            return;
        }
        // 57.2957763671875 converts the angle to degrees, and the -90 offsets it. For example, a
        // player straight along +z gives atan2(1, 0) = 90 degrees, so yaw is 0; straight along +x
        // gives -90.
        float yaw = (float) (class_3532.method_15349(dz, dx) * 57.2957763671875) - 90.0F;
        forceFaceYaw(yaw);
    }

    private void forceFaceYaw(float yaw) {
        // Writes the same yaw to three setters and three fields, so all the entity's rotation
        // values agree in the same tick.
        this.method_36456(yaw);
        this.field_5982 = yaw;
        this.method_5636(yaw);
        this.field_6220 = yaw;
        this.method_5847(yaw);
        this.field_6259 = yaw;
    }

    /**
     * Returns false for every source and amount. The next three overrides likewise return false or
     * do nothing for any input.
     */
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
        // No-op
    }

    @Override
    public boolean method_30949(class_1297 other) {
        return false;
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // Missing keys fall back to null, 0, false or the statue mode, so a tag without these keys
        // loads as an unconfigured STATUE.
        if (nbt.method_25928("targetPlayer")) {
            this.targetPlayerUuid = nbt.method_25926("targetPlayer");
        }
        this.stareTicks = nbt.method_10545("stareTicks") ? nbt.method_10550("stareTicks") : 0;
        this.approachTimer = nbt.method_10545("approachTimer") ? nbt.method_10550("approachTimer") : 0;
        this.pointOfNoReturnMode = nbt.method_10545("pointNoReturn") && nbt.method_10577("pointNoReturn");
        // Unknown or differently cased ids go through fromId, which falls back to STATUE.
        this.echoMode = EchoMode.fromId(nbt.method_10545("echoMode") ? nbt.method_10558("echoMode") : "statue");
        this.bedHauntTicks = nbt.method_10545("bedHauntTicks") ? nbt.method_10550("bedHauntTicks") : 0;
        if (nbt.method_10545("bedHauntPos")) {
            class_2487 bedPosNbt = nbt.method_10562("bedHauntPos");
            this.bedHauntPos = new class_2338(
                    bedPosNbt.method_10550("x"),
                    bedPosNbt.method_10550("y"),
                    bedPosNbt.method_10550("z")
            );
        } else {
            this.bedHauntPos = null;
        }
        if (nbt.method_10545("anchorPos")) {
            class_2487 anchorPosNbt = nbt.method_10562("anchorPos");
            this.anchorPos = new class_2338(
                    anchorPosNbt.method_10550("x"),
                    anchorPosNbt.method_10550("y"),
                    anchorPosNbt.method_10550("z")
            );
        } else {
            this.anchorPos = null;
        }
        this.anchorYaw = nbt.method_10545("anchorYaw") ? nbt.method_10583("anchorYaw") : 0.0f;
        this.fadeTicks = nbt.method_10545("fadeTicks") ? nbt.method_10550("fadeTicks") : 0;
        this.lifetimeTicks = nbt.method_10545("lifetimeTicks") ? nbt.method_10550("lifetimeTicks") : 0;
        this.evidenceMotionTicks = nbt.method_10545("evidenceMotionTicks") ? nbt.method_10550("evidenceMotionTicks") : 0;
        this.fixedMainHand = nbt.method_10545("fixedMainHand") && nbt.method_10577("fixedMainHand");
        this.vengeanceWarmupTicks = nbt.method_10545("vengeanceWarmupTicks") ? nbt.method_10550("vengeanceWarmupTicks") : 0;
        this.vengeanceTicks = nbt.method_10545("vengeanceTicks") ? nbt.method_10550("vengeanceTicks") : 0;
        this.vengeanceTriggered = nbt.method_10545("vengeanceTriggered") && nbt.method_10577("vengeanceTriggered");
        this.buildWatchPhantomTicks = nbt.method_10545("buildWatchPhantomTicks") ? nbt.method_10550("buildWatchPhantomTicks") : 0;
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // targetPlayer is written only when set, matching the method_25928 check on read. The two
        // block positions are written as nested x/y/z tags that readers rebuild.
        if (this.targetPlayerUuid != null) {
            nbt.method_25927("targetPlayer", this.targetPlayerUuid);
        }
        nbt.method_10569("stareTicks", this.stareTicks);
        nbt.method_10569("approachTimer", this.approachTimer);
        nbt.method_10556("pointNoReturn", this.pointOfNoReturnMode);
        nbt.method_10582("echoMode", this.echoMode.id);
        nbt.method_10569("bedHauntTicks", this.bedHauntTicks);
        if (this.bedHauntPos != null) {
            class_2487 bedPosNbt = new class_2487();
            bedPosNbt.method_10569("x", this.bedHauntPos.method_10263());
            bedPosNbt.method_10569("y", this.bedHauntPos.method_10264());
            bedPosNbt.method_10569("z", this.bedHauntPos.method_10260());
            nbt.method_10566("bedHauntPos", bedPosNbt);
        }
        if (this.anchorPos != null) {
            class_2487 anchorPosNbt = new class_2487();
            anchorPosNbt.method_10569("x", this.anchorPos.method_10263());
            anchorPosNbt.method_10569("y", this.anchorPos.method_10264());
            anchorPosNbt.method_10569("z", this.anchorPos.method_10260());
            nbt.method_10566("anchorPos", anchorPosNbt);
        }
        nbt.method_10548("anchorYaw", this.anchorYaw);
        nbt.method_10569("fadeTicks", this.fadeTicks);
        nbt.method_10569("lifetimeTicks", this.lifetimeTicks);
        nbt.method_10569("evidenceMotionTicks", this.evidenceMotionTicks);
        nbt.method_10556("fixedMainHand", this.fixedMainHand);
        nbt.method_10569("vengeanceWarmupTicks", this.vengeanceWarmupTicks);
        nbt.method_10569("vengeanceTicks", this.vengeanceTicks);
        nbt.method_10556("vengeanceTriggered", this.vengeanceTriggered);
        nbt.method_10569("buildWatchPhantomTicks", this.buildWatchPhantomTicks);
    }

    public void setTargetPlayerUuid(UUID targetPlayerUuid) {
        this.targetPlayerUuid = targetPlayerUuid;
    }

    public UUID getTargetPlayerUuid() {
        return targetPlayerUuid;
    }

    /**
     * Once set, this overrides every echoMode in the tick.
     */
    public void enablePointOfNoReturnMode() {
        this.pointOfNoReturnMode = true;
    }

    public void configureAsStatue(class_2338 anchorPos, float yaw) {
        this.echoMode = EchoMode.STATUE;
        this.anchorPos = anchorPos.method_10062();
        this.anchorYaw = yaw;
        this.fadeTicks = 0;
        // Lifetime is 600 plus method_43048(620), so the length varies between spawns.
        this.lifetimeTicks = 600 + this.field_5974.method_43048(620);
        this.stareTicks = 0;
        this.approachTimer = 0;
    }

    public void configureAsMirror() {
        this.echoMode = EchoMode.MIRROR;
        this.anchorPos = null;
        this.fadeTicks = 0;
        this.lifetimeTicks = 600 + this.field_5974.method_43048(320);
        this.stareTicks = 0;
        this.mirrorSnapshots.clear();
    }

    public void configureAsJudgementEvidence(int durationTicks) {
        this.echoMode = EchoMode.EVIDENCE;
        this.anchorPos = null;
        this.fadeTicks = 0;
        // Durations are clamped to at least 20. For example, a duration of 5 becomes 20.
        this.lifetimeTicks = Math.max(20, durationTicks);
        this.evidenceMotionTicks = 0;
        this.stareTicks = 0;
    }

    public void configureAsHomeIntrusion(class_2338 anchorPos, float yaw, int durationTicks) {
        this.echoMode = EchoMode.HOME_INTRUSION;
        this.anchorPos = anchorPos.method_10062();
        this.anchorYaw = yaw;
        this.fadeTicks = 0;
        this.lifetimeTicks = Math.max(20, durationTicks);
        this.stareTicks = 0;
    }

    public void configureAsPursuitMemory(int durationTicks) {
        this.echoMode = EchoMode.PURSUIT;
        this.anchorPos = null;
        this.fadeTicks = 0;
        this.lifetimeTicks = Math.max(20, durationTicks);
        this.stareTicks = 0;
        this.approachTimer = 0;
    }

    public void configureAsVengeance(class_1799 weapon, int durationTicks) {
        this.echoMode = EchoMode.VENGEANCE;
        this.anchorPos = null;
        this.fadeTicks = 0;
        // Vengeance lasts at least 100 ticks. With an empty weapon, fixedMainHand is false and the
        // main hand keeps mirroring the player.
        this.lifetimeTicks = Math.max(100, durationTicks);
        this.stareTicks = 0;
        this.approachTimer = 0;
        this.vengeanceWarmupTicks = 20;
        this.vengeanceTicks = 0;
        this.vengeanceTriggered = false;
        this.fixedMainHand = !weapon.method_7960();
        if (!weapon.method_7960()) {
            this.method_5673(class_1304.field_6173, weapon.method_7972());
        }
    }

    public void configureAsBuildWatch(class_2338 anchorPos, float yaw, class_1799 blockStack, int durationTicks, int phantomTicks) {
        this.echoMode = EchoMode.BUILD_WATCH;
        this.anchorPos = anchorPos.method_10062();
        this.anchorYaw = yaw;
        this.fadeTicks = 0;
        // Build watch lasts at least 160 ticks, and a negative phantom count becomes 0.
        this.lifetimeTicks = Math.max(160, durationTicks);
        this.stareTicks = 0;
        this.approachTimer = 0;
        this.buildWatchPhantomTicks = Math.max(0, phantomTicks);
        this.fixedMainHand = !blockStack.method_7960();
        if (!blockStack.method_7960()) {
            this.method_5673(class_1304.field_6173, blockStack.method_7972());
        }
    }

    /**
     * Moves the echo to the exact position now, but anchored modes re-pin to the block centre
     * (x+0.5, block y, z+0.5) on their next tick.
     */
    public void relocateForVisibility(class_243 pos, float yaw) {
        this.anchorPos = class_2338.method_49638(pos);
        this.anchorYaw = yaw;
        this.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, yaw, 0.0f);
    }

    public void enableBedHaunt(class_2338 bedPos, int durationTicks) {
        this.bedHauntPos = bedPos.method_10062();
        // The duration is clamped to at least 1, and the pose is applied at once as well as on
        // every tick.
        this.bedHauntTicks = Math.max(1, durationTicks);
        this.method_5875(true);
        this.method_18380(class_4050.field_18078);
        this.method_18402(this.bedHauntPos);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller with a 2-tick transition, driven by selectAnimation.
        controllers.add(new AnimationController<>(this, "echo_controller", 2, this::selectAnimation));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geckoCache;
    }

    private PlayState selectAnimation(AnimationState<EchoEntity> state) {
        // Compares the previous x and z with the current ones at the current y, so vertical motion
        // alone does not count. Either this check or state.isMoving() is enough to pick the walk
        // animation.
        boolean movedThisTick = this.method_5649(this.field_6014, this.method_23318(), this.field_5969) > 0.0001;
        if (!state.isMoving() && !movedThisTick) {
            state.setAnimation(IDLE_ANIM);
            return PlayState.CONTINUE;
        }
        state.setAnimation(WALK_ANIM);
        return PlayState.CONTINUE;
    }

    /**
     * The ids are the strings stored under echoMode in NBT; fromId matches them
     * case-insensitively.
     */
    private enum EchoMode {
        STATUE("statue"),
        MIRROR("mirror"),
        EVIDENCE("evidence"),
        HOME_INTRUSION("home_intrusion"),
        PURSUIT("pursuit"),
        VENGEANCE("vengeance"),
        BUILD_WATCH("build_watch");

        private final String id;

        EchoMode(String id) {
            this.id = id;
        }

        private static EchoMode fromId(String id) {
            for (EchoMode value : values()) {
                if (value.id.equalsIgnoreCase(id)) {
                    return value;
                }
            }
            return STATUE;
        }
    }

    /**
     * One tick of the player's state for MIRROR replay; jumping is precomputed in
     * rememberMirrorSnapshot.
     */
    private record MirrorSnapshot(class_243 pos, float yaw, float pitch, boolean jumping) {
    }
}
