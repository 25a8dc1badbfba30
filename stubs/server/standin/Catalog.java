package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Movies and series of catalog.json: a title's details (single_details) with its playable files
 * and related titles, and each file itself, a small body made of the title's name.
 */
final class Catalog {
    private static final int MEDIA_BYTES = 256 * 1024;
    private static final int RELATED = 10;

    private Catalog() {
    }

    /** The catalogue entry of this id when it is of this type ("movie" or "tvseries"), or null. */
    static JsonObject entry(StandInData data, String type, String id) {
        JsonObject title = data.find("catalog.json", "videos_id", id);
        return title != null && type(title).equals(type) ? title : null;
    }

    static String type(JsonObject title) {
        return "1".equals(title.get("is_tvseries").getAsString()) ? "tvseries" : "movie";
    }

    /**
     * The title with its type, its files (a movie's video; each episode's, paid as the series is)
     * and its related titles: those sharing most genres with it first, then the rest.
     */
    static JsonObject singleDetails(StandInData data, StandInServer.Request request) {
        JsonObject title = entry(data, request.param("type"), request.param("id"));
        if (title == null) {
            JsonObject error = new JsonObject();
            error.addProperty("status", "error");
            error.addProperty("message", "Conteúdo não encontrado");
            return error;
        }
        String id = title.get("videos_id").getAsString();
        title.addProperty("type", type(title));
        if (title.has("season")) {
            for (JsonElement season : title.getAsJsonArray("season")) {
                for (JsonElement element : season.getAsJsonObject().getAsJsonArray("episodes")) {
                    JsonObject episode = element.getAsJsonObject();
                    episode.addProperty("file_type", "mp4");
                    episode.addProperty("file_url", mediaUrl("episode", episode.get("episodes_id").getAsString()));
                    episode.add("is_paid", title.get("is_paid"));
                }
            }
        } else {
            JsonObject video = new JsonObject();
            video.addProperty("file_type", "mp4");
            video.addProperty("file_url", mediaUrl("movie", id));
            JsonArray videos = new JsonArray();
            videos.add(video);
            title.add("videos", videos);
        }
        title.add("related_movie", related(data, title));
        return title;
    }

    private static JsonArray related(StandInData data, JsonObject title) {
        Set<String> genres = genres(title);
        List<JsonObject> others = new ArrayList<>();
        for (JsonElement element : data.array("catalog.json")) {
            JsonObject other = element.getAsJsonObject();
            if (!other.get("videos_id").equals(title.get("videos_id"))) others.add(other);
        }
        others.sort((a, b) -> Integer.compare(shared(genres, b), shared(genres, a)));
        JsonArray related = new JsonArray();
        for (JsonObject other : others.subList(0, Math.min(RELATED, others.size()))) {
            JsonObject card = new JsonObject();
            for (String field : new String[]{"videos_id", "title", "thumbnail_url", "rating", "idade"}) {
                if (other.has(field)) card.add(field, other.get(field));
            }
            card.addProperty("type", type(other));
            related.add(card);
        }
        return related;
    }

    private static Set<String> genres(JsonObject title) {
        Set<String> genres = new HashSet<>();
        if (title.has("genre")) for (JsonElement genre : title.getAsJsonArray("genre")) genres.add(genre.getAsString());
        return genres;
    }

    private static int shared(Set<String> genres, JsonObject other) {
        Set<String> common = genres(other);
        common.retainAll(genres);
        return common.size();
    }

    private static String mediaUrl(String kind, String id) {
        return "${server}/v130/media/" + kind + "-" + id + ".mp4";
    }

    /** Registers the file of every movie and episode (media/movie-ID.mp4, media/episode-ID.mp4). */
    static void registerMedia(StandInServer server) {
        for (JsonElement element : server.data().array("catalog.json")) {
            JsonObject title = element.getAsJsonObject();
            String name = title.get("title").getAsString();
            if (!title.has("season")) {
                server.add("media/movie-" + title.get("videos_id").getAsString() + ".mp4", request -> media(name));
                continue;
            }
            for (JsonElement season : title.getAsJsonArray("season")) {
                for (JsonElement episode : season.getAsJsonObject().getAsJsonArray("episodes")) {
                    String label = name + " - " + episode.getAsJsonObject().get("episodes_name").getAsString();
                    server.add("media/episode-" + episode.getAsJsonObject().get("episodes_id").getAsString() + ".mp4",
                            request -> media(label));
                }
            }
        }
    }

    /** A file of MEDIA_BYTES: the label repeated. */
    private static StandInServer.Raw media(String label) {
        byte[] text = (label + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[MEDIA_BYTES];
        for (int i = 0; i < body.length; i++) body[i] = text[i % text.length];
        return new StandInServer.Raw("video/mp4", body);
    }
}
