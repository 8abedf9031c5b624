/*
 * Handles one barcode scan at a time: a TextWatcher on the barcode field sorts each text change
 * into a case held in tmflag, and afterTextChanged then acts on that case. A new scan of 8 or more
 * characters is cut to its last Constants.BarcodeLength characters and posted by
 * QueryBarcodeAsyncTask. Its onPostExecute updates the scan counter and header text, or shows the
 * server's message in a dialog. The fields barcode and judgebarList keep the current and previous
 * accepted scans between watcher calls, and key overrides swallow digit, delete and listed keys.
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

/**
 * Implements the sliding listener so that a swipe on the root layout, registered in initView, ends
 * the screen through SlidingFinish.
 */
public class FactoryShiYanBFActivity extends BaseActivity implements SlidingRelativeLayout.OnTouchActivitySlidingListener {
    /*标题模块*/
    private static String LogTag="实验胎报废";
    private SlidingRelativeLayout ll_gctk_sledinglayout;
    private TextView title_tv=null,tv_departname=null,tv_deviceid=null,tv_tk_head_ckdh=null,tv_sybj_scannum=null;
    /**
     * Counts the server replies with status "success" and non-empty data during this screen's
     * life; it is shown in tv_sybj_scannum and is never reset.
     */
    private int sybj_scannum = 0;
    private ImageView iv_back;
    private EditText tk_et_barcode = null;
    private Vibrator mVibrator;//震动
    private MediaPlayer mediaPlayer;//声音

