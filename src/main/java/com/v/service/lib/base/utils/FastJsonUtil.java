/*
 * Thin static wrappers that convert between JSON text and objects through fastjson's JSON class.
 */
package com.v.service.lib.base.utils;

import com.alibaba.fastjson.JSON;

public class FastJsonUtil{
    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
    
    public static String toJson(Object object){
        return JSON.toJSONString(object);
    }
}
