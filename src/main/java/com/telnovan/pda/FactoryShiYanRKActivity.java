/*
 * Runs a scan-entry screen where each barcode read into the input field is posted to the server,
 * and the server's reply updates a success counter and a message line. A TextWatcher coordinates
 * the shared fields barcode, tmflag and judgebarList. It blocks an immediate repeat of the last
 * accepted scan with sound, vibration and a toast. Any other new scan goes through saoma to
 * QueryBarcodeAsyncTask. Number, delete and similar keys are swallowed, so the field is filled
 * only by scanner input.
 */
package com.telnovan.pda;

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
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public class FactoryShiYanRKActivity extends BaseActivity implements
		SlidingRelativeLayout.OnTouchActivitySlidingListener {
	private SlidingRelativeLayout ll_gctk_sledinglayout;
	private static String LogTag = "CTC仓库入库";
	private TextView title_tv = null; // 标题栏
	private TextView tv_departname = null; // 部门名称
	private TextView tv_deviceid = null; // 设备编号
	private TextView tv_tk_head_ckdh = null; // 出库单号、重量
	private TextView tv_sybj_scannum = null; // 本次数量
	/**
	 * Counts scans the server reported as successful during this screen's life; shown in
	 * tv_sybj_scannum.
	 */
	private int sybj_scannum = 0;
	private EditText tk_et_barcode = null; // 条码编码框
	private int currentBarcodeIndex = -1;
	private String TKHJ_CTYPE = Constants.TK_CTYPE_GCCK;
	private String SYHJ_CTYPE = Constants.TK_CTYPE_GCSY;
	/**
	 * Holds the scan currently in the field; it is reset to "" only when the field becomes empty,
	 * which re-arms the watcher for the next scan.
	 */
	private String barcode = "";
	/**
	 * Carries the state chosen in onTextChanged to afterTextChanged: 1 means more text on an
	 * accepted scan, 2 means field emptied, 3 means new scan, 4 means duplicate, and 0 means none
	 * of these. It is static, so it is shared across instances.
	 */
	private static int tmflag = 0;
	/**
	 * Always holds exactly one entry, the last accepted scan, so get(0) in the watcher cannot
	 * fail.
	 */
	private List<String> judgebarList = new ArrayList<String>();
	private ImageView iv_back;
	private List<Map<String, String>> popuptplist = new ArrayList<Map<String, String>>();
	private Vibrator mVibrator;
	private MediaPlayer mediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_factory_shi_yan_rk);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initView();
		// The MediaPlayer is prepared here once, so the duplicate path only has to call start().
		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		AssetFileDescriptor localAssetFileDescriptor = null;
		try {
			localAssetFileDescriptor = getResources().getAssets().openFd("1262.mp3");
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer = new MediaPlayer();
		if(mediaPlayer.isPlaying()){
			mediaPlayer.reset();
		}
        try {
        	mediaPlayer.setDataSource(localAssetFileDescriptor.getFileDescriptor(), localAssetFileDescriptor.getStartOffset(), localAssetFileDescriptor.getLength());
        	mediaPlayer.prepare();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		if (localAssetFileDescriptor != null) {
			try {
				localAssetFileDescriptor.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        // Seeds the list so the first scan has something to compare against.
        judgebarList.add("_");
		tk_et_barcode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String sss = s.toString().replaceAll("\n", "").trim().replaceAll("\r", "").trim();
				// Only a transition from an empty barcode to non-empty text counts as a new scan;
				// further characters on an accepted scan fall into this branch and trigger
				// nothing.
				if(barcode.length() > 0 && sss.length() > 0){
					if(sss.contains(barcode) && sss.length() > Constants.BarcodeLength){
						sss = sss.substring(sss.length() - Constants.BarcodeLength);
					}
					tmflag = 1;
				}else if(barcode.length() > 0 && sss.length() == 0){
					tmflag = 2;
					barcode = "";
				}else if(barcode.length() == 0 && sss.length() > 0){
					if(sss.equals(judgebarList.get(0))){
						mediaPlayer.start();
						// With repeat -1 the pattern runs once: wait 500 ms, vibrate 200 ms,
						// repeated three times.
						mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
						showToast("与上条条码重复", Toast.LENGTH_SHORT);
						tmflag = 4;
					}else{
						tmflag = 3;
						barcode = sss;
						judgebarList.clear();
						judgebarList.add(sss);
					}
				}else{
					tmflag = 0;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after the edit is applied, so saoma reads the full text; clearing on 4
				// re-enters onTextChanged with empty text and barcode "", which yields tmflag 0.
				if(tmflag == 3){
					saoma(s);
				}else if(tmflag == 4){
					tk_et_barcode.getText().clear();
				}
			}

			private void saoma(Editable s1) {
				String ss = s1.toString().replaceAll("\n", "").trim().replaceAll("\r", "").trim();
				// Scans shorter than 8 characters are ignored and cleared; longer ones keep only
				// their last Constants.BarcodeLength characters.
				if (ss.length() >= 8) {
					if (ss.length() > Constants.BarcodeLength) {
						ss = ss.substring(ss.length() - Constants.BarcodeLength);
					}
						if (isOnline()) {// 在线入库
							new QueryBarcodeAsyncTask().execute(ss);
						} else {
							showToast("网络异常，请稍后再试！", Toast.LENGTH_LONG);
							judgebarList.set(0, "_");
							clearData();// 清除
						}
				} else {
					clearData();
				}
			}
		});
	}

	/**
	 * 初始化定义控件
	 */
	private void initView() {
		// 第一步：将显示控制化
		ll_gctk_sledinglayout = (SlidingRelativeLayout) findViewById(R.id.ll_gctk_sledinglayout);
		// 第二步：根据每一个控件布局定义变量
		title_tv = (TextView) findViewById(R.id.titleName);
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);
		tv_sybj_scannum = (TextView) findViewById(R.id.tv_sybj_scannum);
		tv_tk_head_ckdh = (TextView) findViewById(R.id.tv_tk_head_ckdh);
		iv_back = (ImageView) findViewById(R.id.back);
		tk_et_barcode = (EditText) findViewById(R.id.tk_et_barcode);
		// 第三步：给标题栏赋值
		title_tv.setText(R.string.syrk_gc);
		// The header labels are filled only when both values are set; otherwise they keep their
		// layout text.
		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}
		// Later matches override earlier ones; if DEPART_TYPE matches none, the field
		// initializer's TK_CTYPE_GCCK stays.
		if (Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)) {
			TKHJ_CTYPE = Constants.TK_CTYPE_WLCK;
		}
		if (Constants.DEPART_TYPE_DLS.equals(Constants.DEPART_TYPE)) {
			TKHJ_CTYPE = Constants.TK_CTYPE_DLSCK;
		}
		if (Constants.DEPART_TYPE_GCSY.equals(Constants.DEPART_TYPE)) {
			TKHJ_CTYPE = Constants.TK_CTYPE_GCSY;
		}
		// 设置滑动监听
		ll_gctk_sledinglayout.SetOnTouchActivitySlidingListener(this);
		// 设置返回退出界面
		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FactoryShiYanRKActivity.this.finish();
			}
		});
		
	}

	/**
	 * 清除
	 */
	public void clearData() {
		currentBarcodeIndex = -1;
		tk_et_barcode.setText("");
		tk_et_barcode.setFocusable(true);
		tk_et_barcode.setFocusableInTouchMode(true);
		tk_et_barcode.requestFocus();
	}

	/**
	 * Consumes only ACTION_DOWN for digits, star, pound, call and delete, so those presses never
	 * reach any view, while their ACTION_UP events still pass on.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DEL:
				return true;
			case KeyEvent.KEYCODE_5:
				return true;
			case KeyEvent.KEYCODE_6:
				return true;
			case KeyEvent.KEYCODE_7:
				return true;
			case KeyEvent.KEYCODE_8:
				return true;
			case KeyEvent.KEYCODE_9:
				return true;
			case KeyEvent.KEYCODE_4:
				return true;
			case KeyEvent.KEYCODE_3:
				return true;
			case KeyEvent.KEYCODE_2:
				return true;
			case KeyEvent.KEYCODE_1:
				return true;
			case KeyEvent.KEYCODE_0:
				return true;
			case KeyEvent.KEYCODE_STAR:
				return true;
			case KeyEvent.KEYCODE_POUND:
				return true;
			case KeyEvent.KEYCODE_CALL:
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the barcode field has focus, DPAD up/down and any key code listed in
		// Constants.listkeyboard are consumed, which keeps focus and input on the field.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (tk_et_barcode.hasFocus()) {
				return true;
			}
		} else if (Constants.listkeyboard
				.contains(String.valueOf(keyCode))) {
			if (tk_et_barcode.hasFocus()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	class QueryBarcodeAsyncTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;
		/**
		 * Shadows the activity's barcode field; inside this task, barcode refers to the value set
		 * in doInBackground.
		 */
		private String barcode = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A non-cancelable dialog blocks the screen until onPostExecute dismisses it, so only
			// one request runs at a time from user input.
			pd = new ProgressDialog(FactoryShiYanRKActivity.this);
			pd.setMessage("正在操作中，请稍候...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				OkHttpClient client = new OkHttpClient();
				RequestBody bodyParams = new FormBody.Builder()
						.add("type", "903")
						.add("sytag", "1")
						.add("dcode", Constants.DEVICEID)
						.add("mac", Constants.MAC)
						.add("barcode", params[0])
						.add("depart_code", Constants.DEPARTURE_CODE)
						.add("depart_type", Constants.DEPART_TYPE)
						.build();
				Request request = new Request.Builder()
						.url(Constants.URL_TK_BARCODE_SEL)
						.post(bodyParams)
						.tag(1)
						.build();
				Response response = client.newCall(request).execute();
				// A non-2xx reply is thrown and caught below, so the task returns null and
				// this.barcode stays null.
				if (!response.isSuccessful()){
					response.close();
					throw new IOException("Unexpected code " + response);
				}else{
					BufferedSource buff = response.body().source();
					resultData = buff.readUtf8();
					response.close();
					this.barcode = params[0];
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
			// A null or empty result, covering any network or HTTP failure, clears the field and
			// shows a toast instead of parsing.
			if (result != null && !"".equals(result)) {
				try {
					JSONObject allresult = new JSONObject(result);
					// getString throws JSONException if status or data is missing; the catch below
					// prints and reports it and clears the field, with the dialog already dismissed.
					String status = allresult.getString("status");// success:fail
					if ("success".equals(status)) {
						
						String data = allresult.getString("data");
						// An empty or "[]" data on success is logged and the field is cleared;
						// the counter is unchanged.
						if (data == null || "".equals(data) || "[]".equals(data)) {
							tk_et_barcode.setText("");
							HankookLog.info(LogTag, "CTC仓库入库，" + barcode + ", 条码信息不存在！");
						} else {
							JSONObject dataResult = new JSONObject(data);
							// Falls back to the scanned barcode when data has no msg, then drops
							// the first character; for example, "X123" is shown as "123".
							String msg = dataResult.optString("msg", this.barcode).substring(1);
							sybj_scannum++;
							tv_sybj_scannum.setText(String.valueOf(sybj_scannum));
							// Emptying the field makes the watcher reset the activity's barcode,
							// ready for the next scan.
							tk_et_barcode.setText("");
							tv_tk_head_ckdh.setText(msg);
						}
					} else {
						
						String data = allresult.getString("data");
						// On a non-success status, the message is shown in a dialog only when data
						// has content; the counter is never incremented on this path.
						if (data != null && !"".equals(data) && !"[]".equals(data)) {
							JSONObject dataResult = new JSONObject(data);
							String msg = dataResult.optString("msg", this.barcode).substring(1);
							tk_et_barcode.setText("");
							tv_tk_head_ckdh.setText(msg);
							new AlertDialog.Builder(FactoryShiYanRKActivity.this)
							.setMessage(msg).setTitle("扫描结果")
							.setPositiveButton("ok", null).create().show();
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

}
