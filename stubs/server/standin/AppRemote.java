package standin;

import com.google.gson.JsonObject;

/**
 * The TV app's remote settings (app_settings.json, per platform) and its latest release
 * (app_update.json), offered as an update to an installed version that is older.
 */
final class AppRemote {

    private AppRemote() {
    }

    static JsonObject settings(StandInData data, StandInServer.Request request) {
        JsonObject platforms = data.object("app_settings.json");
        String platform = request.param("platform");
        JsonObject answer = new JsonObject();
        if (platform == null || !platforms.has(platform)) {
            answer.addProperty("status", "error");
            answer.addProperty("message", "Plataforma desconhecida");
            return answer;
        }
        answer = platforms.getAsJsonObject(platform);
        answer.addProperty("status", "success");
        return answer;
    }

    static JsonObject update(StandInData data, StandInServer.Request request) {
        JsonObject release = data.object("app_update.json");
        boolean samePackage = release.get("package_name").getAsString().equals(request.param("package_name"));
        boolean newer = release.get("version_code").getAsInt() > request.intParam("version_code", Integer.MAX_VALUE);
        release.addProperty("status", "success");
        release.addProperty("update_available", samePackage && newer);
        return release;
    }
}
