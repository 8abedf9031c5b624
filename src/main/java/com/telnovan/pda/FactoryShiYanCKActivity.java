/*
 * Scans barcodes for a factory or test outbound step: each scan is posted to a server, the reply
 * message is shown, and accepted scans are counted. A TextWatcher on the barcode field uses the
 * shared tmflag and the last accepted code to sort each change into a new scan, a repeat or an
 * emptied field. Only new scans of 8 or more characters start QueryBarcodeAsyncTask. The task
 * posts the form off the UI thread and handles the JSON reply back on it, where emptying the field
 * readies the watcher for the next scan. Keypad digit and related keys are swallowed.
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

/**
 * 工厂/实验出库
 */
public class FactoryShiYanCKActivity extends BaseActivity implements SlidingRelativeLayout.OnTouchActivitySlidingListener {
	private static String LogTag = "CTC仓库出库";
	private SlidingRelativeLayout ll_gctk_sledinglayout;
	private TextView title_tv = null;
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;
	private TextView tv_tk_head_ckdh = null;
	private TextView tv_sybj_scannum = null;
	/**
	 * Counts replies with status success; it lives only as long as this activity.
	 */
	private int sybj_scannum = 0;
	private ImageView iv_back;
	private EditText tk_et_barcode = null;
	private int currentBarcodeIndex =-1;
	
