/*
 * Shows one line of an inbound document (document code and spec code passed in the launching
 * intent) and records barcodes scanned against it, showing required, actual, success, repeat,
 * no-information, return and unsubmitted counts. A TextWatcher on the scan field uses the tmflag
 * states to pick out new valid barcodes and passes them through saoma and dealBarcode to
 * submitBarcode. When offline, or when the request fails or returns an empty body, the barcode is
 * stored locally as unsubmitted instead. dealSubmitResult applies the server verdict: it bumps one
 * counter, mirrors the counts into rkxqBean and writes the barcode to the local database. rkBean
 * and rkxqBean are one object, so a count written through either name is seen through both.
 * Leaving needs a confirm dialog, which saves the actual quantity locally and uploads every count
 * through exitFacCkxq.
 */
package com.telnovan.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.base.BaseActivity;
import com.telnovan.base.BaseApplication;
import com.telnovan.base.BaseDialog;
import com.telnovan.bean.FactoryCKBean;
import com.telnovan.common.Constants;
import com.telnovan.common.HankookLog;
import com.telnovan.common.UserConfig;
import com.telnovan.http.DialogCallback;
import com.telnovan.http.URL;
import com.telnovan.pda.R;
import com.telnovan.sqlite.HankooktiredbManager;
import com.telnovan.utils.KeyBoardUtil;
import com.telnovan.utils.Tools;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsJinKouRKXQActivity extends BaseActivity implements OnClickListener{

	/**
	 * Starts as the same constant that the offline path and dealSubmitResult pass directly, so
	 * every local row this screen writes carries one flag value.
	 */
	private String BC_FG = Constants.BC_FG_WLRKJK;
	/**
	 * Prefix for every log line written by this screen.
	 */
	private String LogTag = "物流进口入库详情";

	private EditText lgs_jkrk_et_tmsm;  //条码扫描输入框
	private Vibrator mVibrator;
	private MediaPlayer mediaPlayer;

	private TextView lgs_jkrk_tv_tm;  //扫描到的条码
	/**
	 * 扫描输入状态：3为新条码，4为与上条条码重复
	 */
	private int tmflag = 0;
	/**
	 * Non-empty while the scan field holds text that onTextChanged has already classified; it is
	 * cleared when the field empties, so the next text is treated as a fresh scan. saoma and
	 * dealBarcode declare their own barcode variables, which hide this field.
	 */
	private String barcode = "";
	/**
	 * Always holds exactly one entry, the last barcode that reached state 3. It is cleared and
	 * refilled rather than appended to, and only index 0 is ever read.
	 */
	private List<String> judgebarList = new ArrayList<String>();
	private TextWatcher textWatcher;
	private TextView lgs_jkrkxq_tv_xqsl;  //需求数量
	private TextView lgs_jkrkxq_tv_sjsl;  //实际数量
	private TextView lgs_jkrkxq_tv_cgsl;  //成功数量
	private TextView lgs_jkrkxq_tv_cfsl;  //重复数量
	private TextView lgs_jkrkxq_tv_wqbsl;  //无情报数量
	private TextView lgs_jkrkxq_tv_thsl;  //退货数量
	private TextView lgs_jkrkxq_tv_wtjsl;  //未提交数量
	/**
	 * Created with the activity and closed in onDestroy; onActivityResult creates a new one if it
	 * is null.
	 */
	private HankooktiredbManager db = new HankooktiredbManager();
	/**
	 * Unsubmitted row count. It is loaded from the database in initData, incremented on each local
	 * store, and reloaded after the unsubmitted screen returns.
	 */
	private int wtjnum = 0;//未提交num
	/**
	 * Parcelable read from the "rkd" extra; initView requires it to be non-null.
	 */
	private FactoryCKBean rkBean;
	/**
	 * Assigned the same instance as rkBean in onCreate, not a copy.
	 */
	private FactoryCKBean rkxqBean;
	private Button fac_jkrk_btn_sm_test;
	private Button fac_jkrk_btn_switch_test;
	private RelativeLayout fac_jkrk_smtm;
	private LinearLayout fac_jkrk_smtmtest;
	private EditText fac_jkrk_et_tmsrtest;
	/**
	 * Passed to every local store call; the shown code never changes it from "0", and the server
	 * request sends a literal "0" instead.
	 */
	private String inputtype = "0";
	/**
	 * Lets dealSubmitResult check the local document header only once per activity instance.
	 */
	private boolean ckdInsertFlag = false;//出库单插入本地数据库标识
	/**
	 * Replaced by query results in initData and onActivityResult, so the clear in onCreate only
	 * empties the initial list.
	 */
	private ArrayList<FactoryCKBean> wtjBarcodeList = new ArrayList<FactoryCKBean>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_jin_kou_rkxq);
		
		wtjBarcodeList.clear();
		
		// A missing "rkd" extra leaves rkBean null, and initView then throws.
		rkBean = (FactoryCKBean) getIntent().getParcelableExtra("rkd");
		// Aliasing: the detail counters are kept on the same bean that arrived in the intent.
		rkxqBean = rkBean;		
		
		// initView must run first, because initData writes to TextViews and attaches the watcher
		// to the EditText found there.
		initView();
		
		initData();
		
	}

	private void initView() {
		setBottom();
		bottom_tv_tittle = (TextView) findViewById(R.id.bottom_tv_tittle);
		if(bottom_tv_tittle != null){
			bottom_tv_tittle.setText(R.string.jkrkxq_bottom_tv_jkrkxq); //进口入库详情
		}
		
		fac_jkrk_btn_switch_test = (Button) findViewById(R.id.fac_jkrk_btn_switch_test);
		fac_jkrk_btn_switch_test.setOnClickListener(this);
		fac_jkrk_btn_sm_test = (Button) findViewById(R.id.fac_jkrk_btn_sm_test);
		fac_jkrk_btn_sm_test.setOnClickListener(this);
		
		fac_jkrk_smtm = (RelativeLayout) findViewById(R.id.fac_jkrk_smtm);
		fac_jkrk_smtmtest = (LinearLayout) findViewById(R.id.fac_jkrk_smtmtest);
		fac_jkrk_et_tmsrtest = (EditText) findViewById(R.id.fac_jkrk_et_tmsrtest);
		
		// The toggle between the scanner field and the manual test field appears only when
		// UserConfig.ISSDSR() is true; otherwise it keeps its layout visibility.
		if (UserConfig.ISSDSR()) {
			fac_jkrk_btn_switch_test.setVisibility(View.VISIBLE);
		}
		
		
		lgs_jkrk_tv_tm = (TextView) findViewById(R.id.lgs_jkrk_tv_tm);
		lgs_jkrk_et_tmsm = (EditText) findViewById(R.id.lgs_jkrk_et_tmsm);
		
		ImageView mImageView = (ImageView) findViewById(R.id.bottom_iv_back);
		if(mImageView !=null){
			mImageView.setOnClickListener(this);
		}
		
		TextView lgs_jkrkxq_tv_rkdh = (TextView) findViewById(R.id.lgs_jkrkxq_tv_rkdh);
		TextView lgs_jkrkxq_tv_ggdm = (TextView) findViewById(R.id.lgs_jkrkxq_tv_ggdm);
		TextView lgs_jkrkxq_tv_ggms = (TextView) findViewById(R.id.lgs_jkrkxq_tv_ggms);
		TextView lgs_jkrkxq_tv_rkdx = (TextView) findViewById(R.id.lgs_jkrkxq_tv_rkdx);
		lgs_jkrkxq_tv_xqsl = (TextView) findViewById(R.id.lgs_jkrkxq_tv_xqsl);
		lgs_jkrkxq_tv_sjsl = (TextView) findViewById(R.id.lgs_jkrkxq_tv_sjsl);
		// Tapping the actual quantity calls updateSJSL to refresh it from the server; the
		// underline marks it as tappable.
		lgs_jkrkxq_tv_sjsl.setOnClickListener(this);
		lgs_jkrkxq_tv_sjsl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //实现下划线
		lgs_jkrkxq_tv_cgsl = (TextView) findViewById(R.id.lgs_jkrkxq_tv_cgsl);
		lgs_jkrkxq_tv_cfsl = (TextView) findViewById(R.id.lgs_jkrkxq_tv_cfsl);
		lgs_jkrkxq_tv_wqbsl = (TextView) findViewById(R.id.lgs_jkrkxq_tv_wqbsl);
		lgs_jkrkxq_tv_thsl = (TextView) findViewById(R.id.lgs_jkrkxq_tv_thsl);
		lgs_jkrkxq_tv_wtjsl = (TextView) findViewById(R.id.lgs_jkrkxq_tv_wtjsl);
		// Tapping the unsubmitted count opens FactoryWTJActivity; its result is applied in
		// onActivityResult.
		lgs_jkrkxq_tv_wtjsl.setOnClickListener(this);
		if (rkBean != null) {
			lgs_jkrkxq_tv_rkdh.setText(rkBean.getCkdcode());
			lgs_jkrkxq_tv_ggdm.setText(rkBean.getGgcode());
			lgs_jkrkxq_tv_ggms.setText(rkBean.getGgms());
			lgs_jkrkxq_tv_rkdx.setText(rkBean.getKunnrName());
			
			// The same defaulted value goes to the TextView and to the bean. Later code reads
			// these TextViews back with Integer.parseInt, so they must always hold integer text.
			lgs_jkrkxq_tv_xqsl.setText(Tools.defaultString(rkBean.getXqsl(), "0"));
			rkxqBean.setXqsl(Tools.defaultString(rkBean.getXqsl(), "0"));
			lgs_jkrkxq_tv_sjsl.setText(Tools.defaultString(rkBean.getSjsl(), "0"));
			rkxqBean.setSjsl(Tools.defaultString(rkBean.getSjsl(), "0"));
			lgs_jkrkxq_tv_cgsl.setText(Tools.defaultString(rkBean.getCgsl(), "0"));
			rkxqBean.setCgsl(Tools.defaultString(rkBean.getCgsl(), "0"));
			lgs_jkrkxq_tv_cfsl.setText(Tools.defaultString(rkBean.getCfsl(), "0"));
			rkxqBean.setCfsl(Tools.defaultString(rkBean.getCfsl(), "0"));
			lgs_jkrkxq_tv_wqbsl.setText(Tools.defaultString(rkBean.getWqbsl(), "0"));
			rkxqBean.setWqbsl(Tools.defaultString(rkBean.getWqbsl(), "0"));
			lgs_jkrkxq_tv_thsl.setText(Tools.defaultString(rkBean.getThsl(), "0"));
			rkxqBean.setThsl(Tools.defaultString(rkBean.getThsl(), "0"));
			
		}else{
			// Thrown before initData runs, so the screen cannot start without the "rkd" extra.
			throw new NullPointerException("物流进口入库详情跳转参数为空！！");
		}
	}

	/**
	 * Loads the unsubmitted rows for this document and spec, shows how many there are, and
	 * installs the scan watcher.
	 */
	private void initData() {
		
		//第一个参数:入库单号;第二个参数:规格代码
		wtjBarcodeList = db.queryWtjData(rkBean.getCkdcode(),rkBean.getGgcode());

		// The underline is applied here as well because this count is tappable too.
		wtjnum = wtjBarcodeList.size();
		lgs_jkrkxq_tv_wtjsl.setText(String.valueOf(wtjnum));
		lgs_jkrkxq_tv_wtjsl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //实现下划线

		rkxqBean.setWtjsl(String.valueOf(wtjnum));

		// Seed value, so the first real scan never counts as a repeat.
		judgebarList.add("_");
		// Every edit to the scan field, including the clears this watcher makes itself, passes
		// through here. A clear re-enters the watcher and resets tmflag, so the outer
		// afterTextChanged sees the new state and not the one it started with.
		textWatcher = new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Hides the soft keyboard each time the scan field is about to change.
				KeyBoardUtil.closeKeybord(lgs_jkrk_et_tmsm);
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Strips the line breaks and tabs a scanner may append before the text is
				// compared.
				String sstr = s.toString().replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "").trim();
				// tmflag states: 1 means more text arrived while a barcode is held (ignored), 2
				// means the field was cleared after a held barcode, 3 means a new barcode that
				// differs from the last, 4 means a repeat of the last, and 0 means both are empty.
				// Example: scan "X", giving state 3 and the list [X]. The watcher's clear gives
				// state 2 and an empty barcode. Scanning "X" again gives state 4 with an alert.
				if (barcode.length()>0 && sstr.length()>0) {
					tmflag = 1;
				} else if (barcode.length()>0 && sstr.length() == 0) {
					tmflag = 2;
					barcode = "";
				} else if (barcode.length() == 0 && sstr.length() > 0) {
					// Only compares against the immediately previous barcode; an older one scanned
					// again is accepted as new.
					if (!sstr.equals(judgebarList.get(0))) {

						tmflag = 3;
						barcode = sstr;
						judgebarList.clear();
						judgebarList.add(sstr);

					} else {
						tmflag = 4;
						barcode = "";
						// Plays the sound prepared in onResume. The pattern waits 500 ms and
						// buzzes 200 ms, three times; -1 means no repeat.
						mediaPlayer.start();
						mVibrator.vibrate(new long[] { 500, 200, 500, 200, 500,
								200 }, -1);
						Toast.makeText(LogisticsJinKouRKXQActivity.this, R.string.hankook_global_hsytcf, Toast.LENGTH_SHORT).show();
						HankookLog.info(LogTag,"条码扫描："+sstr+",入库单号："+rkBean.getCkdcode()+",规格代码："+rkBean.getGgcode()+"---和上条条码重复，不做处理!");
						// This clear re-enters the watcher with both values empty, which sets
						// tmflag to 0, so the pending afterTextChanged does nothing.
						lgs_jkrk_et_tmsm.getText().clear();
					}
				} else {
					tmflag = 0;
					barcode = "";

					// State 0: keeps focus on the scan field so the next scan lands there.
					lgs_jkrk_et_tmsm.setFocusable(true);
					lgs_jkrk_et_tmsm.requestFocus();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				String editable = s.toString().replaceAll("\n", "").replaceAll("\t", "").replaceAll("\r", "").trim();

				// Only state 3 acts. The text must be exactly BARCODE_LENGTH characters and digits
				// only before it is submitted.
				if(tmflag == 3){
					if (editable.length() == BARCODE_LENGTH && TextUtils.isDigitsOnly(editable)) {
						lgs_jkrk_tv_tm.setText(editable);
						saoma(s);
					}else{
						// A rejected barcode stays in judgebarList, so scanning the same wrong
						// text again triggers the repeat alert instead of this toast.
						Toast.makeText(BaseApplication.appContext,R.string.hankook_global_wrongbarcode, Toast.LENGTH_SHORT).show();
						HankookLog.info(LogTag,"条码扫描："+editable+",入库单号："+rkBean.getCkdcode()+",规格代码："+rkBean.getGgcode()+"---条码错误!");
					}
					// Clearing re-enters the watcher: onTextChanged sees a held barcode and empty
					// text, sets state 2 and empties barcode, so the next scan is fresh.
					lgs_jkrk_et_tmsm.getText().clear();
					lgs_jkrk_et_tmsm.setFocusable(true);
					lgs_jkrk_et_tmsm.requestFocus();
				}
			}
		};

		lgs_jkrk_et_tmsm.addTextChangedListener(textWatcher);
	}
	
	/**
	 * 处理扫描到的条码
	 * @param s
	 */
	private void saoma(Editable s) {
		// Local variable that hides the barcode field. The manual test button also calls saoma
		// directly, so that path skips the length, digit and repeat checks in the watcher.
		String barcode = "";

		barcode = s.toString().replaceAll("\n", "").replaceAll("\r", "").trim();

		dealBarcode(barcode);
		
	}

	/**
	 * 扫描条码后处理的方法
	 * @param barcode
	 */
	private void dealBarcode(String barcode) {
		// Tools.isOnline decides between sending to the server and storing locally as unsubmitted.
		if (Tools.isOnline()) {
			//提交后台，有网正常进入接口
			submitBarcode(barcode);
			// The request is asynchronous, so this shows the count before any response. The
			// callbacks update the count again if they store the barcode locally.
			lgs_jkrkxq_tv_wtjsl.setText(String.format("%s", wtjBarcodeList.size()));
		} else {
			//无网直接入库
			db.addDatatoBcmDetail(barcode, rkxqBean.getGgcode(), rkxqBean.getCkdcode(), rkxqBean.getKunnr(), Constants.BC_FG_WLRKJK, "0", "", "", "",inputtype);
			// Pre-increment, so i and wtjnum hold the same new count; for example 2 becomes 3 for
			// both.
			int i = ++wtjnum;
			rkxqBean.setWtjsl(String.format("%s", i));
			rkxqBean.setBarcode(barcode);
			wtjBarcodeList.add(rkxqBean);
			lgs_jkrkxq_tv_wtjsl.setText(String.format("%s", wtjnum));
			HankookLog.info(LogTag,"条码扫描："+barcode+",入库单号："+rkxqBean.getCkdcode()+",规格代码："+rkxqBean.getGgcode()+"---网络异常未提交!");
		}
	}
	
	/**
	 * 扫描提交后台的处理方法
	 * 
	 * @param barcode
	 */
	private void submitBarcode(final String barcode) {
		// Request type "223". The barcode is sent with this line's document code, spec code and
		// destination, and with the device and departure identifiers from Constants.
		HttpParams params = new HttpParams();
		params.put("type", "223");
		params.put("dcode", Constants.DEVICEID);
		params.put("mac", Constants.MAC);
		params.put("depart_type", Constants.DEPART_TYPE);
		params.put("barcode", barcode);
		params.put("depart_code", Constants.DEPARTURE_CODE);
		params.put("ckdcode", rkBean.getCkdcode());
		params.put("ggcode", rkBean.getGgcode());
		params.put("tar_code", rkBean.getKunnr());
		params.put("inputtype", "0");
		// Tagging with the activity lets onDestroy cancel this request.
		OkGo.<String>get(URL.URL_Logistics_JinkouBarcode).tag(this)
				.params(params)
				.execute(new DialogCallback(LogisticsJinKouRKXQActivity.this) {
							 @Override
							 public void onSuccess(String response, Call call, okhttp3.Response response1) {
								 HankookLog.info(LogTag,
										 "扫描入库--" + barcode);
								 // An empty body is handled like a request error: the barcode is
								 // stored locally and the unsubmitted count rises.
								 if (!TextUtils.isEmpty(response)) {
									 dealSubmitResult(response, barcode);
								 } else {
									 db.addDatatoBcmDetail(barcode, rkxqBean.getGgcode(), rkxqBean.getCkdcode(),
											 rkxqBean.getKunnr(), BC_FG,
											 "0", "",
											 "", "",inputtype);
									 Toast.makeText(BaseApplication.appContext, "服务器异常, 返回空数据！！", Toast.LENGTH_SHORT)
											 .show();
									 wtjnum++;
									 rkxqBean.setWtjsl(String.format("%s", wtjnum));
									 rkxqBean.setBarcode(barcode);
									 wtjBarcodeList.add(rkxqBean);
									 lgs_jkrkxq_tv_wtjsl.setText(String.format("%s", wtjnum));
									 HankookLog.info(LogTag,
											 "条码扫描：" + barcode + ",入库单号：" + rkxqBean.getCkdcode()
													 + ",规格号：" + rkxqBean.getGgcode() + ",目的地："
													 + rkxqBean.getKunnr() + "---" + "服务器返回空数据，未提交!");
								 }
							 }

							 @Override
							 public void onError(Call call, okhttp3.Response response, Exception e) {
								 // Any failure stores the barcode locally as unsubmitted, exactly
								 // as in the empty-body branch above.
								 super.onError(call, response, e);
								 db.addDatatoBcmDetail(barcode, rkxqBean.getGgcode(), rkxqBean.getCkdcode(),
										 rkxqBean.getKunnr(), BC_FG, "0", "",
										 "", "",inputtype);
								 wtjnum++;
								 rkxqBean.setWtjsl(String.format("%s", wtjnum));
								 rkxqBean.setBarcode(barcode);
								 wtjBarcodeList.add(rkxqBean);
								 lgs_jkrkxq_tv_wtjsl.setText(String.format("%s", wtjnum));
								 Toast.makeText(LogisticsJinKouRKXQActivity.this, "请求错误！！", Toast.LENGTH_SHORT).show();
								 // The log detail comes from the exception message if present,
								 // otherwise from the response, otherwise it is omitted.
								 if (e != null) {
									 HankookLog.info(LogTag,
											 "条码扫描：" + barcode + ",入库单号：" + rkxqBean.getCkdcode() + ",规格号："
													 + rkxqBean.getGgcode() + ",目的地：" + rkxqBean.getKunnr()
													 + "---" + "网络请求错误，未提交!" + e.getMessage());
								 } else if (response != null) {
									 HankookLog.info(LogTag,
											 "条码扫描：" + barcode + ",入库单号：" + rkxqBean.getCkdcode() + ",规格号："
													 + rkxqBean.getGgcode() + ",目的地：" + rkxqBean.getKunnr()
													 + "---" + "网络请求错误，未提交!" + response.toString());
								 } else {
									 HankookLog.info(LogTag,
											 "条码扫描：" + barcode + ",入库单号：" + rkxqBean.getCkdcode() + ",规格号："
													 + rkxqBean.getGgcode() + ",目的地：" + rkxqBean.getKunnr()
													 + "---" + "网络请求错误，未提交!");

								 }
							 }
						 }
				);
	}


	/**
	 * Before reading the verdict, this makes sure the local database has a header row for this
	 * document and spec. It then parses the server JSON and updates the counters and the local
	 * barcode table.
	 */
	private void dealSubmitResult(String response,String barcode2) {
		//入库单表中没有，首先往其中插入数据
		if(!ckdInsertFlag){
			// The row count decides whether a header already exists. The flag below is set either
			// way, so the query runs at most once.
			int clickCount = db.getCKDCount(rkBean.getCkdcode(), rkBean.getGgcode());
			if(clickCount == 0){
				ContentValues cv = new ContentValues();
				cv.put("DELIVERY_TYPE", Constants.DELIVERY_TYPE_D);
				cv.put("DEPARTURE_CODE", Constants.DEPARTURE_CODE);
				cv.put("DELIVERY", rkBean.getCkdcode());//入库单号
				cv.put("MATRN", rkBean.getGgcode());//规格代码
				cv.put("KUNNR", rkBean.getKunnr());//目的地
				// The header takes the quantities shown on screen when the first server response
				// arrives.
				cv.put("REQUEST_QUANTITY", lgs_jkrkxq_tv_xqsl.getText().toString().trim());//需求数量
				cv.put("ACTUAL_QUANTITY", lgs_jkrkxq_tv_sjsl.getText().toString().trim());//实际数量
				cv.put("CREATE_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));//产生时间
				cv.put("STAT_FLAG", "2");
				db.addCKD(cv);
			}
			ckdInsertFlag = true;
		}
		try {
			JSONObject jo = new JSONObject(response);
			String status = jo.optString("status");
			String data = jo.optString("data");
			if ("success".equals(status)) {
				// Only a non-empty data string that is not "[]" is parsed, and it is parsed as an
				// object, not an array.
				if (!TextUtils.isEmpty(data) && !"[]".equals(data)) {
					JSONObject dataObj = new JSONObject(data);
					
					// The server's actual quantity replaces the shown value and the bean value.
					String aq = dataObj.optString("aq");
					lgs_jkrkxq_tv_sjsl.setText(aq);
					rkxqBean.setSjsl(aq);
					String addnumber = dataObj.optString("addnumber");
					// The server's echoed barcode, not the scanned one, is logged and stored
					// below. barcode2 is the scanned value used in the fallback logs.
					String barcode = dataObj.optString("barcode");
					String msg = dataObj.optString("msg");
					// A missing or non-numeric showMsg gives 0, no feedback.
					int showMsg = dataObj.optInt("showMsg");
					ContentValues cv = new ContentValues();
					// addnumber picks the counter and the local STATUS: "cgsl" gives 1, "cfsl" 2,
					// "cwsl" 3, "xqrsl" 4, and "" gives 2 with no counter change. For example, a
					// success count of "5" with "cgsl" shows 6 and stores STATUS "1". Any other
					// value still stores the row, without a STATUS.
					if (TextUtils.equals("cgsl", addnumber)) { //成功数量增加
						int cgsl = Integer.parseInt(lgs_jkrkxq_tv_cgsl.getText().toString()) +1;
						lgs_jkrkxq_tv_cgsl.setText(String.format("%s", cgsl));
						rkxqBean.setCgsl(String.format("%s", cgsl));
						cv.put("STATUS", "1");
						HankookLog.info(LogTag,
								"条码扫描：" + barcode + ",入库单号：" + rkBean.getCkdcode() + ",规格号："
										+ rkBean.getGgcode() + ",目的地：" + rkBean.getKunnr() + ","+msg+"---正常成功入库!");

					} else if (TextUtils.equals("cfsl", addnumber)) { //重复数量增加
						int cfsl = Integer.parseInt(lgs_jkrkxq_tv_cfsl.getText().toString()) +1;
						lgs_jkrkxq_tv_cfsl.setText(String.format("%s", cfsl));
						rkxqBean.setCfsl(String.format("%s", cfsl));
						cv.put("STATUS", "2");
						HankookLog.info(LogTag,
								"条码扫描：" + barcode + ",入库单号：" + rkBean.getCkdcode() + ",规格号："
										+ rkBean.getGgcode() + ",目的地：" + rkBean.getKunnr() + ","+msg+"---重复入库!");

					} else if (TextUtils.equals("cwsl", addnumber)) { //错误(无情报)数量增加
						int cwsl = Integer.parseInt(lgs_jkrkxq_tv_wqbsl.getText().toString()) +1;
						lgs_jkrkxq_tv_wqbsl.setText(String.format("%s", cwsl));
						rkxqBean.setWqbsl(String.format("%s", cwsl));
						cv.put("STATUS", "3");
						HankookLog.info(LogTag,
								"条码扫描：" + barcode + ",入库单号：" + rkBean.getCkdcode() + ",规格号："
										+ rkBean.getGgcode() + ",目的地：" + rkBean.getKunnr() + ","+msg+"---错误(无情报)入库!");

					} else if ("xqrsl".equals(addnumber)) { //需本部(退货)确认数量增加
						int xqrsl = Integer.parseInt(lgs_jkrkxq_tv_thsl.getText().toString()) +1;
						lgs_jkrkxq_tv_thsl.setText(String.format("%s", xqrsl));
						rkxqBean.setThsl(String.format("%s", xqrsl));
						cv.put("STATUS", "4");
						HankookLog.info(LogTag,
								"条码扫描：" + barcode + ",入库单号：" + rkBean.getCkdcode() + ",规格号："
										+ rkBean.getGgcode() + ",目的地：" + rkBean.getKunnr() + ","+msg+"---需本部(退货)确认!");

					} else if (TextUtils.equals("", addnumber)) {//数量未增加
						cv.put("STATUS", "2");
						HankookLog.info(LogTag,
								"条码扫描：" + barcode + ",入库单号：" + rkBean.getCkdcode() + ",规格号："
										+ rkBean.getGgcode() + ",目的地：" + rkBean.getKunnr() + ","+msg+"---数量未增加!");
					}
					// Columns shared by every verdict; the row is stored as already submitted,
					// with SUBMIT_TYPE "1" and both times set to now.
					cv.put("BARCODE", barcode);
					cv.put("DELIVERY", rkBean.getCkdcode());
					cv.put("MATRN", rkBean.getGgcode());
					cv.put("KUNNR", rkBean.getKunnr());
					cv.put("MSG", msg);
					cv.put("INPUTTYPE", "0");
					cv.put("SUBMIT_TYPE", "1");
					cv.put("CREATE_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
					cv.put("SUBMIT_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
					cv.put("BC_FG", Constants.BC_FG_WLRKJK);
					db.addBarcode(cv);
					
					//============showMsg========================
					
					switch (showMsg) {
					case 1:
						Toast.makeText(BaseApplication.appContext,
								msg, Toast.LENGTH_SHORT).show();
						break;
					case 2:
						mediaPlayer.start();
						Toast.makeText(BaseApplication.appContext,
								msg, Toast.LENGTH_SHORT).show();
						break;
					case 3:
						mediaPlayer.start();
						mVibrator.vibrate(new long[] { 500, 200, 500, 200, 500,
								200 }, -1);
						Toast.makeText(BaseApplication.appContext,
								msg, Toast.LENGTH_SHORT).show();
						break;
					case 4:
						mediaPlayer.start();
						mVibrator.vibrate(new long[] { 500, 200, 500, 200, 500,
								200 }, -1);
						break;
					default:
						break;
					}
					
					
				} else {
					// The barcode is stored locally as unsubmitted and the unsubmitted count rises,
					// as the toast says.
					db.addDatatoBcmDetail(barcode2, rkxqBean.getGgcode(), rkxqBean.getCkdcode(),
							rkxqBean.getKunnr(), BC_FG, "0", "", "", "",inputtype);
					wtjnum++;
					rkxqBean.setWtjsl(String.format("%s", wtjnum));
					rkxqBean.setBarcode(barcode2);
					wtjBarcodeList.add(rkxqBean);
					lgs_jkrkxq_tv_wtjsl.setText(String.format("%s", wtjnum));
					Toast.makeText(BaseApplication.appContext,
							"服务器异常返回空数据，已经提交至未提交",
							Toast.LENGTH_SHORT).show();
					HankookLog.info(LogTag,"条码扫描："+barcode2+",入库单号："+rkxqBean.getCkdcode()+",规格号："+rkxqBean.getGgcode()+",目的地："+rkxqBean.getKunnr()+",服务端返回success，data为空---未提交!");
				}
			} else if ("error".equals(status)) {
				// On "error" the data field is shown as the message text.
				Toast.makeText(BaseApplication.appContext, data,
						Toast.LENGTH_SHORT).show();
				HankookLog.info(LogTag,"条码扫描："+barcode2+",入库单号："+rkBean.getCkdcode()+",规格号："+rkBean.getGgcode()+",目的地："+rkBean.getKunnr()+",服务端返回error---未提交！");
				
			}else{
				HankookLog.info(LogTag,"条码扫描："+barcode2+",入库单号："+rkBean.getCkdcode()+",规格号："+rkBean.getGgcode()+",目的地："+rkBean.getKunnr()+",服务端返回数据错乱！---未提交！");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(BaseApplication.appContext, "数据错误！", Toast.LENGTH_SHORT).show();
			HankookLog.info(LogTag,"条码扫描："+barcode2+",入库单号："+rkBean.getCkdcode()+",规格号："+rkBean.getGgcode()+",目的地："+rkBean.getKunnr()+",数据解析错误，未提交！");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Passes a synthetic ACTION_UP back-key event to onKeyDown.
		case R.id.bottom_iv_back:
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK));
			break;
		case R.id.fac_jkrk_btn_sm_test:
			// Manual input used when no scanner is available: the trimmed text is wrapped in an
			// Editable so it follows the same saoma path.
			KeyBoardUtil.closeKeybord(fac_jkrk_et_tmsrtest);
			String trim = fac_jkrk_et_tmsrtest.getText().toString().trim();
			if (!TextUtils.isEmpty(trim)) {
				Editable newEditable = Editable.Factory.getInstance().newEditable(trim);
				this.saoma(newEditable);
			}
			break;
		case R.id.fac_jkrk_btn_switch_test:
			// isShown also needs every ancestor to be visible; the two containers swap so only one
			// input is visible at a time.
			if (fac_jkrk_smtm.isShown()) {
				fac_jkrk_smtm.setVisibility(View.GONE);
				fac_jkrk_smtmtest.setVisibility(View.VISIBLE);
			} else{
				fac_jkrk_smtmtest.setVisibility(View.GONE);
				fac_jkrk_smtm.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.lgs_jkrkxq_tv_sjsl:
			updateSJSL();
			break;
		case R.id.lgs_jkrkxq_tv_wtjsl:
			Intent wtjIntent = new Intent(this, FactoryWTJActivity.class);
			// Passes the shared bean so the unsubmitted screen works on the same document and
			// spec.
			wtjIntent.putExtra("ckd", rkxqBean);
			startActivityForResult(wtjIntent, REQUESTCODE_LGSJKRKXQ);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for this screen's own request code is applied; data must be non-null
		// here.
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == REQUESTCODE_LGSJKRKXQ) { //未提交页面返回数据
				if (db == null) {
					db = new HankooktiredbManager();
				}
				// The unsubmitted list is reloaded from the database using the document and spec
				// codes returned by the unsubmitted screen, so the count reflects what is left
				// there.
				wtjBarcodeList = db.queryWtjData(data.getStringExtra("ckdh"), data.getStringExtra("ggcode"));
				wtjnum = wtjBarcodeList.size();
				lgs_jkrkxq_tv_wtjsl.setText(String.format("%s", wtjnum));
				rkxqBean.setWtjsl(String.format("%s", wtjnum));
				
				// Returned counts are added to the shown ones, each defaulting to 0: oknum to
				// success, repeatnum to repeat, errnum to no-information, badnum to return. For
				// example, success "3" plus oknum 2 shows 5.
				int oknum = data.getIntExtra("oknum", 0);
				int errnum = data.getIntExtra("errnum", 0);
				int repeatnum = data.getIntExtra("repeatnum", 0);
				int badnum = data.getIntExtra("badnum", 0);
				
				int cgsl = Integer.parseInt(lgs_jkrkxq_tv_cgsl.getText().toString()) + oknum;
				lgs_jkrkxq_tv_cgsl.setText(String.format("%s", cgsl));
				rkxqBean.setCgsl(String.format("%s", cgsl));
				int cfsl = Integer.parseInt(lgs_jkrkxq_tv_cfsl.getText().toString()) + repeatnum;
				lgs_jkrkxq_tv_cfsl.setText(String.format("%s", cfsl));
				rkxqBean.setCfsl(String.format("%s", cfsl));
				int wqbsl = Integer.parseInt(lgs_jkrkxq_tv_wqbsl.getText().toString()) + errnum;
				lgs_jkrkxq_tv_wqbsl.setText(String.format("%s", wqbsl));
				rkxqBean.setWqbsl(String.format("%s", wqbsl));
				int thsl = Integer.parseInt(lgs_jkrkxq_tv_thsl.getText().toString()) + badnum;
				lgs_jkrkxq_tv_thsl.setText(String.format("%s", thsl));
				rkxqBean.setThsl(String.format("%s", thsl));
			}
		}
	}

	/**
	 * Request type "901": fetches the current actual quantity for this document and spec and shows
	 * it.
	 */
	private void updateSJSL() {
		HttpParams params = new HttpParams();
		params.put("type", "901");
		params.put("dcode", Constants.DEVICEID);
		params.put("mac", Constants.MAC);
		params.put("ckdcode", rkxqBean.getCkdcode());
		params.put("ggcode", rkxqBean.getGgcode());
		params.put("depart_type", Constants.DEPART_TYPE);
		params.put("depart_code", Constants.DEPARTURE_CODE);
		OkGo.<String>get(URL.URL_UPDATE_SJSL)
				.tag(this)
				.params(params)
				.execute(new DialogCallback(LogisticsJinKouRKXQActivity.this) {
					 @Override
					 public void onSuccess(String response, Call call, okhttp3.Response response1) {
						 if (!TextUtils.isEmpty(response)) {
							 HankookLog.info(LogTag,
									 "更新扫描数量---" + response);
							 try {
								 JSONObject jo = new JSONObject(response);
								 String status = jo.optString("status");
								 String data = jo.optString("data");
								 if ("success".equals(status)) {
									 // Here data must be a JSON array. The value is read from key
									 // "AQ" of its first element, unlike "aq" in the scan
									 // response; an empty array throws and ends in the "数据异常"
									 // toast.
									 JSONArray ja = new JSONArray(data);
									 JSONObject jsonObject = ja.getJSONObject(0);
									 String aq = jsonObject.optString("AQ");
									 lgs_jkrkxq_tv_sjsl.setText(aq);
									 rkxqBean.setSjsl(aq);
									 HankookLog.info(LogTag,
											 "更新扫描数量--实际数量=" + aq);
								 } else {
									 Toast.makeText(BaseApplication.appContext, data, Toast.LENGTH_SHORT).show();
								 }
							 } catch (Exception e) {
								 e.printStackTrace();
								 Toast.makeText(BaseApplication.appContext, "数据异常",
										 Toast.LENGTH_SHORT).show();
							 }
						 } else {
							 Toast.makeText(BaseApplication.appContext, "网络或服务器异常", Toast.LENGTH_SHORT).show();
						 }
					 }

					 @Override
					 public void onError(Call call, okhttp3.Response response, Exception e) {
						 super.onError(call, response, e);
						 Toast.makeText(LogisticsJinKouRKXQActivity.this, "请求错误！！", Toast.LENGTH_SHORT).show();
						 if (e != null) {
							 HankookLog.info(LogTag,
									 "更新扫描数量发生错误---" + e.getMessage());
						 } else if (response != null) {
							 HankookLog.info(LogTag,
									 "更新扫描数量发生错误---" + response.toString());
						 }else {
							 HankookLog.info(LogTag,
									 "更新扫描数量发生错误-");
						 }
					 }
				 }
				);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the field goes through the watcher, so any half-read scan is discarded and the
		// state resets before scanning resumes.
		lgs_jkrk_et_tmsm.setText("");
		lgs_jkrk_et_tmsm.setFocusable(true);
		lgs_jkrk_et_tmsm.requestFocus();
		try {
			// A new vibrator handle and player are created on every resume. The player is prepared
			// synchronously from the bundled asset so start() can be called at once later.
			mVibrator = (Vibrator) getApplication().getSystemService(
					Service.VIBRATOR_SERVICE);
			AssetFileDescriptor fileDescriptor = getResources().getAssets()
					.openFd("1262.mp3");
			mediaPlayer = new MediaPlayer();
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.reset();
			}
			mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			fileDescriptor.close();
			mediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player is stopped when it is playing or looping, and always released; onResume
		// builds a new one. Vibration is always cancelled.
		if (mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
		mVibrator.cancel();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only BUTTON_A and BACK reach normal dispatch. Every other key event is consumed here and
		// never reaches views or onKeyDown.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A || event.getKeyCode()==KeyEvent.KEYCODE_BACK)
				return super.dispatchKeyEvent(event);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts on the first press of the back key: vibrates for 3 s and shows the exit dialog. The
		// vibration stops when either dialog button is pressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				mVibrator.vibrate(3000);
				exitJKRKXQActivity();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void exitJKRKXQActivity() {
		// Confirm dialog reusing the shared dialog layout with its input hidden. Cancel only
		// dismisses it; OK saves, uploads and closes.
		final Dialog dialog = new BaseDialog(LogisticsJinKouRKXQActivity.this,
				R.style.DialogStyle);
		dialog.show();
		((TextView) dialog.findViewById(R.id.main_lay_tv_tittle))
		.setText(R.string.hankook_global_exittips);

		dialog.findViewById(R.id.main_lay_et_input).setVisibility(View.GONE);
		dialog.findViewById(R.id.main_lay_tv_msg).setVisibility(View.VISIBLE);
		dialog.findViewById(R.id.main_lay_tv_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						KeyBoardUtil.closeKeybord(dialog.findViewById(R.id.main_lay_et_input));
						mVibrator.cancel();
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.main_lay_tv_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						KeyBoardUtil.closeKeybord(dialog.findViewById(R.id.main_lay_et_input));
						HankookLog.info(LogTag, "用户退出扫描详情界面");
						
						//更新本地实际数量
						db.updateDeliveryAq(Integer.parseInt(rkxqBean.getSjsl()), Tools.getFormatTime("yyyyMMddHHmmss"), rkxqBean.getCkdcode(), rkxqBean.getGgcode());
						exitFacCkxq();
						mVibrator.cancel();
						dialog.dismiss();
						// Returns OK to the screen that started this one.
						setResult(Activity.RESULT_OK);
						finish();
					}
				});
	}

	/**
	 * 用户退出时，相关数量接口上传
	 */
	private void exitFacCkxq() {
		// Request type "905": uploads the final counts as one JSON string, for example
		// {"clist":{"rq":"10","aq":"4","cgsl":"3","cfsl":"1","cwsl":"0","xqrsl":"0","wtjsl":"0"}}.
		// Values are sent as the strings the bean holds.
		JSONObject clistObject = new JSONObject();

		
		try {
			clistObject.put("rq", rkxqBean.getXqsl());//需求数量
			clistObject.put("aq", rkxqBean.getSjsl());
			clistObject.put("cgsl", rkxqBean.getCgsl());
			clistObject.put("cfsl", rkxqBean.getCfsl());
			clistObject.put("cwsl", rkxqBean.getWqbsl());
			clistObject.put("xqrsl", rkxqBean.getThsl());
			clistObject.put("wtjsl", rkxqBean.getWtjsl());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The map is wrapped in a JSONObject, so clist becomes a nested object inside the
		// parameter string.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("clist", clistObject);

		JSONObject jsonObjectSub = new JSONObject(hashMap);

		HttpParams params = new HttpParams();

		params.put("type", "905");
		params.put("clist", jsonObjectSub.toString());
		params.put("dcode", Constants.DEVICEID);
		params.put("mac", Constants.MAC);
		params.put("ckdcode", rkxqBean.getCkdcode());
		params.put("ggcode", rkxqBean.getGgcode());
		params.put("ctype", Constants.TK_CTYPE_WLRK);
		// Sent after the screen has finished: the tag is not this activity, so onDestroy does not
		// cancel it, and no progress dialog is tied to the finished screen.
		OkGo.<String>get(URL.URL_POSTDATA)
				.tag(LogisticsJinKouRKXQActivity.class)
				.params(params)
				.execute(new StringCallback() {

					 @Override
					 public void onSuccess(String response, Call call, okhttp3.Response response1) {

						 if (!TextUtils.isEmpty(response)) {
							 try {
								 JSONObject jo = new JSONObject(response);
								 String status = jo.optString("status");
								 if ("success".equals(status)) {
									 // On success the app-wide Constants.FiveSubmitFlag is
									 // cleared. Any other status is neither logged nor reported.
									 Constants.FiveSubmitFlag = false;
									 HankookLog.info(
											 LogTag,
											 "退出页面，保存相关数量。需求数量："
													 + rkxqBean.getXqsl()
													 + ",实际数量："
													 + rkxqBean.getSjsl()
													 + ",成功数量："
													 + rkxqBean.getCgsl()
													 + ",重复数量："
													 + rkxqBean.getCfsl()
													 + ",无情报数量："
													 + rkxqBean.getWqbsl()
													 + ",退货数量："
													 + rkxqBean.getThsl()
													 + ",未提交数量："
													 + rkxqBean.getWtjsl());
								 }
							 } catch (JSONException e) {
								 e.printStackTrace();
								 HankookLog.info(
										 LogTag,
										 "退出页面，保存相关数量--数据解析错误。需求数量："
												 + rkxqBean.getXqsl()
												 + ",实际数量："
												 + rkxqBean.getSjsl()
												 + ",成功数量："
												 + rkxqBean.getCgsl()
												 + ",重复数量："
												 + rkxqBean.getCfsl()
												 + ",无情报数量："
												 + rkxqBean.getWqbsl()
												 + ",退货数量："
												 + rkxqBean.getThsl()
												 + ",未提交数量："
												 + rkxqBean.getWtjsl());
							 }
						 } else {
							 Toast.makeText(BaseApplication.appContext,
									 "网络或服务器异常", Toast.LENGTH_SHORT).show();
							 HankookLog.info(
									 LogTag,
									 "退出页面，保存相关数量。服务器异常，后台提交失败。需求数量："
											 + rkxqBean.getXqsl()
											 + ",实际数量："
											 + rkxqBean.getSjsl()
											 + ",成功数量："
											 + rkxqBean.getCgsl()
											 + ",重复数量："
											 + rkxqBean.getCfsl()
											 + ",无情报数量："
											 + rkxqBean.getWqbsl()
											 + ",退货数量："
											 + rkxqBean.getThsl()
											 + ",未提交数量："
											 + rkxqBean.getWtjsl());
						 }
					 }

					 @Override
					 public void onError(Call call, okhttp3.Response response, Exception e) {
						 super.onError(call, response, e);
						 Toast.makeText(BaseApplication.appContext, "请求错误！！", Toast.LENGTH_SHORT).show();
						 if (e != null) {
							 HankookLog.info(LogTag,
									 "退出出库详情界面---" + e.getMessage());
						 } else if (response != null) {
							 HankookLog.info(LogTag,
									 "退出出库详情界面---" + response.toString());
						 }else {
							 HankookLog.info(LogTag,
									 "退出出库详情界面---");
						 }
					 }
				 }
				);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cleanup: detaches the scan watcher, closes the local database and cancels every request
		// tagged with this activity.
		lgs_jkrk_et_tmsm.removeTextChangedListener(textWatcher);
		if(db != null){
			db.closeDatabase();
		}
		OkGo.getInstance().cancelTag(this);
	}
}
