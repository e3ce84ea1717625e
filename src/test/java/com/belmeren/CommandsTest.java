/*
 * Checks /belmeren command feedback in the log: how many help lines there are, that a set tension
 * is read back, and that a tension above 100 is refused while the earlier value stays.
 */
package com.belmeren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommandsTest {
    @Test
    void helpListsSixteenLines() {
        String out = Game.run("play help", "/belmeren help", "leave");
        // Counts only feedback lines that name /belmeren, so any other output does not change the
        // count of 16.
        assertEquals(16, out.lines().filter(l -> l.contains("feedback: /belmeren")).count(), out);
    }

    @Test
    void tensionSetIsReadBack() {
        String out = Game.run("play tension", "/belmeren tension set 50", "/belmeren tension", "leave");
        assertTrue(out.contains("feedback: Tension set to: 50.0"), out);
        assertTrue(out.contains("feedback: Current tension: 50.0"), out);
    }

    @Test
    void tensionOutOfRangeIsRefusedAndKept() {
        String out = Game.run("play range", "/belmeren tension set 20", "/belmeren tension set 150", "/belmeren tension", "leave");
        assertTrue(out.contains("error: Float must not be more than 100.0, found 150.0"), out);
        assertTrue(out.contains("feedback: Current tension: 20.0"), out);
    }
}
