package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Search of the channels of channels.json and of the artists of stars.json (each with the
 * catalogue titles they play in), and search_suggestions: the artists, titles and channels whose
 * name holds the query, for the app's type ("all", "movie", "series", "live") and kids flag.
 */
final class Search {
    /** The age rating kids mode allows, at most ("L" counts as 0). */
    static final int KIDS_AGE = 10;
    private static final int SUGGESTIONS = 5;

    private Search() {
    }

    /** Channels of a search: only for the types with "live", never in kids mode (a channel has no age rating). */
    static JsonArray channels(StandInData data, String type, boolean kids, String query) {
        JsonArray answer = new JsonArray();
        if (kids || !type.contains("live")) return answer;
        for (JsonElement channel : LiveStreams.channels(data)) {
            if (!CatalogLists.plain(channel.getAsJsonObject().get("tv_name").getAsString()).contains(CatalogLists.plain(query))) continue;
            // no logo: left out rather than sent empty
            if (channel.getAsJsonObject().get("poster_url").getAsString().isEmpty()) channel.getAsJsonObject().remove("poster_url");
            answer.add(channel);
        }
        return answer;
    }

    /** Search of type "star": the titles of every artist whose name holds the query, each once. */
    static JsonObject stars(StandInData data, StandInServer.Request request) {
        String query = CatalogLists.plain(request.param("q"));
        JsonArray titles = new JsonArray();
        for (JsonElement star : data.array("stars.json")) {
            if (query.isEmpty() || !CatalogLists.plain(star.getAsJsonObject().get("name").getAsString()).contains(query)) continue;
            for (JsonElement id : star.getAsJsonObject().getAsJsonArray("videos_ids")) {
                JsonObject title = data.find("catalog.json", "videos_id", id.getAsString());
                if (title == null) continue;
                title.remove("season");
                if (!titles.contains(title)) titles.add(title);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("stars", titles);
        return answer;
    }

    /**
     * Up to five labels of each kind whose name holds the query: artists and titles (movies for
     * "movie", series for "series", in kids mode only those rated up to KIDS_AGE) unless the type
     * is "live", channels (not adult ones, never in kids mode) for "all" and "live".
     */
    static JsonObject suggestions(StandInData data, StandInServer.Request request) {
        String query = CatalogLists.plain(request.param("q"));
        String type = request.param("type") == null ? "all" : request.param("type");
        boolean kids = request.intParam("kids", 0) == 1;
        JsonArray artists = new JsonArray();
        JsonArray titles = new JsonArray();
        JsonArray channels = new JsonArray();
        if (!query.isEmpty() && !"live".equals(type)) {
            for (JsonElement star : data.array("stars.json")) {
                add(artists, star.getAsJsonObject().get("name").getAsString(), query);
            }
            for (JsonElement element : data.array("catalog.json")) {
                JsonObject title = element.getAsJsonObject();
                boolean series = "1".equals(title.get("is_tvseries").getAsString());
                if (("movie".equals(type) && series) || ("series".equals(type) && !series)) continue;
                if (kids && ageOf(title) > KIDS_AGE) continue;
                add(titles, title.get("title").getAsString(), query);
            }
        }
        if (!query.isEmpty() && !kids && ("all".equals(type) || "live".equals(type))) {
            for (JsonElement channel : LiveStreams.channels(data)) {
                if ("1".equals(channel.getAsJsonObject().get("porn").getAsString())) continue;
                add(channels, channel.getAsJsonObject().get("tv_name").getAsString(), query);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("artists", artists);
        answer.add("titles", titles);
        answer.add("channels", channels);
        return answer;
    }

    private static void add(JsonArray labels, String name, String query) {
        if (labels.size() >= SUGGESTIONS || !CatalogLists.plain(name).contains(query)) return;
        JsonObject label = new JsonObject();
        label.addProperty("label", name);
        labels.add(label);
    }

    static int ageOf(JsonObject title) {
        String age = title.get("idade").getAsString();
        try {
            return "L".equals(age) ? 0 : Integer.parseInt(age);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
