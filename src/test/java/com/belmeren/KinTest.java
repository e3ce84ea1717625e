/*
 * Drives the mod's Kin feature through console lines and checks the printed text. Eating meat
 * raises a count for each kind of meat, and the counts set the status line's preferred flesh and
 * pattern. The trigger and witness commands, or the mod on its own, make nearby animals go silent
 * for a while. Each test plays its own world and ends with leave so the next one starts fresh.
 */
package com.belmeren;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class KinTest {
    /** A cow 12 blocks ahead of the player (in range, visible, facing away). */
    private static final String[] COW_AHEAD = {"tp 0.5 -60 10.5", "/summon cow", "tp 0.5 -60 0.5"};

    @Test
    void eachBiteCountsOne() {
        String out = Game.run("play kineat", "hold minecraft:beef 2", "eat", "eat", "/belmeren kin", "leave");
        // Two bites from a stack of two leave 0 and count 2, so the bite that empties the stack
        // still counts.
        assertTrue(out.contains("Player eats minecraft:beef, 0 left") && out.contains("feedback: beef=2"), out); // the last bite too
    }

    @Test
    void thresholdsAndErrors() {
        String out = Game.run("play kinrules", "/belmeren kin set beef 7", "/belmeren kin", "/belmeren kin set beef 8", "/belmeren kin",
                "/belmeren kin add pork 7", "/belmeren kin", "/belmeren kin set pork 0", "/belmeren kin add beef 8", "/belmeren kin",
                "/belmeren kin set beef 32", "/belmeren kin", "/belmeren kin add wood 2", "/belmeren kin trigger", "/belmeren kin witness", "leave");
        // Cuts each status line at its active field, so endsWith compares only the preferred flesh
        // and the pattern.
        String[] statuses = out.lines().filter(l -> l.contains("Kin: preferred flesh=")).map(l -> l.replaceAll(" \\| active.*", "")).toArray(String[]::new);
        // Expected: beef 7 is inactive, beef 8 alone is faint, beef 8 beside pork 7 has no
        // preferred flesh, beef 16 is forming and beef 32 is recognized.
        assertTrue(statuses[0].endsWith("flesh=none | pattern=inactive") && statuses[1].endsWith("flesh=beef x8 | pattern=faint")
                && statuses[2].endsWith("flesh=none | pattern=inactive") && statuses[3].endsWith("flesh=beef x16 | pattern=forming")
                && statuses[4].endsWith("flesh=beef x32 | pattern=recognized"), out);
        assertTrue(out.contains("error: Unknown meat type: wood"), out);
        // No animal was summoned in this world, so trigger and witness both find none.
        assertTrue(out.contains("error: No suitable animal found for recognition."), out);
        assertTrue(out.contains("error: No suitable witness animal found."), out);
    }

    @Test
    void triggeredAnimalAndFarWitnessGoSilentThenAreReleased() {
        // A second cow 32 blocks ahead, past the trigger's reach but within the witness's 40.
        String out = Game.run("play kintrigger", "tp 0.5 -60 30.5", "/summon cow", COW_AHEAD[0], COW_AHEAD[1], COW_AHEAD[2],
                "/belmeren kin set beef 40", "/belmeren kin trigger", "/belmeren kin witness", "/belmeren kin", "tick 150");
        // 150 ticks free the triggered cow but not the witness; 20 more, 170 in all, pass its
        // 160-tick stare.
        String after = Game.run("tick 20", "leave");
        assertTrue(out.contains("minecraft:cow at 0.5 -60.0 12.5 goes silent") && out.contains("feedback: Kin recognition triggered"), out);
        assertTrue(out.contains("minecraft:cow at 0.5 -60.0 32.5 goes silent") && out.contains("feedback: Kin silent witness triggered"), out);
        assertTrue(out.contains("| active=2 | cooldown=180"), out);
        assertTrue(out.contains("minecraft:cow at 0.5 -60.0 12.5 makes sounds again"), out);
        assertFalse(out.contains("32.5 makes sounds again"), out); // the witness stares its 160 ticks
        assertTrue(after.contains("minecraft:cow at 0.5 -60.0 32.5 makes sounds again"), after);
    }

    @Test
    void dominantMeatMakesANearbyAnimalStareOnItsOwn() {
        StringBuilder out = new StringBuilder(Game.run("play kinauto", "/belmeren act set 3", "tp 0.5 -60 10.5", "/summon pig", "tp 0.5 -60 0.5",
                "/belmeren kin set pork 40"));
        // Each scan rolls the recognition chance, so it may take several.
        for (int i = 0; i < 40 && !out.toString().contains("goes silent"); i++) {
            out.append(Game.run("tick 1000"));
        }
        // Leaves before asserting, so a failed search does not leave the world open for the next
        // test.
        Game.run("leave");
        assertTrue(out.toString().contains("minecraft:pig at 0.5 -60.0 12.5 goes silent"), out.toString());
    }
}
