/*
 * Turns any failure from a request into one exception type that carries a message ready to show.
 * handleException returns an existing ApiException as it is, and wraps every other Throwable with
 * it kept as the cause. The public constructor builds the server-rejection case from the server's
 * own code and message.
 */
package com.dordabex.network.exception;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;

import retrofit2.HttpException;

/**
 * 请求异常：服务端拒绝时为服务端的 msg，其它为可读的提示
 */
public class ApiException extends Exception {
    /**
     * These local codes start at 1000, above the standard HTTP status range, so they stay distinct
     * from the HTTP codes that handleException also stores.
     */
    private static final int UNKNOWN = 1000;
    private static final int PARSE_ERROR = 1001;
    private static final int NETWORK_ERROR = 1002;
    private static final int TIMEOUT = 1003;

    private int code;
    private String displayMessage;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
        this.displayMessage = msg;
    }

    private ApiException(Throwable cause, int code, String msg) {
        super(msg, cause);
        this.code = code;
        this.displayMessage = msg;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public static ApiException handleException(Throwable e) {
        // This check comes first so that an error already built from a server reply keeps its own
        // code and message.
        if (e instanceof ApiException) {
            return (ApiException) e;
        } else if (e instanceof HttpException) {
            int httpCode = ((HttpException) e).code();
            // The HTTP status becomes the code: a 502 reply gives code 502 and a message that
            // shows 502.
            return new ApiException(e, httpCode, "网络错误（" + httpCode + "），请稍后重试");
        } else if (e instanceof InterruptedIOException) {
            // SocketTimeoutException included
            return new ApiException(e, TIMEOUT, "网络连接超时，请稍后重试");
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            // Neither class is a subtype of InterruptedIOException, so the order of this branch
            // and the timeout branch does not change the result.
            return new ApiException(e, NETWORK_ERROR, "网络连接失败，请检查网络");
        } else if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException) {
            return new ApiException(e, PARSE_ERROR, "数据解析错误");
        }
        // Anything else, including other IOExceptions and runtime errors, ends here with code
        // 1000.
        return new ApiException(e, UNKNOWN, "未知错误");
    }
}
