/*
 * Wires up the server-to-client packets that drive the mod's client effects. registerCommon pairs
 * each payload ID with its codec, registerClientReceivers maps each ID to a client handler, and
 * the send methods let server code push one payload to one player. registerCommon has to run
 * before any payload is sent or received, since Fabric can only encode or decode a registered
 * payload type. Each send method checks canSend first, so a player whose client registered no
 * receiver for that ID simply gets nothing.
 */
package com.belmeren.network;

import com.belmeren.client.effect.ClientEffectController;
import com.belmeren.client.effect.PeripheralUneaseSystem;
import com.belmeren.client.meta.BelmeRenMetaAwarenessClient;
import com.belmeren.network.payload.ControlLockPayload;
import com.belmeren.network.payload.ForcedLookPayload;
import com.belmeren.network.payload.HouseVibePayload;
import com.belmeren.network.payload.LoopMusicControlPayload;
import com.belmeren.network.payload.MetaAwarenessDebugPayload;
import com.belmeren.network.payload.MirrorWorldPayload;
import com.belmeren.network.payload.OverlayMessagePayload;
import com.belmeren.network.payload.PeripheralDebugPayload;
import com.belmeren.network.payload.PeripheralStatePayload;
import com.belmeren.network.payload.PlayLocalSoundPayload;
import com.belmeren.network.payload.QuietWorldPayload;
import com.belmeren.network.payload.ScreenShakePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public final class ModNetworking {
    /**
     * Private so the class, which only has static members, is never instantiated.
     */
    private ModNetworking() {
    }

    /**
     * Registers twelve payload types, all in the server-to-client play direction only. Each one
     * here has a matching receiver in registerClientReceivers and a send method below, so adding a
     * payload means touching all three places, and the ID and codec must be the same ones the
     * client decodes with.
     */
    public static void registerCommon() {
        PayloadTypeRegistry.playS2C().register(ScreenShakePayload.ID, ScreenShakePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(OverlayMessagePayload.ID, OverlayMessagePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PlayLocalSoundPayload.ID, PlayLocalSoundPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(MirrorWorldPayload.ID, MirrorWorldPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ForcedLookPayload.ID, ForcedLookPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ControlLockPayload.ID, ControlLockPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(LoopMusicControlPayload.ID, LoopMusicControlPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(QuietWorldPayload.ID, QuietWorldPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(HouseVibePayload.ID, HouseVibePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PeripheralStatePayload.ID, PeripheralStatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PeripheralDebugPayload.ID, PeripheralDebugPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(MetaAwarenessDebugPayload.ID, MetaAwarenessDebugPayload.CODEC);
    }

    /**
     * Client side only. Every receiver passes its work to context.client().execute, so
     * ClientEffectController, PeripheralUneaseSystem and BelmeRenMetaAwarenessClient are only
     * called from tasks the client runs itself, never directly inside the packet handler.
     */
    public static void registerClientReceivers() {
        // Each lambda captures the decoded payload and reads its fields inside the deferred task,
        // so the values reach the handler exactly as the server sent them, with no conversion in
        // between.
        ClientPlayNetworking.registerGlobalReceiver(
                ScreenShakePayload.ID,
                (payload, context) -> context.client().execute(
                        () -> ClientEffectController.applyScreenShake(payload.intensity(), payload.durationTicks())
                )
        );
        ClientPlayNetworking.registerGlobalReceiver(
                OverlayMessagePayload.ID,
                (payload, context) -> context.client().execute(
                        () -> ClientEffectController.queueOverlayMessage(payload.message(), payload.durationTicks())
                )
        );
        // The sound arrives as an identifier, because sendLocalSound turns the sound event into
        // its ID before sending.
        ClientPlayNetworking.registerGlobalReceiver(
                PlayLocalSoundPayload.ID,
                (payload, context) -> context.client().execute(
                        () -> ClientEffectController.playLocalSound(payload.soundId(), payload.volume(), payload.pitch())
                )
        );
        ClientPlayNetworking.registerGlobalReceiver(
                LoopMusicControlPayload.ID,
                (payload, context) -> context.client().execute(
                        () -> ClientEffectController.setLoopMusicTrack(payload.trackId(), payload.enabled())
                )
        );
        ClientPlayNetworking.registerGlobalReceiver(
                MirrorWorldPayload.ID,
                (payload, context) -> context.client().execute(
                        () -> ClientEffectController.activateMirrorWorld(payload.durationTicks(), payload.fadeTicks())
                )
        );
        // The three doubles are the target point from sendForcedLook's x, y and z, passed on in
        // that order with the duration last.
        ClientPlayNetworking.registerGlobalReceiver(
                ForcedLookPayload.ID,
                (payload, context) -> context.client().execute(
                        () -> ClientEffectController.activateForcedLook(
                                payload.targetX(),
                                payload.targetY(),
                                payload.targetZ(),
                                payload.durationTicks()
                        )
                )
        );
        ClientPlayNetworking.registerGlobalReceiver(
                ControlLockPayload.ID,
                (payload, context) -> context.client().execute(
                        () -> ClientEffectController.activateControlLock(payload.durationTicks())
                )
        );
        ClientPlayNetworking.registerGlobalReceiver(
                QuietWorldPayload.ID,
                (payload, context) -> context.client().execute(
                        () -> ClientEffectController.activateQuietWorld(payload.durationTicks())
                )
        );
        ClientPlayNetworking.registerGlobalReceiver(
                HouseVibePayload.ID,
                (payload, context) -> context.client().execute(
                        () -> ClientEffectController.activateHouseVibe(payload.strength(), payload.durationTicks())
                )
        );
        // Unlike the effect packets, this one carries no duration: it hands tension and the act
        // number to PeripheralUneaseSystem as synced state.
        ClientPlayNetworking.registerGlobalReceiver(
                PeripheralStatePayload.ID,
                (payload, context) -> context.client().execute(
                        () -> PeripheralUneaseSystem.updateSyncedState(payload.tension(), payload.actId())
                )
        );
        // Both debug receivers pass the action string straight through; what each action does is
        // decided by the client handler.
        ClientPlayNetworking.registerGlobalReceiver(
                PeripheralDebugPayload.ID,
                (payload, context) -> context.client().execute(
                        () -> PeripheralUneaseSystem.handleDebug(payload.action(), payload.value())
                )
        );
        ClientPlayNetworking.registerGlobalReceiver(
                MetaAwarenessDebugPayload.ID,
                (payload, context) -> context.client().execute(
                        () -> BelmeRenMetaAwarenessClient.handleDebugAction(payload.action())
                )
        );
    }

    /**
     * All send methods share this shape: return silently when the client can't receive the ID,
     * otherwise build the payload from the arguments and send it to this one player. No value is
     * returned, so callers can't tell whether the packet went out, and no argument is checked for
     * range here.
     */
    public static void sendScreenShake(class_3222 player, float intensity, int durationTicks) {
        // canSend is false when the player's client did not announce a receiver for this ID, for
        // example a client without the mod, so the packet is skipped instead of sent to a client
        // that can't handle it.
        if (!ServerPlayNetworking.canSend(player, ScreenShakePayload.ID)) {
            return;
        }
        ServerPlayNetworking.send(player, new ScreenShakePayload(intensity, durationTicks));
    }

    /**
     * The text is sent as a plain String and shown by queueOverlayMessage on the client for
     * durationTicks.
     */
    public static void sendOverlayMessage(class_3222 player, String message, int durationTicks) {
        if (!ServerPlayNetworking.canSend(player, OverlayMessagePayload.ID)) {
            return;
        }
        ServerPlayNetworking.send(player, new OverlayMessagePayload(message, durationTicks));
    }

    public static void sendLocalSound(class_3222 player, class_3414 soundEvent, float volume, float pitch) {
        // The payload carries an identifier looked up from class_7923.field_41172 rather than the
        // event object; a null result means no identifier was found, and then nothing is sent.
        class_2960 soundId = class_7923.field_41172.method_10221(soundEvent);
        if (soundId == null || !ServerPlayNetworking.canSend(player, PlayLocalSoundPayload.ID)) {
            return;
        }
        ServerPlayNetworking.send(player, new PlayLocalSoundPayload(soundId, volume, pitch));
    }

    /**
     * durationTicks and fadeTicks are sent as two separate values; how the fade fits inside the
     * duration is left to activateMirrorWorld.
     */
    public static void sendMirrorWorld(class_3222 player, int durationTicks, int fadeTicks) {
        if (!ServerPlayNetworking.canSend(player, MirrorWorldPayload.ID)) {
            return;
        }
        ServerPlayNetworking.send(player, new MirrorWorldPayload(durationTicks, fadeTicks));
    }

    public static void sendForcedLook(class_3222 player, double x, double y, double z, int durationTicks) {
        if (!ServerPlayNetworking.canSend(player, ForcedLookPayload.ID)) {
            return;
        }
        ServerPlayNetworking.send(player, new ForcedLookPayload(x, y, z, durationTicks));
    }

    public static void sendControlLock(class_3222 player, int durationTicks) {
        if (!ServerPlayNetworking.canSend(player, ControlLockPayload.ID)) {
            return;
        }
        ServerPlayNetworking.send(player, new ControlLockPayload(durationTicks));
    }

    public static void sendLoopMusic(class_3222 player, class_3414 soundEvent, boolean enabled) {
        // Same identifier lookup and null check as sendLocalSound; enabled travels with the ID to
        // setLoopMusicTrack on the client.
        class_2960 soundId = class_7923.field_41172.method_10221(soundEvent);
        if (soundId == null || !ServerPlayNetworking.canSend(player, LoopMusicControlPayload.ID)) {
            return;
        }
        ServerPlayNetworking.send(player, new LoopMusicControlPayload(soundId, enabled));
    }

    public static void sendQuietWorld(class_3222 player, int durationTicks) {
        if (!ServerPlayNetworking.canSend(player, QuietWorldPayload.ID)) {
            return;
        }
        ServerPlayNetworking.send(player, new QuietWorldPayload(durationTicks));
    }

    /**
     * strength and durationTicks reach activateHouseVibe on the client in that order.
     */
    public static void sendHouseVibe(class_3222 player, float strength, int durationTicks) {
        if (!ServerPlayNetworking.canSend(player, HouseVibePayload.ID)) {
            return;
        }
        ServerPlayNetworking.send(player, new HouseVibePayload(strength, durationTicks));
    }

    /**
     * Each call sends tension and actId together, and the client passes them to updateSyncedState.
     */
    public static void sendPeripheralState(class_3222 player, float tension, int actId) {
        if (!ServerPlayNetworking.canSend(player, PeripheralStatePayload.ID)) {
            return;
        }
        ServerPlayNetworking.send(player, new PeripheralStatePayload(tension, actId));
    }

    public static void sendPeripheralDebug(class_3222 player, String action, float value) {
        if (!ServerPlayNetworking.canSend(player, PeripheralDebugPayload.ID)) {
            return;
        }
        ServerPlayNetworking.send(player, new PeripheralDebugPayload(action, value));
    }

    /**
     * Sends only an action string, which the client hands to
     * BelmeRenMetaAwarenessClient.handleDebugAction.
     */
    public static void sendMetaAwarenessDebug(class_3222 player, String action) {
        if (!ServerPlayNetworking.canSend(player, MetaAwarenessDebugPayload.ID)) {
            return;
        }
        ServerPlayNetworking.send(player, new MetaAwarenessDebugPayload(action));
    }
}
