/*
 * Envelope that Gson fills from the keys code, msg and data, with T as the payload type. data
 * stays null when the key is missing.
 */
package com.dordabex.network.response;

/**
 * 响应数据 {"code":200,"msg":"","data":...}
 */
public class ResponseData<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
