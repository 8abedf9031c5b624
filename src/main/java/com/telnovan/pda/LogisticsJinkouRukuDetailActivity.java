/*
 * Runs a scanning screen for one delivery number (currentCkdh) and one spec code (ggcode). Each
 * barcode that is scanned or typed is posted to the server at once, stored locally for a later
 * batch post, or stored locally when the device is offline. A TextWatcher on et_barcode uses the
 * static tmflag and the barcode field to tell a fresh scan apart from a cleared field, a repeat of
 * the previous scan, or a second scan that arrives before the first was cleared, and it passes
 * fresh scans to saoma. Server replies come back through tmSubmit or plckTask, which write barcode
 * rows through db and raise the counters tv_sucnum, tv_cfnum, tv_ycsl and tv_bbqrsl, while tv_wtj
 * shows how many rows db.queryWtjData returns. Leaving by the back key or the back icon writes
 * tv_sjnum to the local delivery record and posts all counters through postDataTask, which then
 * finishes the activity.
 */
package com.telnovan.pda;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovan.pda.common.Constants;
import com.telnovan.pda.common.HankookLog;
import com.telnovan.pda.common.Tools;
import com.telnovan.pda.db.HankooktiredbManager;
import com.telnovan.pda.db.NetHelper;
import com.telnovan.pda.entity.Factory_ck_barinfo;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsJinkouRukuDetailActivity extends BaseActivity {
	private TextView title_tv = null;
	/**
	 * Tag passed to every log helper call on this screen, so its entries can be grouped.
	 */
	private static String LogTag="物流入库";
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;
	private TextView ck_chukudanhao = null;
	private TextView rk_ggcode = null;
	private TextView ck_wuliugongsi = null;
	private TextView ck_xuqiushuliang = null;
	private TextView ck_shijishuliang = null;
	private TextView ck_luntaiguige = null;
	private TextView ck_wuliugongsi_view = null;
	private EditText et_barcode = null;
	private TextView tv_wtj = null;
	private TextView tv_ycsl = null;
	private TextView tv_xqnum = null;
	private TextView tv_sjnum = null;
	private TextView tv_sucnum = null;
	private TextView tv_cfnum = null;
	private TextView tv_bbqrsl = null;
	private TextView agent_rk_barcode_tmp = null;
	/**
	 * Filled from the launching Intent's "ckdh" extra and stays empty if that extra is missing;
	 * every db query and server post is keyed by this value together with ggcode, and it is stored
	 * in the DELIVERY column.
	 */
	private String currentCkdh = "";
	private String ggcode = "";
	private String ggdesc="";
	/**
	 * Filled from the "kunnr" extra; it is sent to the server as tar_code and stored locally as
	 * KUNNR.
	 */
	private String tar_code = "";
	/**
	 * Its listener copies the checked state into the static Constants.FiveSubmitFlag, which
	 * selects batch mode in saoma, so the setting is shared with any other code that reads that
	 * constant.
	 */
	private CheckBox checkbox_autosubmit = null;
	private ImageView iv_back = null;
	private TextView tv_fangda = null;
	/**
	 * Static handshake between onTextChanged and afterTextChanged: 0 means nothing to do, 1 means
	 * a second code was appended while one was pending, 2 means the field was cleared, 3 means a
	 * fresh scan that afterTextChanged must pass to saoma, and 4 means a repeat that
	 * afterTextChanged must clear.
	 */
	private static int tmflag=0;
	/**
	 * Incremented only by forceSubmitTask, which writes it to tv_sucnum. It starts at 0 and is not
	 * read back from the view.
	 */
	private int sucnum;
	private int ycnum;
	private String xqsl;
	private String sjsl;
	private PopupWindow xqsPopupwindow;
	/**
	 * Set to 1 after tmSubmit has made sure a local delivery record exists, so that check runs
	 * once per activity instance.
	 */
	private int flag=0;
	private PopupWindow bigDetailPopupwindow;
	private HankooktiredbManager db = new HankooktiredbManager();
	/**
	 * Number of codes stored locally in batch mode since the last plck call; saoma resets it once
	 * it equals Constants.MaxSubmitNum.
	 */
	private int noSubmitNum = 0;
	private RelativeLayout rl_chuku_content;
	private MediaPlayer mediaPlayer;
	private EditText et_autoprint;
	private Button btn_autoprint;
	/**
	 * Latest result of db.queryWtjData for this delivery and spec code; only its size is shown, in
	 * tv_wtj.
	 */
	private List<Factory_ck_barinfo> barinfolist;
	private PopupWindow mPopupwindow;
	private Vibrator mVibrator;
	private TextView fangdatishi;
	/**
	 * Code currently held in et_barcode, taken from the last fresh scan. It is empty once the
	 * field has been cleared, and the watcher uses empty versus non-empty to decide which case
	 * applies.
	 */
	private String barcode = "";
	private String wlgs;
	private String ckrq;
	/**
	 * Always holds exactly one element, the last accepted scan. It is seeded with "_" so that
	 * get(0) works before the first scan.
	 */
	private List<String> judgebarList=new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate and setContentView must run before initView, because initView looks up
		// views in the inflated layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_jinkouruku_detail);
		initView();
		//震动
		mVibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        
		// Loads the alert sound asset once into a MediaPlayer, which tmSubmit and the duplicate
		// check replay with start(); if openFd throws, sound stays null and the exception in
		// setDataSource is caught below.
		AssetFileDescriptor sound = null;
		try {
			sound = getResources().getAssets().openFd("1262.mp3");
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer = new MediaPlayer();
        // 如果正在播放音乐
		if(mediaPlayer.isPlaying()) {
			// 重置播放器
			mediaPlayer.reset();
        }
		try {
			mediaPlayer.setDataSource(sound.getFileDescriptor(), sound.getStartOffset(), sound.getLength());
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sound != null) {
				try {
					sound.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Seeds the last-scan holder so the duplicate comparison in onTextChanged has an element
		// to compare against.
		judgebarList.add("_");
		Bundle bundle = getIntent().getExtras();
		// Without a "ckdh" extra the header views keep their layout text and the keys stay empty,
		// yet the db query below still runs with those empty keys.
		if (bundle != null && bundle.getString("ckdh")!=null) {
			currentCkdh = bundle.getString("ckdh");
			ggcode = bundle.getString("ggcode");
			ggdesc = bundle.getString("guige");
			xqsl = bundle.getString("xqsl");
			sjsl = bundle.getString("sjsl");
			ckrq = bundle.getString("ckrq");
			tar_code=bundle.getString("kunnr");
			
			ck_chukudanhao.setText(currentCkdh);
			rk_ggcode.setText(ggcode);
			ck_xuqiushuliang.setText(xqsl);
			ck_shijishuliang.setText(sjsl);
			
			tv_xqnum.setText(xqsl);
			tv_sjnum.setText(sjsl);
			tv_sucnum.setText(sucnum + "");
			
			ck_luntaiguige.setText(ggdesc);
		}

		// Initial count of locally stored rows, so a reopened screen shows codes left over from an
		// earlier session.
		barinfolist = db.queryWtjData(currentCkdh, ggcode);
		tv_wtj.setText(barinfolist.size() + "");
	
		et_barcode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Scanners may append CR or LF, so both are removed before any comparison;
				// "A123\r\n" and "A123" are treated as the same code.
				String sss = s.toString().replaceAll("\n", "").trim();
				sss = sss.toString().replaceAll("\r", "").trim();
				
				// A code is still pending and more text arrived, which happens when a second scan
				// is appended before an online submit has cleared the field. With barcode
				// "A123456789" and text "A123456789B987654321", the text after the barcode,
				// "B987654321", is stored locally for a later post.
				if(barcode.length()>0&&sss.length()>0){
					String ss = sss.toString();
					if(ss.indexOf(barcode)>=0){
						ss = ss.substring(ss.indexOf(barcode)+barcode.length());
					}
					
					String inputtype="0";
					if(btn_autoprint.getVisibility()==View.VISIBLE){
						inputtype="1";
					}
					db.addDatatoBcmDetail(ss,ggcode,currentCkdh,tar_code,Constants.BC_FG_WLRKJK,"0","","","",inputtype);
					
					tmflag=1;
					barinfolist = db.queryWtjData(currentCkdh, ggcode);
					HankookLog.info(LogTag, "条码扫描："+ss+",入库单号："+currentCkdh+",规格号："+ggcode+"---连续扫码未提交!");
					tv_wtj.setText(barinfolist.size() + "");
				}else if(barcode.length()>0&&sss.length()==0){
					tmflag=2;
					barcode="";
				}else if(barcode.length()==0&&sss.length()>0){
					if(sss.toString().equals(judgebarList.get(0))){
						mediaPlayer.start();
						// Repeat alert: three 500 ms pulses separated by 200 ms pauses; -1 means
						// the pattern plays once.
						mVibrator.vibrate(new long[]{500,200,500,200,500,200},-1);
						showToast("与上条条码重复",0);
						tmflag=4;
						HankookLog.info(LogTag, "条码扫描："+sss.toString()+",出库单号："+currentCkdh+",规格号："+ggcode+"---和上条条码重复，不做处理!");
					}else{
						// Record the new code as both the pending code and the duplicate reference
						// before afterTextChanged calls saoma.
						tmflag=3;
						barcode=sss.toString();
						judgebarList.clear();
						judgebarList.add(sss.toString());
					}
				}else{
					tmflag=0;
					System.out.println("12536435423145325423457654234568254");
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after onTextChanged has set tmflag, so the decision made there is carried
				// out here with the same cleaned text.
				String ss = s.toString().replaceAll("\n", "").trim();
				ss = ss.toString().replaceAll("\r", "").trim();
				
				if(tmflag==3){
					saoma(ss);
				}else if(tmflag == 4){
					// Clearing the field fires the watcher again with empty text and no pending
					// code, which sets tmflag to 0 and ends the cycle.
					et_barcode.setText("");
					et_autoprint.setText("");
				}
			}
		});
	}

	/**
	 * Routes one code: codes shorter than 8 characters are rejected, offline codes are stored
	 * locally, and online codes are either posted at once through SMsubmitTask or collected into
	 * batches of Constants.MaxSubmitNum that plck posts together.
	 */
	public void saoma(String s) {
		String ss = s.toString().replaceAll("\n", "").trim();
		ss = ss.toString().replaceAll("\r", "").trim();
		if (ss.length() >= 8) {
			// Re-reads the local count only when the display is not "0", so the increments below
			// start from the stored rows and not from a stale number.
			if(!"0".equals(tv_wtj.getText().toString())){
				barinfolist = db.queryWtjData(currentCkdh, ggcode);
				tv_wtj.setText(barinfolist.size() + "");
			}
			
			if (isOnline()) {

				if (!Constants.FiveSubmitFlag) {
					new SMsubmitTask().execute(ss);
				} 
				// 如果批量自动提交标志开启
				else {
					noSubmitNum++;
					// tv_wtj must hold an integer here; it is raised by one instead of being
					// re-queried.
					int tempnum = Integer.parseInt(tv_wtj.getText().toString().trim());
					tv_wtj.setText((tempnum+1) + "");
					String inputtype="0";
					if(btn_autoprint.getVisibility()==View.VISIBLE){
						inputtype="1";
					}
					db.addDatatoBcmDetail(ss,ggcode,currentCkdh,tar_code,Constants.BC_FG_WLRKJK,"0","","","",inputtype);
					// 达到批量数量时提交
					if (noSubmitNum == Constants.MaxSubmitNum) {
						plck();
						showToast("批量提交", 1);
						// Clearing et_barcode makes the watcher reset the pending barcode, which
						// is what lets the next scan count as fresh.
						et_barcode.setText("");
						et_autoprint.setText("");
						noSubmitNum=0;
					} else {
						et_barcode.setText("");
						et_autoprint.setText("");
						HankookLog.info(LogTag, "条码扫描："+ss+",入库单号："+currentCkdh+",规格号："+ggcode+"---未提交!");
					}
				}

			} else {
				// Offline: the code is kept locally and the user is pointed to the list opened by
				// loadWtjActivity to submit it later.
				showToast("抱歉，网络异常，请到未提交列表进行入库", 1);
				int tempnum = Integer.parseInt(tv_wtj.getText().toString().trim());
				tv_wtj.setText((tempnum+1) + "");
				
				String inputtype="0";
				if(btn_autoprint.getVisibility()==View.VISIBLE){
					inputtype="1";
				}
				db.addDatatoBcmDetail(ss,ggcode,currentCkdh,tar_code,Constants.BC_FG_WLRKJK,"0","","","",inputtype);
				HankookLog.info(LogTag, "条码扫描："+ss+",入库单号："+currentCkdh+",规格号："+ggcode+"---网络异常未提交!");
				et_barcode.setText("");
				et_autoprint.setText("");
			}
		} else {
			// Empty text is ignored silently; any other short text clears both inputs and resets
			// barcode so the next scan is treated as fresh.
			if (!"".equals(ss.toString())) {
				et_barcode.setText("");
				et_autoprint.setText("");
				barcode="";
				showToast(ss + "条码格式不正确，请重新扫描！", 1);
			}
		}
	}
	
	/**
	 * Binds the views and wires the mode toggle, the batch checkbox, the counter taps and the back
	 * icon. Whether btn_autoprint is visible later decides the inputtype value "0" or "1" that is
	 * sent with every code.
	 */
	private void initView() {
		title_tv = (TextView) findViewById(R.id.titleName);
		ck_chukudanhao = (TextView) findViewById(R.id.rk_chukudanhao);
		rk_ggcode = (TextView) findViewById(R.id.rk_ggcode);
		ck_wuliugongsi = (TextView) findViewById(R.id.rk_wuliugongsi);
		ck_wuliugongsi_view = (TextView) findViewById(R.id.rk_wuliugongsi_view);
		ck_xuqiushuliang = (TextView) findViewById(R.id.ru_tv_xqnum);
		ck_shijishuliang = (TextView) findViewById(R.id.ru_tv_sjnum);
		ck_luntaiguige = (TextView) findViewById(R.id.rk_luntaiguige);
		et_barcode = (EditText) findViewById(R.id.rk_et_barcode);
		tv_wtj = (TextView) findViewById(R.id.ru_tv_wtj);
		tv_ycsl = (TextView) findViewById(R.id.ru_tv_ycsl);
		tv_xqnum = (TextView) findViewById(R.id.ru_tv_xqnum);
		tv_sjnum = (TextView) findViewById(R.id.ru_tv_sjnum);
		tv_sucnum = (TextView) findViewById(R.id.ru_tv_sucnum);
		tv_cfnum = (TextView) findViewById(R.id.ru_tv_cfsl);
		checkbox_autosubmit = (CheckBox) findViewById(R.id.checkbox_autosubmit);
		iv_back = (ImageView) findViewById(R.id.back);
		tv_fangda = (TextView) findViewById(R.id.fangdatishi);
		tv_bbqrsl = (TextView) findViewById(R.id.ru_tv_bbqrsl);
		tv_xqnum.setBackgroundColor(0);
		tv_sjnum.setBackgroundColor(0);
		tv_sucnum.setBackgroundColor(0);
		tv_ycsl.setBackgroundColor(0);
		tv_wtj.setBackgroundColor(0);

		et_autoprint = (EditText) findViewById(R.id.et_barcode_autoprint);
		fangdatishi=(TextView)findViewById(R.id.fangdatishi);
		btn_autoprint=(Button)findViewById(R.id.btn_autoprint);
		// The toggle is shown only when Constants.ISSDSR is not "0"; otherwise the screen stays in
		// scanner mode.
		if(!"0".equals(Constants.ISSDSR)){
			fangdatishi.setVisibility(View.VISIBLE);
			fangdatishi.setText("手动提交");
		}
		fangdatishi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches between scanner entry (et_barcode plus checkbox) and typed entry
				// (et_autoprint plus btn_autoprint); batch mode is hidden while typing, but
				// Constants.FiveSubmitFlag keeps whatever value it had.
				if(et_barcode.getVisibility()==View.VISIBLE){
					fangdatishi.setText("扫码提交");
					et_autoprint.setVisibility(View.VISIBLE);
					et_barcode.setVisibility(View.GONE);
					checkbox_autosubmit.setVisibility(View.GONE);
					btn_autoprint.setVisibility(View.VISIBLE);
				}else{
					fangdatishi.setText("手动提交");
					et_autoprint.setVisibility(View.GONE);
					et_barcode.setVisibility(View.VISIBLE);
					checkbox_autosubmit.setVisibility(View.VISIBLE);
					btn_autoprint.setVisibility(View.GONE);
				}
			}
		});
		title_tv.setText(R.string.jinkouruku_wl);
		if ("WL".equals(Constants.DEPART_TYPE)) {
			ck_wuliugongsi_view.setText(R.string.logistics_company);
		}
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);
		tv_wtj.getPaint().setFlags(8);
		tv_sjnum.getPaint().setFlags(8);

		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}
		checkbox_autosubmit.setChecked(false);
		// Resetting the box to unchecked does not fire the listener, because it is registered
		// afterwards, so Constants.FiveSubmitFlag keeps its earlier value until the box is tapped
		// or onDestroy resets it.
		checkbox_autosubmit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				checkbox_autosubmit.setChecked(isChecked);
				Constants.FiveSubmitFlag = isChecked;
			}
		});

		tv_wtj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadWtjActivity();
			}
		});

		tv_xqnum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Same exit flow as the back key in onKeyDown: a long vibration, then a confirmation
		// dialog.
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mVibrator.vibrate(3000);
				new AlertDialog.Builder(LogisticsJinkouRukuDetailActivity.this)
						.setTitle("温馨提示")
						.setMessage("确定要退出？")
						.setPositiveButton(
								"确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										Log.i("test","rkd详情退出更改数据库实际数量");
										// tv_sjnum must hold an integer; the local record is
										// updated before the network post, so it is saved even if
										// the post fails.
										db.updateDeliveryAq(Integer.parseInt(tv_sjnum.getText().toString().trim()),Tools.getFormatTime("yyyyMMddHHmmss"),currentCkdh,ggcode);
										new postDataTask().execute();
										
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mVibrator.cancel();
							}
						}).show();
			}
		});
		// Tapping the actual-quantity counter refreshes it from the server through
		// UpdateSjnumTask.
		tv_sjnum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new UpdateSjnumTask().execute();
			}
		});
	}

	/**
	 * Handler for typed entry: it requires exactly Constants.BarcodeLength characters, unlike
	 * saoma's minimum of 8, and then follows the same path as a scan.
	 */
	public void btnautoprint(View view){
		String tm=et_autoprint.getText().toString().trim();
		if("".equals(tm)){
			showToast("请输入条码号！", 1);
		}else if (tm.length() != Constants.BarcodeLength) {
			showToast("条码长度为10位！", 1);
		}else{
			saoma(tm);
		}
	}
	
	/**
	 * Opens FactoryChukuNotSubmitActivity with request code 1 only when tv_wtj is above zero; the
	 * extras pass the delivery context, with crktype "wlrk" and type 2.
	 */
	private void loadWtjActivity() {
		if (Integer.parseInt(tv_wtj.getText().toString().trim()) > 0) {
			Intent intent = new Intent(this,
					FactoryChukuNotSubmitActivity.class);
			intent.putExtra("ckdh", ck_chukudanhao.getText().toString());
			intent.putExtra("ckrq", ckrq);
			intent.putExtra("wlgs", ck_wuliugongsi.getText().toString());
			intent.putExtra("guige", ggdesc);
			intent.putExtra("xqsl", tv_xqnum.getText().toString());
			intent.putExtra("sjsl", tv_sjnum.getText().toString());
			intent.putExtra("kunnr", tar_code);
			intent.putExtra("ggcode", ggcode);
			intent.putExtra("crktype","wlrk");
			// 进入未提交清单
			intent.putExtra("type", 2);
			this.startActivityForResult(intent, 1);
		} else {
			showToast("您没有未提交的轮胎信息", 1);
		}
	}

	/**
	 * Expects the result Intent to carry "ckdh" and "ggcode"; it recounts the local rows for those
	 * keys and adds the returned oknum, errnum, repeatnum and badnum to the four counters, with
	 * missing counts taken as 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// db may have been closed in onDestroy; it is recreated only when the reference is null.
		if (db == null)
			db = new HankooktiredbManager();
		int size = db.queryWtjData(data.getStringExtra("ckdh"),data.getStringExtra("ggcode")).size();
		tv_wtj.setText(size + "");
		Log.i("test", "0x002onactivityResult!!");

		int oknum = data.getIntExtra("oknum", 0);
		int errnum = data.getIntExtra("errnum", 0);
		int repeatnum = data.getIntExtra("repeatnum", 0);
		int badnum = data.getIntExtra("badnum", 0);
		// Example: tv_sucnum "3" with oknum 2 shows "5".
		int tv_suc = (Integer.parseInt(tv_sucnum.getText().toString()))
				+ oknum;
		tv_sucnum.setText(tv_suc + "");
		int tv_cf = (Integer.parseInt(tv_cfnum.getText().toString()))
				+ repeatnum;
		tv_cfnum.setText(tv_cf + "");
		int tv_yc = (Integer.parseInt(tv_ycsl.getText().toString()))
				+ errnum;
		tv_ycsl.setText(tv_yc + "");
		int tv_xqr = Integer.parseInt(tv_bbqrsl.getText().toString()) + badnum;
		tv_bbqrsl.setText(tv_xqr + "");
	}

	/**
	 * Applies one server reply for a single scan: it updates tv_sjnum from "aq", raises the
	 * counter that "addnumber" names, stores the code locally with a matching STATUS and gives
	 * sound or vibration feedback according to "showMsg". A JSON or number parse failure is
	 * caught, so the rest of that reply is skipped and the inputs are not cleared.
	 */
	public void tmSubmit(String result) {
		try {
			//本地没有该单据时先新增单据记录
			if(flag==0){
				// Creates the local delivery record from the current header values, with STAT_FLAG
				// "2", only when db has none for this delivery and spec code.
				if(db.getCKDCount(currentCkdh, ggcode) == 0){
					ContentValues cv = new ContentValues();
    				cv.put("DELIVERY_TYPE", Constants.DELIVERY_TYPE_D);
    				cv.put("DEPARTURE_CODE", Constants.DEPARTURE_CODE);
    				cv.put("DELIVERY", currentCkdh);
    				cv.put("MATRN", ggcode);
    				cv.put("KUNNR", tar_code);
    				cv.put("REQUEST_QUANTITY", tv_xqnum.getText().toString().trim());
    				cv.put("ACTUAL_QUANTITY", tv_sjnum.getText().toString().trim());
    				cv.put("CREATE_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
    				cv.put("STAT_FLAG", "2");
    				db.addCKD(cv);
				}
				flag=1;
			}
			JSONObject allresult = new JSONObject(result);
			String status = allresult.getString("status");
			String data = allresult.getString("data");

			if ("success".equals(status)) {
				// A success reply without data leaves the counters and the database unchanged but
				// still clears the inputs below.
				if (data == null || "".equals(data) || "[]".equals(data)) {
					showToast("data为空", 0);
				} else {
					JSONObject jsondata = new JSONObject(data);
					tv_sjnum.setText(jsondata.getString("aq"));
					String addnum=jsondata.getString("addnumber");
					// This local variable hides the barcode field, so the watcher's pending code
					// is not changed here; it is reset when the inputs are cleared.
					String barcode=jsondata.getString("barcode");
					String msg=jsondata.getString("msg");
					int showMsg=Integer.parseInt(jsondata.getString("showMsg"));
					ContentValues cv=new ContentValues();
					// STATUS mapping: cgsl gives 1, cfsl gives 2, cwsl gives 3 and xqrsl gives 4,
					// each raising its own counter; an empty addnumber stores 2 without touching
					// any counter, and any other value leaves STATUS unset.
					if("cgsl".equals(addnum)){
						int tv_suc =Integer.parseInt(tv_sucnum.getText().toString());
						tv_suc++;
						tv_sucnum.setText(tv_suc+"");
						cv.put("STATUS", "1");
						HankookLog.info(LogTag, "条码扫描："+barcode+",入库单号："+currentCkdh+",规格号："+ggcode+","+msg+"---正常成功入库!");
					}else if("cfsl".equals(addnum)){
						int tv_cfs =Integer.parseInt(tv_cfnum.getText().toString());
						tv_cfs++;
						tv_cfnum.setText(tv_cfs+"");
						cv.put("STATUS", "2");
						HankookLog.info(LogTag, "条码扫描："+barcode+",入库单号："+currentCkdh+",规格号："+ggcode+","+msg+"---重复入库!");
					}else if("cwsl".equals(addnum)){
						int tv_cws =Integer.parseInt(tv_ycsl.getText().toString());
						tv_cws++;
						tv_ycsl.setText(tv_cws+"");
						cv.put("STATUS", "3");
						HankookLog.info(LogTag, "条码扫描："+barcode+",入库单号："+currentCkdh+",规格号："+ggcode+","+msg+"---错误入库!");
					}else if("xqrsl".equals(addnum)){
						int tv_cws =Integer.parseInt(tv_bbqrsl.getText().toString());
						tv_cws++;
						tv_bbqrsl.setText(tv_cws+"");
						cv.put("STATUS", "4");
						HankookLog.info(LogTag, "条码扫描："+barcode+",入库单号："+currentCkdh+",规格号："+ggcode+",目的地："+tar_code+","+msg+"---需本部确认!");
					}else if("".equals(addnum)){
						cv.put("STATUS", "2");
						HankookLog.info(LogTag, "条码扫描："+barcode+",入库单号："+currentCkdh+",规格号："+ggcode+","+msg+"---数量未增加！!");
					}
					String inputtype="0";
					if(btn_autoprint.getVisibility()==View.VISIBLE){
						inputtype="1";
					}
					cv.put("BARCODE", barcode);
					cv.put("MATRN", ggcode);
					cv.put("DELIVERY", currentCkdh);
					cv.put("MATRN", ggcode);
					cv.put("KUNNR", tar_code);
					cv.put("BC_FG", Constants.BC_FG_WLRKJK);
					cv.put("MSG", msg);
					cv.put("INPUTTYPE", inputtype);
					cv.put("CREATE_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
					// SUBMIT_TYPE "1" together with SUBMIT_TIME marks the row as already sent,
					// unlike the rows written by addDatatoBcmDetail.
					cv.put("SUBMIT_TYPE","1");
	        		cv.put("SUBMIT_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
	        		db.addBarcode(cv);

	        		
					//如果showMsg是1，则保持中间信息提示，并且不播放语音
					switch(showMsg){
						case 1:
							if(!"".equals(msg)){
								showToast(msg, 0);
							}
							break;
						//如果showMsg是2，则播放语音，并提示错误信息
						case 2:
							mediaPlayer.start();
							if(!"".equals(msg)){
								showToast(msg, 0);
							}
							break;
						case 3:
							mediaPlayer.start();
							mVibrator.vibrate(new long[]{500,200,500,200,500,200},-1);
							if(!"".equals(msg)){
								showToast(msg, 0);
							}
							break;
						default:
							break;
					}
				}
				et_barcode.setText("");
				et_autoprint.setText("");
			} else if ("error".equals(status)) {
				showToast(data, 1);
				et_barcode.setText("");
				et_autoprint.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts as a toggle: an existing window is only dismissed and kept, and a new one is built only
	 * when none exists, so a later show reuses the old instance and its old contents.
	 */
	public void getPopupInstance(JSONObject jsondata) {
		if (mPopupwindow != null) {
			mPopupwindow.dismiss();
		} else {
			initPopupWindow(jsondata);
		}
	}

	/**
	 * Same toggle as getPopupInstance, so a reused window keeps the number it was built with, not
	 * the num passed in now.
	 */
	public void getxqsPopupInstance(String num) {
		if (xqsPopupwindow != null) {
			xqsPopupwindow.dismiss();
		} else {
			initxqsPopupWindow(num);
		}
	}

	public void getBigDetailPopupInstance() {
		if (bigDetailPopupwindow != null) {
			bigDetailPopupwindow.dismiss();
		} else {
			initbigDetailPopupwindow();
		}
	}

	/**
	 * Builds the forced-submit window from a reply that must carry err_msg, barcode, err_type and
	 * seq; a submit with an empty description is refused.
	 */
	@SuppressLint("InflateParams")
	public void initPopupWindow(final JSONObject jsondata) {
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popup_smresult, null);
		TextView tsinfo = (TextView) popupWindow.findViewById(R.id.pop_tsinfo);
		final EditText describ = (EditText) popupWindow
				.findViewById(R.id.pop_describ);
		Button btn_cancle = (Button) popupWindow
				.findViewById(R.id.pop_btn_cancle);
		Button btn_submit = (Button) popupWindow
				.findViewById(R.id.pop_btn_submit);
		try {
			String errmsg = jsondata.getString("err_msg");
			tsinfo.setText(errmsg + ",请填写您强制提交的描述:");
		} catch (Exception e) {
			e.printStackTrace();
		}

		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPopupwindow.dismiss();
				mPopupwindow = null;
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					if ("".equals(describ.getText().toString().trim())) {
						showToast("请填写描述信息", 0);
					} else {
						// Argument order must match forceSubmitTask: barcode, err_type, seq,
						// description.
						new forceSubmitTask().execute(jsondata.getString("barcode"),jsondata.getString("err_type"),jsondata.getString("seq"),describ.getText().toString().trim());
						Log.i("test", jsondata.getString("barcode")+","+jsondata.getString("err_type")+","+jsondata.getString("seq")+","+describ.getText().toString().trim());
						mPopupwindow.dismiss();
						mPopupwindow = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The window has a fixed width of 260 pixels and wraps its content height; being focusable
		// lets the description EditText take input.
		mPopupwindow = new PopupWindow(popupWindow, 260,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupwindow.setFocusable(true);
		mPopupwindow.setOutsideTouchable(true);
		mPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@SuppressLint("InflateParams")
	public void initxqsPopupWindow(String num) {
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popup_changexqsl, null);
		popupWindow.setFocusable(true);
		popupWindow.setFocusableInTouchMode(true);
		final EditText et_xqsnum = (EditText) popupWindow
				.findViewById(R.id.et_changexq);
		Button add = (Button) popupWindow.findViewById(R.id.changexqs_add);
		Button back = (Button) popupWindow.findViewById(R.id.changexqs_back);
		Button ok = (Button) popupWindow.findViewById(R.id.changexqs_ok);
		et_xqsnum.setText(num);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The edit text must hold an integer, or parseInt throws inside the click handler.
				int temp = Integer
						.parseInt(et_xqsnum.getText().toString().trim());
				et_xqsnum.setText((temp + 1) + "");
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int temp = Integer
						.parseInt(et_xqsnum.getText().toString().trim());
				et_xqsnum.setText((temp - 1) + "");
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String oldxqnum=tv_xqnum.getText().toString();
				String newxqnum=et_xqsnum.getText().toString().trim();
				tv_xqnum.setText(newxqnum);
				tv_xqnum.setText(et_xqsnum.getText().toString().trim());
				// Only the local record is changed here; the server receives the new value later
				// through postDataTask, as "rq".
				db.updateDeliveryRq(Integer.parseInt(et_xqsnum.getText().toString().trim()), Tools.getFormatTime("yyyyMMddHHmmss"), currentCkdh, ggcode);
				HankookLog.info(LogTag, "修改需求数量："+"入库单号："+currentCkdh+",规格号："+ggcode+",原需求量："+oldxqnum+"，新需求量："+newxqnum);
				xqsPopupwindow.dismiss();
				xqsPopupwindow = null;
			}
		});
		xqsPopupwindow = new PopupWindow(popupWindow, 300,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		xqsPopupwindow.setFocusable(true);
		// Setting a background drawable lets the outside-touch setting dismiss the window.
		xqsPopupwindow.setBackgroundDrawable(new BitmapDrawable());
		xqsPopupwindow.setOutsideTouchable(true);
		xqsPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@SuppressLint("InflateParams")
	public void initbigDetailPopupwindow() {
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popup_bigdetail, null);
		popupWindow.setFocusable(true);
		popupWindow.setFocusableInTouchMode(true);
		TextView popup_tv_xqnum = (TextView) popupWindow
				.findViewById(R.id.popup_bigditail_xqnum);
		TextView popup_tv_sjnum = (TextView) popupWindow
				.findViewById(R.id.popup_bigditail_sjnum);
		TextView popup_tv_ggdesc = (TextView) popupWindow
				.findViewById(R.id.popup_bigditail_ggdesc);
		TextView popup_tv_wlgs = (TextView) popupWindow
				.findViewById(R.id.popup_bigditail_wlgs);
		String xuqiunum = tv_xqnum.getText().toString().trim();
		String shijiunum = tv_sjnum.getText().toString().trim();

		popup_tv_ggdesc.setText(ggdesc);
		popup_tv_xqnum.setText(xuqiunum);
		popup_tv_sjnum.setText(shijiunum);
		popup_tv_wlgs.setText(wlgs);
		bigDetailPopupwindow = new PopupWindow(popupWindow, 300,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bigDetailPopupwindow.setFocusable(true);
		bigDetailPopupwindow.setBackgroundDrawable(new BitmapDrawable());
		bigDetailPopupwindow.setOutsideTouchable(true);
		bigDetailPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * Back closes any open window and asks for confirmation before leaving; the other keys listed
	 * below open views or are consumed, and super.onKeyDown is always called at the end except for
	 * the early returns on BACK and DPAD_UP.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i("test","fanhui!");
			
			if(mPopupwindow!=null){
				mPopupwindow.dismiss();
				mPopupwindow=null;
			}
			if(xqsPopupwindow!=null){
				xqsPopupwindow.dismiss();
				xqsPopupwindow=null;
			}
			if(bigDetailPopupwindow!=null){
				bigDetailPopupwindow.dismiss();
				bigDetailPopupwindow=null;
			}
			
			mVibrator.vibrate(3000);
			new AlertDialog.Builder(this).setTitle("温馨提示")
					.setMessage("确定要退出？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// Leaving writes tv_sjnum locally first, then postDataTask
									// posts all counters and finishes the activity.
									db.updateDeliveryAq(Integer.parseInt(tv_sjnum.getText().toString().trim()),Tools.getFormatTime("yyyyMMddHHmmss"),currentCkdh,ggcode);
									new postDataTask().execute();
									
								}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mVibrator.cancel();
						}
					}).show();
			return r;

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

			// Consumes DPAD_UP while the scan field has focus, so focus stays on that field.
			if (et_barcode.hasFocus()) {
				return r;
			}
		} else if (keyCode == 138) {
			// 138键不做处理
		} else if (keyCode == 137) {
			// Key 137 builds or reuses the quantity editor and shows it centred over the
			// popup_tv_rkdh view.
			getxqsPopupInstance(tv_xqnum.getText().toString().trim());
			xqsPopupwindow.showAtLocation((View) findViewById(R.id.popup_tv_rkdh),
					Gravity.CENTER, 0, 0);
			xqsPopupwindow.setOutsideTouchable(true);
			xqsPopupwindow.setFocusable(true);
		} else if(keyCode == 158){
			// Key 158 opens the same list as tapping tv_wtj.
			loadWtjActivity();
		}
		r = super.onKeyDown(keyCode, event);
		return r;
	}

	/**
	 * Sends every locally stored row for this delivery and spec code as {"datalist":[...]} through
	 * plckTask; an empty or null list sends nothing.
	 */
	public void plck() {
		JSONArray wtjList = db.queryWtjDatas(currentCkdh, ggcode);
		if (wtjList != null && wtjList.length() > 0) {
			JSONObject rs = new JSONObject();

			try {
				rs.put("datalist", wtjList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String jsonstring = rs.toString();
			new plckTask().execute(jsonstring);
		}
	}

	/**
	 * Adds batch results to the four counters, then re-reads the local count, because the status
	 * updates in plckTask change which rows queryWtjData returns.
	 */
	public void updatePageCount(int okCount, int errCount, int repeatCount,
			int badCount) {
		tv_sucnum.setText((Integer.parseInt(tv_sucnum.getText().toString()) + okCount)
				+ "");
		tv_cfnum.setText((Integer.parseInt(tv_cfnum.getText().toString()) + repeatCount)
				+ "");
		tv_ycsl.setText((Integer.parseInt(tv_ycsl.getText().toString()) + errCount)
				+ "");
		tv_bbqrsl.setText((Integer.parseInt(tv_bbqrsl.getText().toString()) + badCount)
				+ "");
		barinfolist = db.queryWtjData(currentCkdh, ggcode);
		tv_wtj.setText(barinfolist.size() + "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops and releases the sound player, clears the static batch flag so the next screen
		// starts in single mode, and closes the database.
		mediaPlayer.stop();
		mediaPlayer.release();
		Constants.FiveSubmitFlag=false;
		if (db != null) {
			db.closeDatabase();
		}
	}

	/**
	 * 向服务器提交数据
	 * 
	 */
	class postDataTask extends AsyncTask<String, Integer, String> {
		// 进度条对话框
		ProgressDialog pd;
		/**
		 * Filled on the background thread and read again in onPostExecute for the log line, so
		 * both places report the same snapshot.
		 */
		JSONObject map=new JSONObject();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				// Keys: rq is the requested quantity, aq the actual quantity, cgsl the success
				// count, cfsl the repeat count, cwsl the error count, xqrsl the confirmation count
				// and wtjsl the local row count; all are the text currently shown.
				map.put("rq", tv_xqnum.getText().toString());
				map.put("aq", tv_sjnum.getText().toString());
				map.put("cgsl", tv_sucnum.getText().toString());
				map.put("cfsl", tv_cfnum.getText().toString());
				map.put("cwsl", tv_ycsl.getText().toString());
				map.put("xqrsl", tv_bbqrsl.getText().toString());
				map.put("wtjsl", tv_wtj.getText().toString());
				Map<String, Object> m2 = new HashMap<String, Object>();
				m2.put("clist", map);
				JSONObject clist = new JSONObject(m2);
				Log.i("test", "json========" + clist.toString());
				
				String smsubmitUrl = Constants.URL_POSTDATA;
				Log.i(TAG, smsubmitUrl);
				// The clist JSON is URL-encoded into a form field, while mac is appended without
				// encoding.
				String smsubmitParam = "type="+ URLEncoder.encode("905", "UTF-8") + "&dcode="+ URLEncoder.encode(Constants.DEVICEID, "UTF-8") + "&mac="
								+ Constants.MAC + "&ckdcode=" + URLEncoder.encode(currentCkdh, "UTF-8") + "&ctype="+URLEncoder.encode(Constants.TK_CTYPE_WLRK, "UTF-8")+"&clist="+URLEncoder.encode(clist.toString(), "UTF-8");
				resultData = NetHelper.httpStringPost(smsubmitUrl, smsubmitParam);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// With no reply the counts are logged and the screen still finishes, so leaving never
			// blocks on the network.
			if (result == null || "".equals(result)) {
				try {
					//插入日志，最后一次需求，实际数量，成功数量，重复数量，无情报数量，需本部确认数量，未提交数量，状态
					mVibrator.cancel();
					showToast("网络或服务器异常", 1);
					HankookLog.info(LogTag, "退出页面，保存相关数量。服务器异常，后台提交失败。"+"需求数量："+map.getString("rq")+",实际数量："+map.getString("aq")+",成功数量："+map.getString("cgsl")+",重复数量："+map.getString("cfsl")+",无情报数量："+map.getString("cwsl")+",需本部确认数量："+map.getString("xqrsl")+",未提交数量："+map.getString("wtjsl"));
					mVibrator.cancel();
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				} 
				return;
			} else {
				Log.i("test", "wlrk更新data="+result);
				try {
					JSONObject jsonobject = new JSONObject(result);
					String status = jsonobject.getString("status");
					String data = jsonobject.getString("data");
					//退出页面，保存相关数量。最后一次需求数量:XXX，最后一次AQ数量:XXX，成功数量:XXX，重复数量:XXX， 无情报数量:XXX，需本部确认数量:XXX，未提交数量:XXX
					if ("success".equals(status)) {
						HankookLog.info(LogTag, "退出页面，保存相关数量。"+"需求数量："+map.getString("rq")+",实际数量："+map.getString("aq")+",成功数量："+map.getString("cgsl")+",重复数量："+map.getString("cfsl")+",无情报数量："+map.getString("cwsl")+",需本部确认数量："+map.getString("xqrsl")+",未提交数量："+map.getString("wtjsl"));
						Constants.FiveSubmitFlag=false;
						mVibrator.cancel();
						finish();
					} else {
						showToast(data, 1);
						HankookLog.info(LogTag, "退出页面，保存相关数量。后台提交失败："+data);
						mVibrator.cancel();
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Posts a batch built by plck; the reply lists the codes in each outcome group, and those
	 * lists are used to update the matching local rows.
	 */
	class plckTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				String smsubmitUrl = Constants.URL_Service_PLSC;
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("type", "900"));
				postParams.add(new BasicNameValuePair("dcode", Constants.DEVICEID));
				postParams.add(new BasicNameValuePair("mac", Constants.MAC));
				postParams.add(new BasicNameValuePair("depart_code", Constants.DEPARTURE_CODE));
				// params[0] is the JSON string built by plck.
				postParams.add(new BasicNameValuePair("bl", params[0]));

				resultData = NetHelper.httpObjectDoPost(smsubmitUrl, postParams);
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}

			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || "".equals(result)) {
				showToast("网络异常或者服务器异常", 0);
				return;
			} else {
				Log.i("test", "plckSUBMIT.result=" + result);
				try {
					JSONObject jsonobject = new JSONObject(result);
					String status = jsonobject.getString("status");

					if ("success".equals(status)) {
						String data = jsonobject.getString("data");
						JSONObject jsondata = new JSONObject(data);
						String oks = jsondata.getString("oks");// 成功入库的条码号
						String errs = jsondata.getString("errs");// 无情报的条码号
						String bads = jsondata.getString("bads");// 需本部确认的条码号
						String repeats = jsondata.getString("repeats");// 重复的条码号
						String msg = jsondata.getString("msg");// 提示语
						int okCount = Integer.parseInt(jsondata.getString("okCount"));// 成功数量
						int errCount = Integer.parseInt(jsondata.getString("errCount"));// 无情报数量
						int repeatCount = Integer.parseInt(jsondata.getString("repeatCount"));// 重复数量
						int badCount = Integer.parseInt(jsondata.getString("badCount"));// 需本部确认数量

						// Each status update runs only when its list is non-empty, so an empty
						// group leaves the local rows untouched.
						if (!"".equals(oks)) {
							db.updataOksStatus(Tools.getFormatTime("yyyyMMddHHmmss"), oks);
						}
						if (!"".equals(errs)) {
							db.updataErrsStatus(Tools.getFormatTime("yyyyMMddHHmmss"), errs);
						}
						if (!"".equals(repeats)) {
							db.updataRepeatStatus(Tools.getFormatTime("yyyyMMddHHmmss"), repeats);
						}
						if (!"".equals(bads)) {
							db.updataBadsStatus(Tools.getFormatTime("yyyyMMddHHmmss"), bads);
						}
						updatePageCount(okCount, errCount, repeatCount, badCount);
						StringBuffer logmsg=new StringBuffer();
						logmsg.append("批量自动提交,成功量："+okCount+",条码为： "+oks);
						logmsg.append("，重复量："+repeatCount+",条码为： "+repeats);
						logmsg.append("，无情报量："+errCount+",条码为： "+errs);
						logmsg.append("，需本部确认量："+badCount+",条码为： "+bads);
						HankookLog.info(LogTag, logmsg.toString());
						barinfolist = db.queryWtjData(currentCkdh, ggcode);
						tv_wtj.setText(barinfolist.size() + ""); // 待提交数量
					} else {
						showToast(jsonobject.getString("data"), 1);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	/**
	 * Fetches the server's actual quantity for this delivery and spec code and shows it in
	 * tv_sjnum behind a cancelable progress dialog.
	 */
	class UpdateSjnumTask extends AsyncTask<String, Integer, String> {
		//进度条对话框
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(LogisticsJinkouRukuDetailActivity.this);
			pd.setMessage("正在查询当前实际数量...");
			pd.setCancelable(true);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				String smsubmitUrl = Constants.URL_UPDATE_SJSL;
				Log.i(TAG, smsubmitUrl);
				String smsubmitParam = "type=" +URLEncoder.encode("901", "UTF-8") 
								+ "&dcode=" + URLEncoder.encode(Constants.DEVICEID,"UTF-8") 
								+ "&mac=" + URLEncoder.encode(Constants.MAC, "UTF-8")
								+ "&ckdcode=" + URLEncoder.encode(currentCkdh, "UTF-8") 
								+ "&ggcode="+ URLEncoder.encode(ggcode, "UTF-8");
				resultData = NetHelper.httpStringPost(smsubmitUrl, smsubmitParam);

			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}

			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result == null || "".equals(result)) {
				showToast("网络或服务器异常", 1);
				return;
			} else {
				Log.i("test", "入库更新实际数量=" + result);
				try {
					JSONObject jsonobject = new JSONObject(result);
					String status = jsonobject.getString("status");
					String data = jsonobject.getString("data");
					if("success".equals(status)){
						// The data field is expected to be a JSON array whose first object carries
						// "AQ"; an empty array throws and is caught, leaving tv_sjnum unchanged.
						JSONArray ja=new JSONArray(data);
						JSONObject jsonobj = (JSONObject) ja.get(0);
						tv_sjnum.setText(jsonobj.getString("AQ"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Posts a forced submit with the description collected in initPopupWindow; params are barcode,
	 * err_type, seq and description, in that order.
	 */
	class forceSubmitTask extends AsyncTask<String,Integer,String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				Log.i("test","params:"+params[0]+","+params[1]+","+params[2]+","+params[3]);
				String forcesubmitUrl=Constants.Service_URL+"/ck/dockdqzck";
				String forcesubmitParam = 
						"mac=" + URLEncoder.encode(Constants.MAC, "UTF-8")+ 
						"&dcode="+ URLEncoder.encode(Constants.DEVICEID, "UTF-8") + 
						"&depart_type="+URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8") + 
						"&depart_code="+URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8")+
						"&qztype=" + URLEncoder.encode(params[1], "UTF-8") + 
						"&qzdesc=" + URLEncoder.encode(params[3], "UTF-8")+
						"&ckdcode="+ URLEncoder.encode(currentCkdh, "UTF-8") + 
						"&ggcode="+ URLEncoder.encode(ggcode, "UTF-8") + 
						"&tar_code="+URLEncoder.encode(tar_code, "UTF-8")+
						"&barcode=" + URLEncoder.encode(params[0], "UTF-8") + 
						"&seq="+URLEncoder.encode(params[2], "UTF-8")+
						"&type="+URLEncoder.encode("/ck/dockdqzck", "UTF-8")+
						"&ggdesc="+URLEncoder.encode(ggdesc, "UTF-8");
				resultData = NetHelper.httpStringPost(forcesubmitUrl, forcesubmitParam);
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}

			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if(result == null || "".equals(result)){
					showToast("网络异常或者服务器异常", 0);
					return;
				}else{
					Log.i("test","forceSUBMIT.result="+result);
					JSONObject jsonobject;
					jsonobject = new JSONObject(result);
					String status=jsonobject.getString("status");
					String data=jsonobject.getString("data");
					
					// On success tv_sjnum takes the reply's "rq", and the success and error
					// counters are set from the sucnum and ycnum fields plus one, not from the
					// current text of those views.
					if("success".equals(status)){
						JSONObject jsondata=new JSONObject(data);
						tv_sjnum.setText(jsondata.getString("rq"));	
						tv_sucnum.setText((++sucnum)+"");
						tv_ycsl.setText((++ycnum)+"");
						showToast("已强制入库", 1);
					}else{
						showToast(data, 1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts a single code; a reply goes to tmSubmit, while a missing reply stores the code locally
	 * instead.
	 */
	class SMsubmitTask extends AsyncTask<String, Integer, String> {
		private String tm;// 提交的条码

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			tm = params[0];
			try {
				String smsubmitUrl = Constants.URL_Logistics_JinkouBarcode ;
				String inputtype="0";
				if(btn_autoprint.getVisibility()==View.VISIBLE){
					inputtype="1";
				}
				String smsubmitParam = "type=" + URLEncoder.encode("223", "UTF-8") + 
						"&dcode="+URLEncoder.encode(Constants.DEVICEID, "UTF-8") + 
						"&mac=" + URLEncoder.encode(Constants.MAC, "UTF-8")+
						"&depart_type="+URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8") + 
						"&barcode="+URLEncoder.encode(params[0], "UTF-8") + //条码
						"&depart_code="+URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8") + //部门id
						"&ckdcode="+ URLEncoder.encode(currentCkdh, "UTF-8") + //出库单号
						"&ggcode="+ URLEncoder.encode(ggcode, "UTF-8") + //规格号
						"&tar_code="+URLEncoder.encode(tar_code, "UTF-8")+ //tar_code
						"&inputtype="+inputtype;//手动扫码提交标志
				resultData = NetHelper.httpStringPost(smsubmitUrl, smsubmitParam);
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Without a reply the posted code keeps only its last BarcodeLength characters and is
			// stored locally.
			if (result == null || "".equals(result)) {
				String bar=tm;
				if(bar.length()>Constants.BarcodeLength){
					bar = bar.substring(bar.length()-Constants.BarcodeLength);
				}
				String inputtype="0";
				if(btn_autoprint.getVisibility()==View.VISIBLE){
					inputtype="1";
				}
				db.addDatatoBcmDetail(bar,ggcode,currentCkdh,tar_code,Constants.BC_FG_WLRKJK,"0","","","",inputtype);
				showToast("网络异常或者服务器异常", 0);
				HankookLog.info(LogTag, "条码扫描："+bar+",入库单号："+currentCkdh+",规格号："+ggcode+"---未提交!");
				tv_wtj.setText(db.queryWtjData(currentCkdh, ggcode).size() + "");
				et_barcode.setText("");
				et_autoprint.setText("");
				return;
			} else {
				Log.i("test", "123smSUBMIT.result=" + result);
				tmSubmit(result);
			}

		}
	}
	
	/**
	 * List adapter over HashMap rows that must each contain a "barcode" key; it shows that value
	 * in item_ck_barcode rows with alternating backgrounds.
	 */
	public class BarcodeChukuListAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private ArrayList dataList;

		public BarcodeChukuListAdapter(Context context, ArrayList barcodeList) {
			this.context = context;
			this.dataList = barcodeList;
			this.inflater = LayoutInflater.from(context);
		}

		public ArrayList getDataList() {
			return dataList;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return dataList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int index, View view, ViewGroup arg2) {
			Map itemData = (HashMap) dataList.get(index);
			// Reuses the recycled row when one is given, so every field is reset below, because a
			// recycled row keeps the colours of its previous position.
			if (view == null) {
				view = inflater.inflate(R.layout.item_ck_barcode, null);
			}
			view.setBackgroundColor(Color.WHITE);
			TextView tv_barcode = (TextView) view.findViewById(R.id.tv_barcode);
			tv_barcode.setTextColor(Color.BLACK);
			tv_barcode.setText(itemData.get("barcode").toString());
			// Odd positions get a near-white background and even positions a light blue one, both
			// at alpha 250.
			if (index % 2 != 0) {
				view.setBackgroundColor(Color.argb(250, 255, 255, 255));
			} else {
				view.setBackgroundColor(Color.argb(250, 224, 243, 250));
			}

			return view;
		}
	}

}
