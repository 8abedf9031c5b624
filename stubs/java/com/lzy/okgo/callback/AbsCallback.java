// Stand-in for OkGo 2.x (not served): request callback; convertSuccess runs on the network thread, the rest on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Runs on the calling thread before the request is sent. */
    public void onBefore(BaseRequest request) {
    }

    public abstract void onSuccess(T t, Call call, Response response);

    /** call is null when the request could not be built; response is null when no reply came. */
    public void onError(Call call, Response response, Exception e) {
    }

    /** Runs last: t is the result on success, e the failure otherwise. */
    public void onAfter(T t, Exception e) {
    }

    public abstract T convertSuccess(Response response) throws Exception;
}
