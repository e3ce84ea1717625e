package com.belmeren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belmeren.entity.HushEntity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import org.junit.jupiter.api.Test;

/** Acts, directed events, Hush, the memory world, music and Happy Calm, home vibe, peripheral sync and Point of No Return. */
class EventsTest {
    private static final String ENCOUNTER = "/belmeren encounter";

    /** Plays a new world with a player of the same name, then leaves. */
    private static String play(String name, Object... lines) {
        return playAs(name, name, lines);
    }

    private static String playAs(String world, String player, Object... lines) {
        List<String> all = new ArrayList<>(List.of("play " + world + " " + player));
        for (Object line : lines) {
            if (line instanceof List<?> many) {
                many.forEach(l -> all.add((String) l));
            } else {
                all.add((String) line);
            }
        }
        all.add("leave");
        return Game.run(all.toArray(String[]::new));
    }

    private static List<String> times(int n, String line) {
        return Collections.nCopies(n, line);
    }

    private static void shows(String out, String... texts) {
        for (String text : texts) {
            assertTrue(out.contains(text), text + " is missing from:\n" + out);
        }
    }

    private static long count(String out, String text) {
        return out.lines().filter(l -> l.contains(text)).count();
    }

    @Test
    void actFollowsTheDayUnlessSetAndGatesTheEventTypes() {
        String out = play("Acts", "/belmeren act day set 5", "/belmeren act status", "/belmeren act debug", "/belmeren act set 5",
                "/belmeren act", "/belmeren act set 6", "/belmeren act day set 10000", "/belmeren act auto", "/belmeren act");
        assertEquals(2, count(out, "feedback: Act=2 unease | day=6 | auto=true | minor=0/1 | major=0/0 | majorWindowDays=1"), out);
        // The caps follow the day even under an override.
        shows(out, "feedback: World day set to 5", "feedback: Allowed: grayMinor=true, grayMajor=false, echo=false, hush=false, houseMajor=false",
                "feedback: Manual act override set to 5", "feedback: Act=5 judgment | day=6 | auto=false | minor=0/1 | major=0/0",
                "error: Float must not be more than 5.0, found 6.0", "error: Float must not be more than 9999.0, found 10000.0",
                "feedback: Act control returned to automatic day-based mode");
    }

    @Test
    void directedEventTogglesADoorNearThePlayer() {
        Object[] lines = {"/belmeren act day set 11", "/belmeren tension set 40", times(4, ENCOUNTER), "hold minecraft:oak_door",
                "place 2 -60 0", "tick 3000", "/belmeren act"};
        for (String world : List.of("Door", "Door2")) {
            // In the second, younger world, the first world's wait for this event is gone with its server.
            String out = playAs(world, "Door", lines);
            shows(out, "block 2 -60 0 in minecraft:overworld: minecraft:oak_door[facing=field_11043,open=false] -> minecraft:oak_door[",
                    "open=true]", "sound minecraft:block.wooden_door.open", "| minor=1/2 |");
        }
    }

    @Test
    void abandonedBuildsPhantomBlockIsTakenAwayBeforeTheSave() {
        List<String> lines = new ArrayList<>(List.of("play Phantom", "/belmeren act set 5", "/time set 482000"));
        lines.addAll(times(6, ENCOUNTER));
        lines.addAll(List.of("hold minecraft:cobblestone 64", "place 2 -60 2", "place 3 -60 2", "place 4 -60 2", "tp 60.5 -60 60.5",
                "/belmeren tension set 20"));
        Game.run(lines.toArray(String[]::new));
        Game.main().player().method_51469().method_8409().random().setSeed(1L); // the rolls do not hang on the worlds played before
        // Left for 8 minutes, the build is watched by an Echo, mostly with a phantom copy of its block; the world is left within its 20 ticks.
        String out = "";
        for (int i = 0; i < 4000 && !out.contains("minecraft:air -> minecraft:cobblestone"); i++) {
            out = Game.run("tick 5");
        }
        shows(Game.run("leave"), "minecraft:cobblestone -> minecraft:air");
    }

    @Test
    void minorEventsStopAtTheCapOfTheDay() {
        // Day 12 (recognition) allows two minor events; shakes and presence traces are both minor and would come more often.
        String out = play("Caps", "/belmeren act day set 11", "/belmeren tension set 80", times(11, ENCOUNTER), "tick 12000", "/belmeren act");
        shows(out, "| minor=2/2 |");
    }

    @Test
    void observationActRunsNoDirectedEvent() {
        String out = play("Quiet", "/belmeren tension set 80", times(11, ENCOUNTER), "tick 3000", "/belmeren act");
        assertFalse(out.contains("ScreenShakePayload"), out);
        shows(out, "Act=1 observation | day=1 | auto=true | minor=0/0 | major=0/0");
    }

