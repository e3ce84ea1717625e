// Stand-in for Brigadier's CommandSyntaxException (written from the mod's calls).
package com.mojang.brigadier.exceptions;

/** A parse or command error with a readable message. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
