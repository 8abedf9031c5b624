/*
 * Drives a scan screen that marks test tires: each barcode read into the input field is checked
 * against the last accepted scan and then posted to the server's barcode endpoint in the
 * background. A TextWatcher tracks what the field holds through the static tmflag and the barcode
 * field. It starts one QueryBarcodeAsyncTask per new scan. The task's result updates the success
 * counter and the message label, or shows a dialog. Clearing the field re-arms the watcher for the
 * next scan. Keypad digits, delete and call keys are swallowed, so the field can only be filled by
 * a scanner-style text insertion.
 */
package com.telnovan.pda;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.pda.common.Constants;
import com.telnovan.pda.common.HankookLog;
import com.telnovan.pda.view.SlidingRelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public class FactoryShiYanBiaojiActivity extends BaseActivity implements SlidingRelativeLayout.OnTouchActivitySlidingListener {
    private static String LogTag = "实验胎标记";
    /**
     * Watcher state set in onTextChanged and read in afterTextChanged: 0 idle, 1 further edit of
     * an accepted scan, 2 field cleared, 3 new scan to query, 4 repeat of the previous scan. Being
     * static, it is shared by every instance of this screen.
     */
    private static int tmflag = 0;
    private SlidingRelativeLayout ll_gctk_sledinglayout;

    private TextView title_tv = null;            //标题
    private TextView tv_departname = null;       //出库部门名称
    private TextView tv_deviceid = null;         //设备编号
    private TextView tv_tk_head_ckdh = null;     //出库单号
    private TextView tv_sybj_scannum = null;     //扫描数量
    /**
     * Counts scans the server answered with success since this screen was created; it is shown in
     * tv_sybj_scannum.
     */
    private int sybj_scannum = 0;                //扫描数量
    private EditText tk_et_barcode = null;       //生产轮胎条码输入框
    private int currentBarcodeIndex = -1;        //当前条码序号
    private String TKHJ_CTYPE = Constants.TK_CTYPE_GCCK;      //出库类型(生产出库，物流车出库，代理商出库)
    private String SYHJ_CTYPE = Constants.TK_CTYPE_GCSY;      //实验回加类型
    private ImageView iv_back;
    /**
     * Raw text of the scan currently in the field, or empty when the field is free for a new scan;
     * while non-empty, further edits are ignored.
     */
    private String barcode = "";
    private Vibrator mVibrator;
    /**
     * Holds exactly one entry, the last accepted scan text, so get(0) is always valid; it is
     * seeded with "_" before the first scan and reset to "_" when a scan is discarded.
     */
    private List<String> judgebarList = new ArrayList<>();
    private List<Map<String, String>> popuptplist = new ArrayList<>();
    private MediaPlayer mediaPlayer;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_sybj);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initView();

        mVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = getResources().getAssets().openFd("1262.mp3");
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer = new MediaPlayer();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (assetFileDescriptor != null) {
            try {
                assetFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Seeds the one-element history so the duplicate check in onTextChanged can always read
        // index 0.
        judgebarList.add("_");

        tk_et_barcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Newlines and carriage returns sent by the scanner are stripped so the comparison
                // and the query see only the code itself.
                String sss = s.toString().replaceAll("\n", "").trim().replaceAll("\r", "").trim();
                // The field already holds an accepted scan and more text changed; nothing is
                // queried again until the field is emptied.
                if (barcode.length() > 0 && sss.length() > 0) {
                    String ss = sss;
                    if (ss.contains(barcode)) {
                        if (ss.length() > Constants.BarcodeLength) {
                            ss = ss.substring(ss.length() - Constants.BarcodeLength);
                        }
                    }
                    tmflag = 1;
                } else if (barcode.length() > 0 && sss.length() == 0) {
                    tmflag = 2;
                    barcode = "";
                } else if (barcode.length() == 0 && sss.length() > 0) {
                    // A scan identical to the last accepted one plays the prepared sound, vibrates
                    // three times and is cleared in afterTextChanged instead of being queried.
                    if (sss.equals(judgebarList.get(0))) {
                        mediaPlayer.start();
                        mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                        showToast("与上条条码重复", 0);
                        tmflag = 4;
                    } else {
                        // Accepts the text as the new scan and makes it the only history entry, so
                        // only an immediate repeat counts as a duplicate.
                        tmflag = 3;
                        barcode = sss;
                        judgebarList.clear();
                        judgebarList.add(sss);
                    }
                } else {
                    tmflag = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (tmflag == 3) {
                    saoma(s);
                } else if (tmflag == 4) {
                    // Clearing re-enters onTextChanged with an empty field while barcode is still
                    // empty, which sets tmflag to 0.
                    tk_et_barcode.getText().clear();
                }
            }

            private void saoma(Editable s) {
                String ss = s.toString().replaceAll("\n", "").trim().replaceAll("\r", "").trim();
                // Only text of eight or more characters is queried, so the whole code must arrive
                // in the one change that set tmflag to 3; a shorter first change is cleared, which
                // also resets barcode through the watcher.
                if (ss.length() >= 8) {
                    // Keeps only the last Constants.BarcodeLength characters; for example, with a
                    // length of 10, a 12-character read drops its first two characters.
                    if (ss.length() > Constants.BarcodeLength) {
                        ss = ss.substring(ss.length() - Constants.BarcodeLength);
                    }
                    if (isOnline()) {
                        new QueryBarcodeAsyncTask().execute(new String[]{ss});
                    } else {
                        showToast("网络异常，请稍后再试！", 1);
                        // Offline scans are discarded; clearing the field also resets barcode
                        // through the watcher.
                        judgebarList.set(0, "_");
                        clearData();
                    }
                } else {
                    clearData();
                }
            }
        });
    }

    private void initView() {
        ll_gctk_sledinglayout = (SlidingRelativeLayout) findViewById(R.id.ll_gctk_sledinglayout);
        title_tv = (TextView) findViewById(R.id.titleName);
        tv_departname = (TextView) findViewById(R.id.departName);
        tv_deviceid = (TextView) findViewById(R.id.deviceId);
        tv_sybj_scannum = (TextView) findViewById(R.id.tv_sybj_scannum);
        tv_tk_head_ckdh = (TextView) findViewById(R.id.tv_tk_head_ckdh);
        iv_back = (ImageView) findViewById(R.id.back);

        tk_et_barcode = (EditText) findViewById(R.id.tk_et_barcode);

        //标题
        title_tv.setText(R.string.sybj_gc);

        if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
            tv_departname.setText(Constants.DESTINATION);
            tv_deviceid.setText(Constants.DEVICEID);
        }

        // The three checks run in order and are not exclusive, so a later match would override an
        // earlier one; with no match the factory out type from the field initializer stays.
        if (Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)) {
            TKHJ_CTYPE = Constants.TK_CTYPE_WLCK;
        }

        if (Constants.DEPART_TYPE_DLS.equals(Constants.DEPART_TYPE)) {
            TKHJ_CTYPE = Constants.TK_CTYPE_DLSCK;
        }
        if (Constants.DEPART_TYPE_GCSY.equals(Constants.DEPART_TYPE)) {
            TKHJ_CTYPE = Constants.TK_CTYPE_GCSY;
        }

        ll_gctk_sledinglayout.SetOnTouchActivitySlidingListener(this);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Emptying the field fires the watcher's cleared branch, which frees barcode for the next
     * scan; focus is requested again so the scanner input lands in this field.
     */
    public void clearData() {
        currentBarcodeIndex = -1;
        tk_et_barcode.setText("");
        tk_et_barcode.setFocusable(true);
        tk_et_barcode.setFocusableInTouchMode(true);
        tk_et_barcode.requestFocus();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallows key-down events for delete, the digits, star, pound and call, so these keys
        // never reach the field or the activity; all other events pass through.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_0) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_1) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_2) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_3) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_4) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_5) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_6) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_7) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_8) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_9) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_STAR) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_POUND) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_CALL) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Up and down D-pad keys cannot move focus away from the barcode field while it has focus.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (tk_et_barcode.hasFocus()) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else if (Constants.listkeyboard.contains(String.valueOf(keyCode)) && tk_et_barcode.hasFocus()) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    //返回上页
    @Override
    public void SlidingFinish() {
        super.finish();
        finish();
    }

    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }


    //查询条码
    class QueryBarcodeAsyncTask extends AsyncTask<String, Integer, String> {
        ProgressDialog pd;
        /**
         * Holds the code actually sent, set only after a successful HTTP reply; it shadows the
         * activity's barcode field and serves as the fallback message in onPostExecute.
         */
        private String barcode = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(FactoryShiYanBiaojiActivity.this);
            pd.setMessage("正在查询中，请稍候...");
            // The non-cancelable dialog blocks the screen until onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String data = null;
            OkHttpClient client = null;
            Request request = null;
            try {
                client = new OkHttpClient();
                // The form fields carry the device identity, department and the trimmed barcode
                // from params[0].
                RequestBody bodyParams = new FormBody.Builder()
                        .add("type", "903")
                        .add("sytag", "4")//tag标识实验胎进行标记筛选
                        .add("dcode", Constants.DEVICEID)
                        .add("mac", Constants.MAC)
                        .add("barcode", params[0])
                        .add("depart_code", Constants.DEPARTURE_CODE)
                        .add("depart_type", Constants.DEPART_TYPE)
                        .build();
                request = new Request.Builder()
                        .url(Constants.URL_TK_BARCODE_SEL)
                        .post(bodyParams)
                        .tag(1)
                        .build();

                Response response = client.newCall(request).execute();

                // A non-2xx status is turned into an IOException so that it takes the same path as
                // a network failure, returning null.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                BufferedSource buff = response.body().source();
                data = buff.readUtf8();
                response.close();
                this.barcode = params[0];
            } catch (IOException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            currentBarcodeIndex = -1;

            // A null or empty result means the request failed or returned no body; the field is
            // cleared and a network or server error toast is shown.
            if (result != null && !"".equals(result)) {
                JSONObject allresult = null;
                try {
                    allresult = new JSONObject(result);
                    String status = allresult.getString("status");
                    // The reply's data entry is parsed as a JSON object; a data entry that is
                    // empty or "[]" on success is logged, and the field is cleared.
                    if ("success".equals(status)) {
                        String data = allresult.getString("data");
                        if (data != null && !"".equals(data) && !"[]".equals(data)) {
                            JSONObject dataResult = new JSONObject(data);
                            // The first character of msg is dropped before display; a reply msg of
                            // "Xabc" shows as "abc".
                            String msg = dataResult.optString("msg", barcode).substring(1);
                            sybj_scannum = sybj_scannum + 1;
                            tv_sybj_scannum.setText(String.valueOf(sybj_scannum));
                            // Clearing the field here runs the watcher's cleared branch, resetting
                            // barcode so the next scan is accepted.
                            tk_et_barcode.setText("");
                            tv_tk_head_ckdh.setText(msg);
                        } else {
                            HankookLog.info(LogTag, "查询条码，" + barcode + ", 条码信息不存在！");
                            tk_et_barcode.setText("");
                        }
                    } else {
                        // A non-success status shows the server's message in the header label and
                        // in a dialog, and it does not increase the scan count.
                        String data = allresult.getString("data");
                        if (data != null && !"".equals(data) && !"[]".equals(data)) {
                            JSONObject dataResult = new JSONObject(data);
                            String msg = dataResult.optString("msg", barcode).substring(1);
                            tk_et_barcode.setText("");
                            tv_tk_head_ckdh.setText(msg);
                            new AlertDialog.Builder(FactoryShiYanBiaojiActivity.this).setMessage(msg)
                                    .setTitle("扫描结果")
                                    .setPositiveButton("ok", null)
                                    .create()
                                    .show();
                        } else {
                            tk_et_barcode.setText("");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    tk_et_barcode.setText("");
                    showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
                }
            } else {
                judgebarList.set(0, "_");
                tk_et_barcode.setText("");
                showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
            }
        }
    }
}
