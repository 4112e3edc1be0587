// Stand-in for the HOS/DVIR servers (test and start scope): reads fields of the JSON objects the
// app sends and the data file holds.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Field access on JSON objects that tolerates missing or null fields. */
final class Json {
    private Json() {
    }

    static int integer(JsonObject object, String name) {
        JsonElement element = object != null ? object.get(name) : null;
        return element == null || element.isJsonNull() ? 0 : element.getAsInt();
    }

    static long number(JsonObject object, String name) {
        JsonElement element = object != null ? object.get(name) : null;
        return element == null || element.isJsonNull() ? 0 : element.getAsLong();
    }

    static String text(JsonObject object, String name) {
        JsonElement element = object != null ? object.get(name) : null;
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
