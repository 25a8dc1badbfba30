package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Minha Lista of each account of users.json, kept while the server runs: titles of catalog.json
 * added (newest first), removed, checked and listed a page at a time.
 */
final class Favorites {
    private static final int PAGE = CatalogLists.PAGE_SIZE;

    private final StandInData data;
    private final Map<String, List<String>> lists = new ConcurrentHashMap<>();

    Favorites(StandInData data) {
        this.data = data;
    }

    JsonObject add(StandInServer.Request request) {
        List<String> list = listOf(request.param("user_id"));
        if (list == null) return answer("error", "Usuário não encontrado");
        String id = request.param("videos_id");
        if (Catalog.entry(data, request.param("type"), id) == null) return answer("error", "Conteúdo não encontrado");
        synchronized (list) {
            list.remove(id);
            list.add(0, id);
        }
        return answer("success", "Adicionado à Minha Lista");
    }

    JsonObject remove(StandInServer.Request request) {
        List<String> list = listOf(request.param("user_id"));
        if (list == null) return answer("error", "Usuário não encontrado");
        synchronized (list) {
            if (!list.remove(request.param("videos_id"))) return answer("error", "Este título não está na Minha Lista");
        }
        return answer("success", "Removido da Minha Lista");
    }

    /** "success" when the title is in the user's list. */
    JsonObject verify(StandInServer.Request request) {
        List<String> list = listOf(request.param("user_id"));
        boolean listed;
        if (list == null) return answer("error", "Usuário não encontrado");
        synchronized (list) {
            listed = list.contains(request.param("videos_id"));
        }
        return listed ? answer("success", "Na Minha Lista") : answer("error", "Fora da Minha Lista");
    }

    /** The user's titles as catalogue entries, page 1 first; an unknown user has none. */
    JsonArray page(StandInServer.Request request) {
        JsonArray titles = new JsonArray();
        List<String> list = listOf(request.param("user_id"));
        if (list == null) return titles;
        List<String> ids;
        synchronized (list) {
            ids = new ArrayList<>(list);
        }
        int from = (Math.max(1, request.intParam("page", 1)) - 1) * PAGE;
        for (String id : ids.subList(Math.min(from, ids.size()), Math.min(from + PAGE, ids.size()))) {
            JsonObject title = data.find("catalog.json", "videos_id", id);
            title.remove("season");
            titles.add(title);
        }
        return titles;
    }

    private List<String> listOf(String userId) {
        if (data.find("users.json", "user_id", userId) == null) return null;
        return lists.computeIfAbsent(userId, user -> new ArrayList<>());
    }

    private static JsonObject answer(String status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }
}
