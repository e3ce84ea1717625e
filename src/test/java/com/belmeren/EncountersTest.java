/*
 * Exercises the server-side encounter system through the Game harness: Gray Man and Echo spawning,
 * rule-break variants, tension drift, the spawn chance and habits in /belmeren status, and spawn
 * refusals. Tests act through command and tick lines, then read the log or the entity's own state,
 * such as its distance to the player or whether it was removed. Helpers spawn an unseen Gray Man
 * with a chosen category and variant, aim the player's view at one, and wait for the next
 * per-minute tension change. Each test ends by leaving its world.
 */
package com.belmeren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belmeren.entity.EchoEntity;
import com.belmeren.entity.GrayManEntity;
import com.belmeren.system.BelmeRenWorldState;
import com.belmeren.system.EncounterSystem;
import com.belmeren.system.RuleBreakSystem.BreakCategory;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class EncountersTest {
    private static String lookAt(GrayManEntity gray) {
        // Reads the entity's coordinates at call time, so it has to be called again after the Gray
        // Man moves or is replaced.
        return "lookat " + gray.method_23317() + " " + gray.method_23320() + " " + gray.method_23321();
    }

    /**
     * Spawns through the command, looks straight down (pitch 90) so the new Gray Man is unseen,
     * then overwrites its category and variant so the test picks the handler; the category must
     * name a BreakCategory constant, or valueOf throws.
     */
    private static GrayManEntity spawn(String world, String category, String variant) {
        Game.run("play " + world, "/belmeren spawn grayman " + category, "look 0 90");
        GrayManEntity gray = Game.entity(GrayManEntity.class);
        gray.setRuleBreak(BreakCategory.valueOf(category), variant);
        return gray;
    }

    /** Tension after the next in-game minute (the minute clock is shared by all worlds of a server), looking around meanwhile. */
    private static float tensionAfterAMinute(String timeOfDay) {
        // Tension is reset to 50 after the time is set, so any change seen is one minute's drift.
        Game.run("/time set " + timeOfDay, "/belmeren tension set 50");
        BelmeRenWorldState state = BelmeRenWorldState.get(Game.main().player().method_51469());
        // Steps 20 ticks at a time, at most 400 times (8000 ticks), until tension leaves 50; (i %
        // 2) * 10 alternates yaw 0, 10, 0. If tension never moves, 50 is returned and the caller's
        // check fails.
        for (int i = 0; i < 400 && state.getTension() == 50.0F; i++) {
            Game.run("look " + (i % 2) * 10 + " 0", "tick 20");
        }
        return state.getTension();
    }

    @Test
    void tensionRisesAtNightAndFallsByDayEveryDay() {
        Game.run("play drift", "look 0 0");
        // 25000 is 1000 ticks into day two (morning) and 37000 is 13000 ticks into it (night), so
        // the rule is checked past the first day.
        assertTrue(tensionAfterAMinute("25000") < 50.0F);
        assertTrue(tensionAfterAMinute("37000") > 50.0F);
        // A younger world keeps its own minutes: the first one comes at once, not at the last world's next minute.
        String out = Game.run("leave", "play drift2", "/belmeren tension set 50", "tick 1201", "/belmeren tension", "leave");
        // 1201 ticks is one past 1200, a minute at 20 ticks a second, so the younger world's first
        // minute must already have changed tension.
        assertTrue(Game.number(out, "Current tension:") != 50.0F, out);
    }

    @Test
    void insideHomeComesUnderTheRoofBesideThePlayer() {
        Game.run("play roofed", "/belmeren act set 5");
        class_3218 world = Game.main().player().method_51469();
        // Lays a 33-by-33 layer at y -58, x and z from -16 to 16, for the spawn to come under.
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                world.method_8652(new class_2338(x, -58, z), class_2246.field_10340.method_9564(), 3);
            }
        }
        String out = "";
        // The variant differs between spawns, so the test resets and respawns up to 40 times until
        // inside_home is reported.
        for (int i = 0; i < 40 && !out.contains("Break: SPATIAL / inside_home"); i++) {
            out = Game.run("/belmeren reset", "/belmeren spawn grayman SPATIAL");
        }
        Game.run("leave");
        Matcher at = Pattern.compile("appears: belmeren:gray_man at (\\S+) (\\S+) (\\S+)").matcher(out);
        assertTrue(out.contains("inside_home") && at.find(), out);
        // Within 16 blocks of the origin on x and z and at y -60, below the -58 layer, so under
        // the roof.
        assertTrue(Math.abs(Double.parseDouble(at.group(1))) < 16 && at.group(2).equals("-60.0") && Math.abs(Double.parseDouble(at.group(3))) < 16, out);
    }

    @Test
    void spawnChanceHasItsNightBonusOnlyAtNightOfEveryDay() {
        // 6000 and 30000 are both 6000 ticks into a day and must give the same chance; 38000 is
        // 14000 into day two, at night, and must give more.
        String out = Game.run("play chance", "/time set 6000", "/belmeren status", "/time set 30000", "/belmeren status", "/time set 38000",
                "/belmeren status", "leave");
        // Keeps the number before "%" from each chance line, in the order of the three status
        // calls.
        List<String> chances = out.lines().filter(l -> l.contains("Spawn: chance=")).map(l -> l.replaceAll(".*chance=(\\S+)%.*", "$1")).toList();
        assertEquals(chances.get(0), chances.get(1), out);
        assertTrue(Float.parseFloat(chances.get(2)) > Float.parseFloat(chances.get(1)), out);
    }

    @Test
    void habitsAreCountedInTheStatus() {
        String out = Game.run("play habits", "hold minecraft:oak_planks 4", "place 2 -60 3", "hold minecraft:oak_door", "place 0 -60 3",
                "use 0 -60 3", "use 0 -60 3", "/belmeren status", "leave");
        // A door placed and then used twice must give doors=1, with no mining and at least one
        // build counted.
        assertTrue(out.matches("(?s).*Habits: mine=0 build=[1-9].* doors=1 .*"), out);
    }

    @Test
    void statusShowsTheSchedulersBlockReason() {
        String out = Game.run("play scheduler", "/belmeren status", "/belmeren spawn grayman", "/belmeren status", "leave");
        // Before any spawn, the status shows the encounter_gap block; after a spawn it shows
        // active_entity with one active entity.
        assertTrue(out.matches("(?s).*Spawn: chance=[0-9.]+% nextCheck=\\d+s block=encounter_gap active=none.*block=active_entity active=1.*"), out);
    }

    @Test
    void spawnCommandsReportEachFailure() {
        // Covers an unknown category, an Echo before day 5, a second Gray Man while one is active,
        // and, in a new world under happy music, a rejected spawn that must leave active=none.
        String out = Game.run("play failures", "/belmeren spawn grayman nosuch", "/belmeren spawn echo", "/belmeren spawn grayman",
                "/belmeren spawn grayman", "leave", "play failures2", "/belmeren music happy", "/belmeren spawn grayman", "/belmeren status", "leave");
        assertTrue(out.contains("error: Unknown break type: nosuch"), out);
        assertTrue(out.contains("error: Echo cannot appear before day 5"), out);
        assertTrue(out.contains("error: There is already an active Gray Man/Echo in this world"), out);
        assertTrue(out.contains("error: World rejected Gray Man spawn"), out);
        assertTrue(out.matches("(?s).*World rejected.*active=none.*"), out);
    }

    @Test
    void aSeenGrayManIsAnEncounterAndALongLookSendsItAway() {
        Game.run("play seen", "/belmeren spawn grayman");
        GrayManEntity gray = Game.entity(GrayManEntity.class);
        String out = Game.run(lookAt(gray), "tick 59", "/belmeren tension");
        // After 59 ticks of being looked at, tension must be at least 4 and the Gray Man still
        // present.
        assertTrue(Game.number(out, "Current tension:") >= 4.0F, out);
        assertFalse(gray.method_31481());
        // Ten more ticks, 69 in view in all, remove it, with one encounter counted and nothing
        // left active.
        out = Game.run("tick 10", "/belmeren status", "leave");
        assertTrue(gray.method_31481());
        assertTrue(out.contains("encounters=1") && out.contains("active=none"), out);
    }

    @Test
    void anUnseenGrayManStepsCloserButNotInsideFifteenBlocks() {
        GrayManEntity gray = spawn("approach", "NONE", "normal_rules");
        class_3222 player = Game.main().player();
        // One tick in view, then looking down, so the 200 ticks that follow are all unseen.
        Game.run(lookAt(gray), "tick 1", "look 0 90");
        float before = gray.method_5739(player);
        Game.run("tick 200");
        // Expected distance is 5 blocks closer but never under 15: from 22 it ends at 17, from 18
        // at 15; 0.6 allows for positioning.
        assertEquals(Math.max(15.0F, before - 5.0F), gray.method_5739(player), 0.6F);
        // Each Gray Man is one ignore at its first unseen step; after the third, it steps 7 blocks every 160 ticks.
        for (int ignored = 1; ignored < 3; ignored++) {
            // Each round walks to the Gray Man, hits it, returns to 0.5,0.5 and spawns a new one;
            // with the first, this makes three ignored in all.
            Game.run("tp " + gray.method_23317() + " -60 " + gray.method_23321(), "hit belmeren:gray_man", "tp 0.5 -60 0.5", "/belmeren spawn grayman");
            gray = Game.entity(GrayManEntity.class);
            Game.run(lookAt(gray), "tick 1", "look 0 90", "tick 200");
        }
        before = gray.method_5739(player);
        Game.run("tick 160");
        // After the third ignore, a 160-tick wait brings it 7 blocks closer, still no nearer than
        // 15.
        assertEquals(Math.max(15.0F, before - 7.0F), gray.method_5739(player), 0.6F);
        Game.run("leave");
    }

    @Test
    void anIgnoredGrayManBringsAPursuitEchoBehindThePlayer() {
        // Day 16, tension 70 and three encounters are set before the Gray Man spawns.
        Game.run("play pursuit", "/belmeren act day set 16", "/belmeren tension set 70", "/belmeren encounter", "/belmeren encounter",
                "/belmeren encounter", "/belmeren spawn grayman");
        GrayManEntity gray = Game.entity(GrayManEntity.class);
        // The chance is rolled at its unseen steps, with a wait after each miss; the world's random is
        // seeded here so that the rolls do not hang on the worlds played before.
        Game.main().player().method_51469().method_8409().random().setSeed(1L);
        String out = Game.run(lookAt(gray), "tick 1", "look 0 90", "tick 2000");
        // Yaw 0 faces positive z, so an Echo at negative z is behind the player; the Gray Man must
        // still be present.
        assertTrue(out.matches("(?s).*appears: belmeren:echo at [-0-9.]+ -60.0 -[0-9.]+ .*"), out);
        assertFalse(gray.method_31481());
        Game.run("leave");
    }

    @Test
    void helloTextIsShownWhenLookedAt() {
        GrayManEntity gray = spawn("hello", "NONE", "normal_rules");
        // Overrides the scripted behavior, so 10 ticks in view must show the hello text in the
        // action bar.
        gray.setScriptedBehavior("hello_text");
        String out = Game.run(lookAt(gray), "tick 10", "leave");
        assertTrue(out.contains("action bar: Hello=)"), out);
    }

    @Test
    void anUnseenGrayManIsMovedIntoViewThenSentAway() {
        Game.run("play unseen", "/belmeren spawn grayman", "look 0 90");
        GrayManEntity gray = Game.entity(GrayManEntity.class);
        // Left unseen, it moves within 121 ticks; 400 ticks later it is removed with encounters
        // still 0.
        String out = Game.run("tick 121");
        assertTrue(out.contains("moves: belmeren:gray_man"), out);
        out = Game.run("tick 400", "/belmeren status", "leave");
        assertTrue(gray.method_31481());
        assertTrue(out.contains("encounters=0") && out.contains("active=none"), out);
    }

    @Test
    void theEchoCopiesItsTargetsEquipment() {
        // 96000 ticks is four 24000-tick days, so this is day 5, when the Echo may first be
        // spawned.
        String out = Game.run("play echo", "/time set 96000", "/belmeren spawn echo");
        assertTrue(out.contains("feedback: Echo spawned."), out);
        // Equips one slot, then one tick must copy the same item into the Echo's same slot.
        Game.main().player().method_5673(class_1304.field_6171, new class_1799(class_1802.field_8229));
        Game.run("tick 1");
        assertEquals(class_1802.field_8229, Game.entity(EchoEntity.class).method_6118(class_1304.field_6171).method_7909());
        Game.run("leave");
    }

    @Test
    void temporalInstantLeavesAfterTenTicksOfLook() {
        GrayManEntity gray = spawn("temporal", "TEMPORAL", "instant");
        // Eleven ticks in view, one past the ten the instant variant waits for, must remove it.
        Game.run(lookAt(gray), "tick 11");
        assertTrue(gray.method_31481());
        Game.run("leave");
    }

    @Test
    void kineticVariantsMoveAsTheirHandlerSays() {
        GrayManEntity gray = spawn("teleport", "KINETIC", "teleport");
        class_3222 player = Game.main().player();
        Game.run(lookAt(gray), "tick 1", "look 0 90", "tick 40");
        // The teleport variant must end 15 blocks away after 40 unseen ticks.
        assertEquals(15.0F, gray.method_5739(player), 0.6F);
        Game.run("leave");
        gray = spawn("looked", "KINETIC", "move_while_looked");
        // After 19 ticks in view, the 20th must bring it 5 blocks closer while it is still looked
        // at.
        Game.run(lookAt(gray), "tick 19");
        float before = gray.method_5739(player);
        Game.run("tick 1");
        assertEquals(before - 5.0F, gray.method_5739(player), 0.6F);
        Game.run("leave");
    }

    @Test
    void realityScreenGlitchShakesTheScreenAndPathBlockIsSolid() {
        GrayManEntity gray = spawn("reality", "REALITY", "screen_glitch");
        String out = Game.run("tick 60", "leave");
        // Within 60 ticks of spawning, the screen glitch variant must send a shake payload.
        assertTrue(out.contains("payload received: ScreenShakePayload"), out);
        gray = spawn("pathblock", "INTERACTION", "path_block");
        assertTrue(gray.method_30949(Game.main().player()));
        Game.run("leave");
    }

    @Test
    void mirrorWorldWaitOfALaterClockEndsWithItsServer() {
        spawn("mirrored", "REALITY", "mirror_x");
        // The first world is mirrored after the clock jumps to 1000000 and is then left.
        String out = Game.run("/time set 1000000", "tick 2", "leave");
        assertTrue(out.contains("payload received: MirrorWorldPayload"), out);
        // In a younger world high tension brings the mirror world again, without the last world's half hour.
        spawn("unmirrored", "REALITY", "screen_glitch");
        // In the younger world, tension 80 and 600 ticks must bring the mirror payload.
        out = Game.run("/belmeren tension set 80", "tick 600", "leave");
        assertTrue(out.contains("payload received: MirrorWorldPayload"), out);
    }

    @Test
    void aVetoedWitnessLeavesNoActiveEntry() {
        Game.run("play veto", "/belmeren act set 5", "/belmeren music happy");
        class_3222 player = Game.main().player();
        // With happy music on, the witness spawn fails, and the failure must leave no active entry
        // and no Gray Man.
        assertFalse(EncounterSystem.spawnJudgementWitness(player).success());
        assertFalse(BelmeRenWorldState.get(player.method_51469()).hasActiveEntities());
        assertNull(Game.entity(GrayManEntity.class));
        Game.run("leave");
    }
}
