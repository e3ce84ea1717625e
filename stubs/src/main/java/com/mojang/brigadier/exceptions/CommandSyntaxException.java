// Stand-in for Brigadier's CommandSyntaxException (written from the mod's calls).
package com.mojang.brigadier.exceptions;

/** A parse or command error with a readable message and, when known, the input and cursor. */
public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    /** The command line being parsed, or null when the error came from outside the dispatcher. */
    public String getInput() {
        return input;
    }

    /** Position in the input where the error was found, or -1. */
    public int getCursor() {
        return cursor;
    }
}
