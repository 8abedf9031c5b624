/*
 * Drives a scanner screen that pairs a fixed-length numeric barcode with a second scanned code and
 * sends the pair to the server. Scan results arrive as broadcasts while the activity is resumed.
 * startBarode filters repeats and sets tmflag, then eventualBarode or eventualBarodeTwo writes the
 * accepted value into the first or second text view, depending on flag. The two lock buttons move
 * flag from 0 to 1 to 2 and back, disabling the matching input as each side is locked. The bind
 * button sends both displayed values through QRCodeBd once the second side is locked, and cancel
 * returns every view and flag to the unlocked start state.
 */
package com.telnovan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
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
import com.telnovan.pda.R;
import com.telnovan.utils.ScannerInterface;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class LogisticsBDActivity extends BaseActivity  implements View.OnClickListener{
    private String LogTag = "物流绑定";
    private ScannerInterface scanner;
    private IntentFilter intentFilter;
    private BroadcastReceiver scanReceiver;
    private TextView lgs_rkxq_tv_tm, lgs_rkxq_tv_tm_two, lgs_rkxq_tv_rkdh, lgs_rkxq_tv_rkdh_two;
    private EditText lgs_rkxq_et_smtm, lgs_rkxq_et_smtm_two;
    private Button fac_kcpd_btn_sdgg, fac_kcpd_btn_sdgg_two, fac_th_bound, fac_th_cancel;
    private BaseApplication myApplication;
    /**
     * Holds the last accepted code at index 0. Each broadcast first appends a "_", so index 0
     * exists even after a clear, and acceptance resets the list to just the new code. Releasing a
     * lock or pressing cancel clears it, which lets the same code be accepted again.
     */
    private List<String> judgebarList = new ArrayList<>();
    private Vibrator mVibrator;
    private MediaPlayer mediaPlayer;
    /**
     * Result of startBarode: 3 accepted, 4 repeat of the last accepted code, 2 empty after a
     * previous code, 0 empty with no previous code. Only 3 lets the eventual methods fill a field.
     */
    private int tmflag = 0;
    /**
     * Which input takes scans: 0 the barcode field, 1 the second field once the barcode is locked,
     * 2 both locked. At 2, scans are refused until a lock is released or cancel is pressed.
     */
    private int flag = 0;
    /**
     * Last accepted code after stripping. A repeat or an empty scan clears it.
     */
    private String barcode = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_bdactivity);
        initView();
        initData();
    }

    private void initView() {
        setBottom();
        bottom_tv_tittle = (TextView) findViewById(R.id.bottom_tv_tittle);
        if (bottom_tv_tittle != null) {
            bottom_tv_tittle.setText("物流入库");
        }
        ImageView fac_kcpd_iv_back = (ImageView) findViewById(R.id.bottom_iv_back);
        if (fac_kcpd_iv_back != null) {
            fac_kcpd_iv_back.setOnClickListener(this);
        }
        lgs_rkxq_tv_tm = (TextView) findViewById(R.id.lgs_rkxq_tv_tm);
        lgs_rkxq_et_smtm = (EditText) findViewById(R.id.lgs_rkxq_et_smtm);
        fac_kcpd_btn_sdgg= (Button) findViewById(R.id.fac_kcpd_btn_sdgg);
        fac_kcpd_btn_sdgg.setOnClickListener(this);
        lgs_rkxq_tv_tm_two = (TextView) findViewById(R.id.lgs_rkxq_tv_tm_two);
        lgs_rkxq_et_smtm_two = (EditText) findViewById(R.id.lgs_rkxq_et_smtm_two);
        fac_kcpd_btn_sdgg_two= (Button) findViewById(R.id.fac_kcpd_btn_sdgg_two);
        fac_kcpd_btn_sdgg_two.setOnClickListener(this);
        fac_th_bound= (Button) findViewById(R.id.fac_th_bound);
        fac_th_bound.setOnClickListener(this);
        fac_th_cancel= (Button) findViewById(R.id.fac_th_cancel);
        fac_th_cancel.setOnClickListener(this);
    }

    private void initData() {
        myApplication = (BaseApplication) getApplicationContext();
        // Must be set before onResume calls initScanner, which the onCreate-then-onResume order
        // ensures.
        scanner = myApplication.getScannerInterface();
    }

    /**
     * Called from each onResume and paired with unregisterReceiver in onPause, so scans are only
     * handled while the screen is in front.
     */
    private void initScanner() {
        scanner.setOutputMode(1);
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCANRESULT");
        scanReceiver = new ScannerResultReceiver();
        registerReceiver(scanReceiver,intentFilter);
    }

    // ---------扫码-------------
    private class ScannerResultReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            Log.d("test", "receive: intent.getAction()-->" + intent.getAction());
            if (intent.getAction().equals("android.intent.action.SCANRESULT")) {
                String scanResult = intent.getStringExtra("value");
                // A non-empty raw value can still become empty once startBarode strips line
                // breaks, tabs and spaces. That case lands in its empty branches, and no field is
                // filled.
                if (scanResult.length() > 0) {
                    if (flag==0){
                        // The placeholder keeps index 0 present for startBarode's repeat check.
                        // Example: after accepting "A1" the list is ["A1"]; the next broadcast
                        // makes it ["A1","_"], so get(0) still compares against "A1".
                        judgebarList.add("_");
                        startBarode(scanResult);
                        eventualBarode(scanResult);
                    }else if (flag==1){
                        judgebarList.add("_");
                        startBarode(scanResult);
                        eventualBarodeTwo(scanResult);
                    }else {
                        Toast.makeText(context, "请绑定或取消！！！", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "解码失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    //扫码开始时调用的方法
    private void startBarode(String value) {
        String newBarcode = value.toString().replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "").trim();
        // Both non-empty branches behave the same: only the stripped value and the reference at
        // index 0 matter. Example: after accepting "A1", a scan of "A1\r\n" strips to "A1",
        // matches and sets tmflag 4 with sound, vibration and a toast. A scan of "B2" instead sets
        // tmflag 3 and becomes the new reference.
        if (barcode.length() > 0 && newBarcode.length() > 0) { // 上次和本次都有条码
            // The reference is not cleared when the first field is locked, so a second-field scan
            // equal to the locked barcode is also rejected as a repeat.
            if (newBarcode.equals(judgebarList.get(0))) {    //与上条条码重复
                tmflag = 4;
                barcode = "";
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                // Three 200 ms pulses separated by 500 ms pauses, played once because the repeat
                // index is -1.
                mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                Toast.makeText(LogisticsBDActivity.this, "与上条条码重复", Toast.LENGTH_SHORT).show();
                HankookLog.info(LogTag, "条码扫描：" + newBarcode + "---和上条条码重复，不做处理!");
                // Only the input that currently receives scans is cleared.
                if (flag==0){
                    lgs_rkxq_et_smtm.getText().clear();
                }else {
                    lgs_rkxq_et_smtm_two.getText().clear();
                }
            } else {
                tmflag = 3;//解码中
                barcode = newBarcode;
                judgebarList.clear();
                judgebarList.add(newBarcode);
            }
        } else if (barcode.length() > 0 && newBarcode.length() == 0) { //本次条码为空
            tmflag = 2; //解码中止
            barcode = "";
        } else if (barcode.length() == 0 && newBarcode.length() >0){// 上次无条码，本次有条码
            if (newBarcode.equals(judgebarList.get(0))) {    //与上条条码重复
                tmflag = 4;
                barcode = "";
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                Toast.makeText(LogisticsBDActivity.this, "与上条条码重复", Toast.LENGTH_SHORT).show();
                HankookLog.info(LogTag, "条码扫描：" + newBarcode + "---和上条条码重复，不做处理!");
                if (flag==0){
                    lgs_rkxq_et_smtm.getText().clear();
                }else {
                    lgs_rkxq_et_smtm_two.getText().clear();
                }
            } else {
                tmflag = 3;//解码中
                barcode = newBarcode;
                judgebarList.clear();
                judgebarList.add(newBarcode);
            }
        }else { //上次和本次都没有条码
            tmflag = 0;
            barcode = "";
            if (flag==0) {
                lgs_rkxq_et_smtm.setFocusable(true);
                lgs_rkxq_et_smtm.requestFocus();
            }else {
                lgs_rkxq_et_smtm_two.setFocusable(true);
                lgs_rkxq_et_smtm_two.requestFocus();
            }
        }
    }

    //扫码结束时调用的方法
    private void eventualBarode(String value) {
        String newBarcode = value.toString().replaceAll("\n", "").replaceAll("\t", "").replaceAll("\r", "").trim();
        // Acts only on a value startBarode accepted; repeats and empty scans leave the field
        // untouched.
        if (tmflag == 3) {
            // The first field takes only values of exactly BARCODE_LENGTH characters, all digits.
            // Anything else is toasted and logged, and the text view keeps its previous value.
            if (newBarcode.length() == BARCODE_LENGTH && TextUtils.isDigitsOnly(newBarcode)) {
                lgs_rkxq_tv_tm.setText(newBarcode);
            } else {
                Toast.makeText(BaseApplication.appContext, R.string.hankook_global_wrongbarcode, Toast.LENGTH_SHORT).show();
                HankookLog.info(LogTag, "条码扫描：" + newBarcode + "---条码错误!");
            }
            // The active input is cleared and refocused whether or not the value was accepted,
            // ready for the next scan.
            if (flag==0){
                lgs_rkxq_et_smtm.getText().clear();
                lgs_rkxq_et_smtm.setFocusable(true);
                lgs_rkxq_et_smtm.requestFocus();
            }else {
                lgs_rkxq_et_smtm_two.getText().clear();
                lgs_rkxq_et_smtm_two.setFocusable(true);
                lgs_rkxq_et_smtm_two.requestFocus();
            }
        }
    }

    //二维码扫码结束时调用的方法
    private void eventualBarodeTwo(String value) {
        String newBarcode = value.toString().replaceAll("\n", "").replaceAll("\t", "").replaceAll("\r", "").trim();
        if (tmflag == 3) {
            // Unlike the first field, any non-empty value is accepted here, with no length or
            // digit rule.
            if (newBarcode.length() >0) {
                lgs_rkxq_tv_tm_two.setText(newBarcode);
            } else {
                Toast.makeText(BaseApplication.appContext, R.string.hankook_global_wrongbarcode, Toast.LENGTH_SHORT).show();
                HankookLog.info(LogTag, "条码扫描：" + newBarcode + "---条码错误!");
            }
            if (flag == 0) {
                lgs_rkxq_et_smtm.getText().clear();
                lgs_rkxq_et_smtm.setFocusable(true);
                lgs_rkxq_et_smtm.requestFocus();
            } else {
                lgs_rkxq_et_smtm_two.getText().clear();
                lgs_rkxq_et_smtm_two.setFocusable(true);
                lgs_rkxq_et_smtm_two.requestFocus();
            }
        }
    }
    //请求服务器，传接口编码和二维码
    private void saoma(String edBDTM,String qrc) {

        edBDTM.toString().replaceAll("\n", "").replaceAll("\r", "").trim();
        HttpParams params = new HttpParams();
        //参数部分
        params.put("coding", edBDTM, new boolean[0]);
        params.put("QRCode", qrc, new boolean[0]);
        // execute returns at once and the reply is handled later, so the toast below shows before
        // any response arrives. The success callback ignores the body.
        OkGo.get("Url").tag(LogisticsBDActivity.this).params(params).execute(new DialogCallback(LogisticsBDActivity.this) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        });
        Toast.makeText(myApplication, "请锁定条码！！！", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers a fresh receiver on every resume, matching the unregister in onPause.
        initScanner();
        // Each return to the screen starts with an empty, focused first input.
        lgs_rkxq_et_smtm.setText("");
        lgs_rkxq_et_smtm.setFocusable(true);
        lgs_rkxq_et_smtm.requestFocus();
        try {
            mVibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
            AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd("1262.mp3");
            // A new player is built on each resume because onPause releases the previous one.
            mediaPlayer = new MediaPlayer();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            mediaPlayer.prepare();
            fileDescriptor.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
      int v_id= v.getId();
      switch (v_id){
          case  R.id.bottom_iv_back:finish();
              break;
          case  R.id.fac_kcpd_btn_sdgg:
              // Locks the barcode side. It disables the first input, turns its text red, moves
              // focus to the second lock button and shows the locked icon. If the view still shows
              // the literal prompt text, it is replaced by the placeholder resource. Scans then go
              // to the second field.
              if(flag==0){
                  lgs_rkxq_et_smtm.setEnabled(false);
                  lgs_rkxq_et_smtm.setClickable(false);
                  lgs_rkxq_tv_tm.setEnabled(false);
                  lgs_rkxq_tv_tm.setClickable(false);
                  lgs_rkxq_tv_tm.setTextColor(getResources().getColor(R.color.color_FFFF0000));
                  fac_kcpd_btn_sdgg_two.setEnabled(true);
                  fac_kcpd_btn_sdgg_two.setClickable(true);
                  fac_kcpd_btn_sdgg_two.requestFocus();
                  fac_kcpd_btn_sdgg.clearFocus();
                  Drawable icon_lock_locked = fac_kcpd_btn_sdgg.getResources().getDrawable(R.drawable.icon_lock_locked);
                  fac_kcpd_btn_sdgg.setBackground(icon_lock_locked);
                  if (lgs_rkxq_tv_tm.getText().toString().equals("请扫描条码")){
                      lgs_rkxq_tv_tm.setText(R.string.Hankook_NODESCR);
                  }
                  flag=1;
              }else if(flag==1){
                  lgs_rkxq_et_smtm.setEnabled(true);
                  lgs_rkxq_et_smtm.setClickable(true);
                  lgs_rkxq_tv_tm.setEnabled(true);
                  lgs_rkxq_tv_tm.setClickable(true);
                  lgs_rkxq_tv_tm.setTextColor(getResources().getColor(R.color.black));
                  fac_kcpd_btn_sdgg_two.setEnabled(false);
                  fac_kcpd_btn_sdgg_two.setClickable(false);
                  fac_kcpd_btn_sdgg_two.clearFocus();
                  fac_kcpd_btn_sdgg.requestFocus();
                  Drawable icon_lock_unlock = fac_kcpd_btn_sdgg.getResources().getDrawable(R.drawable.icon_lock_unlock);
                  fac_kcpd_btn_sdgg.setBackground(icon_lock_unlock);
                  if (lgs_rkxq_tv_tm.getText().toString().equals("NO DESCR")){
                      lgs_rkxq_tv_tm.setText(R.string.hankook_global_qsmtm);
                  }
                  judgebarList.clear();
                  flag=0;
              }
              break;
          case  R.id.fac_kcpd_btn_sdgg_two:
              // Locks the second side and moves to flag 2, where the receiver refuses further
              // scans. The second lock button itself stays enabled so it can release.
              if(flag==1){
                  lgs_rkxq_et_smtm_two.setEnabled(false);
                  lgs_rkxq_et_smtm_two.setClickable(false);
                  lgs_rkxq_tv_tm_two.setEnabled(false);
                  lgs_rkxq_tv_tm_two.setClickable(false);
                  lgs_rkxq_tv_tm_two.setTextColor(getResources().getColor(R.color.color_FFFF0000));
                  fac_kcpd_btn_sdgg_two.clearFocus();
                  Drawable icon_lock_locked = fac_kcpd_btn_sdgg_two.getResources().getDrawable(R.drawable.icon_lock_locked);
                  fac_kcpd_btn_sdgg_two.setBackground(icon_lock_locked);
                  if (lgs_rkxq_tv_tm_two.getText().toString().equals("请扫二维码")) {
                      lgs_rkxq_tv_tm_two.setText(R.string.Hankook_NODESCR);
                  }
                  flag=2;
              } else if (flag==2) {
                  lgs_rkxq_et_smtm_two.setEnabled(true);
                  lgs_rkxq_et_smtm_two.setClickable(true);
                  lgs_rkxq_tv_tm_two.setEnabled(true);
                  lgs_rkxq_tv_tm_two.setClickable(true);
                  lgs_rkxq_tv_tm_two.setTextColor(getResources().getColor(R.color.black));
                  fac_kcpd_btn_sdgg_two.requestFocus();
                  Drawable icon_lock_unlock = fac_kcpd_btn_sdgg_two.getResources().getDrawable(R.drawable.icon_lock_unlock);
                  fac_kcpd_btn_sdgg_two.setBackground(icon_lock_unlock);
                  judgebarList.clear();
                  if (lgs_rkxq_tv_tm_two.getText().toString().equals("NO DESCR")) {
                      lgs_rkxq_tv_tm_two.setText(R.string.hankook_wl_er);
                  }
                  flag=1;
              }
              break;
          case  R.id.fac_th_bound:
              // Binding requires the second input to be disabled, which only the flag 1 to 2 lock
              // does. Each text view must then differ from the literal "NO DESCR". Example: the
              // second side is locked but its text is still "NO DESCR", so a toast asks for the
              // second code and no request is sent.
              if (lgs_rkxq_et_smtm_two.isEnabled()==false){
                  if (lgs_rkxq_tv_tm_two.getText().toString().equals("NO DESCR")){
                      Toast.makeText(myApplication, "请扫描二维码！", Toast.LENGTH_SHORT).show();
                  } else if (lgs_rkxq_tv_tm.getText().toString().equals("NO DESCR")) {
                      Toast.makeText(myApplication, "请扫描条码！", Toast.LENGTH_SHORT).show();
                  } else {
                      QRCodeBd();
                  }
              }else {
                  Toast.makeText(myApplication, "请锁定二维码！！！", Toast.LENGTH_SHORT).show();
              }
              break;
          case  R.id.fac_th_cancel:
              // Cancel re-enables every input and button whatever the current flag is. It restores
              // prompts and black text and returns to flag 0 with an empty repeat reference.
              lgs_rkxq_et_smtm.setEnabled(true);
              lgs_rkxq_et_smtm.setClickable(true);
              lgs_rkxq_tv_tm.setEnabled(true);
              lgs_rkxq_tv_tm.setClickable(true);

              lgs_rkxq_et_smtm_two.setEnabled(true);
              lgs_rkxq_et_smtm_two.setClickable(true);
              lgs_rkxq_tv_tm_two.setEnabled(true);
              lgs_rkxq_tv_tm_two.setClickable(true);

              fac_kcpd_btn_sdgg.setEnabled(true);
              fac_kcpd_btn_sdgg.setClickable(true);
              fac_kcpd_btn_sdgg_two.setEnabled(true);
              fac_kcpd_btn_sdgg_two.setClickable(true);
              fac_kcpd_btn_sdgg.requestFocus();

              Drawable icon_lock_unlock = fac_kcpd_btn_sdgg_two.getResources().getDrawable(R.drawable.icon_lock_unlock);
              fac_kcpd_btn_sdgg.setBackground(icon_lock_unlock);
              fac_kcpd_btn_sdgg_two.setBackground(icon_lock_unlock);
              lgs_rkxq_tv_tm.setTextColor(getResources().getColor(R.color.black));
              lgs_rkxq_tv_tm_two.setTextColor(getResources().getColor(R.color.black));
              lgs_rkxq_tv_tm.setText(R.string.hankook_global_qsmtm);
              lgs_rkxq_tv_tm_two.setText(R.string.hankook_wl_er);
              flag=0;
              judgebarList.clear();
              Toast.makeText(myApplication, "清除所有数据！！！", Toast.LENGTH_SHORT).show();
              break;
      }
    }

    //绑定操作，传条码和二维码
    private void QRCodeBd() {
        // Sends what the text views display, not the contents of the edit fields.
        String newBarcode = lgs_rkxq_tv_tm.getText().toString();
        String qrc = lgs_rkxq_tv_tm_two.getText().toString();
        HttpParams params = new HttpParams();
        //参数部分
        params.put("type", "1001", new boolean[0]);
        params.put("mac", Constants.MAC, new boolean[0]);
        params.put("coding", newBarcode, new boolean[0]);
        params.put("QRCode", qrc, new boolean[0]);
         // Tagged with the activity so that onDestroy's cancelTag drops the request if the screen
         // closes before the reply.
         OkGo.get(com.telnovan.http.URL.BASE_URL + "/tmqrc/tmqrcbinding?").tag(LogisticsBDActivity.this).params(params).execute(new DialogCallback(LogisticsBDActivity.this) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Example: the body {"status":"success","data":"ok"} gives the success toast
                // followed by "ok". Any other status shows the failure toast with data; optString
                // yields "" for a missing key. A body that is not JSON reaches the catch.
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String status = jsonObject.optString("status");
                        String data = jsonObject.optString("data");

                        if ("success".equals(status)) {
                            Toast.makeText(myApplication, "请求成功！！！" + data, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(myApplication, "请求失败！" + data, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                            Toast.makeText(BaseApplication.appContext, "数据异常" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(BaseApplication.appContext, "网络或服务器异常", Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onError(Call call, Response response, Exception e) {
                // Transport or HTTP failures only show a toast with the exception message; the
                // fields stay as they were.
                Toast.makeText(myApplication, "请求失败！"+e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes every other key, so typed or hardware key input never reaches
        // the views. Codes enter this screen only through the scan broadcast.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BUTTON_A || event.getKeyCode()==KeyEvent.KEYCODE_BACK){//只放行 BUTTON_A 和返回键，其余按键全部拦截
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops scan delivery while the screen is not in front; onResume registers again.
        unregisterReceiver(scanReceiver);
        if (mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
            mediaPlayer.stop();
        }
        // The released player cannot be reused, which is why onResume builds a new one.
        mediaPlayer.release();  //释放资源
        mVibrator.cancel();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any bind request still pending for this activity.
        OkGo.getInstance().cancelTag(this);
        judgebarList.clear();
    }
}
