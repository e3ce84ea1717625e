/*
 * Holds the client-side state of the peripheral unease effect and advances it at the end of each
 * client tick; the renderer reads it through getRenderState. Tension and act come in through
 * updateSyncedState. While the config is off, there is no player or world, or the act is at or
 * below OBSERVATION, each tick zeroes the effect and drops all phantoms. Otherwise a tick updates
 * the turn impulse from camera movement, eases intensity toward a target built from the
 * environment, decays the flicker, ages the phantoms, then rolls chances to spawn ash, a flicker
 * or a phantom. handleDebug writes to the same static fields.
 */
package com.belmeren.client.effect;

import com.belmeren.config.PeripheralUneaseConfig;
import com.belmeren.system.HorrorAct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1657;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3532;

public final class PeripheralUneaseSystem {
    private static final Random RNG = new Random();

    private static float baselineIntensity = 0.13F;
    private static float currentIntensity = 0.13F;
    private static float targetIntensity = 0.13F;
    private static float turnImpulse = 0.0F;
    private static float shadowFlicker = 0.0F;
    private static float syncedTension = 0.0F;
    private static int syncedActId = HorrorAct.OBSERVATION.id();
    /**
     * Negative means no override; any value of 0 or more acts as a floor on the target and stays
     * in effect until another debug call changes it.
     */
    private static float debugIntensityOverride = -1.0F;

    /**
     * NaN marks "no previous sample", so the first tick after a reset measures no turn instead of
     * a jump from a stale angle.
     */
    private static float previousYaw = Float.NaN;
    private static float previousPitch = Float.NaN;
    private static int shadowFlickerTicks = 0;
    private static int shadowCorner = 0;
    private static final List<PhantomShape> PHANTOMS = new ArrayList<>();

    private PeripheralUneaseSystem() {}

    public static void init() {
        PeripheralUneaseConfig.init();
        ClientTickEvents.END_CLIENT_TICK.register(PeripheralUneaseSystem::onClientTick);
    }

    /**
     * Tension is clamped to 0–100 and the act id into the OBSERVATION..JUDGMENT range.
     */
    public static void updateSyncedState(float tension, int actId) {
        syncedTension = class_3532.method_15363(tension, 0.0F, 100.0F);
        syncedActId = Math.max(HorrorAct.OBSERVATION.id(), Math.min(HorrorAct.JUDGMENT.id(), actId));
    }

    public static float getSyncedTension() {
        return syncedTension;
    }

    public static int getSyncedActId() {
        return syncedActId;
    }

