package com.belmeren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class JudgementTest {
    private static final Pattern SCORE = Pattern.compile("observed=(-?\\d+\\.\\d)");

    /** Plays a new world in the JUDGMENT act with tension above 70 (Husk lines are then not limited to one a session), runs the lines and reports the score. */
    private static String judged(String world, String... lines) {
        List<String> all = new ArrayList<>(List.of("play " + world, "/belmeren act set 5", "/belmeren tension set 80"));
        Collections.addAll(all, lines);
        Collections.addAll(all, "/belmeren husk", "leave");
        return Game.run(all.toArray(String[]::new));
    }

    private static List<Float> scores(String out) {
        List<Float> found = new ArrayList<>();
        for (Matcher m = SCORE.matcher(out); m.find(); ) {
            found.add(Float.parseFloat(m.group(1)));
        }
        return found;
    }

    private static String notes() throws IOException {
        return Files.readString(Path.of(System.getProperty("belmeren.runDir"), "config", "belmeren", "watcher_notes.txt"));
    }

    private static String[] repeat(int n, String... lines) {
        List<String> all = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Collections.addAll(all, lines);
        }
        return all.toArray(String[]::new);
    }

    @Test
    void killsCostByCategory() {
        String out = Game.run("play kills", "kill minecraft:cow", "kill minecraft:villager", "kill minecraft:zombie", "/belmeren husk", "leave");
        // peaceful -18, useless -30, hostile -4, and the killing blow on the villager is a hit on it too (-18)
        assertTrue(out.contains("chat: [Husk] observed=-70.0, noKill=0m, totalKills=3, peaceful=1, useless=1, hostile=1"), out);
    }

    @Test
    void eleventhKillOfOneHostileTypeIsASpree() {
        // The mod keeps the kill window per player across worlds, so an earlier test's zombie may already count.
        String out = judged("spree", repeat(11, "kill minecraft:zombie", "/belmeren husk"));
        List<Float> after = scores(out);
        List<Float> steps = new ArrayList<>(List.of(after.get(0)));
        for (int i = 1; i < 11; i++) {
            steps.add(after.get(i) - after.get(i - 1));
        }
        assertTrue(out.contains("chat: [Husk] too many zombie"), out);
        assertEquals(1, Collections.frequency(steps, -29.0F), steps.toString());
        assertTrue(steps.stream().allMatch(d -> d == -4.0F || d == -29.0F || d == -7.0F), steps.toString());
    }

    @Test
    void commandsAndBoundsAndPressure() {
        String out = judged("bounds", "/belmeren husk set 100", "/belmeren husk add -100", "/belmeren husk set -100", "/belmeren husk add -1",
                "/belmeren husk add 101", "/belmeren husk report");
        assertTrue(out.contains("feedback: Husk score set to: 100.0") && out.contains("feedback: Husk score changed: 100.0 -> 0.0"), out);
        assertTrue(out.contains("feedback: Husk score changed: -100.0 -> -100.0"), out);
        assertTrue(out.contains("error: Float must not be more than 100.0, found 101.0"), out);
        assertTrue(out.contains("PlayLocalSoundPayload[soundId=belmeren:breath"), out);
        assertEquals(List.of(-100.0F, -100.0F), scores(out));
    }

    @Test
    void pressureIsSilentWithMischiefOffInConfig() throws IOException {
        Game.run("play unpressed", "/belmeren act set 5", "/belmeren husk set -100");
        Game.withConfig(config -> config.replaceFirst("(\"mischief\": \\{\\s*\"enabled\": )true", "$1false"), () -> {
            // The pressure due at 24000 ticks, once the command's own has passed.
            String out = Game.run("tick 24001", "leave");
            assertFalse(out.contains("soundId=belmeren:breath"), out);
        });
    }

    @Test
    void midnightCensusSpeaksWhateverTheHourOfJoining() {
        // Evaluations fall 500 ticks after each full 1200 of the time of day; one of them is in the census window.
        String out = judged("census", "/time set 500", "/belmeren husk set -59", "tick 18001");
        assertTrue(out.contains("chat: [Husk] today: 0"), out);
    }

    @Test
    void hittingAVillagerOrTheModsEntitiesAndBreakingABedCost() {
        String out = judged("village", "/summon villager", "hit minecraft:villager", "hold minecraft:red_bed", "place 3 -60 0", "break 3 -60 0",
                "/summon belmeren.echo", "hit belmeren:echo", "/summon belmeren.hush", "hit belmeren:hush");
        assertTrue(out.contains("hurt minecraft:villager"), out);
        assertEquals(List.of(-56.0F), scores(out)); // villager -18, bed -14, Echo and Hush -12 each (they take no damage)
    }

    @Test
    void replantingAFelledTreeIsAnApology() throws IOException {
        String out = judged("tree", "hold minecraft:oak_leaves", "place 5 -59 5", "hold minecraft:oak_log", "place 5 -60 5", "break 5 -60 5",
                "/belmeren husk", "hold minecraft:oak_sapling", "place 6 -60 6", "tick");
        assertTrue(out.contains("chat: [Husk] better"), out);
        assertTrue(scores(out).get(1) - scores(out).get(0) >= 9.0F, out); // +3 replant, +6 apology (and +4 when recovery falls due)
        assertTrue(notes().contains("Husk noticed: replant."));
    }

    @Test
    void aHuskLineBelowTension70ComesOnceInEachWorldPlayed() {
        for (String world : List.of("calm1", "calm2")) {
            String out = Game.run("play " + world, "/belmeren act set 5", "/belmeren tension set 50", "hold minecraft:oak_leaves", "place 5 -59 5",
                    "hold minecraft:oak_log", "place 5 -60 5", "break 5 -60 5", "hold minecraft:oak_sapling", "place 6 -60 6", "tick", "leave");
            assertTrue(out.contains("chat: [Husk] better"), out);
        }
    }

    @Test
    void villageChestIsTakenFromOnceAndGivenBackTo() {
        String out = judged("chest", "lootchest 3 -60 -3 minecraft:chests/village/village_plains_house", "use 3 -60 -3", "use 3 -60 -3",
                "/belmeren husk", "hold minecraft:emerald 2", "use 3 -60 -3");
        assertTrue(out.contains("chat: [Husk] you took what was not empty"), out);
        assertTrue(out.contains("taken 1 minecraft:emerald from Player"), out);
        assertEquals(List.of(-20.0F, -14.0F), scores(out));
    }

    @Test
    void repairIsAnApologyAndArsonCostsAndPutsOutFire() {
        String out = judged("arson", "tick 3600", "/summon villager", "/belmeren husk set -10", "hold minecraft:oak_planks", "use 0 -61 -5",
                "hold minecraft:oak_log", "place 3 -60 3", "hold minecraft:flint_and_steel", "use 1 -61 1", "/belmeren husk", "use 3 -60 3", "tick");
        assertTrue(out.contains("block 3 -59 3 in minecraft:overworld: minecraft:fire -> minecraft:air"), out); // the arson's own fire
        assertEquals(List.of(-4.0F, -54.0F), scores(out));
    }

    @Test
    void killsAtALowScoreBringAnEvidenceEchoAndAHomeIntrusion() {
        // Day 5 (the Echo's first) at night, a bed slept in for a home, and 4800 ticks for the intrusion's cooldown.
        StringBuilder out = new StringBuilder(Game.run("play evidence", "/belmeren act set 5", "/time set 110000", "hold minecraft:red_bed",
                "place 3 -60 0", "use 3 -60 0", "wake", "/belmeren husk set -100", "tick 4800"));
        Pattern evidence = Pattern.compile("appears: belmeren:echo .*\\R.*PlayLocalSoundPayload\\[soundId=belmeren:breath, volume=0.55, pitch=0.82]");
        // The home intrusion in a flat world: a gray mark placed, or an Echo at home (its breath).
        Pattern intrusion = Pattern.compile("-> minecraft:block_10038|volume=0.38, pitch=0.9]");
        for (int i = 0; i < 40 && !(evidence.matcher(out).find() && intrusion.matcher(out).find()); i++) {
            out.append(Game.run("kill minecraft:cow", "tick 200"));
        }
        Game.run("leave");
        assertTrue(evidence.matcher(out).find() && intrusion.matcher(out).find(), out.toString());
    }

    @Test
    void feedingTheFavouriteKillFiveTimesIsAnAcceptedApology() throws IOException {
        List<String> lines = new ArrayList<>(List.of(repeat(15, "kill minecraft:cow")));
        Collections.addAll(lines, "hold minecraft:wheat 5", "/summon cow");
        Collections.addAll(lines, repeat(5, "useentity minecraft:cow")); // one step per 2400 ticks, except at world time 0 (no step yet)
        String out = judged("feed", lines.toArray(String[]::new));
        assertTrue(out.contains("chat: [Husk] one returned"), out);
        assertTrue(notes().contains("Husk accepted the apology without saying how."));
    }

    @Test
    void peaceIsRewarded() throws IOException {
        String out = judged("reward", repeat(30, "/belmeren husk set 100"));
        assertTrue(out.contains("given ") && out.contains("chat: [Husk] you killed no one. keep this."), out);
        assertTrue(notes().contains("He spared them long enough to be noticed."));
    }

    @Test
    void huskSpeaksFromTheRecognitionActAndThenWaitsItsCooldown() {
        String out = Game.run("play speak", "/belmeren act set 2", "/belmeren tension set 80", "hold minecraft:oak_leaves", "place 5 -59 5",
                "hold minecraft:oak_log", "place 5 -60 5", "break 5 -60 5", "hold minecraft:oak_sapling", "place 6 -60 6", "tick",
                "/belmeren act set 5", "lootchest 0 -60 -3 minecraft:chests/village/a", "use 0 -60 -3",
                "lootchest 0 -60 -6 minecraft:chests/village/b", "use 0 -60 -6", "leave");
        assertFalse(out.contains("[Husk] better"), out); // below RECOGNITION the Husk is silent
        assertEquals(1, out.lines().filter(l -> l.contains("chat: [Husk] you took what was not empty")).count(), out);
    }

    /** Plays the world, kills 50 cows with a sword and waits until a cow 20 blocks away is marked "Last one". */
    private static StringBuilder markACow(String world, Matcher named) {
        List<String> lines = new ArrayList<>(List.of("play " + world, "/belmeren act set 5", "hold minecraft:iron_sword"));
        Collections.addAll(lines, repeat(50, "kill minecraft:cow"));
        // A cow 20 blocks away, beyond the kills' reach. Marking waits for its cooldown from tick 0, then rolls once per
        // 500 ticks.
        Collections.addAll(lines, "tp 0.5 -60 18.5", "/summon cow", "tp 0.5 -60 0.5", "tick 4800");
        StringBuilder out = new StringBuilder(Game.run(lines.toArray(String[]::new)));
        for (int i = 0; i < 60 && !named.reset(out).find(); i++) {
            out.append(Game.run("tick 500", "kill minecraft:cow"));
        }
        return out;
    }

    @Test
    void markedFavouriteTurnsIntoAWitnessAndTheWeaponRemembers() throws IOException {
        Matcher named = Pattern.compile("minecraft:cow at (\\S+ \\S+ \\S+) is named \"Last one\"").matcher("");
        StringBuilder out = markACow("marked", named);
        out.append(Game.run("tp 0.5 -60 17.5", "hit minecraft:cow", "leave"));
        assertTrue(out.toString().contains("item minecraft:iron_sword custom_name: Used 12 times")
                && out.toString().contains("item minecraft:iron_sword custom_name: it remembers"), out.toString());
        assertTrue(named.reset(out).find() && out.toString().contains("appears: belmeren:gray_man at " + named.group(1)), out.toString());
        assertTrue(notes().contains("He hit the marked cow. It wore gray after that."));
    }

    @Test
    void aMarkLeftAtLeaveIsNoRestraintInAnotherWorld() {
        Game.run("play elder", "tick 40000", "leave");
        Matcher named = Pattern.compile("is named \"Last one\"").matcher("");
        assertTrue(named.reset(markACow("marking", named)).find());
        // The older world's clock is past the mark's end, but the mark ended with its own world.
        String out = Game.run("leave", "play elder", "tick 2", "/belmeren status", "leave");
        assertTrue(out.contains("apology=0"), out);
    }
}
