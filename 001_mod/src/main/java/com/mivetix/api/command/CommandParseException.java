package com.mivetix.api.command;

/** Thrown when a command line cannot be tokenised, e.g. an unterminated quote. */
public class CommandParseException extends Exception {

    public CommandParseException(String message) {
        super(message);
    }
}
