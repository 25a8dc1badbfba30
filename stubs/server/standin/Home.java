package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The home page's rows (home_content): the rows of home.json filled from the data, the hero
 * slider with its listed titles of catalog.json, a live row with the channels of channels.json
 * (categories in their sort order), movie and series rows and genre rows from catalog.json. Sports
 * events of sports.json, timed around now (each starts "starts_in_minutes" from the request) and
 * played on a channel of channels.json.
 */
final class Home {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private Home() {
    }

    static JsonArray homeContent(StandInData data) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : data.array("home.json")) {
            JsonObject layout = element.getAsJsonObject();
            String type = layout.get("type").getAsString();
            JsonArray content = new JsonArray();
            if ("tv".equals(type)) {
                List<JsonObject> categories = new ArrayList<>();
                for (JsonElement category : data.array("channels.json")) categories.add(category.getAsJsonObject());
                categories.sort(Comparator.comparingInt(category -> category.get("sort_order").getAsInt()));
                for (JsonObject category : categories) {
                    for (JsonElement channel : category.getAsJsonArray("channels")) content.add(liveContent(channel.getAsJsonObject()));
                }
            } else if ("slider".equals(type)) {
                for (JsonElement id : layout.getAsJsonArray("titles")) {
                    JsonObject title = data.find("catalog.json", "videos_id", id.getAsString());
                    if (title != null) content.add(titleContent(title));
                }
            } else {
                String genre = layout.has("genre") ? layout.get("genre").getAsString() : null;
                for (JsonElement entry : data.array("catalog.json")) {
                    JsonObject title = entry.getAsJsonObject();
                    if (!Catalog.type(title).equals(type)) continue;
                    if (genre != null && !title.getAsJsonArray("genre").contains(new JsonPrimitive(genre))) continue;
                    content.add(titleContent(title));
                }
            }
            JsonObject row = new JsonObject();
            row.add("id", layout.get("id"));
            row.addProperty("type", type);
            row.add("title", layout.get("title"));
            row.add("content", content);
            rows.add(row);
        }
        return rows;
    }

    /** A movie or series of the catalogue as a home card: its id and fields, without its seasons. */
    private static JsonObject titleContent(JsonObject title) {
        JsonObject item = title.deepCopy();
        item.remove("season");
        item.remove("genre");
        item.add("id", title.get("videos_id"));
        return item;
    }

    static JsonObject sportsEvents(StandInData data) {
        long now = Instant.now().getEpochSecond();
        JsonArray events = new JsonArray();
        for (JsonElement element : data.array("sports.json")) {
            JsonObject event = element.getAsJsonObject();
            JsonObject channel = channel(data, event.get("live_tv_id").getAsString());
            if (channel == null) continue;
            long start = now + event.get("starts_in_minutes").getAsLong() * 60;
            long end = start + event.get("duration_minutes").getAsLong() * 60;
            JsonObject item = liveContent(channel);
            item.add("id", event.get("id"));
            item.add("title", event.get("title"));
            item.add("description", event.get("description"));
            item.add("time_casa", event.get("time_casa"));
            item.add("time_fora", event.get("time_fora"));
            item.addProperty("logo_canal", channel.get("thumbnail_url").getAsString());
            item.addProperty("logo_casa", "");
            item.addProperty("logo_fora", "");
            item.addProperty("inicio_timestamp", start);
            item.addProperty("fim_timestamp", end);
            item.addProperty("inicio", DATE_TIME.format(Instant.ofEpochSecond(start).atZone(ZoneId.systemDefault())));
            item.addProperty("fim", DATE_TIME.format(Instant.ofEpochSecond(end).atZone(ZoneId.systemDefault())));
            events.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.add("data", events);
        return answer;
    }

    /** A channel as the home rows carry it: its live fields, with its name as the title. */
    static JsonObject liveContent(JsonObject channel) {
        JsonObject item = channel.deepCopy();
        item.remove("tv_name");
        item.addProperty("title", channel.get("tv_name").getAsString());
        item.add("id", channel.get("live_tv_id"));
        return item;
    }

    private static JsonObject channel(StandInData data, String liveTvId) {
        for (JsonElement element : LiveStreams.channels(data)) {
            JsonObject channel = element.getAsJsonObject();
            if (liveTvId.equals(channel.get("live_tv_id").getAsString())) return channel;
        }
        return null;
    }
}
