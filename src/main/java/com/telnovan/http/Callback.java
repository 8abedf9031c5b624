/*
 * Wraps OkGo's string callback so each request shows a progress dialog from start to finish and
 * warns with a toast when the device is offline. The dialog is built once in the constructor,
 * shown in onBefore and dismissed in onAfter; the response body is converted to a String and
 * logged. The class stays abstract so subclasses supply the remaining handlers.
 */
package com.telnovan.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.telnovan.utils.Tools;
import com.telnovan.view.HankookProgressDialog;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback extends AbsCallback<String> {

    private Dialog dialog;

    private Context context;

    private void initDialog(Activity activity) {
        dialog = new HankookProgressDialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        context =  activity;
    }

    public Callback(Activity activity) {
        initDialog(activity);
    }

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
        // The offline toast only warns; the dialog is still shown and the request goes ahead.
        if (!Tools.isOnline()) {
            Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onAfter(String s, Exception e) {
        super.onAfter(s, e);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onError(Call call, Response response, Exception e) {
        super.onError(call, response, e);
        // Toasts only when no response came back and the device is offline, so errors that carry a
        // server response give no toast here.
        if (response == null && !Tools.isOnline()) {
            Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String convertSuccess(Response response) throws Exception {
        String s = StringConvert.create().convertSuccess(response);
        Log.e("aaa", s);
        return s;
    }
}
