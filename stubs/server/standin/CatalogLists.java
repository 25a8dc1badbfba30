package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.Normalizer;
import java.util.Locale;

/**
 * The catalogue's lists and grids: genres.json, countries.json, providers.json and sagas.json, the
 * movies or series of catalog.json, the titles of a genre or a provider (by name: a title's
 * "genre" names and "provider"), of a country or a saga (a title's "country_ids", "saga_ids"), and
 * search of movies or series with the catalogue filters; one page of PAGE_SIZE at a time, a page
 * past the end empty.
 */
final class CatalogLists {

    static final int PAGE_SIZE = 12;

    private CatalogLists() {
    }

    /** The request's page ("page", 1 when absent) of the list. */
    static JsonArray page(JsonArray list, StandInServer.Request request) {
        int page = Math.max(1, request.intParam("page", 1));
        JsonArray answer = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) answer.add(list.get(i));
        return answer;
    }

    /** Movies ("0") or series ("1"), without their seasons. */
    static JsonArray titles(StandInData data, String isTvseries, StandInServer.Request request) {
        JsonArray answer = new JsonArray();
        for (JsonElement title : data.array("catalog.json")) {
            if (isTvseries.equals(title.getAsJsonObject().get("is_tvseries").getAsString())) answer.add(card(title));
        }
        return page(answer, request);
    }

    /** Titles of the genre, provider, country or saga whose id the request gives ("id"). */
    static JsonArray titlesOf(StandInData data, String list, StandInServer.Request request) {
        JsonArray answer = new JsonArray();
        for (JsonElement title : data.array("catalog.json")) {
            if (belongs(data, title.getAsJsonObject(), list, request.param("id"))) answer.add(card(title));
        }
        return page(answer, request);
    }

    /**
     * search of movies or series (type "movie" or "tvseries"/"series"; "live" neither; any other
     * type both) with the catalogue filters: q in the title, genre_id, provider_id, country_id,
     * release year from range_from to range_to, age rating up to age_max ("L" counts as 0), rating
     * from rating_min; kids=1 keeps the titles rated up to Search.KIDS_AGE. An empty filter matches
     * every title. Channels for the types with "live" and type "star" (an artist's titles): Search.
     */
    static JsonObject search(StandInData data, StandInServer.Request request) {
        JsonArray movies = new JsonArray();
        JsonArray series = new JsonArray();
        String type = request.param("type") == null ? "" : request.param("type");
        if ("star".equals(type)) return Search.stars(data, request);
        boolean kids = request.intParam("kids", 0) == 1;
        String query = plain(request.param("q"));
        int yearFrom = request.intParam("range_from", 0);
        int yearTo = request.intParam("range_to", 0);
        int ageMax = request.intParam("age_max", 0);
        double ratingMin = number(request.param("rating_min"));
        for (JsonElement element : data.array("catalog.json")) {
            JsonObject title = element.getAsJsonObject();
            int year = (int) number(title.get("release").getAsString().split("-")[0]);
            String age = title.get("idade").getAsString();
            if (!query.isEmpty() && !plain(title.get("title").getAsString()).contains(query)) continue;
            if (!matches(data, title, "genres.json", request.param("genre_id"))) continue;
            if (!matches(data, title, "providers.json", request.param("provider_id"))) continue;
            if (!matches(data, title, "countries.json", request.param("country_id"))) continue;
            if ((yearFrom > 0 && year < yearFrom) || (yearTo > 0 && year > yearTo)) continue;
            if (ageMax > 0 && ("L".equals(age) ? 0 : number(age)) > ageMax) continue;
            if (number(title.get("rating").getAsString()) < ratingMin) continue;
            if (kids && Search.ageOf(title) > Search.KIDS_AGE) continue;
            boolean isSeries = "1".equals(title.get("is_tvseries").getAsString());
            if ("live".equals(type)) continue;
            if (isSeries && !"movie".equals(type)) series.add(card(title));
            if (!isSeries && !"tvseries".equals(type) && !"series".equals(type)) movies.add(card(title));
        }
        JsonObject answer = new JsonObject();
        answer.add("movie", page(movies, request));
        answer.add("tvseries", page(series, request));
        answer.add("tv_channels", Search.channels(data, type, kids, request.param("q")));
        return answer;
    }

    private static boolean matches(StandInData data, JsonObject title, String list, String id) {
        return id == null || id.isEmpty() || belongs(data, title, list, id);
    }

    /** Whether the title is in the entry of the list (genres.json ...) that has this id. */
    private static boolean belongs(StandInData data, JsonObject title, String list, String id) {
        switch (list) {
            case "genres.json": {
                JsonObject genre = data.find(list, "genre_id", id);
                return genre != null && title.has("genre") && title.getAsJsonArray("genre").contains(genre.get("name"));
            }
            case "providers.json": {
                JsonObject provider = data.find(list, "provider_id", id);
                return provider != null && provider.get("name").equals(title.get("provider"));
            }
            case "countries.json":
                return holds(title, "country_ids", id);
            default:
                return holds(title, "saga_ids", id);
        }
    }

    private static boolean holds(JsonObject title, String field, String id) {
        return id != null && title.has(field) && title.getAsJsonArray(field).contains(new JsonPrimitive(id));
    }

    /** A title as the grids list it: without its seasons. */
    private static JsonObject card(JsonElement title) {
        JsonObject card = title.getAsJsonObject();
        card.remove("season");
        return card;
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Lower case without accents, so "acao" finds "Ação". */
    static String plain(String value) {
        if (value == null) return "";
        return Normalizer.normalize(value.trim().toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
