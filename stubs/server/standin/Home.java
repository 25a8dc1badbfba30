package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * The home page's rows: sports events of sports.json, timed around now (each event starts its
 * "starts_in_minutes" from the request) and played on a channel of channels.json.
 */
final class Home {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private Home() {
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
