/*
 * Validates and shortens rating strings for display.
 */
package com.lorvevik.playoneplus.utils;

/**
 * Regras compartilhadas de exibição visual de conteúdo.
 */
public final class ContentDisplayUtils {

    private ContentDisplayUtils() {
    }

    /**
     * Accepts comma or dot decimals. Blank input, the text "null", unparseable input and values of
     * 0 or below are invalid. Example: "7,85" parses as 7.85, so the result is true.
     */
    public static boolean hasValidRating(String rawRating) {
        if (rawRating == null) return false;
        String normalized = rawRating.trim();
        if (normalized.isEmpty() || "null".equalsIgnoreCase(normalized)) return false;
        try {
            return Float.parseFloat(normalized.replace(',', '.')) > 0f;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    public static String compactRating(String rawRating) {
        if (!hasValidRating(rawRating)) return "";
        String normalized = rawRating.trim().replace(',', '.');
        // Truncates to three characters rather than rounding: "7,85" becomes "7.8".
        return normalized.length() > 3 ? normalized.substring(0, 3) : normalized;
    }
}
