package com.mivetix.common.util;

/**
 * Major and minor part of a dotted version string such as "1.4.2". Parts after the minor one,
 * and any suffix after a part's digits ("2-beta"), are ignored; a missing minor part is 0.
 */
public record Version(int major, int minor) {

    public static Version parse(String text) {
        if (text == null) throw new IllegalArgumentException("version is null");
        String[] parts = text.trim().split("\\.");
        return new Version(number(parts[0], text), parts.length > 1 ? number(parts[1], text) : 0);
    }

    public boolean isAtLeast(int major, int minor) {
        return this.major > major || (this.major == major && this.minor >= minor);
    }

    private static int number(String part, String text) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) end++;
        if (end == 0) throw new IllegalArgumentException("Not a version: " + text);
        return Integer.parseInt(part.substring(0, end));
    }
}
