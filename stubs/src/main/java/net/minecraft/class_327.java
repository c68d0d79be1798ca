// Stand-in for Minecraft's TextRenderer (intermediary class_327): measures text at 6 px a character, 9 px high.
package net.minecraft;

public class class_327 {
    /** Width of one character in this stand-in. */
    public static final int CHAR_WIDTH = 6;

    /** fontHeight */
    public final int field_2000 = 9;

    /** getWidth(String): formatting codes (a section sign and the character after it) take no width. */
    public int method_1727(String text) {
        if (text == null) {
            return 0;
        }
        int chars = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
            } else if (!Character.isLowSurrogate(c)) {
                chars++;
            }
        }
        return chars * CHAR_WIDTH;
    }
}
