// Stand-in for Minecraft's GsonHelper: typed JSON member getters, with defaults or JsonSyntaxException.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    private static JsonElement member(JsonObject json, String key) {
        if (!json.has(key)) throw new JsonSyntaxException("Missing " + key + ", expected to find a value");
        return json.get(key);
    }

    private static JsonSyntaxException wrong(String key, String type, JsonElement e) {
        // Puts the element itself in the message, where Minecraft names only its JSON type.
        return new JsonSyntaxException("Expected " + key + " to be " + type + ", was " + e);
    }

    private static Number number(String key, JsonElement e) {
        if (e instanceof JsonPrimitive p && p.isNumber()) return p.getAsNumber();
        throw wrong(key, "a number", e);
    }

    public static String m_13906_(JsonObject json, String key) {
        JsonElement e = member(json, key);
        if (e instanceof JsonPrimitive p && (p.isString() || p.isNumber() || p.isBoolean())) return p.getAsString();
        throw wrong(key, "a string", e);
    }

    public static String m_13851_(JsonObject json, String key, String fallback) {
        return json.has(key) ? m_13906_(json, key) : fallback;
    }

    public static int m_13824_(JsonObject json, String key, int fallback) {
        return json.has(key) ? number(key, json.get(key)).intValue() : fallback;
    }

    public static float m_13820_(JsonObject json, String key, float fallback) {
        return json.has(key) ? number(key, json.get(key)).floatValue() : fallback;
    }

    public static boolean m_13855_(JsonObject json, String key, boolean fallback) {
        if (!json.has(key)) return fallback;
        JsonElement e = json.get(key);
        // Accepts only JSON booleans; Minecraft accepts any primitive and reads it with Gson's
        // getAsBoolean.
        if (e instanceof JsonPrimitive p && p.isBoolean()) return p.getAsBoolean();
        throw wrong(key, "a Boolean", e);
    }

    public static JsonObject m_13930_(JsonObject json, String key) {
        JsonElement e = member(json, key);
        if (e.isJsonObject()) return e.getAsJsonObject();
        throw wrong(key, "a JsonObject", e);
    }

    public static JsonArray m_13933_(JsonObject json, String key) {
        JsonElement e = member(json, key);
        if (e.isJsonArray()) return e.getAsJsonArray();
        throw wrong(key, "a JsonArray", e);
    }

    public static JsonArray m_13832_(JsonObject json, String key, JsonArray fallback) {
        return json.has(key) ? m_13933_(json, key) : fallback;
    }
}
