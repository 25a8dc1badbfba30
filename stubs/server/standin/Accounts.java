package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Accounts and devices of users.json.
 */
final class Accounts {

    private Accounts() {
    }

    /**
     * The subscription of a user (and, when a device id is given, of that device of the user).
     * It is never active: the licence check stays in force. A known account gets its plan and
     * expiry; an unknown one gets the status alone.
     */
    static JsonObject subscription(StandInData data, String userId, String deviceId) {
        JsonObject status = new JsonObject();
        status.addProperty("status", "inactive");
        JsonObject user = data.find("users.json", "user_id", userId);
        if (user != null && (deviceId == null || hasDevice(user, deviceId))) {
            status.add("package_title", user.get("package_title"));
            status.add("expire_date", user.get("expire_date"));
        }
        return status;
    }

    /**
     * The account one of whose devices has this device id or this MAC (compared without colons or
     * case), or null.
     */
    static JsonObject deviceOwner(StandInData data, String mac, String deviceId) {
        String wantedMac = normalizeMac(mac);
        for (JsonElement element : data.array("users.json")) {
            JsonObject user = element.getAsJsonObject();
            if (!user.has("devices")) continue;
            for (JsonElement device : user.getAsJsonArray("devices")) {
                JsonObject entry = device.getAsJsonObject();
                if (deviceId != null && deviceId.equals(entry.get("device_id").getAsString())) return user;
                if (!wantedMac.isEmpty() && wantedMac.equals(normalizeMac(entry.get("mac").getAsString()))) return user;
            }
        }
        return null;
    }

    static String normalizeMac(String mac) {
        return mac == null ? "" : mac.replace(":", "").replace("-", "").trim().toUpperCase(java.util.Locale.ROOT);
    }

    static boolean hasDevice(JsonObject user, String deviceId) {
        if (!user.has("devices")) return false;
        for (JsonElement device : user.getAsJsonArray("devices")) {
            if (deviceId.equals(device.getAsJsonObject().get("device_id").getAsString())) return true;
        }
        return false;
    }
}
