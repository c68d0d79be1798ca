// Stand-in for Minecraft's Text (intermediary class_2561): a literal text whose string is the plain content.
package net.minecraft;

public interface class_2561 {
    /** getString: the plain content, formatting codes included as written. */
    String getString();

    /** literal */
    static class_2561 method_43470(String string) {
        return new Literal(string);
    }

    /** Stand-in literal text. */
    record Literal(String string) implements class_2561 {
        @Override
        public String getString() {
            return string;
        }

        @Override
        public String toString() {
            return string;
        }
    }
}
