package com.lorvevik.playoneplus.utils;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Search matching that ignores case, accents and extra spaces.
 */
public class SmartSearch {

    /**
     * True when every word of the query occurs in the text, e.g. "acao 2" matches "Ação Total 2".
     */
    public static boolean matches(String text, String query) {
        if (text == null) return false;
        String normalizedQuery = normalize(query);
        if (normalizedQuery.isEmpty()) return true;
        String normalizedText = normalize(text);
        for (String word : normalizedQuery.split(" ")) {
            if (!normalizedText.contains(word)) return false;
        }
        return true;
    }

    /**
     * The query without accents or punctuation, to retry a search that found nothing.
     */
    public static String fallbackTerm(String query) {
        return normalize(query);
    }

    private static String normalize(String value) {
        if (value == null) return "";
        String plain = Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return plain.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }
}
