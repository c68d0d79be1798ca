package com.mivetix.core.command;

import com.mivetix.api.command.CommandParseException;
import com.mivetix.api.command.ParsedCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Tokenises the text after the {@code /hc} prefix. Tokens are separated by whitespace; single or
 * double quotes group words into one token ({@code "a b"}), and a backslash takes the next
 * character literally ({@code \"}). The first token is the command name.
 */
public class CommandParser {

    public ParsedCommand parse(String input) throws CommandParseException {
        String text = input == null ? "" : input;
        List<String> tokens = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inToken = false;
        char quote = 0;
        int quoteStart = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                if (i + 1 >= text.length()) {
                    throw new CommandParseException("Dangling escape at end of input");
                }
                current.append(text.charAt(++i));
                inToken = true;
            } else if (quote != 0) {
                if (c == quote) quote = 0;
                else current.append(c);
            } else if (c == '"' || c == '\'') {
                // An opened quote also starts a token, so "" stands for an empty argument.
                quote = c;
                quoteStart = i;
                inToken = true;
            } else if (Character.isWhitespace(c)) {
                if (inToken) {
                    tokens.add(current.toString());
                    current.setLength(0);
                    inToken = false;
                }
            } else {
                current.append(c);
                inToken = true;
            }
        }
        if (quote != 0) {
            throw new CommandParseException("Unterminated quote (" + quote + ") at position " + (quoteStart + 1));
        }
        if (inToken) tokens.add(current.toString());
        if (tokens.isEmpty()) return new ParsedCommand("", new String[0]);
        return new ParsedCommand(tokens.get(0), tokens.subList(1, tokens.size()).toArray(new String[0]));
    }
}
