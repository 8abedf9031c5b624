/*
 * Runs an inventory-count screen. The user enters a spec code in a dialog, the server looks it up
 * (request type 107) and returns a description and a batch sequence, and the user then locks the
 * code. Each scanned barcode that passes the length and digits check is sent as a type 108 request
 * along with the locked code and the batch sequence. The reply fills the result fields and bumps
 * one of two counters through the handler. The lock state lives only in the enabled and clickable
 * flags of the spec code field: the lock and reset buttons set those flags and saoma reads them.
 */
package com.telnovan.ui;

import android.app.Dialog;
import android.app.Service;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.base.BaseActivity;
import com.telnovan.base.BaseApplication;
import com.telnovan.common.Constants;
import com.telnovan.common.HankookLog;
import com.telnovan.http.DialogCallback;
import com.telnovan.http.URL;
import com.telnovan.pda.R;
import com.telnovan.utils.Tools;
import com.telnovan.view.FacKCPDDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/*
    库存盘点
 */
public class FactoryKCPDActivity extends BaseActivity implements View.OnClickListener {

    private String LogTag = "库存盘点";
    private TextView fac_kcpd_tv;
    private TextView fac_kcpd_tv_ggms;
    private EditText fac_kcpd_tv_tm;
    private TextView fac_kcpd_tv_ggdm;
    private Button fac_kcpd_btn_scgg;
    private Button fac_kcpd_btn_sdgg;
    private TextView fac_kcpd_tv_result_pdjg;
    private TextView fac_kcpd_tv_result_pdxx;
    private TextView fac_kcpd_tv_result_tmgg;
    private TextView fac_kcpd_tv_result_ggms;
    private List<String> judgebarList = new ArrayList<>();

    private MediaPlayer mediaPlayer;   //  声明一个MediaPlayer
    private Vibrator mVibrator;    //  声明一个Vibrator对象
    private TextWatcher textWatcher;   //  监听文字发生了变化

    private TextView max_number;    //  批次总数量
    private TextView error_number;      //  批次错误总量
    private TextView batch_number;  //   批次号
    /**
     * Counts only replies whose O_R_TYPE is "Y". Only handler case 111 increments it, and the
     * reset button sets it back to zero.
     */
    private int number = 0;     //  批次总数量
    /**
     * Counts replies whose O_R_TYPE is anything other than "Y", including an empty value when the
     * reply lacks the key.
     */
    private int numbertwo = 0;   //  批次错误总量
    /**
     * Taken from the top-level invseq of a successful spec lookup and sent with every count
     * request. It stays null until a lookup succeeds. The reset button clears only its display,
     * not this field.
     */
    private String invseq;  //  接口返回的Invseq
    /**
     * Spec code from the dialog. An empty value means no code, and saoma then sends "0" in its
     * place.
     */
    private String GGDM = "";   //  规格代码

