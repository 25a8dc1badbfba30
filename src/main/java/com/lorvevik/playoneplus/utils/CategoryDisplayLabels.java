/*
 * Turns a category key and the server-supplied name into the upper-case label shown in the UI.
 * forCategory picks the rule by the active API. For latam, the raw name is trimmed and upper-cased
 * with Spanish rules, and the key is ignored. Otherwise, baseLabel swaps known keys for fixed
 * emoji labels in Portuguese, and the result is upper-cased with Brazilian Portuguese rules.
 */
package com.lorvevik.playoneplus.utils;

import com.lorvevik.playoneplus.AppConfig;

import java.util.Locale;

/**
 * Nomes e emoji das categorias. No perfil LatAm, exibe sempre o nome recebido em MAIÚSCULAS.
 */
public final class CategoryDisplayLabels {

    private CategoryDisplayLabels() {
    }

    /**
     * The key is trimmed before matching, so " 2 " gives the films label. A null rawName yields ""
     * even for a known key. Unknown or null keys return rawName unchanged.
     */
    private static String baseLabel(String categoryKey, String rawName) {
        if (rawName == null) {
            return "";
        }
        if (categoryKey == null) {
            return rawName;
        }
        switch (categoryKey.trim()) {
            case "1":
                return "\u26bd Esportes";
            case "2":
                return "\ud83c\udfac Filmes";
            case "3":
                return "\ud83d\udcf0 Jornalismo";
            case "4":
                return "\ud83d\udce1 Abertos";
            case "5":
                return "\ud83e\uddf8 Infantil";
            case "6":
                return "\ud83c\udf0d Mundo";
            case "7":
                return "\ud83c\udf0e Latino";
            case "8":
                return "\ud83c\udfc6 Libertadores";
            case "9":
                return "\ud83d\udcfa S\u00e9ries";
            case "11":
                return "\ud83c\udfa8 Cultura";
            case "13":
                return "\ud83d\ude4f Religiosos";
            case "14":
                return "\ud83c\udfad Entretenimento";
            case "15":
                return "\ud83c\udfb5 M\u00fasica";
            case "16":
                return "\ud83d\udcfb R\u00e1dios";
            case "19":
                return "\ud83c\udfa5 Reality Show";
            case "20":
                return "\ud83c\udde6\ud83c\uddf7 Argentina";
            case "21":
                return "\u2b50 Exclusivos";
            case "22":
                return "\ud83c\udf10 Globos";
            case "23":
                return "\ud83c\udf9f\ufe0f Pay Per View";
            default:
                return rawName;
        }
    }

    /**
     * Example: outside latam, key "2" with name "movies" gives the films label upper-cased,
     * "FILMES" after the emoji. In latam, the name " deportes " gives "DEPORTES". Non-latam raw
     * names are not trimmed.
     */
    public static String forCategory(String categoryKey, String rawName) {
        if ("latam".equalsIgnoreCase(AppConfig.getActiveApi())) {
            String src = rawName == null ? "" : rawName;
            return src.trim().toUpperCase(Locale.forLanguageTag("es"));
        }
        String base = baseLabel(categoryKey, rawName);
        return base.toUpperCase(Locale.forLanguageTag("pt-BR"));
    }
}
