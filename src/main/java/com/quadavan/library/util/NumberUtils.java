/*
 * Parses integers without throwing, after trimming whitespace or stripping leading letters.
 */
package com.quadavan.library.util;

/**
 * Lenient number parsing: text that is no whole number gives the default.
 */
public class NumberUtils {

    public static int parseInt(String text, int def) {
        if (text == null) {
            return def;
        }
        try {
            // trim lets " 42 " parse as 42. A sign is accepted, but decimals and values beyond int
            // range fall back to def.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The whole number after any letters that lead the text (a course difficulty "H3" gives 3); else 0. */
    public static int parseIntDef(String text) {
        return parseInt(text == null ? null : text.replaceFirst("^[A-Za-z]+", ""), 0);
    }
}
