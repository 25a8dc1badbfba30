/*
 * Maps category and section labels from the API to localized string resources. apiLabel first
 * trims the label, then normalizes it by stripping diacritics, lowercasing and collapsing
 * whitespace. The result is matched against Portuguese and English spellings. Unmatched labels
 * come back trimmed but otherwise as received, keeping their accents and case.
 */
package com.lorvevik.playoneplus.utils;

import android.content.Context;

import com.lorvevik.playoneplus.R;

import java.text.Normalizer;
import java.util.Locale;

/** Tradução pontual de rótulos vindos da API. */
public final class UiText {
    /**
     * The case keys must already be in normalized form to match. For example, "  Ficção
     * Científica " trims and normalizes to "ficcao cientifica" and returns api_scifi, while
     * "Comédia" becomes "comedia".
     */
    public static String apiLabel(Context context, String raw) {
        // A null raw always gives empty text. A null context skips translation and returns raw
        // without trimming it.
        if (context == null || raw == null) return raw == null ? "" : raw;
        String value = raw.trim();
        if (value.isEmpty()) return value;
        switch (normalize(value)) {
            case "todos": return context.getString(R.string.ui_all);
            case "todos os canais": case "all channels": return context.getString(R.string.api_all_channels);
            case "abertos": case "canais abertos": return context.getString(R.string.api_open_channels);
            case "esportes": case "esporte": case "sports": return context.getString(R.string.ui_sports);
            case "kids": case "criancas": case "infantil": return context.getString(R.string.api_kids);
            case "acao": case "action": return context.getString(R.string.api_action);
            case "adulto": case "adultos": case "adults": return context.getString(R.string.api_adults);
            case "animacao": case "animation": return context.getString(R.string.api_animation);
            case "aventura": case "adventure": return context.getString(R.string.api_adventure);
            case "comedia": case "comedy": return context.getString(R.string.api_comedy);
            case "crime": return context.getString(R.string.api_crime);
            case "documentario": case "documentary": return context.getString(R.string.api_documentary);
            case "drama": return context.getString(R.string.api_drama);
            case "familia": case "family": return context.getString(R.string.api_family);
            case "fantasia": case "fantasy": return context.getString(R.string.api_fantasy);
            case "faroeste": case "western": return context.getString(R.string.api_western);
            case "ficcao-cientifica": case "ficcao cientifica": case "sci-fi": case "science fiction":
                return context.getString(R.string.api_scifi);
            case "guerra": case "war": return context.getString(R.string.api_war);
            case "historia": case "history": return context.getString(R.string.api_history);
            case "horror": case "terror": return context.getString(R.string.api_horror);
            case "misterio": case "mystery": return context.getString(R.string.api_mystery);
            case "musica": case "music": return context.getString(R.string.api_music);
            case "noticia": case "noticias": case "news": return context.getString(R.string.api_news);
            case "romance": return context.getString(R.string.api_romance);
            case "suspense": case "thriller": return context.getString(R.string.api_thriller);
            case "estreias": case "new releases": case "lancamentos": return context.getString(R.string.api_latest);
            case "mais vistos": case "most watched": case "mais assistidos": return context.getString(R.string.api_most_watched);
            case "recentes": case "novidades": return context.getString(R.string.api_recent);
            case "filmes": case "movies": return context.getString(R.string.ui_movies);
            case "series": case "tv series": return context.getString(R.string.ui_series);
            case "minha lista": case "my list": return context.getString(R.string.ui_my_list_plain);
            case "canais favoritos": case "favorite channels": return context.getString(R.string.ui_favorite_channels);
            default: return value;
        }
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the \p{M}+ pattern
     * removes those marks. Lowercasing with Locale.ROOT avoids locale-specific rules such as the
     * Turkish dotless i. Runs of whitespace become one space, while hyphens are kept, so
     * "ficcao-cientifica" needs its own key.
     */
    private static String normalize(String value) {
        String decomposed = Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return decomposed.toLowerCase(Locale.ROOT).trim().replaceAll("\\s+", " ");
    }

    private UiText() { }
}
