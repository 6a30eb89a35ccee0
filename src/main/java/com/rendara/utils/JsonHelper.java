/*
 * Null-tolerant readers for Gson objects. get turns a null object, a missing key or a JSON null
 * into null, and every typed reader builds on it. Each reader then answers null, 0 or a default
 * when the member is absent or has the wrong shape. isCnLocale is separate and checks only the
 * first locale of the app's configuration.
 */
package com.rendara.utils;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads members of a JSON object without throwing: a missing or mistyped member gives null,
 * 0 or the default.
 */
public class JsonHelper {

    public static JsonElement get(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        // A JSON null counts as absent, so callers test only for null; for {"a":null}, key "a"
        // gives null.
        return element == null || element.isJsonNull() ? null : element;
    }

    public static JsonObject getAsObject(JsonObject object, String key) {
        JsonElement element = get(object, key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    public static JsonArray getAsArray(JsonObject object, String key) {
        JsonElement element = get(object, key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    public static String getAsString(JsonObject object, String key) {
        JsonElement element = get(object, key);
        try {
            // A JSON object, or an array that does not hold exactly one element, makes getAsString
            // throw; that is caught and gives null. A number gives its text, so 5 reads as "5".
            return element == null ? null : element.getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAsString(JsonObject object, String key, String def) {
        String value = getAsString(object, key);
        // Only null takes def; any string that was read, even an empty one, comes back as it is.
        return value == null ? def : value;
    }

    public static int getAsInt(JsonObject object, String key) {
        JsonElement element = get(object, key);
        try {
            // A string such as "12" parses to 12, but "abc" throws and is caught as 0, so a 0 here
            // cannot be told apart from a missing member.
            return element == null ? 0 : element.getAsInt();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getAsLong(JsonObject object, String key) {
        JsonElement element = get(object, key);
        try {
            // Same rules as getAsInt, over the long range.
            return element == null ? 0 : element.getAsLong();
        } catch (Exception e) {
            return 0;
        }
    }

    /** True when the app's language is Chinese: names given as "cn/other" then show their first part. */
    public static boolean isCnLocale(Context context) {
        // Only the first of the configuration's locales is tested; Configuration.getLocales exists
        // from API 24.
        return "zh".equals(context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
