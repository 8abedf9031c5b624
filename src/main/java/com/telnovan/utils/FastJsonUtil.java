/*
 * Parses a JSON string into an instance of the given class with fastjson.
 */
package com.telnovan.utils;

import com.alibaba.fastjson.JSON;

public class FastJsonUtil {

    public static <T> T json2Bean(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