	private String TKHJ_CTYPE = Constants.TK_CTYPE_GCCK;//托盘类型：工厂出库
	private String SYHJ_CTYPE = Constants.TK_CTYPE_GCSY;//托盘类型：实验出库
	/**
	 * Static, so every instance of this activity shares it. onTextChanged writes it and
	 * afterTextChanged reads it for the same edit, acting only on 3 and 4.
	 */
	private static int tmflag=0;//扫描状态标识，1表示输入中含上条条码，2表示输入被清空，3表示正确并且不是重复扫描，4表示与上条条码重复
	/**
	 * Cleaned text of the accepted scan still in the field; reset to empty when the field is
	 * emptied.
	 */
	private String barcode="";
	/**
	 * Always holds one entry, the last accepted scan, for the repeat check.
	 */
	private List<String> judgebarList = new ArrayList<String>();
	private List<Map<String, String>> popuptplist = new ArrayList<Map<String, String>>();
	private Vibrator mVibrator;
	private MediaPlayer mediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_factory_shi_yan_ck);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initView();
		mVibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);// 震动
		//蜂鸣
		AssetFileDescriptor fileDescriptor = null;
		// If the asset fails to open, fileDescriptor stays null, so setDataSource throws below and
		// that catch leaves the player unprepared.
		try {
			fileDescriptor = getResources().getAssets()
					.openFd("1262.mp3");
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer = new MediaPlayer();			
		
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.reset();
			
		}
		try {
			mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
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
		// Seeds the list before the watcher is attached, so get(0) works on the very first scan.
		judgebarList.add("_");
		tk_et_barcode.addTextChangedListener(new TextWatcher() {  
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
 
            }
            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count) {
            	// Drops line breaks a scanner may append, e.g. "ABC123\r\n" becomes "ABC123".
            	String sss = s.toString().replaceAll("\n", "").trim().replaceAll("\r", "").trim();
            	if(barcode.length()>0 && sss.length()>0){
            		String ss=sss;
                    if(ss.contains(barcode)){
						if(ss.length()>Constants.BarcodeLength)
							ss.substring(ss.length() - Constants.BarcodeLength );
                    }
                    // Text changed while an accepted scan is still pending, so nothing is queried
                    // until the field is emptied.
                    tmflag=1;//扫错的情况或者是多条码粘在一起。
            	}else if(barcode.length()>0 && sss.length()==0){
            		// The field was emptied by setText("") after a reply or by clearData;
            		// resetting barcode lets the next text count as a new scan.
            		tmflag=2;//点了撤销键
            		barcode="";
            	}else if(barcode.length()==0 && sss.length()>0){//第一次进来的时候和点了撤销键这两种状态
            	    // A scan equal to the last accepted one beeps, vibrates and shows a toast.
            	    // Flag 4 makes afterTextChanged empty the field, and that change lands in the
            	    // last branch because barcode is still empty.
            	    if(sss.equals(judgebarList.get(0))){
            	        mediaPlayer.start();
						mVibrator.vibrate(new long[] { 500, 200, 500, 200, 500,
								200 }, -1);
						showToast("与上条条码重复", 0);
                        tmflag=4;
                    }
                    else{
            		    // New scan: store it as the pending barcode and as the reference for the
            		    // next repeat check.
            		    tmflag=3;
            		    barcode=sss;
            		    judgebarList.clear();
            		    judgebarList.add(sss);
                    }
            	}else{
            		tmflag=0;//正常的不能为空
            	}
            }
            @Override
            public void afterTextChanged(Editable s) {
                if(tmflag==3) {
                    saoma(s);
                }else if(tmflag==4){
					tk_et_barcode.getText().clear();
                }
            }
            //扫描条码信息查询
            private void saoma(Editable s){
	    		String ss = s.toString().replaceAll("\n", "").trim().replaceAll("\r", "").trim();
	    		// Shorter text is not queried and is cleared, which also resets barcode through the
	    		// watcher.
	    		if(ss.length()>=8){
		    		// Keeps the last Constants.BarcodeLength characters, so text two characters
		    		// too long loses its first two.
		    		if(ss.length()>Constants.BarcodeLength)
		    			ss = ss.substring(ss.length() - Constants.BarcodeLength);
		    		
					if(isOnline() ){
						new QueryBarcodeAsyncTask().execute(ss);//网络正常的查询条码
					} else{
						showToast("网络异常，请稍后再试！", Toast.LENGTH_LONG);
						// Emptying the field also resets barcode through the watcher.
						judgebarList.set(0, "_");
						clearData();//网络异常情况下清空数据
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
		
		title_tv.setText(R.string.syck_gc);
		if(Constants.DESTINATION != null && Constants.DEVICEID != null){
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);//设备ID直接绑定
		}
		//根据部门类型确定托盘类型
		if(Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)) {
			TKHJ_CTYPE = Constants.TK_CTYPE_WLCK;
		}
		if(Constants.DEPART_TYPE_DLS.equals(Constants.DEPART_TYPE)) {
			TKHJ_CTYPE = Constants.TK_CTYPE_DLSCK;
		}
		if(Constants.DEPART_TYPE_GCSY.equals(Constants.DEPART_TYPE)) {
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
	 * 清空条码输入栏并重新获取焦点
	 */
	public void clearData() {
		currentBarcodeIndex = -1;//扫描TK号的索引值
		// Going through setText lets the watcher see an empty field and reset barcode.
		tk_et_barcode.setText("");
		tk_et_barcode.setFocusable(true);
		tk_et_barcode.setFocusableInTouchMode(true);
		tk_et_barcode.requestFocus();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Down events of Delete, the digits, star, pound and Call are consumed before any view
		// sees them, so the keypad cannot change the field. Up events and all other keys go to
		// normal dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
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
				&& event.getKeyCode() == KeyEvent.KEYCODE_4) {
			return true;
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_3) {
			return true;
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_2) {
			return true;
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_1) {
			return true;
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_0) {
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
		// Up, down and any key whose code, as a decimal string, is in Constants.listkeyboard are
		// consumed only while the barcode field has focus.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (tk_et_barcode.hasFocus()) {// 获得焦点
				return true;
			}
		} else if (Constants.listkeyboard.contains(String.valueOf(keyCode))) {
			if (tk_et_barcode.hasFocus()) {// 获得焦点
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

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
	
	/**
	 * 条码信息查询
	 * 
	 */
	class QueryBarcodeAsyncTask extends AsyncTask<String, Integer, String>  {
		ProgressDialog pd ;
		/**
		 * Shadows the activity's barcode field. It is set only after a successful request and
		 * serves as the default message.
		 */
		private String barcode = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(FactoryShiYanCKActivity.this);
			pd.setMessage("正在操作中，请稍候...");
			// Non-cancelable, so the screen is blocked until onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.show();
		}
		
		/**
		 * 提交条码查询
		 * params[0] 当前扫的条码
		 */
		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try{
				OkHttpClient client = new OkHttpClient();
				RequestBody bodyParams = new FormBody.Builder()
						.add("type", "903")
						.add("sytag", "2")
						.add("dcode", Constants.DEVICEID)
						.add("mac", Constants.MAC)
						.add("barcode", params[0])
						.add("depart_code", Constants.DEPARTURE_CODE)//出库为出发点
						.add("depart_type", Constants.DEPART_TYPE)
						.build();		
				
				Request request = new Request.Builder()
						.url(Constants.URL_TK_BARCODE_SEL)
						.post(bodyParams)
						.tag(1)
						.build();
				
				// Runs synchronously on the worker thread. A non-2xx status becomes an
				// IOException, so it ends in a null result like a network error.
				Response response = client.newCall(request).execute();
				if (!response.isSuccessful()) {
					response.close();
					throw new IOException("Unexpected code " + response);
				}
				BufferedSource buff = response.body().source();
				resultData = buff.readUtf8();
				response.close();
				barcode = params[0];
				
			} catch(IOException e) {
				e.printStackTrace();
			}
			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			currentBarcodeIndex = -1;
			if(result != null && !"".equals(result)){
				try {
					JSONObject allresult = new JSONObject(result);
					// getString throws JSONException when status or data is missing. That is
					// printed and reported, and the field is cleared.
					String status = allresult.getString("status");
					if("success".equals(status)){
						String data = allresult.getString("data");
						if(data != null && !"".equals(data)&& !"[]".equals(data)){
							JSONObject dataResult = new JSONObject(data);
							// Defaults to the scanned barcode, then drops the first character, so
							// "Xok" is shown as "ok".
							String msg = dataResult.optString("msg", barcode);
							msg = msg.substring(1);
							
							// Only this branch counts a scan. Clearing the field resets the
							// watcher for the next one.
							sybj_scannum = sybj_scannum + 1;
							tv_sybj_scannum.setText(String.valueOf(sybj_scannum));//扫描条码数量
							tk_et_barcode.setText("");//清空输入栏
							tv_tk_head_ckdh.setText(msg);//显示返回信息
						} else {
							// The field is cleared here, so the watcher resets barcode.
							tk_et_barcode.setText("");
							HankookLog.info(LogTag, "CTC仓库出库，" + barcode + ", 条码信息不存在！");
						}
					} else {
						// A non-success status shows the server message in the header and in a
						// dialog, without counting the scan.
						String data = allresult.getString("data");
						if(data != null && !"".equals(data)&& !"[]".equals(data)){
							JSONObject dataResult = new JSONObject(data);
							String msg = dataResult.optString("msg", barcode);
							msg = msg.substring(1);
							tk_et_barcode.setText("");//清空输入栏
							tv_tk_head_ckdh.setText(msg);//显示返回信息
							//提示框只显示返回值
							new AlertDialog.Builder(FactoryShiYanCKActivity.this)
								.setMessage(msg)
								.setTitle("扫描结果")
								.setPositiveButton("ok",null)
								.create().show();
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
				// judgebarList is reset, so the same code can be scanned again right away.
				judgebarList.set(0, "_");
				tk_et_barcode.setText("");
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}		
		}			
	}
	

}
