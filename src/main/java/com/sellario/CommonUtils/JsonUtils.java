/*
 * Serialises any object to a JSON string through one shared Gson instance.
 */
package com.sellario.CommonUtils;

import com.google.gson.Gson;

/**
 * JSON 工具：Map、List 与参数对象按字段名转为 JSON
 */
public final class JsonUtils {

    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
