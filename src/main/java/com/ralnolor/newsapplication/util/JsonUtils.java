/*
 * Converts between JSON text and Java objects by delegating to fastjson's JSON class.
 */
package com.ralnolor.newsapplication.util;

import com.alibaba.fastjson.JSON;

public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
