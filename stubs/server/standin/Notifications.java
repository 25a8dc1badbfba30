package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The TV notification centre: the notifications of notifications.json, newest first, with the
 * ones each device has read (kept in memory per device id).
 */
final class Notifications {
    private final StandInData data;
    private final Map<String, Set<Long>> readByDevice = new ConcurrentHashMap<>();

    Notifications(StandInData data) {
        this.data = data;
    }

    /** At most "limit" notifications of the device (all when no limit is given) and its unread count. */
    JsonObject list(StandInServer.Request request) {
        String device = device(request);
        if (device == null) return failure();
        List<JsonObject> all = newestFirst();
        int limit = request.intParam("limit", all.size());
        JsonArray shown = new JsonArray();
        for (JsonObject item : all) {
            if (shown.size() >= limit) break;
            item.addProperty("is_read", read(device).contains(item.get("id").getAsLong()));
            shown.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        answer.addProperty("unread_count", unread(device, all));
        answer.add("notifications", shown);
        return answer;
    }

    /** Marks one notification ("id") or, with all=1, every notification read for the device. */
    JsonObject markRead(StandInServer.Request request) {
        String device = device(request);
        if (device == null) return failure();
        List<JsonObject> all = newestFirst();
        long id = request.intParam("id", -1);
        boolean every = "1".equals(request.param("all"));
        boolean found = false;
        for (JsonObject item : all) {
            long itemId = item.get("id").getAsLong();
            if (every || itemId == id) {
                read(device).add(itemId);
                found = true;
            }
        }
        if (!found && !every) return failure();
        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        answer.addProperty("unread_count", unread(device, all));
        return answer;
    }

    private static String device(StandInServer.Request request) {
        String device = request.param("device_id");
        return device == null || device.trim().isEmpty() ? null : device.trim();
    }

    private Set<Long> read(String device) {
        return readByDevice.computeIfAbsent(device, key -> ConcurrentHashMap.newKeySet());
    }

    private int unread(String device, List<JsonObject> all) {
        int unread = 0;
        for (JsonObject item : all) {
            if (!read(device).contains(item.get("id").getAsLong())) unread++;
        }
        return unread;
    }

    private List<JsonObject> newestFirst() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement element : data.array("notifications.json")) all.add(element.getAsJsonObject());
        all.sort((a, b) -> b.get("created_at").getAsString().compareTo(a.get("created_at").getAsString()));
        return all;
    }

    private static JsonObject failure() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", false);
        answer.addProperty("message", "Dispositivo ou notificação inválido");
        return answer;
    }
}
