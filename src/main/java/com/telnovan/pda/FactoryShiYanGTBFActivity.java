/*
 * Runs a scanning screen that sends each newly entered barcode to a server and shows the server's
 * verdict. A TextWatcher on the barcode field sorts every edit into a tmflag state, and only a
 * first entry of a new code (state 3) reaches saoma. saoma trims the text and, when the device is
 * online, starts QueryBarcodeAsyncTask. That task posts the code along with the device and depart
 * fields from Constants, then counts successes, shows the returned message and empties the field.
 * The watcher callbacks share barcode, judgebarList and tmflag, and emptying the field is what
 * re-arms the screen for the next scan.
 */
package com.telnovan.pda;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *   实验胎 GT报废
 * */
public class FactoryShiYanGTBFActivity extends BaseActivity implements SlidingRelativeLayout.OnTouchActivitySlidingListener {

    private SlidingRelativeLayout ll_gctk_sledinglayout;
    private static String LogTag = "实验胎GT报废";
    private TextView title_tv = null;
    private TextView tv_departname =  null;
    private TextView tv_deviceid =  null;
    private TextView tv_tk_head_ckdh = null;
    private TextView tv_sybj_scannum = null;
    /**
     * Count of scans the server answered with status "success"; it is only ever incremented and is
     * shown in tv_sybj_scannum.
     */
    private int sybj_scannum = 0;
    private ImageView iv_back;
    private EditText tk_et_barcode = null;
    private int currentBarcodeIndex = -1;

    /**
     * Starts as the GCCK type; initView may replace it according to Constants.DEPART_TYPE.
     */
    private String TKHJ_CTYPE = Constants.TK_CTYPE_GCCK;
    private String SYHJ_CTYPE = Constants.TK_CTYPE_GCSY;


