// Stand-in for OkGo 2.x (not served): a chained request that runs on OkHttp and hands its result to an AbsCallback on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {

    protected final String url;
    protected Object tag;
    protected final HttpParams params = new HttpParams();

    protected BaseRequest(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public HttpParams getParams() {
        return params;
    }

    /** Builds the method, URL and body from url and params. */
    protected abstract Request.Builder generateRequest();

    /**
     * Calls onBefore here, then sends the request. A 2xx reply is converted on the network thread and
     * onSuccess + onAfter(t, null) run on the main thread; a failure, a non-2xx reply or a failed conversion
     * gives onError + onAfter(null, e) there. A cancelled call reports nothing.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        callback.onBefore(this);
        final OkGo okGo = OkGo.getInstance();
        Call call;
        try {
            call = okGo.getOkHttpClient().newCall(generateRequest().tag(tag).build());
        } catch (RuntimeException e) {
            postError(callback, null, null, e);
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            private int retries;

            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) return;
                if (retries++ < okGo.getRetryCount()) {
                    call.clone().enqueue(this);
                    return;
                }
                postError(callback, call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (call.isCanceled()) {
                    response.close();
                    return;
                }
                if (!response.isSuccessful()) {
                    response.close();
                    postError(callback, call, response, new IOException("HTTP " + response.code() + " " + response.message()));
                    return;
                }
                final T t;
                try {
                    t = callback.convertSuccess(response);
                } catch (Exception e) {
                    response.close();
                    postError(callback, call, response, e);
                    return;
                }
                final Call c = call;
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (c.isCanceled()) return;
                    callback.onSuccess(t, c, response);
                    callback.onAfter(t, null);
                });
            }
        });
    }

    private static <T> void postError(final AbsCallback<T> callback, final Call call, final Response response, final Exception e) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (call != null && call.isCanceled()) return;
            callback.onError(call, response, e);
            callback.onAfter(null, e);
        });
    }
}
