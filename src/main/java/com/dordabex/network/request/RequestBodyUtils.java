/*
 * Makes JSON request bodies for OkHttp, either from a Map or from an existing JSON string.
 */
package com.dordabex.network.request;

import com.google.gson.Gson;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 请求体：JSON
 */
public class RequestBodyUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Map 转 JSON 请求体（List 值为 JSON 数组）
     */
    public static RequestBody convertMapToBody(Map<String, ?> map) {
        // This uses a new plain Gson, not the one NetworkManager configures, so adapters
        // registered there do not apply to request bodies.
        return convertMapToBody(new Gson().toJson(map));
    }

    /**
     * JSON 字符串原样作为请求体
     */
    public static RequestBody convertMapToBody(String json) {
        // OkHttp encodes the string with the media type's charset, so the body goes out as UTF-8.
        return RequestBody.create(JSON, json);
    }
}
