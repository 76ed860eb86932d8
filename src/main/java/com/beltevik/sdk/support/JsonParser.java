/*
 * Parses JSON into an instance of the given class with fastjson; on a parse failure it prints the
 * trace and returns null instead of throwing.
 */
package com.beltevik.sdk.support;

import com.alibaba.fastjson.JSON;

public class JsonParser {

    public static <T> T parseJson(String json, Class<T> cls) {
        T t = null;
        try {
            t = JSON.parseObject(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }
}
