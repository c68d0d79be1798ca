// Stand-in for Minecraft's InputUtil (intermediary class_3675): the Key type (class_306) and key kinds (class_307)
// with a readable name for each key. No GLFW calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3675 {
    /** Key: a kind and a GLFW code; one instance per kind and code. */
    public static final class class_306 {
        private final class_307 type;
        private final int code;

        private class_306(class_307 type, int code) {
            this.type = type;
            this.code = code;
        }

        /** getCode */
        public int method_1444() {
            return code;
        }

        /** getTranslationKey */
        public String method_1441() {
            return type.prefix + "." + code;
        }

        /** getLocalizedText */
        public class_2561 method_27445() {
            return class_2561.method_43470(type.displayName(code));
        }

        @Override
        public String toString() {
            return method_1441();
        }
    }

    /** Type: KEYSYM (keyboard key codes), SCANCODE, MOUSE (button numbers). */
    public enum class_307 {
        field_1668("key.keyboard"),
        field_1671("scancode"),
        field_1672("key.mouse");

        private final String prefix;
        private final Map<Integer, class_306> keys = new HashMap<>();

        class_307(String prefix) {
            this.prefix = prefix;
        }

        /** createFromCode */
        public synchronized class_306 method_1447(int code) {
            return keys.computeIfAbsent(code, c -> new class_306(this, c));
        }

        private String displayName(int code) {
            if (code == -1) {
                return "Not Bound";
            }
            if (this == field_1672) {
                return switch (code) {
                    case 0 -> "Left Button";
                    case 1 -> "Right Button";
                    case 2 -> "Middle Button";
                    default -> "Button " + (code + 1);
                };
            }
            if (this == field_1671) {
                return "Scancode " + code;
            }
            if ((code >= 48 && code <= 57) || (code >= 65 && code <= 90)) {
                return String.valueOf((char) code);
            }
            if (code >= 290 && code <= 314) {
                return "F" + (code - 289);
            }
            if (code >= 320 && code <= 329) {
                return "Keypad " + (code - 320);
            }
            return switch (code) {
                case 32 -> "Space";
                case 39 -> "'";
                case 44 -> ",";
                case 45 -> "-";
                case 46 -> ".";
                case 47 -> "/";
                case 59 -> ";";
                case 61 -> "=";
                case 91 -> "[";
                case 92 -> "\\";
                case 93 -> "]";
                case 96 -> "`";
                case 256 -> "Escape";
                case 257 -> "Enter";
                case 258 -> "Tab";
                case 259 -> "Backspace";
                case 260 -> "Insert";
                case 261 -> "Delete";
                case 262 -> "Right Arrow";
                case 263 -> "Left Arrow";
                case 264 -> "Down Arrow";
                case 265 -> "Up Arrow";
                case 266 -> "Page Up";
                case 267 -> "Page Down";
                case 268 -> "Home";
                case 269 -> "End";
                case 280 -> "Caps Lock";
                case 340 -> "Left Shift";
                case 341 -> "Left Control";
                case 342 -> "Left Alt";
                case 343 -> "Left Win";
                case 344 -> "Right Shift";
                case 345 -> "Right Control";
                case 346 -> "Right Alt";
                case 347 -> "Right Win";
                default -> prefix + "." + code;
            };
        }
    }
}
