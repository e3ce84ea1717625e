/*
 * Drives the mod's client side through the Game harness, whose run and during calls return the
 * text log of what happened, and checks that log for screen, sound, render, payload and
 * resource-pack lines. All tests share one running game reached through Game.main(), so state
 * carries from one test to the next. The warning test is pinned to run first. Most tests open a
 * world with a "play" line and end with "leave", so the next one starts outside any world. Checks
 * are substring or regex matches, and a miss prints the whole log.
 */
package com.belmeren;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belmeren.client.screen.HorrorWarningScreen;
import com.belmeren.network.ModNetworking;
import com.belmeren.network.payload.*;
import com.belmeren.sound.ModSounds;
import java.io.IOException;
import java.util.List;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientTest {
    /**
     * Fails on the first missing part and shows the full log; an empty parts array checks nothing.
     */
    private static void assertHas(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), "missing \"" + part + "\" in:\n" + out);
        }
    }

    @Test
    @Order(1) // the warning shows once per launch, at the first client tick
    void warningIsTypedSwallowsEscAndClosesOnAcceptOrQuits() {
        // One tick raises the warning, 250 ticks let its text be typed out, a frame draws it, Esc
        // (GLFW key 256) is pressed, then a click lands at 130,195 on the accept button.
        String out = Game.run("tick", "tick 250", "frame", "key 256", "click 130 195");
        assertHas(out, "screen opened: HorrorWarningScreen", "sound started belmeren:warning (field_15250) volume 0.15 pitch 1.00",
                "sound started belmeren:text (field_15250) volume 0.30 pitch 1.00", "screen text \"[ CONTENT WARNING ]\" at 156,50",
                "screen text \"ACCEPT RISK\"", "screen closed: HorrorWarningScreen", "screen opened: class_442");
        // The close has to come after the click and not after the earlier Esc press, which shows
        // that Esc was swallowed.
        assertTrue(out.indexOf("screen closed: HorrorWarningScreen") > out.indexOf("mouse clicked"), out);
        // A fresh warning screen is handed to the client directly; this time the click at 290,195
        // hits the other button, and the game begins closing.
        out = Game.during(() -> Game.main().client().method_1507(new HorrorWarningScreen())) + Game.run("tick 250", "click 290 195");
        // Sets the running flag back after the quit path and clears the screen, so the shared game
        // stays usable for later tests.
        Game.main().client().running = true;
        Game.during(() -> Game.main().client().method_1507(null));
        assertHas(out, "game closing");
    }

    @Test
    void startRegistersThePackAndRenderersRunEachFrame() {
        // Adding 120000 ticks (five 24000-tick days) lets the Echo be spawned, since it is refused
        // before day 5; one tick and one frame then make both renderers draw before leaving.
        String out = Game.run("play renderers", "/time add 120000", "tick", "/belmeren spawn hush", "/belmeren spawn echo", "tick", "frame", "leave");
        assertHas(out, "render belmeren:hush texture belmeren:textures/entity/hush.png", "shadow 0.45 scale 0.92,1.03,0.92",
                "render belmeren:echo texture minecraft:textures/entity/player/", "shadow 0.5 offset 0,-0.125,0");
        out = Game.run("play grayman", "/belmeren spawn grayman", "frame");
        // The idle animation may be idle or idle_alt, so the pattern accepts both.
        assertTrue(out.matches("(?s).*render belmeren:gray_man texture belmeren:textures/entity/gray_man.png .* animation idle(_alt)? "
                + "\\(controller gray_man_controller\\).*"), out);
        // Unseen, it moves by its own rules: the frame after a tick in which it moved walks, one after a still tick does not.
        out = Game.run("look 180 0");
        // Looks away (yaw 180) and steps one tick and frame at a time, for at most 400 ticks,
        // until it moves; in every step the log must show a walk exactly when it shows a move.
        for (int tick = 0; tick < 400 && !out.contains("moves: belmeren:gray_man"); tick++) {
            out = Game.run("tick", "frame");
            assertTrue(out.contains("moves: belmeren:gray_man") == out.contains("animation walk (controller gray_man_controller)"), out);
        }
        // Also leaves the world; if the loop hit its 400-tick cap without a move, this check
        // fails.
        assertHas(out + Game.run("leave"), "moves: belmeren:gray_man");
    }

    @Test
    void everyPayloadRoundTripsThroughItsCodecAndRunsItsEffect() {
        class_2960 he = class_2960.method_60655("belmeren", "he");
        class_2960 happy = class_2960.method_60655("belmeren", "happy");
        // Each of these twelve payload classes appears once, with distinct field values, so a
        // value lost in encoding would change the printed record.
        List<class_8710> payloads = List.of(new ScreenShakePayload(2.5F, 3), new OverlayMessagePayload("Hello=)", 2),
                new PlayLocalSoundPayload(he, 0.8F, 1.25F), new LoopMusicControlPayload(happy, true), new MirrorWorldPayload(20, 5),
                new ForcedLookPayload(0.5, -58.25, 9.5, 3), new ControlLockPayload(2), new QuietWorldPayload(20), new HouseVibePayload(0.5F, 20),
                new PeripheralStatePayload(30.0F, 3), new PeripheralDebugPayload("info", 0.0F), new MetaAwarenessDebugPayload("toast"));
        // Holds key 87 (GLFW W) before the payloads arrive, so the control lock has a pressed key
        // to release and "key released: forward" can appear.
        Game.run("tick", "play payloads", "key 87");
        String out = Game.during(() -> payloads.forEach(p -> ServerPlayNetworking.send(Game.main().player(), p)));
        // The received line must contain each payload's own toString, so the decoded payload has
        // to match the one sent.
        payloads.forEach(p -> assertHas(out, "payload received: " + p));
        // One tick and frame apply the effects, then 21 more ticks run one past the 20 given to
        // several payloads, so timed effects such as the mirror post effect end.
        String effects = out + Game.run("tick", "frame", "tick 21");
        // Turns the happy loop off again, which the "sound stopped" check needs and which keeps it
        // out of later tests.
        Game.during(() -> ModNetworking.sendLoopMusic(Game.main().player(), ModSounds.HAPPY, false));
        Game.run("leave");
        assertHas(effects, "camera turned", "action bar: Hello=)", "sound started belmeren:he at the player volume 0.80 pitch 1.25",
                "sound started belmeren:happy", "post effect loaded: belmeren:shaders/post/mirror_x.json", "post effect dropped", "key released: forward",
                "sound stopped belmeren:happy", "130f10", "tension=30.0 act=3", "toast: ");
    }

    @Test
    void mirrorFadesInForcedLookTurnsAndBreathIsCutAfterEightyTicks() {
        // Thirty-one ticks after the mirror trigger, its fade must read strength 0.50 at the
        // frame.
        String out = Game.run("play effects", "/belmeren trigger mirror", "tick 31", "frame", "/belmeren trigger forcedlook", "tick 40");
        assertHas(out, "post effect belmeren:shaders/post/mirror_x.json Strength 0.50", "camera turned to yaw");
        // Breath sent by the server must still be playing 79 ticks later, and one more tick stops
        // it: the cut comes 80 ticks after the send.
        out = Game.during(() -> ModNetworking.sendLocalSound(Game.main().player(), ModSounds.BREATH, 0.6F, 1.0F)) + Game.run("tick 79");
        assertHas(out, "sound started belmeren:breath (field_15256) volume 0.60");
        assertFalse(out.contains("sound stopped belmeren:breath"), out);
        assertHas(Game.run("tick", "leave"), "sound stopped belmeren:breath");
    }

    @Test
    void familiarOutranksWaitingAndQuietWorldSilencesTheLoop() {
        // Both loops are requested before the same tick; only familiar_air starts, so it outranks
        // waiting.
        String out = Game.run("play loops", "/belmeren music waiting", "/belmeren music familiar", "tick");
        assertHas(out, "sound started belmeren:familiar_air");
        assertFalse(out.contains("sound started belmeren:waiting_creepy"), out);
        // Stopping familiar lets the waiting loop it held off start.
        assertHas(Game.run("/belmeren music familiar stop", "tick"), "sound stopped belmeren:familiar_air", "sound started belmeren:waiting_creepy");
        out = Game.during(() -> ModNetworking.sendQuietWorld(Game.main().player(), 20)) + Game.run("tick 21");
        // A 20-tick quiet world must stop the loop and, by 21 ticks, start it again: the last
        // start has to come after the stop.
        assertTrue(out.indexOf("sound stopped belmeren:waiting_creepy") < out.lastIndexOf("sound started belmeren:waiting_creepy"), out);
        assertHas(Game.run("/belmeren music waiting stop", "tick", "leave"), "sound stopped belmeren:waiting_creepy");
    }

    @Test
    void aNearbyHushStopsTheLoopAndMufflesModSounds() {
        // A Hush spawned beside the player stops the running loop within 10 ticks.
        String out = Game.run("play hush", "/belmeren music waiting", "tick", "/belmeren spawn hush", "tick 10");
        assertHas(out, "sound started belmeren:waiting_creepy", "sound stopped belmeren:waiting_creepy");
        out = Game.during(() -> ModNetworking.sendLocalSound(Game.main().player(), ModSounds.HE, 1.0F, 1.0F));
        Game.run("/belmeren music waiting stop", "leave", "tick");
        // Only the leading "0." of the volume is checked: a request at 1.0 has to play below full
        // volume.
        assertHas(out, "sound started belmeren:he at the player volume 0.");
    }

    @Test
    void peripheralTestsDrawFromTheSecondActOnly() {
        // In act 1, shadow and phantom tests are issued, but neither of their markers may show.
        String gated = Game.run("play peripheral", "/belmeren act set 1", "tick 20", "/belmeren peripheral test shadow",
                "/belmeren peripheral test phantom", "tick", "frame");
        // The same tests in act 4, plus ash, must show both markers, a particle, and phantoms=1
        // and act=4 in the info output.
        String shown = Game.run("/belmeren act set 4", "tick 20", "/belmeren peripheral test shadow", "/belmeren peripheral test phantom",
                "/belmeren peripheral test ash", "tick", "frame", "/belmeren peripheral info", "leave");
        assertFalse(gated.contains("0d1012") || gated.contains("90979d"), gated);
        assertHas(shown, "0d1012", "90979d", "particle_22247", "phantoms=1", "act=4");
    }

    @Test
    void forcedMetaActionsShowOnTheirScreens() {
        // Chains the meta actions, each checked on its own screen: a toast, the pause menu closed
        // with Esc, the debug HUD shown between two f3 presses, and the world list after leaving.
        String out = Game.run("play meta", "/belmeren meta toast", "/belmeren meta pause", "pause", "tick", "frame", "key 256",
                "f3", "/belmeren meta debug", "frame", "f3", "/belmeren meta worldlist", "leave", "worldlist", "tick", "frame", "key 256");
        assertHas(out, "toast: ", "bfc8d2", "hud text", "at 2,104", "98a1ab");
        assertFalse(out.contains("text.belmeren.meta"), out);
    }

    @Test
    void presenceStampedOnAnotherWorldsLaterClockIsNotRecent() throws IOException {
        // Within this body the config sets the pause awareness chance to 1.0 and the cooldown to
        // 30 seconds, so a plain pause menu cannot come from a missed roll or a long cooldown.
        Game.withConfig(config -> config.replace("\"pauseAwarenessChance\": 0.16", "\"pauseAwarenessChance\": 1.0")
                .replace("\"pauseAwarenessCooldownSeconds\": 480", "\"pauseAwarenessCooldownSeconds\": 30"), () -> {
            // A Hush close by at world time 1000, then a younger world with nothing near: its pause menu stays plain.
            Game.run("play later", "tick 1000", "/belmeren spawn hush", "tick 5", "leave");
            // The younger world runs 700 ticks, below the 1000 at which the Hush was stamped in
            // the other world, and that later stamp must not count as recent here.
            String out = Game.run("play younger", "/belmeren act set 4", "tick 700", "pause", "tick", "frame", "key 256", "leave");
            assertFalse(out.contains("bfc8d2"), out);
        });
    }

    @Test
    void worldListTextComesByItselfAfterAMarkedWorld() {
        // An act 5 world with its meta cooldowns reset is left; the world list then gets 60 ticks
        // and a frame to show its text without any command.
        String out = Game.run("play marked", "/belmeren act set 5", "tick 20", "/belmeren meta cooldowns reset", "leave", "worldlist", "tick 60",
                "frame", "key 256");
        assertHas(out, "98a1ab");
    }

    @Test
    void classicPackIsOnOnlyInsideOldHomeWhereLoopsAreSilent() {
        String out = Game.run("play classic", "/belmeren music waiting", "tick", "/belmeren trigger oldhome", "tick",
                "/belmeren trigger oldhome_return", "tick", "/belmeren music waiting stop", "leave");
        // Old home turns the classic pack on, saves it into options and reloads resources; the
        // waiting loop is stopped, and the return turns the pack off.
        assertHas(out, "pack enabled: belmeren:classic_memory", "options saved, packs [vanilla, belmeren:classic_memory]", "resources reloaded",
                "sound stopped belmeren:waiting_creepy", "pack disabled: belmeren:classic_memory");
    }
}
