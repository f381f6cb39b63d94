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
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int parseIntDef(String text) {
        return parseInt(text, 0);
    }
}
