/*
 * Parses JSON text into the single url field, resetting it first so a failed parse leaves null
 * rather than a previous value.
 */
package app.update;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.utils.JsonHelper;

/**
 * Reads the update description: the address of the file to install.
 */
public class UpdateInfoParser {
    public String url;

    public void parse(String jsonStr) {
        url = null;
        try {
            // Malformed input or a JSON value that is not an object throws here and is swallowed
            // by the empty catch.
            JsonObject object = JsonParser.parseString(jsonStr).getAsJsonObject();
            url = JsonHelper.getAsString(object, "url");
        } catch (Exception e) {
        }
    }
}
