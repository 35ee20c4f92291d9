// Stand-in for Brigadier's CommandSyntaxException: only what the mod calls.
package com.mojang.brigadier.exceptions;

/** Thrown when a command line does not parse or a command cannot run for its source. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
