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

    static boolean hasDevice(JsonObject user, String deviceId) {
        if (!user.has("devices")) return false;
        for (JsonElement device : user.getAsJsonArray("devices")) {
            if (deviceId.equals(device.getAsJsonObject().get("device_id").getAsString())) return true;
        }
        return false;
    }
}
