package cn.valririo.www.util.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.valririo.www.util.JsonUtil;

import java.util.ArrayList;

/**
 * Reads typed values out of a raw JSON response text.
 */
public class JsonParser {

    /**
     * The whole text as one object of the class. Null for null text.
     */
    public static <T> T parseObject(String raw, Class<T> clazz) {
        return JsonUtil.getInstance().fromJson(raw, clazz);
    }

    /**
     * The value under key of the top-level object, as one object of the class. Null when the key
     * is absent or null.
     */
    public static <T> T parseObject(String raw, String key, Class<T> clazz) {
        JsonElement element = getMember(raw, key);
        if (element == null) {
            return null;
        }
        return JsonUtil.getInstance().fromJson(element, clazz);
    }

    /**
     * The array under key of the top-level object, each element as an object of the class. An
     * absent or null key gives an empty list.
     */
    public static <T> ArrayList<T> parseList(String raw, String key, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        JsonElement element = getMember(raw, key);
        if (element == null || !element.isJsonArray()) {
            return list;
        }
        JsonArray array = element.getAsJsonArray();
        for (JsonElement item : array) {
            list.add(JsonUtil.getInstance().fromJson(item, clazz));
        }
        return list;
    }

    private static JsonElement getMember(String raw, String key) {
        if (raw == null) {
            return null;
        }
        JsonElement root = com.google.gson.JsonParser.parseString(raw);
        if (!root.isJsonObject()) {
            return null;
        }
        JsonObject object = root.getAsJsonObject();
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element;
    }
}
