/*
 * Callback subclass that only passes the activity to its parent constructor.
 */
package com.telnovan.http;

import android.app.Activity;

/**
 * 带等待框的请求回调
 */
public abstract class DialogCallback extends Callback {

    public DialogCallback(Activity activity) {
        super(activity);
    }
}
