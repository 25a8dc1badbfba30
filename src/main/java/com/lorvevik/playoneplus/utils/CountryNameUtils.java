/*
 * Turns a country name, code or slug into a readable country name. The three-argument displayName
 * tries three steps in order. First an ISO two-letter lookup through Locale, then the trimmed name
 * when it is longer than three characters, then a title-cased slug. The other overloads feed it a
 * CountryModel's name and slug, or the default locale.
 */
package com.lorvevik.playoneplus.utils;

import com.lorvevik.playoneplus.model.CountryModel;

import java.util.Locale;

/**
 * Normaliza códigos/slugs de país em nomes legíveis.
 */
public final class CountryNameUtils {

    private CountryNameUtils() {
    }

    public static String displayName(CountryModel country) {
        if (country == null) return "";
        return displayName(country.getName(), country.getSlug());
    }

    public static String displayName(String rawName, String rawSlug) {
        return displayName(rawName, rawSlug, Locale.getDefault());
    }

    public static String displayName(String rawName, String rawSlug, Locale displayLocale) {
        // A null locale falls back to the device default. Upper-casing with Locale.US keeps code
        // matching independent of the device language.
        Locale locale = displayLocale != null ? displayLocale : Locale.getDefault();
        String name = rawName != null ? rawName.trim() : "";
        String upper = name.toUpperCase(Locale.US);

        // Códigos comuns fora do padrão ISO2.
        if ("UK".equals(upper)) {
            upper = "GB";
        } else if ("USA".equals(upper)) {
            upper = "US";
        } else if ("BRA".equals(upper)) {
            upper = "BR";
        } else if ("ARG".equals(upper)) {
            upper = "AR";
        } else if ("MEX".equals(upper)) {
            upper = "MX";
        } else if ("ESP".equals(upper)) {
            upper = "ES";
        } else if ("PRT".equals(upper)) {
            upper = "PT";
        } else if ("FRA".equals(upper)) {
            upper = "FR";
        } else if ("DEU".equals(upper) || "GER".equals(upper)) {
            upper = "DE";
        } else if ("ITA".equals(upper)) {
            upper = "IT";
        } else if ("JPN".equals(upper)) {
            upper = "JP";
        } else if ("KOR".equals(upper)) {
            upper = "KR";
        } else if ("CHN".equals(upper)) {
            upper = "CN";
        } else if ("CAN".equals(upper)) {
            upper = "CA";
        }

        // Alpha-3 codes mapped above also take this path: "usa" becomes "US" and is shown as
        // "United States" for an English locale. Locale returns the code itself for unknown
        // regions, so a result equal to the code is rejected and the later steps are tried.
        if (upper.length() == 2) {
            try {
                String byCode = new Locale("", upper).getDisplayCountry(locale);
                if (byCode != null && !byCode.trim().isEmpty() && !byCode.equalsIgnoreCase(upper)) {
                    String clean = byCode.trim();
                    // Only the first letter is upper-cased, using the display locale.
                    return clean.substring(0, 1).toUpperCase(locale) + clean.substring(1);
                }
            } catch (Throwable ignored) {
                // Fallback silencioso para outras estratégias.
            }
        }

        // Reached by unmatched codes and by full names. Names of four or more characters are
        // returned as given, keeping their case.
        if (name.length() > 3) {
            return name;
        }

        // Three-letter codes missing from the table, and other short names, fall back to the slug.
        if (rawSlug != null && !rawSlug.trim().isEmpty()) {
            // Hyphens and underscores become spaces. Portuguese connectors stay lower-case, so
            // "bosnia-e-herzegovina" gives "Bosnia e Herzegovina".
            String slug = rawSlug.trim().replace('-', ' ').replace('_', ' ');
            if (slug.length() > 3) {
                String[] tokens = slug.toLowerCase(locale).split("\\s+");
                StringBuilder out = new StringBuilder();
                for (String token : tokens) {
                    if (token.isEmpty()) continue;
                    if (out.length() > 0) out.append(' ');
                    if ("de".equals(token) || "da".equals(token) || "do".equals(token)
                            || "das".equals(token) || "dos".equals(token) || "e".equals(token)) {
                        out.append(token);
                    } else {
                        out.append(token.substring(0, 1).toUpperCase(locale));
                        out.append(token.substring(1));
                    }
                }
                return out.toString();
            }
        }

        // A slug of three characters or fewer is ignored, leaving the trimmed name, which may be
        // "".
        return name;
    }
}
