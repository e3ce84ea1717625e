/*
 * Drives a server-side entity that targets one player by UUID. On each call of method_5773 it
 * finds that player and turns to face them. It then runs one of three paths: the
 * point-of-no-return creep, a scripted behavior chosen by its id, or the classic stare and
 * approach rules. Direct looks, mere sightings, the player moving away and the player ignoring it
 * all update counters and PlayerEncounterData, and the recorded responses in turn change later
 * approach intervals, step lengths and stare thresholds. All movement is computed as a horizontal
 * target that relocateToGround places only when the column there has room, and every ending goes
 * through discardGroup.
 */
package com.belmeren.entity;

import com.belmeren.network.ModNetworking;
import com.belmeren.rulebreak.impl.InteractionBreakHandler;
import com.belmeren.rulebreak.impl.KineticBreakHandler;
import com.belmeren.rulebreak.impl.RealityBreakHandler;
import com.belmeren.rulebreak.impl.TemporalBreakHandler;
import com.belmeren.sound.ModSounds;
import com.belmeren.system.EncounterSystem;
import com.belmeren.system.EventDirector;
import com.belmeren.system.PlayerDataAccess;
import com.belmeren.system.PlayerEncounterData;
import com.belmeren.system.RuleBreakSystem;
import com.belmeren.system.TensionSystem;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3532;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class GrayManEntity extends class_1314 implements GeoEntity {
    /**
     * Base count of consecutive direct-look ticks after which classic rules discard the group;
     * resolveStareDespawnTicks may raise it, and trackEncounterReactions uses it as the
     * look-response threshold.
     */
    private static final int DEFAULT_STARE_DESPAWN_TICKS = 60;
    /**
     * Direct-look count at which the long-stare overload starts; tickClassicRules tests it before
     * the despawn threshold, so it only takes effect when that threshold is 160 or more.
     */
    private static final int LONG_STARE_OVERLOAD_TICKS = 160;
    /**
     * Consecutive ticks without a direct look, during an overload, before the group is discarded.
     */
    private static final int LONG_STARE_RELEASE_TICKS = 6;
    /**
     * Unseen ticks between approach steps; ignore-heavy players get max(120, 200 - 40) = 160
     * instead.
     */
    private static final int APPROACH_INTERVAL_TICKS = 200;
    /**
     * Consecutive direct-look ticks needed before a look counts as confirmed, so brief glances
     * don't trigger scripted behaviors.
     */
    private static final int SCRIPTED_LOOK_CONFIRM_TICKS = 8;
    /**
     * Base step toward the player; ignore-heavy players start from 7 instead, and
     * KineticBreakHandler may adjust either value per variant.
     */
    private static final double APPROACH_STEP = 5.0;
    /**
     * Floor that classic approach steps keep from the player, also used as the offset for the
     * unseen teleport behind the player.
     */
    private static final double MIN_DISTANCE = 15.0;
    /**
     * Step length on each tick once a triggered rush is under way.
     */
    private static final double RUSH_STEP = 3.2;

    /**
     * Looping animations picked by selectAnimation; which idle an entity uses is fixed by
     * useIdleAltAnimation.
     */
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation IDLE_ALT_ANIM = RawAnimation.begin().thenLoop("idle_alt");
    private static final RawAnimation WALK_ANIM = RawAnimation.begin().thenLoop("walk");

    /**
     * While null, method_5773 does nothing beyond the superclass call.
     */
    private UUID targetPlayerUuid;
    /**
     * Shared by the entities of one encounter so discardGroup can remove them together; when null
     * only this entity is removed.
     */
    private UUID groupId;
    /**
     * Category and variant handed to the rule-break handlers; in scripted mode the variant holds
     * the raw behavior id instead.
     */
    private RuleBreakSystem.BreakCategory breakCategory = RuleBreakSystem.BreakCategory.NONE;
    private String breakVariant = "none";

    /**
     * Consecutive direct-look ticks under classic rules; reset to 0 when the player sees it
     * without a direct look or can't see it at all.
     */
    private int stareTicks;
    /**
     * Cached temporal threshold, 0 meaning not yet drawn, so the random draw happens once; it is
     * not saved, so loading data draws it again.
     */
    private int temporalDespawnTicks;
    /**
     * Unseen ticks counted toward the next teleport attempt or approach step; any sighting resets
     * it.
     */
    private int approachTimer;
    /**
     * Run-away sampling: unseen ticks since the last sample, and the last measured distance, with
     * -1 meaning no baseline yet.
     */
    private int distanceSampleTicks;
    private double lastDistanceSample = -1.0;

    /**
     * When set, look rules, atmosphere, reactions and sampling are all skipped and the entity
     * creeps 0.05 per tick until it is 3 away.
     */
    private boolean pointOfNoReturnMode;
    /**
     * Set by setScriptedBehavior and cleared by setRuleBreak or enablePointOfNoReturnMode; while
     * set, tickScriptedBehavior replaces the classic rules.
     */
    private boolean scriptedMode;
    private ScriptedBehavior scriptedBehavior = ScriptedBehavior.NORMAL_RULES;
    private boolean scriptedTriggered;
    /**
     * Countdown that starts when a scripted behavior fires; the behavior discards the group when
     * it reaches 0, and the mischief reminder also uses it to pace particles.
     */
    private int scriptedTimer;
    /**
     * Unbroken direct-look ticks, kept in every mode except point-of-no-return, from which the
     * confirmed look is derived.
     */
    private int strictLookTicks;
    /**
     * Counts toward the next atmosphere particle burst; it only advances while the player is
     * within 96 blocks.
     */
    private int presenceParticleTicks;
    /**
     * Phase of the head sway, advanced by 0.045 on each facing update.
     */
    private float microHeadTime;
    /**
     * Picked once at construction and kept through saves when the key is present.
     */
    private boolean useIdleAltAnimation;

    // Husk-specific encounter tracking and dramatization state.
    private boolean longStareRecorded;
    /**
     * Once set, every direct-look tick runs the overload effects instead of the despawn check, and
     * six ticks without a direct look discard the group.
     */
    private boolean stareOverloadActive;
    private int stareReleaseTicks;
    private int longStareEffectTicks;
    /**
     * Rises 0.65 per facing update up to 18 during overload and falls 0.9 per update to 0
     * otherwise.
     */
    private float stareHeadTilt;
    /**
     * Distance on the first tick the target resolves, -1 until then; the approach response
     * measures against it.
     */
    private double encounterStartDistance = -1.0;
    /**
     * One-shot flags so each response reaches PlayerEncounterData at most once per entity;
     * setScriptedBehavior clears them.
     */
    private boolean recordedLookResponse;
    private boolean recordedRunResponse;
    private boolean recordedApproachResponse;
    private boolean recordedIgnoreResponse;
    private boolean recordedHideHomeResponse;
    /**
     * Makes the entity block movement, but only when scriptedBehavior is MISCHIEF_REMINDER; see
     * blocksPath.
     */
    private boolean reminderBlocking;

    /**
     * Returned to GeckoLib through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache geckoCache = GeckoLibUtil.createInstanceCache(this);

    public GrayManEntity(class_1299<? extends class_1314> entityType, class_1937 world) {
        super(entityType, world);
        this.field_5960 = false;
        // The alternate idle is chosen when the draw is below 0.25; method_5749 overwrites this
        // choice when saved data has the key.
        this.useIdleAltAnimation = this.field_5974.method_43057() < 0.25F;
    }

    @Override
    protected void method_5959() {
        // No AI goals: movement is exclusively handled by tick pressure logic.
    }

    /**
     * Runs only on the server after the superclass call, and returns with no effect when it is on
     * the client, when there is no target, when the world is not a class_3218, or when the target
     * is not a class_3222. Facing and the reality handler run before any mode. The
     * point-of-no-return branch returns before look detection. Reactions and run-away sampling
     * follow whichever of the scripted or classic branches ran.
     */
    @Override
    public void method_5773() {
        super.method_5773();

        if (this.method_37908().method_8608()) {
            return;
        }

        if (this.targetPlayerUuid == null) {
            return;
        }

        if (!(this.method_37908() instanceof class_3218 world)) {
            return;
        }

        class_1297 target = world.method_14190(this.targetPlayerUuid);
        if (!(target instanceof class_3222 player)) {
            return;
        }
        // Taken once, on the first tick the player resolves, so later checks measure how far the
        // player has closed in since then.
        if (this.encounterStartDistance < 0.0D) {
            this.encounterStartDistance = this.method_5739(player);
        }

        forceFaceTarget(player);
        if (this.breakCategory == RuleBreakSystem.BreakCategory.REALITY) {
            RealityBreakHandler.onTick(this.breakVariant, player, this.field_6012, this.method_23317(), this.method_23318(), this.method_23321());
        }

        if (this.pointOfNoReturnMode) {
            stepCloserTo(player, 0.05D, 3.0D);
            return;
        }

        boolean canSee = EncounterSystem.canPlayerSeeEntity(player, this);
        tickPresenceAtmosphere(world, player, canSee);
        boolean directLook = EncounterSystem.canPlayerDirectlyLookEntity(player, this);
        // One tick without a direct look resets the count, so confirmation needs 8 ticks in a row.
        if (directLook) {
            this.strictLookTicks++;
        } else {
            this.strictLookTicks = 0;
        }
        boolean confirmedDirectLook = this.strictLookTicks >= SCRIPTED_LOOK_CONFIRM_TICKS;

        // Scripted mode works from the confirmed look, while classic rules below react to the raw
        // direct look from its first tick.
        if (this.scriptedMode) {
            tickScriptedBehavior(world, player, canSee, confirmedDirectLook);
            trackEncounterReactions(player, directLook);
            sampleRunAwayTension(world, player, canSee);
            return;
        }

        tickClassicRules(player, canSee, directLook);
        trackEncounterReactions(player, directLook);
        sampleRunAwayTension(world, player, canSee);
    }

    /**
     * Under a direct look the stare counts toward despawn or overload; when merely seen the entity
     * holds still; when unseen it creeps or teleports. Scripted behaviors call this with both
     * flags false, so before they trigger they only reuse the unseen branch.
     */
    private void tickClassicRules(class_3222 player, boolean canSee, boolean directLook) {
        PlayerEncounterData data = PlayerDataAccess.get(player);
        int stareTargetTicks = resolveStareDespawnTicks(data);

        // With default data and no kinetic or temporal variant, 60 unbroken direct-look ticks
        // discard the group.
        if (directLook) {
            this.stareTicks++;
            this.approachTimer = 0;
            this.stareReleaseTicks = 0;
            // Some kinetic variants advance even while stared at, still stopping at MIN_DISTANCE.
            if (KineticBreakHandler.shouldMoveWhileLooked(this.breakVariant, this.stareTicks)) {
                stepCloserTo(player, resolveApproachStep(data), MIN_DISTANCE);
            }
            // Fires once per unbroken stare: the event, the overload flag and a reset of the
            // effect counter all happen on tick 160.
            if (!this.longStareRecorded && this.stareTicks >= LONG_STARE_OVERLOAD_TICKS) {
                this.longStareRecorded = true;
                EventDirector.onGrayManLongStare(player);
                this.stareOverloadActive = true;
                this.longStareEffectTicks = 0;
            }
            if (this.stareOverloadActive) {
                tickLongStareOverload(player);
                return;
            }
            if (this.stareTicks >= stareTargetTicks) {
                discardGroup();
            }
            return;
        }

        // During overload only a broken look ends it: six ticks without a direct look discard the
        // group, even if the player can still see it.
        if (this.stareOverloadActive) {
            this.approachTimer = 0;
            this.stareReleaseTicks++;
            if (this.stareReleaseTicks >= LONG_STARE_RELEASE_TICKS) {
                discardGroup();
            }
            return;
        }

        // Seen without a direct look: it doesn't move, and stare progress starts over.
        if (canSee) {
            this.approachTimer = 0;
            this.stareTicks = 0;
            this.longStareRecorded = false;
            return;
        }

        this.stareTicks = 0;
        this.longStareRecorded = false;
        this.approachTimer++;
        // A successful teleport check takes the tick and restarts the timer, so the approach step
        // below waits a full interval again.
        if (KineticBreakHandler.shouldTryTeleport(this.breakVariant, this.approachTimer)) {
            this.approachTimer = 0;
            teleportBehindPlayer(player, MIN_DISTANCE);
            return;
        }
        // Unseen long enough, it steps toward the player but never inside 15 blocks. Each step
        // also counts as an ignore event, and the first one is recorded as this entity's ignore
        // response.
        if (this.approachTimer >= resolveApproachIntervalTicks(data)) {
            this.approachTimer = 0;
            stepCloserTo(player, resolveApproachStep(data), MIN_DISTANCE);
            if (!this.recordedIgnoreResponse) {
                data.recordHuskIgnoreResponse();
                this.recordedIgnoreResponse = true;
            }
            EventDirector.onGrayManIgnored(player);
        }
    }

    /**
     * Temporal variants ask TemporalBreakHandler once, with 60 as the default. Otherwise a player
     * with 4 or more look responses gets 70 to 100 ticks. That extra is drawn again on each call,
     * so the bound a stare has to reach can change from tick to tick.
     */
    private int resolveStareDespawnTicks(PlayerEncounterData data) {
        if (this.breakCategory == RuleBreakSystem.BreakCategory.TEMPORAL) {
            if (this.temporalDespawnTicks == 0) {
                this.temporalDespawnTicks = TemporalBreakHandler.resolveDespawnTicks(this.breakVariant, this.field_5974, DEFAULT_STARE_DESPAWN_TICKS);
            }
            return this.temporalDespawnTicks;
        }
        int lookBias = data.getHuskLookResponses();
        if (lookBias >= 4) {
            int extra = 10 + this.field_5974.method_43048(31); // 10-40 random ticks (+0.5s to +2s)
            return DEFAULT_STARE_DESPAWN_TICKS + extra;
        }
        return DEFAULT_STARE_DESPAWN_TICKS;
    }

    /**
     * Ignore-heavy means at least 3 ignores and at least as many ignores as looks. Example: 3
     * ignores and 2 looks gives max(3, 2) = 3, so 160 ticks; 3 ignores and 5 looks needs 5, so
     * 200.
     */
    private int resolveApproachIntervalTicks(PlayerEncounterData data) {
        if (data.getHuskIgnoreResponses() >= Math.max(3, data.getHuskLookResponses())) {
            return Math.max(120, APPROACH_INTERVAL_TICKS - 40);
        }
        return APPROACH_INTERVAL_TICKS;
    }

    /**
     * Uses the same ignore-heavy test as the interval, so both change together for the same
     * player.
     */
    private double resolveApproachStep(PlayerEncounterData data) {
        if (data.getHuskIgnoreResponses() >= Math.max(3, data.getHuskLookResponses())) {
            return KineticBreakHandler.resolveApproachStep(this.breakVariant, this.field_5974, APPROACH_STEP + 2.0D);
        }
        return KineticBreakHandler.resolveApproachStep(this.breakVariant, this.field_5974, APPROACH_STEP);
    }

    /**
     * Runs on each direct-look tick of an overload. The counter starts at 0, so the house vibe
     * goes out on ticks 12, 24 and so on, the quiet-world packet on ticks 18, 36 and so on, and
     * both go out on tick 36.
     */
    private void tickLongStareOverload(class_3222 player) {
        this.longStareEffectTicks++;
        if (this.longStareEffectTicks % 12 == 0) {
            ModNetworking.sendHouseVibe(player, 0.24F, 22);
        }
        if (this.longStareEffectTicks % 18 == 0) {
            ModNetworking.sendQuietWorld(player, 14);
        }
    }

    /**
     * The look response needs a direct look with stareTicks of 60 or more, and only
     * tickClassicRules raises stareTicks.
     */
    private void trackEncounterReactions(class_3222 player, boolean directLook) {
        if (directLook && this.stareTicks >= DEFAULT_STARE_DESPAWN_TICKS && !this.recordedLookResponse) {
            PlayerDataAccess.get(player).recordHuskLookResponse();
            this.recordedLookResponse = true;
        }

        // The approach response counts once the player is within the larger of 12 and the start
        // distance minus 8. Example: a start of 30 needs 22 or less, and a start of 18 needs 12 or
        // less. A start of 0 never counts.
        double distance = this.method_5739(player);
        if (!this.recordedApproachResponse && this.encounterStartDistance > 0.0D
            && distance <= Math.max(12.0D, this.encounterStartDistance - 8.0D)) {
            PlayerDataAccess.get(player).recordHuskApproachResponse();
            this.recordedApproachResponse = true;
        }

        // Counted once when the world check on the player's block fails and the player is within
        // 24 blocks, compared squared as 576, of the player's method_26280 position in this world.
        // A null position, or one in another world, skips it.
        if (!this.recordedHideHomeResponse
            && !player.method_51469().method_8311(player.method_24515())
            && player.method_26280() != null
            && player.method_51469().method_27983().equals(player.method_26281())
            && player.method_24515().method_10262(player.method_26280()) <= 24.0D * 24.0D) {
            PlayerDataAccess.get(player).recordHuskHideHomeResponse();
            this.recordedHideHomeResponse = true;
        }
    }

    /**
     * NORMAL_RULES runs the classic rules with the confirmed look, so stare ticks only begin
     * counting from the eighth look tick.
     */
    private void tickScriptedBehavior(class_3218 world, class_3222 player, boolean canSee, boolean confirmedDirectLook) {
        switch (this.scriptedBehavior) {
            case NORMAL_RULES -> tickClassicRules(player, canSee, confirmedDirectLook);
            case TELEPORT_FACE -> tickTeleportFace(world, player, canSee, confirmedDirectLook);
            case RUSH -> tickRush(world, player, canSee, confirmedDirectLook);
            case BEHIND_LOCK -> tickBehindLock(world, player, canSee, confirmedDirectLook);
            case HELLO_TEXT -> tickHelloText(player, canSee, confirmedDirectLook);
            case JUDGEMENT_WITNESS -> tickJudgementWitness(player);
            case MISCHIEF_REMINDER -> tickMischiefReminder(world, player);
        }
    }

    /**
     * Before a confirmed look it acts under unseen classic rules while out of sight, and stays put
     * while seen. On confirmation it jumps 1.4 in front of the player and plays the sound at the
     * player's block. The countdown of 20 then discards the group on the 20th tick after the
     * trigger.
     */
    private void tickTeleportFace(class_3218 world, class_3222 player, boolean canSee, boolean confirmedDirectLook) {
        if (!this.scriptedTriggered) {
            if (confirmedDirectLook) {
                this.scriptedTriggered = true;
                this.scriptedTimer = 20;
                teleportInFront(player, 1.4D);
                world.method_8396(null, player.method_24515(), ModSounds.OH_NO_HES_HERE, class_3419.field_15256, 1.0F, 1.0F);
            } else if (!canSee) {
                tickClassicRules(player, false, false);
            }
            return;
        }
        this.scriptedTimer--;
        if (this.scriptedTimer <= 0) {
            discardGroup();
        }
    }

    /**
     * It starts rushing on the tick after the trigger, stepping 3.2 but never inside 1.4. The
     * group is discarded once it is within 1.8 or after 100 ticks. Example: from 20 away, five
     * full steps leave 4, and the sixth step moves min(3.2, 2.6), which lands at 1.4 if the ground
     * allows it.
     */
    private void tickRush(class_3218 world, class_3222 player, boolean canSee, boolean confirmedDirectLook) {
        if (!this.scriptedTriggered) {
            if (confirmedDirectLook) {
                this.scriptedTriggered = true;
                this.scriptedTimer = 100;
                world.method_8396(null, player.method_24515(), ModSounds.OH_NO_HES_HERE, class_3419.field_15256, 1.0F, 1.0F);
            } else if (!canSee) {
                tickClassicRules(player, false, false);
            }
            return;
        }

        stepCloserTo(player, RUSH_STEP, 1.4D);
        this.scriptedTimer--;
        if (this.method_5739(player) <= 1.8F || this.scriptedTimer <= 0) {
            discardGroup();
        }
    }

    /**
     * On a confirmed look it moves 3 behind the player's facing, then sends a 60-tick control
     * lock, a local breath sound and a 60-tick class_1294.field_5909 effect at amplifier 8; the
     * same 60-tick countdown then discards the group.
     */
    private void tickBehindLock(class_3218 world, class_3222 player, boolean canSee, boolean confirmedDirectLook) {
        if (!this.scriptedTriggered) {
            if (!canSee) {
                tickClassicRules(player, false, false);
                return;
            }
            if (!confirmedDirectLook) {
                return;
            }
            this.scriptedTriggered = true;
            this.scriptedTimer = 60;
            teleportBehindPlayer(player, 3.0D);
            ModNetworking.sendControlLock(player, this.scriptedTimer);
            ModNetworking.sendLocalSound(player, ModSounds.BREATH, 0.95F, 0.9F);
            player.method_6092(new class_1293(class_1294.field_5909, this.scriptedTimer, 8, false, false, false));
            return;
        }

        this.scriptedTimer--;
        if (this.scriptedTimer <= 0) {
            discardGroup();
        }
    }

    /**
     * The overlay lasts as long as the countdown, 35 ticks, so the text and the entity go
     * together.
     */
    private void tickHelloText(class_3222 player, boolean canSee, boolean confirmedDirectLook) {
        if (!this.scriptedTriggered) {
            if (!canSee) {
                tickClassicRules(player, false, false);
                return;
            }
            if (!confirmedDirectLook) {
                return;
            }
            this.scriptedTriggered = true;
            this.scriptedTimer = 35;
            ModNetworking.sendOverlayMessage(player, "Hello=)", this.scriptedTimer);
            return;
        }
        this.scriptedTimer--;
        if (this.scriptedTimer <= 0) {
            discardGroup();
        }
    }

    /**
     * Ignores looks: on the first call it starts a 280-tick countdown. Each tick it zeroes
     * horizontal velocity while keeping the vertical part, and it discards the group early once
     * the squared distance exceeds 48 * 48 = 2304.
     */
    private void tickJudgementWitness(class_3222 player) {
        if (!this.scriptedTriggered) {
            this.scriptedTriggered = true;
            this.scriptedTimer = 280;
        }
        if (this.method_5858(player) > 48.0D * 48.0D) {
            discardGroup();
            return;
        }
        this.method_18800(0.0D, this.method_18798().field_1351, 0.0D);
        this.scriptedTimer--;
        if (this.scriptedTimer <= 0) {
            discardGroup();
        }
    }

    /**
     * The countdown is drawn once as 20 * (10 to 15), which is 200 to 300 ticks, and leaving 32
     * blocks (1024 squared) discards the group early.
     */
    private void tickMischiefReminder(class_3218 world, class_3222 player) {
        if (!this.scriptedTriggered) {
            this.scriptedTriggered = true;
            this.scriptedTimer = 20 * (10 + this.field_5974.method_43048(6));
        }

        if (this.method_5858(player) > 32.0D * 32.0D) {
            discardGroup();
            return;
        }

        // Tested before the decrement, so a draw of 240 or 300 bursts on the very first tick,
        // while 200 first bursts on 195.
        if ((this.scriptedTimer % 15) == 0) {
            world.method_14199(class_2398.field_22247, this.method_23317(), this.method_23318() + 1.0D, this.method_23321(),
                2, 0.12D, 0.35D, 0.12D, 0.0D);
        }
        this.method_18800(0.0D, this.method_18798().field_1351, 0.0D);
        this.scriptedTimer--;
        if (this.scriptedTimer <= 0) {
            discardGroup();
        }
    }

    /**
     * While the player sees it, the current distance becomes the baseline and the sample clock
     * restarts. Every 100 unseen ticks the distance is compared with the previous sample; a gain
     * of more than 7 adds 2 tension and records the run response once. Example: 20 to 28 counts,
     * 20 to 27 does not.
     */
    private void sampleRunAwayTension(class_3218 world, class_3222 player, boolean canSee) {
        if (canSee) {
            this.lastDistanceSample = this.method_5739(player);
            this.distanceSampleTicks = 0;
            return;
        }

        this.distanceSampleTicks++;
        if (this.distanceSampleTicks < 100) {
            return;
        }

        this.distanceSampleTicks = 0;
        double distance = this.method_5739(player);
        // A baseline of -1 means no sighting or sample yet, so the first sample only sets it.
        if (this.lastDistanceSample > 0.0D && distance - this.lastDistanceSample > 7.0D) {
            TensionSystem.addTension(world, 2.0F);
            if (!this.recordedRunResponse) {
                PlayerDataAccess.get(player).recordHuskRunResponse();
                this.recordedRunResponse = true;
            }
        }
        this.lastDistanceSample = distance;
    }

    /**
     * Within 96 blocks, compared squared, it spawns class_2398.field_11251 particles near its feet
     * every 34 ticks while seen (1 per burst) or every 18 while unseen (2 per burst). The counter
     * carries over when visibility changes, so a count of 20 fires at once after the player loses
     * sight.
     */
    private void tickPresenceAtmosphere(class_3218 world, class_3222 player, boolean canSee) {
        if (this.method_5858(player) > 96.0D * 96.0D) {
            return;
        }

        this.presenceParticleTicks++;
        int interval = canSee ? 34 : 18;
        if (this.presenceParticleTicks < interval) {
            return;
        }
        this.presenceParticleTicks = 0;

        world.method_14199(class_2398.field_11251,
            this.method_23317() + (this.field_5974.method_43058() - 0.5D) * 0.25D,
            this.method_23318() + 0.08D,
            this.method_23321() + (this.field_5974.method_43058() - 0.5D) * 0.25D,
            canSee ? 1 : 2,
            0.08D,
            0.03D,
            0.08D,
            0.002D);
    }

    /**
     * Moves only horizontally, along the flat vector to the player, and keeps its current yaw and
     * pitch. Nothing happens when it is already within minDistance, or when it stands almost
     * directly above or below the player, which also avoids normalizing a zero vector.
     */
    private void stepCloserTo(class_3222 player, double step, double minDistance) {
        double currentDistance = this.method_5739(player);
        if (currentDistance <= minDistance) {
            return;
        }

        class_243 dir = player.method_19538().method_1020(this.method_19538());
        class_243 horizontal = new class_243(dir.field_1352, 0.0D, dir.field_1350);
        if (horizontal.method_1027() < 0.000001D) {
            return;
        }

        horizontal = horizontal.method_1029();
        // Never overshoots the minimum. Example: distance 17, minimum 15, step 5 moves only 2. The
        // result is then put on the ground, so the final distance can differ a little.
        double allowedStep = Math.min(step, currentDistance - minDistance);
        class_243 targetPos = this.method_19538().method_1019(horizontal.method_1021(allowedStep));
        relocateToGround(targetPos, this.method_36454(), this.method_36455());
    }

    /**
     * Flattens the player's view vector. Looking straight up or down gives a near-zero vector, so
     * +X is used as the direction.
     */
    private void teleportInFront(class_3222 player, double distance) {
        class_243 look = player.method_5828(1.0F);
        class_243 horizontal = new class_243(look.field_1352, 0.0D, look.field_1350);
        if (horizontal.method_1027() < 0.000001D) {
            horizontal = new class_243(1.0D, 0.0D, 0.0D);
        } else {
            horizontal = horizontal.method_1029();
        }

        class_243 target = player.method_19538().method_1019(horizontal.method_1021(distance));
        relocateToGround(target, this.method_36454(), this.method_36455());
    }

    /**
     * Mirrors teleportInFront but subtracts the offset, so the entity lands behind the player's
     * facing; from classic rules that is 15 behind.
     */
    private void teleportBehindPlayer(class_3222 player, double distance) {
        class_243 look = player.method_5828(1.0F);
        class_243 horizontal = new class_243(look.field_1352, 0.0D, look.field_1350);
        if (horizontal.method_1027() < 0.000001D) {
            horizontal = new class_243(1.0D, 0.0D, 0.0D);
        } else {
            horizontal = horizontal.method_1029();
        }

        class_243 target = player.method_19538().method_1020(horizontal.method_1021(distance));
        relocateToGround(target, this.method_36454(), this.method_36455());
    }

    /**
     * Finds the top of the target column with method_8598 and checks the block below it and the
     * two blocks from it upward. When any check fails, the move is dropped without notice, so
     * callers can't assume the entity moved.
     */
    private void relocateToGround(class_243 targetPos, float yaw, float pitch) {
        if (this.method_37908() instanceof class_3218 world) {
            class_2338 top = world.method_8598(class_2902.class_2903.field_13203, class_2338.method_49638(targetPos));
            class_2338 ground = top.method_10074();

            // Only teleport onto solid ground with free space at feet and head.
            if (world.method_8320(ground).method_26212(world, ground)
                    && world.method_8320(top).method_26215()
                    && world.method_8320(top.method_10084()).method_26215()) {
                // Placed at the stepped position, on the surface.
                this.method_5808(targetPos.field_1352, top.method_10264(), targetPos.field_1350, yaw, pitch);
            }
        }
    }

    /**
     * Computes the horizontal yaw toward the player, converted to degrees and shifted by 90, then
     * writes it to the body and head yaw together with their companion fields. The head also gets
     * a sway from method_15374 of the phase at two rates, weighted 1.15 and 0.65, plus 2.5 with a
     * third, slower term of weight 1.1 during overload.
     */
    private void forceFaceTarget(class_3222 player) {
        double dx = player.method_23317() - this.method_23317();
        double dz = player.method_23321() - this.method_23321();
        // When it stands directly on top of the player, nothing changes: not rotation, sway phase
        // or tilt.
        if (dx * dx + dz * dz < 0.000001D) {
            return;
        }

        float yaw = (float) (class_3532.method_15349(dz, dx) * 57.2957763671875D) - 90.0F;

        this.microHeadTime += 0.045F;
        if (this.stareOverloadActive) {
            this.stareHeadTilt = Math.min(18.0F, this.stareHeadTilt + 0.65F);
        } else {
            this.stareHeadTilt = Math.max(0.0F, this.stareHeadTilt - 0.9F);
        }
        float headOffset = class_3532.method_15374(this.microHeadTime) * 1.15F
            + class_3532.method_15374(this.microHeadTime * 0.37F) * 0.65F
            + (this.stareOverloadActive ? 2.5F + class_3532.method_15374(this.microHeadTime * 0.21F) * 1.1F : 0.0F);

        this.method_36456(yaw);
        this.field_5982 = yaw;
        this.method_5636(yaw);
        this.field_6220 = yaw;
        this.method_5847(yaw + headOffset);
        this.field_6259 = yaw + headOffset;
        // Pitch is 0.55 times the tilt, clamped to -10 to 16; at the tilt cap of 18 that gives
        // 9.9.
        this.method_36457(class_3532.method_15363(this.stareHeadTilt * 0.55F, -10.0F, 16.0F));
        this.field_6004 = this.method_36455();
    }

    /**
     * Without a groupId, or outside a class_3218 world, only this entity is removed. Otherwise
     * every GrayManEntity with the same groupId inside a box around its block, grown by 256, is
     * removed, this one included; members beyond that box remain.
     */
    private void discardGroup() {
        if (this.groupId == null || !(this.method_37908() instanceof class_3218 world)) {
            this.method_31472();
            return;
        }

        List<GrayManEntity> members = world.method_8390(
            GrayManEntity.class,
            new class_238(this.method_24515()).method_1014(128.0D * 2.0D),
            gray -> this.groupId.equals(gray.groupId)
        );

        for (GrayManEntity gray : members) {
            gray.method_31472();
        }
    }

    /**
     * Returns false for every source and amount.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    @Override
    public boolean method_5810() {
        // It is solid and pushable-against only while it blocks, as a mischief reminder or as the
        // path_block rule break. Otherwise players pass through.
        return blocksPath();
    }

    @Override
    public boolean method_30948() {
        return blocksPath();
    }

    @Override
    protected void method_6087(class_1297 entity) {
        // Disable pushing or shoving interactions.
    }

    /**
     * Collides only with players, and only while blocksPath holds.
     */
    @Override
    public boolean method_30949(class_1297 other) {
        return blocksPath() && other instanceof class_3222;
    }

    /**
     * The && pairs bind before ||, so this is true either for a mischief reminder with
     * reminderBlocking set or for an INTERACTION break whose variant InteractionBreakHandler
     * reports as path-blocking.
     */
    private boolean blocksPath() {
        return this.reminderBlocking && this.scriptedBehavior == ScriptedBehavior.MISCHIEF_REMINDER
            || this.breakCategory == RuleBreakSystem.BreakCategory.INTERACTION && InteractionBreakHandler.isPathBlockVariant(this.breakVariant);
    }

    /**
     * Every key is optional. Missing keys fall back to null, NONE, "none", 0, false or -1 for the
     * start distance, and unknown behavior ids become NORMAL_RULES through fromId. Fields that
     * method_5652 never writes, such as the run-away samples, the temporal threshold, the particle
     * counter and the sway phase, restart from their initial values.
     */
    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_25928("targetPlayer")) {
            this.targetPlayerUuid = nbt.method_25926("targetPlayer");
        }
        if (nbt.method_25928("groupId")) {
            this.groupId = nbt.method_25926("groupId");
        }

        String breakCategoryRaw = nbt.method_10545("breakCategory")
            ? nbt.method_10558("breakCategory")
            : RuleBreakSystem.BreakCategory.NONE.name();
        this.breakCategory = RuleBreakSystem.BreakCategory.fromString(breakCategoryRaw);
        this.breakVariant = nbt.method_10545("breakVariant") ? nbt.method_10558("breakVariant") : "none";

        this.stareTicks = nbt.method_10545("stareTicks") ? nbt.method_10550("stareTicks") : 0;
        this.approachTimer = nbt.method_10545("approachTimer") ? nbt.method_10550("approachTimer") : 0;
        this.pointOfNoReturnMode = nbt.method_10545("pointNoReturn") && nbt.method_10577("pointNoReturn");
        this.scriptedMode = nbt.method_10545("scriptedMode") && nbt.method_10577("scriptedMode");
        this.scriptedBehavior = ScriptedBehavior.fromId(
            nbt.method_10545("scriptedBehavior")
                ? nbt.method_10558("scriptedBehavior")
                : ScriptedBehavior.NORMAL_RULES.id
        );
        this.scriptedTriggered = nbt.method_10545("scriptedTriggered") && nbt.method_10577("scriptedTriggered");
        this.reminderBlocking = nbt.method_10545("reminderBlocking") && nbt.method_10577("reminderBlocking");
        this.scriptedTimer = nbt.method_10545("scriptedTimer") ? nbt.method_10550("scriptedTimer") : 0;
        this.strictLookTicks = nbt.method_10545("strictLookTicks") ? nbt.method_10550("strictLookTicks") : 0;

        this.longStareRecorded = nbt.method_10545("longStareRecorded") && nbt.method_10577("longStareRecorded");
        this.stareOverloadActive = nbt.method_10545("stareOverloadActive") && nbt.method_10577("stareOverloadActive");
        this.stareReleaseTicks = nbt.method_10545("stareReleaseTicks") ? nbt.method_10550("stareReleaseTicks") : 0;
        this.longStareEffectTicks = nbt.method_10545("longStareEffectTicks") ? nbt.method_10550("longStareEffectTicks") : 0;
        this.stareHeadTilt = nbt.method_10545("stareHeadTilt") ? nbt.method_10583("stareHeadTilt") : 0.0F;
        this.encounterStartDistance = nbt.method_10545("encounterStartDistance") ? nbt.method_10574("encounterStartDistance") : -1.0D;
        this.recordedLookResponse = nbt.method_10545("recordedLookResponse") && nbt.method_10577("recordedLookResponse");
        this.recordedRunResponse = nbt.method_10545("recordedRunResponse") && nbt.method_10577("recordedRunResponse");
        this.recordedApproachResponse = nbt.method_10545("recordedApproachResponse") && nbt.method_10577("recordedApproachResponse");
        this.recordedIgnoreResponse = nbt.method_10545("recordedIgnoreResponse") && nbt.method_10577("recordedIgnoreResponse");
        this.recordedHideHomeResponse = nbt.method_10545("recordedHideHomeResponse") && nbt.method_10577("recordedHideHomeResponse");

        // Without the key, the constructor's draw stays.
        if (nbt.method_10545("idleAltAnim")) {
            this.useIdleAltAnimation = nbt.method_10577("idleAltAnim");
        }
    }

    /**
     * Writes the keys method_5749 reads; UUIDs are written only when set, and reading treats a
     * missing key as null.
     */
    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        if (this.targetPlayerUuid != null) {
            nbt.method_25927("targetPlayer", this.targetPlayerUuid);
        }
        if (this.groupId != null) {
            nbt.method_25927("groupId", this.groupId);
        }

        nbt.method_10582("breakCategory", this.breakCategory.name());
        nbt.method_10582("breakVariant", this.breakVariant);
        nbt.method_10569("stareTicks", this.stareTicks);
        nbt.method_10569("approachTimer", this.approachTimer);
        nbt.method_10556("pointNoReturn", this.pointOfNoReturnMode);
        nbt.method_10556("scriptedMode", this.scriptedMode);
        nbt.method_10582("scriptedBehavior", this.scriptedBehavior.id);
        nbt.method_10556("scriptedTriggered", this.scriptedTriggered);
        nbt.method_10556("reminderBlocking", this.reminderBlocking);
        nbt.method_10569("scriptedTimer", this.scriptedTimer);
        nbt.method_10569("strictLookTicks", this.strictLookTicks);

        nbt.method_10556("longStareRecorded", this.longStareRecorded);
        nbt.method_10556("stareOverloadActive", this.stareOverloadActive);
        nbt.method_10569("stareReleaseTicks", this.stareReleaseTicks);
        nbt.method_10569("longStareEffectTicks", this.longStareEffectTicks);
        nbt.method_10548("stareHeadTilt", this.stareHeadTilt);
        nbt.method_10549("encounterStartDistance", this.encounterStartDistance);
        nbt.method_10556("recordedLookResponse", this.recordedLookResponse);
        nbt.method_10556("recordedRunResponse", this.recordedRunResponse);
        nbt.method_10556("recordedApproachResponse", this.recordedApproachResponse);
        nbt.method_10556("recordedIgnoreResponse", this.recordedIgnoreResponse);
        nbt.method_10556("recordedHideHomeResponse", this.recordedHideHomeResponse);

        nbt.method_10556("idleAltAnim", this.useIdleAltAnimation);
    }

    public void setTargetPlayerUuid(UUID targetPlayerUuid) {
        this.targetPlayerUuid = targetPlayerUuid;
    }

    public void setGroupId(UUID groupId) {
        this.groupId = groupId;
    }

    /**
     * Turns scripted mode off but leaves scriptedBehavior and every counter as they were.
     */
    public void setRuleBreak(RuleBreakSystem.BreakCategory breakCategory, String breakVariant) {
        this.breakCategory = breakCategory;
        this.breakVariant = breakVariant;
        this.scriptedMode = false;
    }

    /**
     * Clears the stare, look, timer and response state so the behavior starts fresh, but leaves
     * longStareRecorded alone. It also resets reminderBlocking, so setReminderBlocking must be
     * called afterwards. The raw id goes into breakVariant, so getBreakVariant returns it even
     * when fromId fell back to NORMAL_RULES.
     */
    public void setScriptedBehavior(String behaviorId) {
        this.scriptedMode = true;
        this.scriptedBehavior = ScriptedBehavior.fromId(behaviorId);
        this.reminderBlocking = false;
        this.scriptedTriggered = false;
        this.scriptedTimer = 0;
        this.strictLookTicks = 0;
        this.stareTicks = 0;
        this.approachTimer = 0;
        this.stareOverloadActive = false;
        this.stareReleaseTicks = 0;
        this.longStareEffectTicks = 0;
        this.stareHeadTilt = 0.0F;
        this.encounterStartDistance = -1.0D;
        this.recordedLookResponse = false;
        this.recordedRunResponse = false;
        this.recordedApproachResponse = false;
        this.recordedIgnoreResponse = false;
        this.recordedHideHomeResponse = false;
        this.breakCategory = RuleBreakSystem.BreakCategory.NONE;
        this.breakVariant = behaviorId;
    }

    public void setReminderBlocking(boolean reminderBlocking) {
        this.reminderBlocking = reminderBlocking;
    }

    public RuleBreakSystem.BreakCategory getBreakCategory() {
        return this.breakCategory;
    }

    public String getBreakVariant() {
        return this.breakVariant;
    }

    /**
     * Takes priority over both scripted and classic logic in method_5773; here only loading saved
     * data can turn it off again.
     */
    public void enablePointOfNoReturnMode() {
        this.pointOfNoReturnMode = true;
        this.scriptedMode = false;
    }

    /**
     * One controller with a transition length of 2, driven by selectAnimation.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "gray_man_controller", 2, this::selectAnimation));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geckoCache;
    }

    /**
     * Walk plays when GeckoLib reports movement or when method_5649 measured from field_6014, the
     * current Y and field_5969 exceeds 0.0001. Because the current Y is passed, only the other two
     * coordinates can make that check differ.
     */
    private PlayState selectAnimation(AnimationState<GrayManEntity> state) {
        boolean movedThisTick = this.method_5649(this.field_6014, this.method_23318(), this.field_5969) > 0.0001D;
        if (!state.isMoving() && !movedThisTick) {
            state.setAnimation(this.useIdleAltAnimation ? IDLE_ALT_ANIM : IDLE_ANIM);
            return PlayState.CONTINUE;
        }

        state.setAnimation(WALK_ANIM);
        return PlayState.CONTINUE;
    }

    /**
     * Scripted behavior ids as passed to setScriptedBehavior and stored in NBT.
     */
    private enum ScriptedBehavior {
        NORMAL_RULES("normal_rules"),
        TELEPORT_FACE("teleport_face"),
        RUSH("rush"),
        BEHIND_LOCK("behind_lock"),
        HELLO_TEXT("hello_text"),
        JUDGEMENT_WITNESS("judgement_witness"),
        MISCHIEF_REMINDER("mischief_reminder");

        private final String id;

        ScriptedBehavior(String id) {
            this.id = id;
        }

        /**
         * Matches ids ignoring case; null or unknown ids return NORMAL_RULES, since
         * equalsIgnoreCase returns false for null.
         */
        private static ScriptedBehavior fromId(String id) {
            for (ScriptedBehavior value : values()) {
                if (value.id.equalsIgnoreCase(id)) {
                    return value;
                }
            }
            return NORMAL_RULES;
        }
    }
}
