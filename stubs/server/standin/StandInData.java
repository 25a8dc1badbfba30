package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's data: JSON files of stubs/data, read once; every call hands out a copy, so an
 * endpoint may shape its answer freely.
 */
public final class StandInData {
    private final Path dir;
    private final Map<String, JsonElement> files = new ConcurrentHashMap<>();

    StandInData(Path dir) {
        this.dir = dir;
    }

    public JsonElement json(String file) {
        return files.computeIfAbsent(file, name -> {
            try {
                return JsonParser.parseString(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }).deepCopy();
    }

    public JsonObject object(String file) {
        return json(file).getAsJsonObject();
    }

    public JsonArray array(String file) {
        return json(file).getAsJsonArray();
    }

    /** Replaces a file's data in this server's memory (tests and the start runner shape data with it). */
    public void put(String file, JsonElement json) {
        files.put(file, json.deepCopy());
    }

    /** The entry of an array file whose field has the given value, or null. */
    public JsonObject find(String file, String field, String value) {
        if (value == null) return null;
        for (JsonElement element : array(file)) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.has(field) && value.equals(entry.get(field).getAsString())) return entry;
        }
        return null;
    }
}