    private MediaPlayer mediaPlayer; // 播放类 提醒音
    private Vibrator mVibrator;
    /**
     * Passes the verdict of onTextChanged to afterTextChanged for the same edit: 0 both empty, 1
     * continued input, 2 field emptied, 3 new first code, 4 repeat of the last accepted code. It
     * is static, so all instances of this activity share it.
     */
    private static int tmflag = 0;
    /**
     * Code currently being handled; non-empty from its first entry until an edit empties the field
     * (state 2).
     */
    private String barcode =  "";
    /**
     * Always holds exactly one element, the last accepted code, which is compared against the next
     * first entry.
     */
    private List<String> judgebarList  = new ArrayList<>();

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_factory_shi_yan_bf);

		initView();

		// 获取振动器
		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		// 播放资源
		AssetFileDescriptor afd = null;
		try {
			// The alert tone is prepared once here, so the repeat branch can call start() without
			// preparing again.
			afd = getResources().getAssets().openFd("1262.mp3");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 实例化播放类
		mediaPlayer = new MediaPlayer();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.reset();
		}
		try {
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (afd != null) afd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Seed value so that judgebarList.get(0) has an element before any code has been accepted.
		judgebarList.add("_");

		//软键盘扫描
		tk_et_barcode.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

				// Removes line feeds and carriage returns that a scanner may append, so "A123\r\n"
				// is compared as "A123".
				String sss = s.toString().replaceAll("\n","").trim().replaceAll("\r","").trim();
				// The shortened ss is local and unused afterwards; all this branch does is set
				// state 1, so afterTextChanged sends no query.
				if (barcode.length() > 0 && sss.length() > 0) {       // 非首次键入
					String ss = sss;
					if (ss.contains(barcode)) {
						if (ss.length() > Constants.BarcodeLength) {
							ss = ss.substring(ss.length() - Constants.BarcodeLength);
						}
					}
					tmflag = 1;  // 连续输入
				}
				else if (barcode.length() > 0 && sss.length() == 0) { // 最后一次键入为空
					tmflag = 2;
					barcode = "";
				}
				else if (barcode.length() == 0 && sss.length() > 0) {
					// A repeat leaves barcode empty and judgebarList unchanged, so the same code
					// is rejected on every consecutive rescan until a different code is accepted.
					if(sss.equals(judgebarList.get(0))){
						mediaPlayer.start();
						// Android pattern: wait 500 ms, vibrate 200 ms, three times, as on the other
						// scan screens; -1 plays it once without repeating.
						mVibrator.vibrate(new long[] { 500, 200, 500, 200, 500, 200 }, -1);  //震动0.5秒，间隔0.2秒
						showToast("与上条条码重复",Toast.LENGTH_SHORT);
						tmflag = 4;
					}
					else{
						tmflag = 3;  // 首次键入（软键盘输入）
						// Set before the query is sent, so further edits of the same text fall
						// into state 1 and never send a second request.
						barcode = sss;
						judgebarList.clear();
						judgebarList.add(sss);
					}
				}
				else {
					tmflag = 0;  //全为空
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (tmflag == 3) {
					saoma(s);
				}
				else if (tmflag == 4) {    //与上条条码重复
					// Clearing fires onTextChanged again with empty text; because barcode is still
					// empty, that edit gives state 0.
					tk_et_barcode.getText().clear();
				}
			}

			private void saoma(Editable s1) {
				String ss = s1.toString().replaceAll("\n", "").trim().replaceAll("\r", "").trim();//当前barcode是刚修改之后的
					// Text shorter than 8 characters sends nothing and is cleared, which also
					// resets barcode through state 2.
					if (ss.length() >= 8) {   //最小条码字符，防止不必要的扫描请求
						if (ss.length() > Constants.BarcodeLength) {    // 可能为手动输入
							// Longer input keeps only its last Constants.BarcodeLength characters,
							// so a prefix typed before the scanned code is dropped.
							ss = ss.substring(ss.length() - Constants.BarcodeLength);
						}
						if (isOnline()) {
							new QueryBarcodeAsyncTask().execute(ss);
						} else {
							showToast("网络异常，请稍后再试！", Toast.LENGTH_LONG);
							// Emptying the field runs the watcher with empty text, which resets
							// barcode through state 2.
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
        title_tv  = (TextView)findViewById(R.id.titleName);
        tv_departname = (TextView)findViewById(R.id.departName);
        tv_deviceid  = (TextView)findViewById(R.id.deviceId);
        tv_sybj_scannum = (TextView)findViewById(R.id.tv_sybj_scannum);
        tv_tk_head_ckdh = (TextView)findViewById(R.id.tv_tk_head_ckdh);
        iv_back = (ImageView) findViewById(R.id.back);
        tk_et_barcode =  (EditText)findViewById(R.id.tk_et_barcode);

        title_tv.setText(R.string.sygtbf_gc);
        // The header labels are set only when both values exist; otherwise they keep their layout
        // text.
        if(Constants.DESTINATION != null && Constants.DEVICEID != null) {
            tv_departname.setText(Constants.DESTINATION);
            tv_deviceid.setText(Constants.DEVICEID);
        }
        // The checks run in order, so the last matching depart type decides the final value.
        if(Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)){
            TKHJ_CTYPE = Constants.TK_CTYPE_WLCK;
        }
        if(Constants.DEPART_TYPE_DLS.equals(Constants.DEPART_TYPE)){
            TKHJ_CTYPE = Constants.TK_CTYPE_DLSCK;
        }
        if(Constants.DEPART_TYPE_GCSY.equals(Constants.DEPART_TYPE)){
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

    /**
     * setText("") resets barcode through the watcher; refocusing makes the next scan land in the
     * barcode field.
     */
    public void clearData() {
        currentBarcodeIndex = -1;
        tk_et_barcode.setText("");
        tk_et_barcode.setFocusable(true);
        tk_et_barcode.setFocusableInTouchMode(true);
        tk_et_barcode.requestFocus();
    }


//管控按键
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes key-down events for delete, digits 0 to 9, star, pound and call, so they never
        // reach the field. Key-up events and all other keys pass through to the default handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_DEL)
                || (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_5)
                || (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_6)
                || (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_7)
                || (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_8)
                || (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_9)
                || (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_4)
                ||(event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_3)
                || (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_2)
                ||(event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_1)
                || (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_0)
                || (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_STAR)
                || (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_POUND)
                || (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_CALL)
                ) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }

    }
    //管控按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the barcode field has focus, this swallows D-pad up and down and any key code
        // whose string form appears in Constants.listkeyboard.
        if (((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                        && tk_et_barcode.hasFocus()) ||
                (Constants.listkeyboard.contains(String.valueOf(keyCode))
                        && tk_et_barcode.hasFocus())) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("StaticFieldLeak")
    class QueryBarcodeAsyncTask extends AsyncTask<String, Integer, String> {
        ProgressDialog pd; //进度对话框
        private String barcode = null;

        @SuppressWarnings("deprecation")
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(FactoryShiYanGTBFActivity.this);
            pd.setMessage("正在操作中，请稍候...");
            // The dialog cannot be cancelled, so the operator cannot scan again while a query is
            // pending.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null when the request throws IOException or returns a non-2xx code, and
            // onPostExecute reports null as a network or server error.
            String s = null;
            OkHttpClient client = null;
            try {
                client = new OkHttpClient();
                RequestBody bodyParams = new FormBody.Builder()
                        .add("type", "903")
                        .add("sytag", "5")
                        .add("dcode", Constants.DEVICEID)
                        .add("mac", Constants.MAC)
                        .add("barcode", params[0])
                        .add("depart_code", Constants.DEPARTURE_CODE)
                        .add("depart_type", Constants.DEPART_TYPE)
                        .build();
                Request request = new Request.Builder()
                        .url(Constants.URL_TK_BARCODE_SEL).post(bodyParams)
                        .tag(1)
                        .build();
                //发送请求获取响应
                Response response = client.newCall(request).execute();
                try {
                //判断请求是否成功
                if (response.isSuccessful()) {
                    BufferedSource buff = response.body().source();
                    s = buff.readUtf8();
                    // Recorded only after a successful response; it serves as the fallback message
                    // when the reply has no msg.
                    this.barcode = params[0];


                } else {
                    throw new IOException("Unexpected code " + response);
                }
                } finally {
                    response.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            currentBarcodeIndex = -1;
            // The reply must be JSON with a "status" string and a "data" string that itself parses
            // as a JSON object carrying "msg".
            if (result != null && !"".equals(result)) {
                try {
                    JSONObject allresult = new JSONObject(result);
                    String status = allresult.getString("status");

                    // 扫描成功：计数并显示返回信息
                    if ("success".equals(status)) {
                        String data = allresult.getString("data");
                        if(data != null && !"".equals(data) &&! "[]".equals(data)) {
                            JSONObject dataResult = new JSONObject(data);
                            // optString falls back to the sent barcode, and substring(1) drops the
                            // first character, so a msg of "xDone" is shown as "Done".
                            String msg = dataResult.optString("msg", barcode).substring(1);

                            sybj_scannum++;
                            tv_sybj_scannum.setText(String.valueOf(sybj_scannum));

                            // Emptying the field resets barcode through the watcher, ready for the
                            // next code; the counter has already been updated above.
                            tk_et_barcode.setText("");
                            tv_tk_head_ckdh.setText(msg);
                        }else{
                            // On this path the field is emptied and a log line is written.
                            tk_et_barcode.setText("");
                            HankookLog.info(LogTag, "轮胎报废，" + barcode + ", 条码信息不存在！");
                        }
                        // 扫描失败：显示原因并弹出提示框
                    } else {
                        // Any status other than "success" is parsed the same way, and the message
                        // is also shown in a modal dialog.
                        String data = allresult.getString("data");
                        if(data != null && !"".equals(data) &&! "[]".equals(data)) {
                            JSONObject dataResult = new JSONObject(data);
                            String msg = dataResult.optString("msg", barcode).substring(1);
                            tk_et_barcode.setText("");
                            tv_tk_head_ckdh.setText(msg);
                            new AlertDialog.Builder(FactoryShiYanGTBFActivity.this)
                                    .setMessage(msg)
                                    .setTitle("扫描结果")
                                    .setPositiveButton("ok", null)
                                    .create()
                                    .show();
                        } else {
                            tk_et_barcode.setText("");
                        }
                    }
                } catch (JSONException e) {
                    // getString throws when "status" or "data" is missing; the field is then
                    // emptied.
                    e.printStackTrace();
                    tk_et_barcode.setText("");
                }
            } else {
                // A null or empty body empties the field so the next scan counts as a first entry.
                judgebarList.set(0, "_");
                tk_et_barcode.setText("");
                showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
            }
        }
    }
    @Override
    public void SlidingFinish() {
        super.finish();
        FactoryShiYanGTBFActivity.this.finish();
    }
    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

}
