package cn.galvavex.mymedbanks.network;

import com.google.gson.Gson;

/**
 * Parses JSON text into beans with Gson.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

}
