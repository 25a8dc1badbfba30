/*
 * Declares conversion of a Gson JSON tree into a value of the given type.
 */
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public interface JsonValueDeserializer {
    public <E> E deserialize(JsonElement json, Type type) throws JsonParseException;
}
