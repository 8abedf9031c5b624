/*
 * Lazily creates one Volley request queue on first use and returns the same holder on every later
 * call.
 */
package com.telnovan.pda.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的Volley请求队列
 */
public class VolleyUtils {

    private static VolleyUtils mInstance;
    private final RequestQueue requestQueue;

    private VolleyUtils(Context context) {
        // The application context is kept instead of the caller's context, so the queue does not
        // hold on to the Activity that first asked for it.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * synchronized stops two first callers from building two queues; the context passed on any
     * later call is ignored.
     */
    public static synchronized VolleyUtils getmInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleyUtils(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