    /**
     * Actions match without regard to case and unknown ones are ignored; only "intensity" reads
     * the value, where 40 becomes an override of 0.40.
     */
    public static void handleDebug(String action, float value) {
        switch (action.toLowerCase()) {
            case "intensity" -> debugIntensityOverride = class_3532.method_15363(value / 100.0F, 0.0F, 1.0F);
            case "vignette" -> {
                debugIntensityOverride = 0.55F;
                turnImpulse = 0.9F;
            }
            case "ash" -> spawnDebugAsh();
            case "shadow" -> triggerShadowFlicker(0.18F, 8);
            case "phantom" -> spawnDebugPhantom();
            case "info" -> {
                class_310 client = class_310.method_1551();
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(class_2561.method_43470(debugString()), false);
                }
            }
            default -> {
            }
        }
    }

    /**
     * List.copyOf copies the list, but the PhantomShape objects inside are the live ones, so their
     * alpha and ticksLeft keep changing under the renderer.
     */
    public static RenderState getRenderState() {
        return new RenderState(
            baselineIntensity,
            currentIntensity,
            targetIntensity,
            turnImpulse,
            shadowFlicker,
            shadowCorner,
            List.copyOf(PHANTOMS)
        );
    }

    public static String debugString() {
        return "Peripheral: baseline=" + String.format("%.2f", baselineIntensity)
            + " current=" + String.format("%.2f", currentIntensity)
            + " target=" + String.format("%.2f", targetIntensity)
            + " turn=" + String.format("%.2f", turnImpulse)
            + " shadow=" + String.format("%.2f", shadowFlicker)
            + " phantoms=" + PHANTOMS.size()
            + " tension=" + String.format("%.1f", syncedTension)
            + " act=" + syncedActId;
    }

    private static void onClientTick(class_310 client) {
        // Resetting the previous angles here makes the turn impulse start clean when the effect
        // resumes; baseline, flicker ticks and corner keep their values.
        if (!PeripheralUneaseConfig.enabled() || client.field_1724 == null || client.field_1687 == null || syncedActId <= HorrorAct.OBSERVATION.id()) {
            currentIntensity = 0.0F;
            targetIntensity = 0.0F;
            turnImpulse = 0.0F;
            shadowFlicker = 0.0F;
            PHANTOMS.clear();
            previousYaw = Float.NaN;
            previousPitch = Float.NaN;
            return;
        }

        // The impulse is computed before tickEnvironment because the target reads it, and aging
        // runs before spawning, so a new phantom or flicker keeps its full length until the next
        // tick.
        tickTurnImpulse(client.field_1724);
        tickEnvironment(client, client.field_1724);
        tickShadowFlicker();
        tickPhantoms(client.field_1724);

        maybeSpawnAsh(client, client.field_1724, false);
        maybeSpawnShadowFlicker();
        maybeSpawnPhantom(client.field_1724, false);
    }

    private static void tickTurnImpulse(class_1657 player) {
        float yaw = player.method_36454();
        float pitch = player.method_36455();

        if (!Float.isNaN(previousYaw)) {
            // Yaw is wrapped, so turning from 170 to -175 counts as 15 degrees; pitch is not
            // wrapped.
            float yawDelta = Math.abs(class_3532.method_15393(yaw - previousYaw));
            float pitchDelta = Math.abs(pitch - previousPitch);
            float movement = yawDelta + pitchDelta * 0.65F;
            if (PeripheralUneaseConfig.turnLagEnabled() && movement > 7.0F) {
                // Yaw 20 plus pitch 10 gives 26.5, so (26.5 - 7) / 28 ≈ 0.70; a movement of 35 or
                // more reaches 1.
                float impulse = class_3532.method_15363((movement - 7.0F) / 28.0F, 0.0F, 1.0F);
                // Taking the max keeps a strong turn from being replaced by a weaker one on the
                // next tick.
                turnImpulse = Math.max(turnImpulse, impulse * PeripheralUneaseConfig.turnLagStrength());
            }
        }

        previousYaw = yaw;
        previousPitch = pitch;
        // The 12% decay per tick also applies on the tick the impulse was set, halving it in
        // roughly six ticks (0.88^6 ≈ 0.46).
        turnImpulse *= 0.88F;
    }

    private static void tickEnvironment(class_310 client, class_1657 player) {
        // The baseline stays within 0.12–0.14 whatever the config holds.
        baselineIntensity = class_3532.method_15363(PeripheralUneaseConfig.baselineIntensity(), 0.12F, 0.14F);

        float env = baselineIntensity;
        // Night, by time of day modulo 24000, adds 0.04; two checks on the player's block position
        // add 0.04 and 0.03.
        long time = client.field_1687.method_8532() % 24000L;
        if (time >= 13000L && time <= 23000L) {
            env += 0.04F;
        }
        if (client.field_1687.method_22339(player.method_24515()) <= 6) {
            env += 0.04F;
        }
        if (!client.field_1687.method_8311(player.method_24515())) {
            env += 0.03F;
        }

        // Tension adds up to 0.10 linearly (50 gives 0.05) and the turn impulse up to 0.08, so
        // without the debug floor the sum peaks at 0.14 + 0.11 + 0.18 = 0.43 before the clamp.
        env += Math.min(0.10F, (syncedTension / 100.0F) * 0.10F);
        env += Math.min(0.08F, turnImpulse * 0.08F);
        if (debugIntensityOverride >= 0.0F) {
            env = Math.max(env, debugIntensityOverride);
        }

        targetIntensity = class_3532.method_15363(env, 0.0F, PeripheralUneaseConfig.maxIntensity());
        // Intensity closes 8% of the gap each tick, e.g. from 0 toward 0.20 the first tick reaches
        // 0.016.
        currentIntensity = class_3532.method_16439(0.08F, currentIntensity, targetIntensity);
    }

    private static void tickShadowFlicker() {
        if (shadowFlickerTicks > 0) {
            shadowFlickerTicks--;
            // A flicker of 0.18 held for 8 ticks falls to about 0.054, then after about 8 more
            // ticks at 20% decay it drops below the renderer's 0.01 cutoff.
            shadowFlicker *= 0.86F;
        } else {
            shadowFlicker *= 0.80F;
        }
    }

    private static void maybeSpawnAsh(class_310 client, class_1657 player, boolean forced) {
        if (!PeripheralUneaseConfig.ashEnabled()) {
            return;
        }

        // With intensity 0.20 and tension 50 the per-tick chance is 0.0008 + 0.0004 + 0.0010 =
        // 0.0022.
        float chance = 0.0008F + currentIntensity * 0.0020F + (syncedTension / 100.0F) * 0.0020F;
        if (!forced && RNG.nextFloat() > chance) {
            return;
        }

        class_243 look = player.method_5828(1.0F);
        // side is the horizontal normal of the look vector, flipped at random to pick left or
        // right.
        class_243 side = new class_243(-look.field_1350, 0.0D, look.field_1352).method_1029().method_1021(RNG.nextBoolean() ? 1.0D : -1.0D);
        // The particle starts 1.2–2.6 blocks to the side, 0.8–1.6 ahead and within ±0.2 vertically
        // of the eye, and drifts up slowly.
        class_243 origin = player.method_5836(1.0F)
            .method_1019(side.method_1021(1.2D + RNG.nextDouble() * 1.4D))
            .method_1019(look.method_1021(0.8D + RNG.nextDouble() * 0.8D))
            .method_1031(0.0D, (RNG.nextDouble() - 0.5D) * 0.4D, 0.0D);

        client.field_1687.method_8406(class_2398.field_22247, origin.field_1352, origin.field_1351, origin.field_1350, 0.0D, 0.012D, 0.0D);
    }

    private static void maybeSpawnShadowFlicker() {
        // No new flicker can roll while one is still counting down.
        if (!PeripheralUneaseConfig.shadowFlickerEnabled() || shadowFlickerTicks > 0) {
            return;
        }

        float chance = 0.0005F + currentIntensity * 0.0014F;
        if (RNG.nextFloat() > chance) {
            return;
        }

        // Strength 0.09–0.17, lasting 4–8 ticks.
        triggerShadowFlicker(0.09F + RNG.nextFloat() * 0.08F, 4 + RNG.nextInt(5));
    }

    private static void maybeSpawnPhantom(class_1657 player, boolean forced) {
        // At most two phantoms exist through this path.
        if (!PeripheralUneaseConfig.phantomShapesEnabled() || PHANTOMS.size() >= 2) {
            return;
        }

        float chance = 0.00055F + currentIntensity * 0.0016F + (syncedTension / 100.0F) * 0.0010F;
        if (!forced && RNG.nextFloat() > chance) {
            return;
        }

        class_243 look = player.method_5828(1.0F);
        class_243 horizontalLook = new class_243(look.field_1352, 0.0D, look.field_1350).method_1029();
        // Skips the spawn when the look vector has no horizontal part, e.g. looking straight up or
        // down.
        if (horizontalLook.method_1027() < 1.0E-6D) {
            return;
        }

        // Place the phantom far off to one side, slightly ahead of the player.
        class_243 side = new class_243(-horizontalLook.field_1350, 0.0D, horizontalLook.field_1352).method_1021(RNG.nextBoolean() ? 1.0D : -1.0D);
        // 35–70 blocks to the side and 8–24 ahead puts the spawn at about 56 to 84 degrees off the
        // view, inside the renderer's 12–105 band.
        class_243 position = player.method_19538()
            .method_1019(side.method_1021(35.0D + RNG.nextDouble() * 35.0D))
            .method_1019(horizontalLook.method_1021(8.0D + RNG.nextDouble() * 16.0D));
        float alpha = 0.08F + RNG.nextFloat() * 0.10F;
        // Lifetime is 50–99 ticks; ticksLeft starts equal to maxTicks, and maxTicks also serves as
        // the renderer's bob phase.
        int lifetime = 50 + RNG.nextInt(50);
        PHANTOMS.add(new PhantomShape(position, alpha, lifetime, lifetime));
    }

    private static void tickPhantoms(class_1657 player) {
        Iterator<PhantomShape> iterator = PHANTOMS.iterator();
        while (iterator.hasNext()) {
            PhantomShape phantom = iterator.next();
            // Counting down first means a 50-tick phantom is removed on its 50th tick.
            phantom.ticksLeft--;
            if (phantom.ticksLeft <= 0) {
                iterator.remove();
                continue;
            }

            // Looking straight at a phantom makes it fade quickly.
            class_243 to = phantom.worldPos.method_1020(player.method_5836(1.0F)).method_1029();
            class_243 look = player.method_5828(1.0F).method_1029();
            // A dot product above 0.965 between unit vectors means within about 15 degrees of the
            // view; at 0.72 per tick an alpha of 0.18 falls below 0.02 in 7 ticks.
            if (to.method_1026(look) > 0.965D) {
                phantom.alpha *= 0.72F;
            } else {
                phantom.alpha *= 0.992F;
            }

            if (phantom.alpha < 0.02F) {
                iterator.remove();
            }
        }
    }

    private static void triggerShadowFlicker(float amount, int ticks) {
        shadowFlicker = Math.max(shadowFlicker, amount);
        shadowFlickerTicks = Math.max(shadowFlickerTicks, ticks);
        // The corner is picked again on every trigger, so a call during a running flicker can move
        // it.
        shadowCorner = RNG.nextInt(4);
    }

    private static void spawnDebugAsh() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            // The debug path skips the chance roll and spawns one; the enabled flag still applies.
            maybeSpawnAsh(client, client.field_1724, true);
        }
    }

    private static void spawnDebugPhantom() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            // Clearing first lets the debug spawn get past the two-phantom cap. The chance roll is
            // skipped, so one spawns; the enabled flag still applies.
            PHANTOMS.clear();
            maybeSpawnPhantom(client.field_1724, true);
        }
    }

    /**
     * A snapshot of the state, built by getRenderState on each call.
     */
    public record RenderState(
        float baselineIntensity,
        float currentIntensity,
        float targetIntensity,
        float turnImpulse,
        float shadowFlicker,
        int shadowCorner,
        List<PhantomShape> phantoms
    ) {
    }

    /**
     * A phantom stays at the world position where it spawned; only the enclosing system can create
     * it or change its alpha and ticksLeft, while other code sees it through the getters.
     */
    public static final class PhantomShape {
        private final class_243 worldPos;
        private float alpha;
        private int ticksLeft;
        private final int maxTicks;

        private PhantomShape(class_243 worldPos, float alpha, int ticksLeft, int maxTicks) {
            this.worldPos = worldPos;
            this.alpha = alpha;
            this.ticksLeft = ticksLeft;
            this.maxTicks = maxTicks;
        }

        public class_243 worldPos() {
            return worldPos;
        }

        public float alpha() {
            return alpha;
        }

        public int ticksLeft() {
            return ticksLeft;
        }

        public int maxTicks() {
            return maxTicks;
        }
    }
}