    private int currentBarcodeIndex = -1;
    /**
     * Starts as the factory-warehouse type; initView may replace it according to
     * Constants.DEPART_TYPE.
     */
    private String TKHJ_CTYPE = Constants.TK_CTYPE_GCCK;//厂内仓库库存
    private String SYHJ_CTYPE = Constants.TK_CTYPE_GCSY;//实验胎库存类别
    /**
     * The accepted scan still in the field; empty means the field was empty or just cleared, so
     * the next non-empty text counts as a fresh scan.
     */
    private String barcode = "";
    /**
     * Always holds exactly one element, the last accepted scan, and is compared at index 0 to
     * reject an immediate repeat; unlike barcode it survives clearing the field.
     */
    private List<String> judgebarList = new ArrayList<String>();
    private List<Map<String, String>> popuptplist = new ArrayList<Map<String, String>>();
    /**
     * Static and so shared by every instance; onTextChanged sets it and afterTextChanged reads it:
     * 0 no case, 1 text changed while a scan is held, 2 field cleared, 3 new scan, 4 repeat of the
     * last scan.
     */
    private static int tmflag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden at start and pans instead of resizing when it appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_factory_shi_yan_bf);
        initView();

        //震动时间设置
        mVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        //声音模块
        AssetFileDescriptor fileDescriptor = null;
        try {
            // Sound played when a scan repeats the previous one.
            fileDescriptor = this.getResources().getAssets().openFd("1262.mp3");
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer = new MediaPlayer();

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            // Prepared once here so that a later start() plays at once, without a prepare step on
            // each repeat.
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Seeds the list so that get(0) in the watcher always has an element, even before the
        // first scan.
        judgebarList.add("_");
        tk_et_barcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Line breaks and outer spaces are stripped before comparing, so "AB123\r\n" and
                // "AB123" count as the same scan.
                String sss = sequence.toString().replaceAll("\n", "").trim().replaceAll("\r", "").trim();
                // The field already holds an accepted scan and its text changes again: flag 1
                // makes afterTextChanged do nothing, so no second request is sent.
                if (barcode.length() > 0 && sss.length() > 0) {
                    String ss = sss;//暂时不切取
                    if (ss.contains(barcode)) {//判断是否包含上次的条码
                        if(ss.length()>Constants.BarcodeLength){//防止条码小于10位，切取会报错
                            ss = ss.substring(ss.length() - Constants.BarcodeLength);//是则，截取最后10位
                        }
                    }
                    tmflag = 1;
                    return;
                } else if (barcode.length() > 0 && sss.length() == 0) {
                    tmflag = 2;
                    barcode = "";//输入框清空后重置条码
                } else if (barcode.length() == 0 && sss.length() > 0) {//输入内容的first
                    // Example: "A1234567" was accepted and the field was then cleared. Scanning
                    // "A1234567" again matches index 0, so the sound, vibration and toast run, and
                    // flag 4 makes afterTextChanged clear the field. That clear calls this method
                    // again with barcode empty and empty text, which sets flag 0.
                    if (sss.equals(judgebarList.get(0))) {//判断两次的内容是否相同
                        //与上一次处理相同的条码就提示然后不处理
                        mediaPlayer.start();
                        // Android pattern: wait 500 ms, vibrate 200 ms, three times; -1 means the
                        // pattern is not repeated.
                        mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                        showToast("与上条条码重复", 0);
                        tmflag = 4;
                    } else {
                        // A new scan becomes both the current barcode and the only entry of
                        // judgebarList before the request is made.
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
            public void afterTextChanged(Editable editable) {
                // Runs after onTextChanged for the same edit, so tmflag always describes the
                // change just made.
                if (tmflag == 3) {
                    saoma(editable);
                } else if (tmflag == 4) {
                    tk_et_barcode.getText().clear();
                }
            }

            private void saoma(Editable editable) {
                String ss = editable.toString().replaceAll("\n", "").trim().replaceAll("\r", "").trim();//暂时不切取
                // Text shorter than 8 characters is not sent.
                if(ss.length()>=8){//确保条码在8位以上
                    // Keeps only the tail; with a limit of 10, for example, "XY0123456789" becomes
                    // "0123456789".
                    if(ss.length()>Constants.BarcodeLength){//如果大于需要的条码长度则切取最后部分
                        ss=ss.substring(ss.length()-Constants.BarcodeLength);
                    }
                    if(isOnline()){
                        new QueryBarcodeAsyncTask().execute(ss);//服务端判断条码是否有效
                    }else{
                        showToast("网络异常，请稍后再试！",1);
                        // clearData empties the field, and the watcher then resets barcode, so the
                        // same scan can be tried again once the network is back.
                        judgebarList.set(0, "_");
                        clearData();
                    }
                }else{
                    clearData();
                }
            }
        });
    }

    private void initView() {
        ll_gctk_sledinglayout = (SlidingRelativeLayout) this.findViewById(R.id.ll_gctk_sledinglayout);
        title_tv = (TextView) this.findViewById(R.id.titleName);
        tv_departname = (TextView) this.findViewById(R.id.departName);
        tv_deviceid = (TextView) this.findViewById(R.id.deviceId);
        tv_sybj_scannum = (TextView) this.findViewById(R.id.tv_sybj_scannum);
        tv_tk_head_ckdh = (TextView) this.findViewById(R.id.tv_tk_head_ckdh);
        iv_back = (ImageView) this.findViewById(R.id.back);
        tk_et_barcode = (EditText) this.findViewById(R.id.tk_et_barcode);
        title_tv.setText(R.string.sybf_gc);
        // The header shows department and device only when both are set.
        if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
            tv_departname.setText(Constants.DESTINATION);
            tv_deviceid.setText(Constants.DEVICEID);
        }
        //部门类型判断
        if(Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)) {//判断仓库类型
            TKHJ_CTYPE = Constants.TK_CTYPE_WLCK;
        }
        if(Constants.DEPART_TYPE_DLS.equals(Constants.DEPART_TYPE)) {//判断仓库类型
            TKHJ_CTYPE = Constants.TK_CTYPE_DLSCK;
        }
        if(Constants.DEPART_TYPE_GCSY.equals(Constants.DEPART_TYPE)) {//判断仓库类型
            TKHJ_CTYPE = Constants.TK_CTYPE_GCSY;
        }
        ll_gctk_sledinglayout.SetOnTouchActivitySlidingListener(this);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    /*
    * 清空数据
    * */
    public void clearData() {
        this.currentBarcodeIndex = -1;
        this.tk_et_barcode.setText("");
        this.tk_et_barcode.setFocusable(true);
        this.tk_et_barcode.setFocusableInTouchMode(true);
        this.tk_et_barcode.requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {//屏蔽按键
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_0) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_1) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_2) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_3) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_4) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_5) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_6) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_7) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_8) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_9) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_STAR) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_POUND) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_CALL) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Up and down are blocked only while the barcode field has focus, so focus cannot move
        // away from it during scanning.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {//屏蔽上和下
            if (tk_et_barcode.hasFocus()) {
                return true;
            }
        }

        // Constants.listkeyboard is matched against the decimal key code as a string, e.g. "19"
        // for KEYCODE_DPAD_UP.
        if (Constants.listkeyboard.contains(String.valueOf(keyCode)))// 屏蔽列表中的按键
        {
            if (tk_et_barcode.hasFocus()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void SlidingFinish() {
        super.finish();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * One instance runs per accepted scan; its dialog cannot be cancelled, so the screen waits
     * until onPostExecute dismisses it.
     */
    private class QueryBarcodeAsyncTask extends AsyncTask<String, Integer, String> {
        ProgressDialog pd;
        /**
         * Hides the activity's barcode field; it is set only after a body was read, so it stays
         * null when the request fails.
         */
        private String barcode = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(FactoryShiYanBFActivity.this);
            pd.setMessage("正在操作中，请稍候...");
            pd.setCancelable(false);//设置进度条是否可以按退回键取消
            pd.show();
        }
        @Override
        protected String doInBackground(String... params) {
            String resultData = null;
            try {
                OkHttpClient client = new OkHttpClient();
                // The form sends fixed type and sytag values together with the device, MAC and
                // department identifiers from Constants and the cut barcode.
                RequestBody bodyParams = new FormBody.Builder().add("type", "903").add("sytag", "3")
                        .add("dcode", Constants.DEVICEID).add("mac", Constants.MAC)
                        .add("barcode", params[0]).add("depart_code", Constants.DEPARTURE_CODE).add("depart_type", Constants.DEPART_TYPE)
                        .build();
                Request request = new Request.Builder().url(Constants.URL_TK_BARCODE_SEL)
                        .post(bodyParams).tag(1).build();
                Response response = client.newCall(request).execute();
                try {
                    // A non-2xx status is turned into an IOException, so it follows the same path as a
                    // network error: the method returns null.
                    if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                    BufferedSource buff = response.body().source();
                    resultData = buff.readUtf8();
                    barcode = params[0];
                } finally {
                    response.body().close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return resultData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            currentBarcodeIndex = -1;
            // The reply is expected to be a JSON object with "status" and "data", where "data" is
            // itself a JSON object string holding an optional "msg".
            if (result != null && !"".equals(result)) {
                try {
                    JSONObject allresult = new JSONObject(result);
                    String status = allresult.getString("status");//返回值判断
                    if ("success".equals(status)) {
                        String data = allresult.getString("data");
                        if (data != null && !"".equals(data) && !"[]".equals(data)) {
                            JSONObject dataResult = new JSONObject(data);
                            // Falls back to the scanned barcode when "msg" is absent, then drops
                            // the first character; "Xabc" becomes "abc".
                            String msg = dataResult.optString("msg", barcode).substring(1);
                            // The counter grows only on this path: status "success" with non-empty
                            // data.
                            sybj_scannum=sybj_scannum+1;
                            tv_sybj_scannum.setText(String.valueOf(sybj_scannum));
                            tk_et_barcode.setText("");
                            tv_tk_head_ckdh.setText(msg);
                        } else {
                            // Success without data is logged and the field is cleared, so the
                            // watcher resets barcode.
                            tk_et_barcode.setText("");
                            HankookLog.info(LogTag,"轮胎报废，"+barcode+", 条码信息不存在！");
                            return;
                        }
                    } else {
                        // Any other status shows the server message in the header and in a dialog
                        // without counting; if data is empty, nothing is shown and the field is
                        // cleared.
                        String data = allresult.getString("data");
                        if (data != null && !"".equals(data) && !"[]".equals(data)) {
                            JSONObject dataResult = new JSONObject(data);
                            String msg = dataResult.optString("msg", barcode).substring(1);
                            tk_et_barcode.setText("");
                            tv_tk_head_ckdh.setText(msg);
                            AlertDialog alertDialog = new AlertDialog.Builder(FactoryShiYanBFActivity.this)
                                    .setMessage(msg)
                                    .setTitle("扫描结果")
                                    .setPositiveButton("ok", null)
                                    .create();
                            alertDialog.show();
                            return;
                        } else {
                            tk_et_barcode.setText("");
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is printed and reported; the field is cleared and the
                    // counter keeps its value.
                    e.printStackTrace();
                    tk_et_barcode.setText("");
                    showToast("网络异常或者服务器异常", 0);
                }
            } else {
                // A null or empty body means the request failed or the server returned nothing:
                // the field is cleared, which lets the same barcode be scanned again.
                judgebarList.set(0, "_");
                tk_et_barcode.setText("");
                showToast("网络异常或者服务器异常", 0);
            }
        }
    }
}
