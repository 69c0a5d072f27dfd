/*
 * Builds the one Retrofit ApiService that callers get from this class. getInstance creates the
 * instance lazily under the class lock. The constructor wires an OkHttp client with fixed
 * timeouts, a Gson with a custom type adapter factory for response parsing, and the RxJava 2 call
 * adapter, so ApiService methods can return Rx types.
 */
package com.dordabex.network.manager;

import com.dordabex.network.request.ApiConstant;
import com.dordabex.network.request.ApiService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求管理：一个 Retrofit，字符串 null 解析为 ""
 */
public class NetworkManager {
    private static NetworkManager instance;

    private ApiService apiService;

    private NetworkManager() {
        // Connecting is capped at 15 seconds, and each read and write at 30. A timeout surfaces as
        // a SocketTimeoutException, which ApiException.handleException maps to its timeout
        // message.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new NullStringEmptyTypeAdapterFactory())
                .create();
        // Retrofit rejects a base URL whose path does not end in '/'.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiConstant.HTTP_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // create returns a proxy. It is built once here and handed to every caller of
        // getRetrofitRxJava.
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * synchronized so that two threads calling at the same moment cannot build two clients.
     */
    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public ApiService getRetrofitRxJava() {
        return apiService;
    }
}