    @Test
    void bedUsedAtNightIsHauntedByAnEcho() {
        String out = play("Bed", "/belmeren act day set 16", "/time add 14000", "/belmeren tension set 60", times(4, ENCOUNTER),
                "hold minecraft:red_bed", "place 3 -60 0", times(80, "use 3 -60 0"));
        // The Echo lies on the bed's head, one block along its facing (north).
        shows(out, "appears: belmeren:echo at 3.5 -59.4 -0.5 in minecraft:overworld", "PlayLocalSoundPayload[soundId=belmeren:breath");
    }

    @Test
    void grayManLeavesWetFootprintsWhenItGoesAway() {
        String out = play("Wet", "/belmeren tension set 40", "/summon belmeren.gray_man", "hit belmeren:gray_man", "tick 12");
        shows(out, "goes away: belmeren:gray_man");
        assertTrue(count(out, "particles {dust=") >= 2, out);
    }

    @Test
    void hushFacesItsFocusAndFadesWhenTheFocusIsWatched() {
        String out = Game.run("play hush Hush", "tick 1", "/belmeren tension set 50", "/belmeren spawn grayman", "/belmeren spawn hush",
                "/belmeren spawn hush");
        // One Hush within 96 blocks at most.
        shows(out, "feedback: Hush spawned.", "error: Failed to spawn Hush.");
        HushEntity hush = Game.entity(HushEntity.class);
        class_243 h = hush.method_19538();
        class_243 focus = class_243.method_24953(hush.getFocusPos());
        // With the far Gray Man as its focus, it stays out of its fade range until the focus is watched.
        float tension = Game.number(Game.run("tick 60", "/belmeren tension"), "Current tension:");
        assertFalse(hush.method_31481());
        float toFocus = (float) Math.toDegrees(Math.atan2(focus.field_1350 - h.field_1350, focus.field_1352 - h.field_1352)) - 90.0F;
        assertTrue(Math.abs(class_3532.method_15393(hush.method_5791() - toFocus)) < 20.0F, hush.method_5791() + " vs " + toFocus);
        out = Game.run("lookat " + focus.field_1352 + " " + focus.field_1351 + " " + focus.field_1350, "tick 100", "/belmeren tension", "leave");
        shows(out, "goes away: belmeren:hush");
        assertEquals(tension - 3.0F, Game.number(out, "Current tension:"), out);
    }

    @Test
    void oldHomeCopiesTheHomeAndBringsThePlayerBack() {
        String out = play("Old", "/time set 14000", "hold minecraft:oak_door", "place 2 -60 0", "/belmeren trigger oldhome", "tick 100",
                "/belmeren trigger oldhome", "break 2 90 0", "/summon belmeren.gray_man", "/summon belmeren.echo", "/summon cow",
                "/belmeren spawn grayman", "/belmeren spawn hush", "hold minecraft:red_bed", "place 4 90 4", "use 4 90 4", "wake",
                "/belmeren trigger oldhome_return");
        // The copy, the way there, ambient sounds there, no second copy from inside, a break there without a drop, the spawns refused
        // there, and back to the world spawn, since the bed slept in there is not in the overworld.
        shows(out, "minecraft:oak_door in belmeren:old_home=1", "dimension change: Old minecraft:overworld -> belmeren:old_home",
                "teleport player Old at 0.5 92.0 0.5 in belmeren:old_home", "feedback: Old home memory dimension opened",
                "block 2 90 0 in belmeren:old_home: minecraft:oak_door[facing=field_11043,open=false] -> minecraft:air",
                "feedback: Summoned new minecraft:cow", "error: Gray Man cannot appear inside Old Home", "error: Failed to spawn Hush.",
                "error: Already inside the memory dimension", "dimension change: Old belmeren:old_home -> minecraft:overworld",
                "teleport player Old at 0.5 -59.0 0.5 in minecraft:overworld", "feedback: Returned to overworld");
        assertTrue(out.lines().anyMatch(l -> l.matches(".* sound belmeren:classic/.* at \\S+ [89]\\d\\.5 .*")), out);
        assertFalse(out.contains("appears: item"), out);
        assertEquals(2, count(out, "error: Unable to summon entity"), out);
    }