    /*
        更新批次总数量、批次错误总量和批次号
     */
    private Handler handler = new Handler() {
        // The handler is created during activity construction, so it is bound to that thread's
        // looper and the view updates run there. Only 111, 222 and 444 are handled; any other what
        // value throws.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 111: {
                    // Example: after a reset, one "Y" reply followed by one "N" reply leaves
                    // number at 1 and numbertwo at 1, and the two views show "1" and "1".
                    number++;
                    max_number.setText(number + "");
                    break;
                }
                case 222: {
                    numbertwo++;
                    error_number.setText(numbertwo + "");
                    break;
                }
                case 444: {
                    batch_number.setText(invseq);
                    break;
                }
                default:
                    throw new IllegalStateException("Unexpected value: " + msg.what);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_kcpd);

        // initView has to follow setContentView because findViewById needs the inflated layout.
        // initData has to follow initView because it attaches the watcher to fac_kcpd_tv_tm.
        initView();
        initData();
    }

    private void initView() {
        setBottom();
        // bottom_tv_tittle is a field of the base activity. It is looked up here and given this
        // screen's title.
        bottom_tv_tittle = findViewById(R.id.bottom_tv_tittle);
        bottom_tv_tittle.setText(R.string.fackcpd_bottom_tv_kcpd);

        ImageView bottom_iv_back = findViewById(R.id.bottom_iv_back);
        // The layout may lack the back icon, so the listener is attached only when the view is
        // found.
        if (bottom_iv_back != null) {
            bottom_iv_back.setOnClickListener(this);
        }
        batch_number = findViewById(R.id.fac_kcpd_tv_batch_number);
        max_number = findViewById(R.id.fac_kcpd_tv_result_max_number);
        error_number = findViewById(R.id.fac_kcpd_tv_result_error_number);
        fac_kcpd_tv = findViewById(R.id.fac_kcpd_tv);
        fac_kcpd_tv_ggms = findViewById(R.id.fac_kcpd_tv_ggms);
        fac_kcpd_tv_tm = findViewById(R.id.fac_kcpd_tv_tm);
        fac_kcpd_tv_ggdm = findViewById(R.id.fac_kcpd_tv_ggdm);
        // Tapping this text opens the spec code dialog. Its enabled and clickable flags also serve
        // as the unlocked marker that saoma checks.
        fac_kcpd_tv_ggdm.setOnClickListener(this);
        fac_kcpd_btn_scgg = findViewById(R.id.fac_kcpd_btn_scgg);
        fac_kcpd_btn_scgg.setOnClickListener(this);
        fac_kcpd_btn_sdgg = findViewById(R.id.fac_kcpd_btn_sdgg);
        fac_kcpd_btn_sdgg.setOnClickListener(this);
        fac_kcpd_tv_result_pdjg = findViewById(R.id.fac_kcpd_tv_result_pdjg);
        fac_kcpd_tv_result_pdxx = findViewById(R.id.fac_kcpd_tv_result_pdxx);
        fac_kcpd_tv_result_tmgg = findViewById(R.id.fac_kcpd_tv_result_tmgg);
        fac_kcpd_tv_result_ggms = findViewById(R.id.fac_kcpd_tv_result_ggms);
    }

    private void initData() {
        judgebarList.add("_");
        //  监听文字发生变化
        fac_kcpd_tv_tm.addTextChangedListener(new TextWatcher() {
            //  文字发生变化之前
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            //  文字发生变化
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: a scanner input of "0123\r\n" becomes "0123" before the checks, so
                // line-ending characters sent by a scanner are removed.
                String bsku = s.toString().replaceAll("\n", "").replaceAll("\t", "").replaceAll("\r", "").trim();
                // The code goes on only when its length equals the inherited BARCODE_LENGTH and
                // every character is a digit; partial input or input with letters is ignored.
                if (bsku.length() == BARCODE_LENGTH && TextUtils.isDigitsOnly(bsku)) {
                    // Shows the last accepted barcode. The input field itself is emptied right
                    // after.
                    fac_kcpd_tv.setText(bsku);
                    saoma(bsku);
                }
            }

            //   文字发生变化之后
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit clears the field, so every scan starts from empty text. The clear
                // triggers onTextChanged again with an empty string, which fails the length check
                // and does nothing.
                fac_kcpd_tv_tm.getText().clear();
            }
        });
    }

    private void saoma(String bsku) {
        //  规格未锁定时提示先锁定；已锁定时请求盘点，规格代码为空则按 0 请求
        if (fac_kcpd_tv_ggdm.isEnabled() && fac_kcpd_tv_ggdm.isClickable()) {
            Toast.makeText(BaseApplication.appContext, "请先锁定规格条码", Toast.LENGTH_SHORT).show();
        } else {
            // Checked before any request is built; when offline, no request is sent and the scan
            // is dropped.
            if (Tools.isOnline()) {
                if (!TextUtils.isEmpty(GGDM)) {
                    facKCPD(GGDM, bsku);
                } else {
                    facKCPD("0", bsku);
                }
            } else {
                Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends one count request. The answer arrives only through the callback, which updates the
     * four result fields and one counter; on a failed status it shows a toast and changes nothing.
     */
    private void facKCPD(String GGCODE, String bsku) {
        HttpParams params = new HttpParams();
        params.put("type", "108", new boolean[0]);
        params.put("dcode", Constants.DEVICEID, new boolean[0]);
        params.put("mac", Constants.MAC, new boolean[0]);
        params.put("depart_type", Constants.DEPART_TYPE, new boolean[0]);
        params.put("depart_code", Constants.DEPARTURE_CODE, new boolean[0]);
        params.put("ggcode", GGCODE, new boolean[0]);
        params.put("barcode", bsku, new boolean[0]);
        params.put("devtime", Tools.getCurrentTime(), new boolean[0]);
        // Null when no spec lookup has succeeded since the activity was created.
        params.put("invseq", invseq, new boolean[0]);
        // Tagging with the activity lets onDestroy cancel this request through cancelTag.
        OkGo.<String>get(URL.URL_GCWL_KCPD_KCPD)
                .tag(this)
                .params(params)
                .execute(new DialogCallback(this) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (!TextUtils.isEmpty(s)) {
                            HankookLog.info(LogTag, "库存盘点结果:" + s);
                            try {
                                // Invalid JSON or a missing status key throws here. The catch
                                // block turns it into the server-error toast.
                                JSONObject jsonObject = new JSONObject(s);
                                String status = jsonObject.getString("status");
                                if ("success".equals(status)) {
                                    // When data is absent, optJSONObject returns null and the next
                                    // line throws. That exception is caught below, so the result
                                    // fields are not changed.
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    String O_R_TYPE = data.optString("O_R_TYPE", "");
                                    String O_R_RESULT = data.optString("O_R_RESULT", "");
                                    String O_R_MATNR = data.optString("O_R_MATNR", "");
                                    String O_R_DESCR = data.optString("O_R_DESCR", "");
                                    String O_R_MSG = data.optString("O_R_MSG", "");
                                    fac_kcpd_tv_result_pdxx.setText(O_R_MSG);
                                    fac_kcpd_tv_result_ggms.setText(O_R_DESCR);
                                    fac_kcpd_tv_result_tmgg.setText(O_R_MATNR);
                                    fac_kcpd_tv_result_pdjg.setText(O_R_RESULT);
                                    // Only the exact string "Y" counts toward the total; every
                                    // other value, including empty, goes to the error count.
                                    if (O_R_TYPE.equals("Y")) {
                                        Message message = handler.obtainMessage();
                                        message.what = 111;
                                        handler.sendMessage(message);
                                    } else {
                                        Message message = handler.obtainMessage();
                                        message.what = 222;
                                        handler.sendMessage(message);
                                    }
                                } else {
                                    // On a non-success status, the server's data string is shown
                                    // when present, otherwise the default text.
                                    Toast.makeText(BaseApplication.appContext, jsonObject.optString("data", "盘点错误"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(BaseApplication.appContext, "服务器错误", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(BaseApplication.appContext, "网络异常或者服务器异常", Toast.LENGTH_SHORT).show();
                        }


                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // The parent callback's error handling runs before the toast and logging
                        // here.
                        super.onError(call, response, e);
                        Toast.makeText(BaseApplication.appContext, "请求错误", Toast.LENGTH_SHORT).show();
                        // The log prefers the exception message, then the response, then a bare
                        // marker.
                        if (e != null) {
                            HankookLog.info(LogTag, "库存盘点---" + e.getMessage());
                        } else if (response != null) {
                            HankookLog.info(LogTag, "库存盘点---" + response.toString());
                        } else {
                            HankookLog.info(LogTag, "库存盘点---错误");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_iv_back: {
                finish();
                break;
            }
            case R.id.fac_kcpd_tv_ggdm: {
                //  弹出一个规格代码框
                final Dialog dialog = new FacKCPDDialog(FactoryKCPDActivity.this, R.style.DialogStyle);
                dialog.show();   //   显示对话框
                final EditText editText = dialog.findViewById(R.id.main_lay_et_input);  //  输入框值
                //  取消按钮事件
                dialog.findViewById(R.id.main_lay_tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();   //  消失对话框
                    }
                });
                //  确定按钮事件
                dialog.findViewById(R.id.main_lay_tv_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String value = editText.getText().toString().trim();    //  获取输入的数据
                        if (!TextUtils.isEmpty(value)) {
                            // GGDM is set before the lookup answers, so it keeps the typed value
                            // even if the lookup then fails. Only the displayed code and
                            // description wait for success.
                            GGDM = value;
                            searchGGMS(value);
                        } else {
                            // An empty entry clears the code and shows "0" with the no-description
                            // text, matching what the lock button shows for an empty code.
                            GGDM = "";
                            Toast.makeText(BaseApplication.appContext, "规格代码为空", Toast.LENGTH_SHORT).show();
                            fac_kcpd_tv_ggdm.setText("0");
                            fac_kcpd_tv_ggms.setText(R.string.Hankook_NODESCR);
                        }
                        dialog.dismiss();   //  消失对话框
                    }
                });
                break;
            }
            case R.id.fac_kcpd_btn_scgg: {
                // Reset: zeroes both counters and blanks the three displays. It then unlocks the
                // code field and lock button and disables itself until the next lock, so reset and
                // lock alternate.
                number = 0;
                numbertwo = 0;
                max_number.setText("");
                error_number.setText("");
                batch_number.setText("");
                fac_kcpd_tv_ggdm.setEnabled(true);
                fac_kcpd_tv_ggdm.setClickable(true);
                fac_kcpd_btn_sdgg.setEnabled(true);
                fac_kcpd_btn_sdgg.setClickable(true);
                fac_kcpd_btn_scgg.setEnabled(false);
                fac_kcpd_btn_scgg.setClickable(false);
                fac_kcpd_tv_ggdm.setText(getString(R.string.fackcpd_inputggdm_et_hint));
                fac_kcpd_tv_ggms.setText("");
                GGDM = "";
                break;
            }
            case R.id.fac_kcpd_btn_sdgg: {
                // Lock: disabling the code field makes saoma accept scans. Only the reset button
                // stays usable to unlock.
                fac_kcpd_tv_ggdm.setEnabled(false);
                fac_kcpd_tv_ggdm.setClickable(false);
                fac_kcpd_btn_sdgg.setEnabled(false);
                fac_kcpd_btn_sdgg.setClickable(false);
                fac_kcpd_btn_scgg.setEnabled(true);
                fac_kcpd_btn_scgg.setClickable(true);
                // When no code was entered, "0" is shown, which is the same value saoma sends.
                if (TextUtils.isEmpty(GGDM)) {
                    fac_kcpd_tv_ggdm.setText("0");
                    fac_kcpd_tv_ggms.setText(R.string.Hankook_NODESCR);
                }
                break;
            }
        }
    }

    /**
     * Looks up a spec code. On success it stores invseq, shows it through handler case 444, and
     * shows the code and description; other outcomes only show a toast.
     */
    private void searchGGMS(String value) {
        HttpParams params = new HttpParams();
        params.put("type", "107", new boolean[0]);
        params.put("dcode", Constants.DEVICEID, new boolean[0]);
        params.put("mac", Constants.MAC, new boolean[0]);
        params.put("depart_type", Constants.DEPART_TYPE, new boolean[0]);
        params.put("depart_code", Constants.DEPARTURE_CODE, new boolean[0]);
        params.put("ggcode", value, new boolean[0]);
        OkGo.<String>get(URL.URL_GCWL_KCPD_CXGG)
                .tag(this)
                .params(params)
                .execute(new DialogCallback(this) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (!TextUtils.isEmpty(s)) {
                            HankookLog.info(LogTag, "规格代码查询结果:" + s);
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String status = jsonObject.getString("status");
                                if ("success".equals(status)) {
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    String descr = data.optString("DESCR", "");
                                    // invseq is read from the top level of the reply, not from
                                    // data. A missing key stores an empty string.
                                    invseq = jsonObject.optString("invseq", "");
                                    Message message = handler.obtainMessage();
                                    message.what = 444;
                                    handler.sendMessage(message);
                                    // The code field shows the value only after a successful
                                    // lookup.
                                    fac_kcpd_tv_ggdm.setText(value);
                                    fac_kcpd_tv_ggms.setText(descr);
                                    Toast.makeText(BaseApplication.appContext, "规格代码正确", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(BaseApplication.appContext, jsonObject.optString("data", "没有查到规格"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(BaseApplication.appContext, "服务器错误", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(BaseApplication.appContext, "网络异常或者服务器异常", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Log.i("TAGHYJ", "onError: " + (e != null ? e.getMessage() : null));
                        Toast.makeText(BaseApplication.appContext, "请求错误", Toast.LENGTH_SHORT).show();
                        if (e != null) {
                            HankookLog.info(LogTag, "查询规格---" + e.getMessage());
                        } else if (response != null) {
                            HankookLog.info(LogTag, "查询规格---" + response.toString());
                        } else {
                            HankookLog.info(LogTag, "查询规格---");
                        }
                    }
                });
    }

    //  页面可见的时候
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The service is fetched from the application context. It is used only for cancel in
            // onPause.
            mVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);    //  获取震动服务
            //  加载音频
            AssetFileDescriptor file = getResources().getAssets().openFd("1262.mp3");
            // A new player is created every time the screen resumes.
            mediaPlayer = new MediaPlayer();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.reset();    //  重置多媒体
            }
            mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());  //  设置音频资源
            file.close();
            // prepare is synchronous. Any failure while opening or preparing is printed and
            // otherwise ignored.
            mediaPlayer.prepare();  //  准备播放
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
        只放行扫描按键和返回按键，其余按键返回true直接拦截
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true marks the event as handled, so it never reaches focused views or key
        // callbacks. Only button A and back continue to the normal dispatch.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BUTTON_A
                && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return true;    //  其余按键都拦截
        }
        return super.dispatchKeyEvent(event);   //   扫描按键和返回按键正常处理
    }

    //  页面不可见的时候
    @Override
    protected void onPause() {
        super.onPause();  //调用父类的方法
        // The player is stopped when it is playing or looping, and is always released.
        if (mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
            mediaPlayer.stop(); //  停止
        }
        mediaPlayer.release();
        // Cancels any vibration still running when the screen leaves the foreground.
        mVibrator.cancel();
    }

    //  页面杀死的时候
    @Override
    protected void onDestroy() {
        super.onDestroy();
        fac_kcpd_tv_tm.removeTextChangedListener(textWatcher);
        // Cancels every request tagged with this activity, so no callback touches these views
        // after destruction.
        OkGo.getInstance().cancelTag(this);
    }
}
