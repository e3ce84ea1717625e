/*
 * Shows a content warning as typewriter text, then offers ACCEPT RISK and CLOSE GAME buttons.
 * method_25393 moves a line and character cursor forward two characters per tick and plays typing
 * sounds; method_25394 draws layered red overlays, the revealed text and, once every line is
 * typed, the buttons. Drawing stores which button the mouse is over, and a click acts on that
 * stored state. Either choice first calls WarningScreenController.dismissForSession, and escape is
 * swallowed so the player must pick one.
 */
package com.belmeren.client.screen;

import com.belmeren.client.WarningScreenController;
import com.belmeren.sound.ModSounds;

import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class HorrorWarningScreen extends class_437 {
    /**
     * Order matters: line i is drawn at y = 50 + 18 * i, so the twenty entries end at y = 392, and
     * each line's style comes from its own text; each empty entry is a spacer row that costs one
     * typing tick.
     */
    private static final String[] WARNING_LINES = {
            "[ CONTENT WARNING ]",
            "",
            "This modification contains:",
            "",
            "- Psychological horror",
            "- Unsettling visual effects",
            "- Sudden silence and distorted ambience",
            "- Themes of being watched",
            "",
            "Not recommended for players sensitive to:",
            "",
            "- Anxiety-inducing atmosphere",
            "- Darkness and isolation",
            "- Unexpected visual/audio changes",
            "",
            "This mod does not focus on combat.",
            "It is designed to make the world feel wrong.",
            "",
            "Press ACCEPT to continue.",
            "Press CLOSE GAME to exit.",
    };

    /**
     * With 2, the 19-character title takes ten ticks: currentChar runs 2, 4, ... 20 and the line
     * advances once it reaches 19.
     */
    private static final int CHARS_PER_TICK = 2;

    private int currentLine = 0;
    private int currentChar = 0;
    private int tickCounter = 0;
    private boolean fullyDisplayed = false;
    /**
     * Both hover flags are written only by renderButtons during drawing and read by method_25402,
     * so a click acts on the hover state of the last drawn frame.
     */
    private boolean acceptHovered = false;
    private boolean closeHovered = false;
    private boolean musicStarted = false;
    private int lastTypingSoundTick = 0;

    public HorrorWarningScreen() {
        super(class_2561.method_43470("The Waiting Warning"));
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Start music when screen opens
        if (!musicStarted) {
            // method_25426 can run more than once on the same screen, for example after a window
            // resize, so the flag keeps the music from starting twice.
            playWarningMusic();
            musicStarted = true;
        }
    }

    @Override
    public void method_25393() {
        super.method_25393();
        this.tickCounter++;

        if (fullyDisplayed) return;

        // Typing effect
        this.currentChar += CHARS_PER_TICK;

        // Play typing sound every few characters
        if (currentChar % 3 == 0 && tickCounter - lastTypingSoundTick > 2) {
            // currentChar steps 2, 4, 6 and resets each line, so the modulo test passes at 6, 12,
            // 18; the gap test also needs more than two ticks since the last sound. For the title,
            // sounds fall on ticks 3, 6 and 9.
            playTypingSound();
            lastTypingSoundTick = tickCounter;
        }

        // The index stays in range because fullyDisplayed is set as soon as currentLine reaches
        // the array length, and the early return above stops all later ticks; an empty line has
        // length 0 and is passed after one tick.
        String line = WARNING_LINES[currentLine];
        if (this.currentChar >= line.length()) {
            this.currentLine++;
            this.currentChar = 0;

            // Check if all lines displayed
            if (this.currentLine >= WARNING_LINES.length) {
                this.fullyDisplayed = true;
            }
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Dark overlay
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF000000);
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA0A0000);

        // Animated red flicker
        int flicker = (int) (Math.sin(tickCounter * 0.15) * 10 + 15);
        // flicker swings between 5 and 25 and becomes the alpha byte over a 0x330000 red; at
        // tickCounter 0 the fill is 0x0F330000, a faint tint over the two fills above.
        context.method_25294(0, 0, this.field_22789, this.field_22790, (flicker << 24) | 0x330000);

        // Text area
        int startY = 50;
        int lineHeight = 18;

        // Render lines with typing effect
        for (int i = 0; i < WARNING_LINES.length; i++) {
            String line = WARNING_LINES[i];

            // Lines after currentLine are not drawn at all, so the text appears from the top down;
            // once typing ends currentLine equals the array length and every line takes this first
            // branch.
            if (i < currentLine) {
                // Fully displayed lines
                drawStyledLine(context, line, startY + i * lineHeight);
            } else if (i == currentLine) {
                // Currently typing
                String partial = line.substring(0, Math.min(currentChar, line.length()));

                // Show cursor
                if (tickCounter % 20 < 10 && currentChar < line.length()) {
                    // The cursor blinks, showing for 10 of every 20 ticks and only while the line
                    // is unfinished. The line is drawn once, so a centred line is not doubled.
                    partial = partial + "|";
                }
                drawStyledLine(context, partial, startY + i * lineHeight);
            }
        }

        // Render buttons only when fully displayed
        if (fullyDisplayed) {
            renderButtons(context, mouseX, mouseY);
        }
    }

    /**
     * Style is chosen from the text as drawn, so a partial line can change style while typing: the
     * title only pulses once "CONTENT WARNING" is fully shown, and a Press line turns yellow only
     * after ACCEPT or CLOSE GAME appears.
     */
    private void drawStyledLine(class_332 context, String text, int y) {
        int color = 0xFFFFFF;
        boolean centered = true;

        // Special styling for certain lines
        if (text.contains("CONTENT WARNING")) {
            // Pulsing red
            int pulse = (int) (Math.sin(tickCounter * 0.2) * 50 + 205);
            color = (pulse << 16);
        } else if (text.startsWith("-")) {
            // Bullet points - orange, left aligned
            color = 0xFF6600;
            centered = false;
        } else if (text.startsWith("x")) {
            // Lines starting with "x" - red, left aligned
            color = 0xFF3333;
            centered = false;
        } else if (text.contains("ACCEPT") || text.contains("CLOSE GAME")) {
            // Lines naming the buttons - yellow
            color = 0xFFDD00;
        }

        if (centered) {
            context.method_25300(this.field_22793, text, this.field_22789 / 2, y, color);
        } else {
            context.method_25303(this.field_22793, text, this.field_22789 / 2 - 110, y, color);
        }
    }

    private void renderButtons(class_332 context, int mouseX, int mouseY) {
        int buttonWidth = 130;
        int buttonHeight = 30;
        // Buttons are 130 wide with a 20-pixel gap centred on screen and sit 60 pixels above the
        // bottom; for width 400, ACCEPT spans x 60 to 190 and CLOSE GAME 210 to 340, edges
        // included in the hover test.
        int buttonY = this.field_22790 - 60;

        // Accept button (left)
        int acceptX = this.field_22789 / 2 - buttonWidth - 10;
        int closeX = this.field_22789 / 2 + 10;

        // Check hover states
        acceptHovered = mouseX >= acceptX && mouseX <= acceptX + buttonWidth &&
                mouseY >= buttonY && mouseY <= buttonY + buttonHeight;
        closeHovered = mouseX >= closeX && mouseX <= closeX + buttonWidth &&
                mouseY >= buttonY && mouseY <= buttonY + buttonHeight;

        // Accept button
        int acceptColor = acceptHovered ? 0x8800FF00 : 0x66006600;
        context.method_25294(acceptX, buttonY, acceptX + buttonWidth, buttonY + buttonHeight, acceptColor);

        // Green border glow
        context.method_25294(acceptX, buttonY, acceptX + buttonWidth, buttonY + 2, 0xFF00FF00);

        // Accept text
        context.method_25300(this.field_22793, "ACCEPT RISK",
                acceptX + buttonWidth / 2, buttonY + 10, acceptHovered ? 0xFFFFFF : 0x00FF00);

        // Close button
        int closeColor = closeHovered ? 0x88AA0000 : 0x66550000;
        context.method_25294(closeX, buttonY, closeX + buttonWidth, buttonY + buttonHeight, closeColor);

        // Red border glow
        context.method_25294(closeX, buttonY, closeX + buttonWidth, buttonY + 2, 0xFFFF5555);

        // Close text
        context.method_25300(this.field_22793, "CLOSE GAME",
                closeX + buttonWidth / 2, buttonY + 10, closeHovered ? 0xFFFFFF : 0xFF7777);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Every click is consumed, before typing ends and outside both buttons too, so nothing
        // beneath the screen receives it.
        if (!fullyDisplayed) return true;

        if (acceptHovered) {
            acceptWarning();
            return true;
        }

        if (closeHovered) {
            closeGame();
            return true;
        }

        return true;
    }

    private void playTypingSound() {
        if (this.field_22787 != null && this.field_22787.method_1483() != null) {
            this.field_22787.method_1483().method_4873(class_1109.method_4757(
                    ModSounds.TEXT, 1.0f, 0.3f));
        }
    }

    private void playWarningMusic() {
        if (this.field_22787 != null && this.field_22787.method_1483() != null) {
            this.field_22787.method_1483().method_4873(class_1109.method_4757(
                    ModSounds.WARNING, 1.0f, 0.15f));
        }
    }

    private void acceptWarning() {
        // Both choices call dismissForSession first, so it runs before the screen closes or the
        // client is told to stop.
        WarningScreenController.dismissForSession();
        this.method_25419();
    }

    private void closeGame() {
        WarningScreenController.dismissForSession();
        if (this.field_22787 != null) {
            this.field_22787.method_1490();
        } else {
            this.method_25419();
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Prevent escape from closing without choosing
        if (keyCode == 256) { // ESC key
            // 256 is GLFW's escape key code; method_25422 below also answers false, so both escape
            // paths are closed.
            return true; // Ignore ESC
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public boolean method_25421() {
        return true;
    }
}
