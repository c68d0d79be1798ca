// Stand-in for Minecraft's CharInput (intermediary class_11905): one typed character (code point) and modifier bits.
// No built mod file names this type or its components; the component names are the stand-in's own.
package net.minecraft;

public record class_11905(int codepoint, int modifiers) {
    /** The typed character as a string. */
    public String asString() {
        return new String(Character.toChars(codepoint));
    }
}
