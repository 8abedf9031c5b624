// Stand-in for OkGo 2.x (not served): global settings, request factory and cancel-by-tag over OkHttp 3.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {

    private static OkGo instance;

    private long connectTimeout = 60000, readTimeout = 60000, writeTimeout = 60000;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private int retryCount;
    private OkHttpClient client;

    /**
     * The application argument is ignored here, unlike OkGo 2.x, which keeps it as its global
     * context.
     */
    public static void init(Application app) {
        getInstance();
    }

    public static synchronized OkGo getInstance() {
        if (instance == null) instance = new OkGo();
        return instance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public OkGo setConnectTimeout(long millis) {
        connectTimeout = millis;
        return rebuild();
    }

    public OkGo setReadTimeOut(long millis) {
        readTimeout = millis;
        return rebuild();
    }

    public OkGo setWriteTimeOut(long millis) {
        writeTimeout = millis;
        return rebuild();
    }

    public OkGo setCacheMode(CacheMode mode) {
        cacheMode = mode;
        return this;
    }

    public OkGo setRetryCount(int count) {
        retryCount = Math.max(0, count);
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Dropping the client makes the next getOkHttpClient call build one with the new timeouts.
     */
    private synchronized OkGo rebuild() {
        client = null;
        return this;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }

    /** Cancels every queued or running call whose request carries this tag; their callbacks are not delivered. */
    public void cancelTag(Object tag) {
        if (tag == null) return;
        OkHttpClient c = getOkHttpClient();
        for (Call call : c.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : c.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
