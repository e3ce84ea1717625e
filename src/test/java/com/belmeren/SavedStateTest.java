/*
 * Checks that per-player and per-world state outlives leaving and reloading a world and
 * respawning. It also checks that commands refuse a source without a player or without permission,
 * and refuse to spawn when the config turns the mod off. Every check reads the console text that
 * Game.run returns.
 */
package com.belmeren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SavedStateTest {
    /**
     * Joins the three personality lines from their feedback prefix on, so two runs compare as one
     * string.
     */
    private static String personality(String out) {
        return out.lines().filter(l -> l.contains("Aggression:") || l.contains("Patience:") || l.contains("Escalation:"))
                .map(l -> l.substring(l.indexOf("feedback:"))).reduce("", String::concat);
    }

    @Test
    void playerDataAndWorldStateSurviveLeavingAndLoading() {
        String first = Game.run("play saved", "/belmeren encounter", "/belmeren tension set 42", "/belmeren personality", "leave");
        // Before reset, the reloaded world shows count 2 and tension 42; after reset, count 1 and
        // tension 0.0.
        String second = Game.run("play saved", "/belmeren encounter", "/belmeren tension", "/belmeren personality", "/belmeren status",
                "/belmeren reset", "/belmeren encounter", "/belmeren tension", "leave");
        assertTrue(second.contains("feedback: Encounter count: 2"), second);
        assertTrue(second.contains("feedback: Current tension: 42.0"), second);
        assertEquals(personality(first), personality(second));
        assertTrue(second.contains("feedback: === The Waiting Status ==="), second);
        assertTrue(second.contains("feedback: Reset complete: player encounters/tension cleared"), second);
        assertTrue(second.contains("feedback: Encounter count: 1"), second);
        assertTrue(second.contains("feedback: Current tension: 0.0"), second);
    }

    @Test
    void encounterDataIsCopiedToTheRespawnedPlayer() {
        String out = Game.run("play respawn", "/belmeren encounter", "die", "/belmeren encounter", "leave");
        assertTrue(out.contains("Player respawned"), out);
        assertTrue(out.contains("feedback: Encounter count: 2"), out);
    }

    @Test
    void commandsNeedAPlayerAndPermission() {
        // console runs without a player; guest lacks permission, so the belmeren node is skipped
        // and reads as unknown.
        String out = Game.run("play sources", "console /belmeren encounter", "guest /belmeren encounter", "leave");
        assertTrue(out.contains("server error: This command requires a player"), out);
        assertTrue(out.contains("error: Unknown or incomplete command: no match for 'belmeren'"), out);
    }

    @Test
    void disabledInConfigRefusesSpawns() throws Exception {
        // withConfig writes the file back and rereads it even if the assertion fails.
        Game.withConfig(config -> config.replace("\"enableMod\": true", "\"enableMod\": false"), () -> {
            String out = Game.run("play disabled", "/belmeren spawn grayman", "leave");
            assertTrue(out.contains("error: The Waiting is disabled in config"), out);
        });
    }
}