    @Test
    void musicStartsAtTheFirstRuleBreakStopsAtDeathAndIsResentOnJoin() {
        String out = play("Music", "/belmeren act day set 11", "/belmeren spawn grayman KINETIC", "tick 2", "/belmeren music familiar", "die",
                "leave", "play Music Music", "/belmeren trigger music waiting stop", "/belmeren music familiar stop");
        // Waiting at the rule break and again on joining; familiar_air off at death.
        assertEquals(2, count(out, "LoopMusicControlPayload[trackId=belmeren:waiting_creepy, enabled=true]"), out);
        int started = out.indexOf("feedback: Loop music familiar_air started");
        assertTrue(started > 0 && out.indexOf("trackId=belmeren:familiar_air, enabled=false", started) < out.indexOf("Music died"), out);
        shows(out, "feedback: Loop music waiting_creepy stopped", "feedback: Loop music familiar_air stopped");
    }

    @Test
    void happyCalmRefusesEveryMobSpawnWhileItLasts() {
        String out = play("Calm", "/belmeren music happy", "/summon cow", "/belmeren spawn grayman", "/belmeren trigger music happy",
                "tick 1120", "/summon cow");
        assertEquals(2, count(out, "feedback: Happy false-calm triggered"), out);
        // The second call does not extend the window, so the sound plays once.
        assertEquals(1, count(out, "PlayLocalSoundPayload[soundId=belmeren:happy"), out);
        shows(out, "error: Unable to summon entity", "error: World rejected Gray Man spawn", "feedback: Summoned new minecraft:cow");
    }

    @Test
    void shelteredHomePulsesUntilSwitchedOff() {
        String out = play("Vibe", "hold minecraft:oak_door", "place 2 -60 0", "hold minecraft:red_bed", "place -2 -60 0", "hold minecraft:stone",
                "place 0 -58 0", "hold minecraft:torch", "place 1 -60 1", "tick 20", "/belmeren housevibe", "/belmeren housevibe off",
                "tick 40", "/belmeren housevibe on", "/belmeren housevibe auto", "/belmeren housevibe test");
        assertEquals(1, count(out, "durationTicks=35]"), out);
        shows(out, "active=true", "roof=true walls=2 blockLight=12 anchors=2", "feedback: House vibe override: off",
                "feedback: House vibe override: on", "feedback: House vibe override: auto",
                "payload received: HouseVibePayload[strength=0.55, durationTicks=400]", "feedback: House vibe test pulse started");
    }

    @Test
    void tensionAndActAreSentEveryTwentyTicks() {
        String out = play("Sync", "tick 1", "/belmeren act set 3", "/belmeren tension set 25", "tick 40");
        assertEquals(2, count(out, "payload received: PeripheralStatePayload[tension=25.0, actId=3]"), out);
    }

    @Test
    void pointOfNoReturnEndsWithTheBookAndKeepsTheDay() {
        String out = play("Ponr", "/belmeren trigger pointofnoreturn", "/belmeren act day set 8", "tick 72000",
                "/belmeren trigger pointofnoreturn", "tick 600", "/belmeren trigger pointofnoreturn", "/belmeren tension", "/belmeren act");
        // Refused on a world younger than 72000 ticks, then while the cooldown runs.
        assertEquals(2, count(out, "error: Point of No Return cannot start now (cooldown/active/world)"), out);
        // Night and then morning of day 12 (264000 is its start), not of day 1.
        shows(out, "feedback: Point of No Return triggered", "appears: belmeren:gray_man at 0.5 -60.0 12.5",
                "appears: belmeren:echo at -1.5 -60.0 -1.5", "moves: belmeren:gray_man", "weather in minecraft:overworld: thunder",
                "effect blindness 2 for 200 ticks on player Ponr", "sound belmeren:be_quiet", "goes away: belmeren:echo",
                // The Gray Man has stopped 3 blocks from the player.
                "goes away: belmeren:gray_man at 0.5 -60.0 3.5",
                "given 1 minecraft:written_book \"Observer Notes\" by Observer to Ponr", "time of day set to 282000 in minecraft:overworld",
                "time of day set to 265000 in minecraft:overworld", "feedback: Act=3 recognition | day=12 | auto=true");
        // 20, give or take a minute's drift.
        assertTrue(out.lines().anyMatch(l -> l.matches(".*feedback: Current tension: 2[0-2]\\.0")), out);
    }

    @Test
    void pointOfNoReturnRunningAtLeaveEndsBeforeTheSave() {
        String out = play("Quit", "tick 72000", "/belmeren trigger pointofnoreturn", "tick 10");
        shows(out, "goes away: belmeren:gray_man", "given 1 minecraft:written_book \"Observer Notes\" by Observer to Quit");
        // Loaded again, the world holds no event pair, so a Gray Man may come.
        shows(play("Quit", "tick 1", "/belmeren spawn grayman"), "feedback: Gray Man spawned");
    }
}
