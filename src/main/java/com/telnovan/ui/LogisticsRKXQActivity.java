/*
 * Runs the scanning screen for one document: the document code (getCkdcode) and item code
 * (getGgcode) arrive in the Parcelable extra "rkd". Text from the scan field goes through a
 * TextWatcher that drops repeats of the previous scan and checks length and digits. dealBarcode
 * then either sends the code to the server or, when offline or on a failed request, queues it in
 * the local database as unsubmitted. Server replies update the counter labels, rkxqBean and a
 * local barcode row. Leaving goes through a confirm dialog, which stores the actual quantity
 * locally, posts a summary of rkxqBean and finishes.
 */
package com.telnovan.ui;

import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.base.BaseActivity;
import com.telnovan.base.BaseApplication;
import com.telnovan.base.BaseDialog;
import com.telnovan.bean.FactoryCKBean;
import com.telnovan.common.Constants;
import com.telnovan.common.HankookLog;
import com.telnovan.http.DialogCallback;
import com.telnovan.http.URL;
import com.telnovan.pda.R;
import com.telnovan.sqlite.HankooktiredbManager;
import com.telnovan.utils.KeyBoardUtil;
import com.telnovan.utils.Tools;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsRKXQActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tag passed to every HankookLog.info call in this screen.
	 */
	private String LogTag = "物流入库详情";

	/**
	 * After onCreate both fields point to the same FactoryCKBean, so a setter called on rkxqBean
	 * also changes what rkBean returns.
	 */
	private FactoryCKBean rkBean, rkxqBean;

	private Vibrator mVibrator;
	/**
	 * Built again from an asset in every onResume, and used for the audible alert on duplicate
	 * scans and on showMsg 2 and 3.
	 */
	private MediaPlayer mediaPlayer;

	private EditText lgs_rkxq_et_smtm;
	private TextView lgs_rkxq_tv_tm, lgs_rkxq_tv_xqsl, lgs_rkxq_tv_sjsl, lgs_rkxq_tv_cgsl,
			lgs_rkxq_tv_cfsl, lgs_rkxq_tv_wqbsl, lgs_rkxq_tv_xbbqrsl, lgs_rkxq_tv_wtjsl, lgs_rkxq_tv_rkdh;

	/**
	 * State shared between onTextChanged and afterTextChanged. 0 means the field and pending code
	 * are empty, 1 means text arrived while a code was already pending, 2 means the pending code
	 * was cleared, 3 means a new code is waiting to be checked, and 4 means a repeat of the last
	 * scan. Only 3 leads to a submit.
	 */
	private int tmflag = 0;
	/**
	 * Pending scan text. It is set on a new scan and emptied when the field is cleared, so an
	 * empty value means the next nonempty text is a fresh scan.
	 */
	private String barcode ="";
	/**
	 * Holds exactly one element: the last new scan text, whether or not it later passed
	 * validation. It is seeded with "_" in initData, so get(0) never fails on the first scan.
	 */
	private List<String> judgebarList=new ArrayList<String>();
	private TextWatcher textWatcher;
	/**
	 * Created with the activity and closed in onDestroy. onActivityResult recreates it if it is
	 * null.
	 */
	private HankooktiredbManager db = new HankooktiredbManager();

	// 未提交数量
	private int wtjnum = 0;
	// 输入方式
	private String inputtype = "0";

	/**
	 * Set after the first server reply, so the check for a local header row in dealSubmitResult
	 * runs at most once per screen instance.
	 */
	private boolean ckdInsertFlag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_rkxq);
		// rkBean may be null here. initView throws once it has looked up the views.
		rkBean = getIntent().getParcelableExtra("rkd");
		// Makes rkxqBean an alias of rkBean, not a copy.
		rkxqBean = rkBean;
		initView();
		initData();
	}

	private void initView() {
		setBottom();
		bottom_tv_tittle = (TextView) findViewById(R.id.bottom_tv_tittle);
		if (bottom_tv_tittle != null) {
			bottom_tv_tittle.setText("物流入库");
		}

		ImageView bottom_iv_back = (ImageView)findViewById(R.id.bottom_iv_back);
		if (bottom_iv_back != null) {
			bottom_iv_back.setOnClickListener(this);
		}

		lgs_rkxq_tv_tm = (TextView) findViewById(R.id.lgs_rkxq_tv_tm);
		lgs_rkxq_et_smtm = (EditText) findViewById(R.id.lgs_rkxq_et_smtm);
		// 入库单号
		lgs_rkxq_tv_rkdh = (TextView) findViewById(R.id.lgs_rkxq_tv_rkdh);
		// 需求数量
		lgs_rkxq_tv_xqsl = (TextView) findViewById(R.id.lgs_rkxq_tv_xqsl);
		// 实际数量
		lgs_rkxq_tv_sjsl = (TextView) findViewById(R.id.lgs_rkxq_tv_sjsl);
		// Tapping the actual-quantity label asks the server for a fresh value through updateSJSL.
		lgs_rkxq_tv_sjsl.setOnClickListener(this);
		// 成功数量
		lgs_rkxq_tv_cgsl = (TextView) findViewById(R.id.lgs_rkxq_tv_cgsl);
		// 重复数量
		lgs_rkxq_tv_cfsl = (TextView) findViewById(R.id.lgs_rkxq_tv_cfsl);
		// 无情报数量
		lgs_rkxq_tv_wqbsl = (TextView) findViewById(R.id.lgs_rkxq_tv_wqbsl);
		// 需本部确认数量
		lgs_rkxq_tv_xbbqrsl = (TextView) findViewById(R.id.lgs_rkxq_tv_xbbqrsl);
		// 未提交数量
		lgs_rkxq_tv_wtjsl = (TextView) findViewById(R.id.lgs_rkxq_tv_wtjsl);
		// Tapping the unsubmitted count opens FactoryWTJActivity. Its result is merged back in
		// onActivityResult.
		lgs_rkxq_tv_wtjsl.setOnClickListener(this);

		// The views are looked up before this check, so the exception is the first failure for a
		// missing extra.
		if (rkBean == null) {
			throw new NullPointerException("跳转参数为空！！");
		} else {
			lgs_rkxq_tv_rkdh.setText(rkBean.getCkdcode());
			lgs_rkxq_tv_xqsl.setText(rkBean.getXqsl());
			lgs_rkxq_tv_sjsl.setText(rkBean.getSjsl());
			lgs_rkxq_tv_sjsl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			// Counter labels fall back to "0" because dealSubmitResult and onActivityResult add to
			// them with Integer.parseInt on the label text.
			lgs_rkxq_tv_cgsl.setText(Tools.defaultString(rkBean.getCgsl(), "0"));
			lgs_rkxq_tv_cfsl.setText(Tools.defaultString(rkBean.getCfsl(), "0"));
			lgs_rkxq_tv_wqbsl.setText(Tools.defaultString(rkBean.getWqbsl(), "0"));
			lgs_rkxq_tv_xbbqrsl.setText(Tools.defaultString(rkBean.getThsl(), "0"));
			lgs_rkxq_tv_wtjsl.setText(Tools.defaultString(rkBean.getWtjsl(), "0"));
			lgs_rkxq_tv_wtjsl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			// Through the alias these setters write the defaulted values into the same object that
			// rkBean refers to.
			rkxqBean.setCgsl(Tools.defaultString(rkBean.getCgsl(), "0"));
			rkxqBean.setCfsl(Tools.defaultString(rkBean.getCfsl(), "0"));
			rkxqBean.setWqbsl(Tools.defaultString(rkBean.getWqbsl(), "0"));
			rkxqBean.setThsl(Tools.defaultString(rkBean.getThsl(), "0"));
			rkxqBean.setWtjsl(Tools.defaultString(rkBean.getWtjsl(), "0"));
		}
	}

	private void initData() {
		// Counts the locally queued codes for this document and item code. wtjnum starts at 0, so
		// after this it equals the list size, and that count replaces any unsubmitted count
		// carried in the extra.
		List<?> wtjList = db.queryWtjData(rkBean.getCkdcode(),rkBean.getGgcode());
		wtjnum +=wtjList.size();
		rkxqBean.setWtjsl(String.valueOf(wtjnum));
		lgs_rkxq_tv_wtjsl.setText(String.valueOf(wtjnum));
		// Placeholder so the duplicate check can compare against get(0) before any scan has
		// happened.
		judgebarList.add("_");
		textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Tabs, carriage returns and newlines are stripped first, so a scanner that
				// appends a line ending is still compared by the code alone.
				String temp = s.toString().replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "").trim();
				if (barcode.length() > 0 && temp.length() > 0) {
					// -------成功--高速---几秒内抛出两个条码全部
					tmflag = 1;
				} else if (barcode.length() > 0 && temp.length() == 0) {
					// -------删除
					tmflag = 2;
					barcode = "";
				} else if (barcode.length() == 0 && temp.length() > 0) {
					// Only the immediately previous scan is compared. For example, A, B, A passes
					// all three, while A, A reports the second one as a repeat.
					if(temp.equals(judgebarList.get(0))) {
						//----------重复
						tmflag = 4;
						barcode = "";
						mediaPlayer.start();
						mVibrator.vibrate(new long[] { 500, 200, 500, 200, 500, 200 }, -1);
						Toast.makeText(LogisticsRKXQActivity.this,"与上条条码重复", Toast.LENGTH_SHORT).show();
						HankookLog.info(LogTag, "条码扫描：" + temp + ",入库单号：" + rkBean.getCkdcode() + ",规格代码："
								+ rkBean.getGgcode() + "---和上条条码重复，不做处理!");
						// Clearing the field fires the watcher again with empty text. Because
						// barcode is still empty, that call lands in the last branch and resets
						// tmflag to 0.
						lgs_rkxq_et_smtm.getText().clear();
					}else {
						// -------新增
						tmflag = 3;
						barcode = temp;
						// The list is emptied before adding so it always holds just the latest
						// scan.
						judgebarList.clear();
						judgebarList.add(temp);
					}
					
				} else {
					// -------删除
					tmflag = 0;
					barcode = "";
					// Reached when both the pending code and the field are empty. It puts focus
					// back on the scan field for the next read.
					lgs_rkxq_et_smtm.setFocusable(true);
					lgs_rkxq_et_smtm.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Runs before every edit, so the soft keyboard stays closed while scanning.
				KeyBoardUtil.closeKeybord(lgs_rkxq_et_smtm);
			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString().replaceAll("\n", "").replaceAll("\t", "").replaceAll("\r", "").trim();
				// Only a new scan is acted on. The later clear() re-enters onTextChanged, which
				// sets tmflag to 2, so the nested afterTextChanged does nothing.
				if (tmflag == 3) {
					// A code must be exactly BARCODE_LENGTH characters and all digits. Any other
					// text only gets a toast and a log entry, and it still stays in judgebarList
					// as the last scan.
					if (temp.length() == BARCODE_LENGTH && TextUtils.isDigitsOnly(temp)) {
						lgs_rkxq_tv_tm.setText(temp);
						saoma(s);
					} else {
						Toast.makeText(BaseApplication.appContext, R.string.hankook_global_wrongbarcode,
								Toast.LENGTH_SHORT).show();
						HankookLog.info(LogTag,
								"条码扫描：" + temp + ",入库单号：" + rkBean.getCkdcode() + ",规格代码：" + rkBean.getGgcode() + "---条码错误!");
					}
					// Runs whether the code was accepted or rejected. It empties the field and,
					// through onTextChanged, also resets barcode.
					lgs_rkxq_et_smtm.getText().clear();
					lgs_rkxq_et_smtm.setFocusable(true);
					lgs_rkxq_et_smtm.requestFocus();
				}
			}
		};

		lgs_rkxq_et_smtm.addTextChangedListener(textWatcher);
	}

	private void saoma(Editable s) {
		// Strips line endings again from the Editable before the code is handed on.
		String msg = s.toString().replaceAll("\n", "").replaceAll("\r", "").trim();
		dealBarcode(msg);
	}
	
	// 判断网络状态
	private void dealBarcode(String msg) {
		// Online codes are submitted straight away. Offline codes go into the unsubmitted queue
		// with status "0" and bump wtjnum.
		if (Tools.isOnline()) { // 网络状态良好
			submitBarcode(msg);
			// The request is asynchronous, so this shows wtjnum as it was before the reply. A
			// failed reply changes it later in the callback.
			lgs_rkxq_tv_wtjsl.setText(String.format("%s", wtjnum));
		} else { // 网络状态差
			db.addDatatoBcmDetail(msg, rkxqBean.getGgcode(), rkxqBean.getCkdcode(), 
					rkxqBean.getKunnr(), Constants.BC_FG_WLRK,"0","","","",inputtype);
			// Keeps the in-memory count, rkxqBean's wtjsl and the label in step with the row just
			// queued.
			wtjnum += 1;
			rkxqBean.setWtjsl(String.format("%s", wtjnum));
			rkxqBean.setBarcode(msg);
			lgs_rkxq_tv_wtjsl.setText(String.format("%s", wtjnum));
			HankookLog.info(LogTag, "条码扫描：" + msg + ",入库单号：" + rkxqBean.getCkdcode() + ",规格代码："
					+ rkxqBean.getGgcode() + "---网络异常未提交!");
		}
	}

	// 提交条码
	private void submitBarcode(final String barcode) {
		HttpParams params = new HttpParams();
		// Request type code for a scan submit. inputtype is always sent as "0" here.
		params.put("type", "213");
		params.put("dcode", Constants.DEVICEID);
		params.put("mac", Constants.MAC);
		params.put("depart_type", Constants.DEPART_TYPE);
		params.put("barcode", barcode);
		params.put("depart_code", Constants.DEPARTURE_CODE);
		params.put("ckdcode", rkBean.getCkdcode());
		params.put("ggcode", rkBean.getGgcode());
		params.put("tar_code", rkBean.getKunnr());
		params.put("inputtype", "0");
		// Tagged with the activity so onDestroy can cancel the request if it is still pending.
		OkGo.<String> get(URL.URL_Logistics_Barcode).tag(this).params(params)
				.execute(new DialogCallback(LogisticsRKXQActivity.this) {
					@Override
					public void onSuccess(String s, Call call, Response response) {
						HankookLog.info(LogTag, "扫描入库--"+barcode);
						if (!TextUtils.isEmpty(s)) {
							// A nonempty reply goes to dealSubmitResult, which queues the scan on a
							// success status with empty data.
							dealSubmitResult(s, barcode);
						} else {
							// 先写待提交数据
							db.addDatatoBcmDetail(barcode , rkxqBean.getGgcode(), rkxqBean.getCkdcode(), rkxqBean.getKunnr(),Constants.BC_FG_WLRK,"0","","","",inputtype);
							Toast.makeText(BaseApplication.appContext, "服务器异常, 返回空数据！！", Toast.LENGTH_SHORT).show();
							// 未提交数量
							wtjnum += 1;
							rkxqBean.setWtjsl(String.format("%s", wtjnum));
							rkxqBean.setBarcode(barcode);
							lgs_rkxq_tv_wtjsl.setText(String.format("%s", wtjnum));
							HankookLog.info(LogTag, "条码扫描：" + barcode + ",入库单号：" + rkxqBean.getCkdcode() + ",规格代码："
									+ rkxqBean.getGgcode() + ",目的地：" + rkxqBean.getKunnr() + "---服务器返回空数据，未提交!");
						}
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						super.onError(call, response, e);
						// 先写待提交数据
						db.addDatatoBcmDetail(barcode , rkxqBean.getGgcode(), rkxqBean.getCkdcode(), rkxqBean.getKunnr(),Constants.BC_FG_WLRK,"0","","","",inputtype);
						// 未提交数量
						wtjnum += 1;
						rkxqBean.setWtjsl(String.format("%s", wtjnum));
						rkxqBean.setBarcode(barcode);
						lgs_rkxq_tv_wtjsl.setText(String.format("%s", wtjnum));
						Toast.makeText(BaseApplication.appContext, "请求错误！！", Toast.LENGTH_SHORT).show();
						// Logs the exception message when there is one, otherwise the response
						// text, otherwise a fixed note.
						if (e != null) {
							HankookLog.info(LogTag,
									"条码扫描：" + barcode + ",入库单号：" + rkxqBean.getCkdcode() + ",规格代码："
											+ rkxqBean.getGgcode() + ",目的地：" + rkxqBean.getKunnr() + "---网络请求错误，未提交!"
											+ e.getMessage());
						} else if (response != null) {
							HankookLog.info(LogTag,
									"条码扫描：" + barcode + ",入库单号：" + rkxqBean.getCkdcode() + ",规格代码："
											+ rkxqBean.getGgcode() + ",目的地：" + rkxqBean.getKunnr() + "---网络请求错误，未提交!"
											+ response.toString());
						} else {
							HankookLog.info(LogTag,
									"条码扫描：" + barcode + ",入库单号：" + rkxqBean.getCkdcode() + ",规格代码："
											+ rkxqBean.getGgcode() + ",目的地：" + rkxqBean.getKunnr() + "---网络请求错误，未提交! Exception");
						}
					}
				});
	}
	private void queueWtjBarcode(String barcode) {
		db.addDatatoBcmDetail(barcode , rkxqBean.getGgcode(), rkxqBean.getCkdcode(), rkxqBean.getKunnr(),Constants.BC_FG_WLRK,"0","","","",inputtype);
		wtjnum += 1;
		rkxqBean.setWtjsl(String.format("%s", wtjnum));
		rkxqBean.setBarcode(barcode);
		lgs_rkxq_tv_wtjsl.setText(String.format("%s", wtjnum));
	}

	private void dealSubmitResult(String s, final String barcode) {
		// Checks once per screen for a local header row for this document and item code. It runs
		// before the reply is parsed, so even an error reply can create the row.
		if (!ckdInsertFlag) {
			if (db.getCKDCount(rkBean.getCkdcode(), rkBean.getGgcode()) == 0) {
				// 本地没有该出库单号 先添加主信息
				ContentValues cv = new ContentValues();
				cv.put("DELIVERY_TYPE", Constants.DELIVERY_TYPE_D);
				cv.put("DEPARTURE_CODE", Constants.DEPARTURE_CODE);
				cv.put("DELIVERY", rkBean.getCkdcode());
				cv.put("MATRN", rkBean.getGgcode());
				cv.put("KUNNR", rkBean.getKunnr());
				// The requested and actual quantities are read from the labels, so the values
				// stored are whatever is on screen at this first reply.
				cv.put("REQUEST_QUANTITY", lgs_rkxq_tv_xqsl.getText().toString().trim());
				cv.put("ACTUAL_QUANTITY", lgs_rkxq_tv_sjsl.getText().toString().trim());
				cv.put("CREATE_TIME",Tools.getFormatTime("yyyyMMddHHmmss"));
				cv.put("STAT_FLAG", "2");
				db.addCKD(cv);
			}
			ckdInsertFlag = true;
		}
		
		JSONObject result = null;
		try {
			result = new JSONObject(s);
			String status = result.optString("status");
			String data = result.optString("data");
			// Any status other than "success" stops here without touching counters or local
			// tables. Only "error" shows the server's data text to the user.
			if (!"success".equals(status)) {
				 if ("error".equals(status)) {
					 Toast.makeText(BaseApplication.appContext, data, Toast.LENGTH_SHORT).show();
					 HankookLog.info(LogTag, "条码扫描：" + barcode + ",入库单号：" + rkBean.getCkdcode() + ",规格代码："
								+ rkBean.getGgcode() + ",目的地：" + rkBean.getKunnr() + ",服务端返回error---未提交！");
					 return;
				 }
				 HankookLog.info(LogTag, "条码扫描：" + barcode + ",入库单号：" + rkBean.getCkdcode() + ",规格代码："
						 + rkBean.getGgcode() + ",目的地：" + rkBean.getKunnr() + ",服务端返回数据错乱！---未提交！");
				 return;
			}
			// A success reply with empty data or "[]" queues the scan as unsubmitted, shows a
			// toast and logs.
			if(TextUtils.isEmpty(data) || "[]".equals(data)){
				queueWtjBarcode(barcode);
				Toast.makeText(BaseApplication.appContext, "服务器异常返回空数据，已经提交至未提交", Toast.LENGTH_SHORT).show();
				HankookLog.info(LogTag, "条码扫描：" + barcode + ",入库单号：" + rkBean.getCkdcode() + ",规格代码："
						+ rkBean.getGgcode() + ",目的地：" + rkBean.getKunnr() + ",服务端返回success，data为空---未提交!");
				return;
			}
			JSONObject currObj = new JSONObject(data);
			// The server's "aq" becomes the new actual quantity on screen and in rkxqBean.
			// exitRKXQActivity later parses it as an integer.
			lgs_rkxq_tv_sjsl.setText(currObj.optString("aq"));
			rkxqBean.setSjsl(currObj.optString("aq"));
			rkxqBean.setBarcode(barcode);
			// 弹出提示的同时写入barcode表
			String addnumber = currObj.optString("addnumber");
			String bi = currObj.optString("barcode");
			String msg = currObj.optString("msg");
			// showMsg is read as a decimal integer and picks the feedback used at the end of this
			// method.
			int showMsg = currObj.optInt("showMsg");
			ContentValues values = new ContentValues();
			
			// addnumber picks which counter goes up by one and which STATUS the barcode row gets:
			// cgsl gives 1, cfsl gives 2, cwsl gives 3 on the wqbsl label, and xqrsl gives 4 on
			// the xbbqrsl label. For example, a cgsl reply with the success label at 7 shows 8.
			if (TextUtils.equals("cgsl", addnumber)) {
				int chenggong = Integer.parseInt(lgs_rkxq_tv_cgsl.getText().toString()) + 1;
				lgs_rkxq_tv_cgsl.setText(String.format("%s", chenggong));
				rkxqBean.setCgsl(String.format("%s", chenggong));
				values.put("STATUS", "1");
				HankookLog.info(LogTag,
						"条码扫描：" + bi + ",入库单号：" + rkBean.getCkdcode() + ",规格号：" + rkBean.getGgcode() + ",目的地："
								+ rkBean.getKunnr() + "," + msg + "---正常成功入库!");
			} else if (TextUtils.equals("cfsl", addnumber)) {
				int chongfu = Integer.parseInt(lgs_rkxq_tv_cfsl.getText().toString()) + 1;
				lgs_rkxq_tv_cfsl.setText(String.format("%s", chongfu));
				rkxqBean.setCfsl(String.format("%s", chongfu));
				values.put("STATUS", "2");
				HankookLog.info(LogTag,
						"条码扫描：" + bi + ",入库单号：" + rkBean.getCkdcode() + ",规格号：" + rkBean.getGgcode() + ",目的地：" + rkBean.getKunnr() + "," + msg + "---重复入库!");
			} else if (TextUtils.equals("cwsl", addnumber)) {
				int cuowu = Integer.parseInt(lgs_rkxq_tv_wqbsl.getText().toString()) + 1;
				lgs_rkxq_tv_wqbsl.setText(String.format("%s", cuowu));
				rkxqBean.setWqbsl(String.format("%s", cuowu));
				values.put("STATUS", "3");
				HankookLog.info(LogTag, 
						"条码扫描：" + bi + ",入库单号：" + rkBean.getCkdcode() + ",规格号：" + rkBean.getGgcode() + ",目的地：" + rkBean.getKunnr() + "," + msg + "---错误(无情报)入库!");
			} else if ("xqrsl".equals(addnumber)) {
				int xqrsl = Integer.parseInt(lgs_rkxq_tv_xbbqrsl.getText().toString()) + 1;
				lgs_rkxq_tv_xbbqrsl.setText(String.format("%s", xqrsl));
				rkxqBean.setThsl(String.format("%s", xqrsl));
				values.put("STATUS", "4");
				HankookLog.info(LogTag, "条码扫描：" + bi + ",入库单号：" + rkBean.getCkdcode() + ",规格号：" + rkBean.getGgcode() + ",目的地：" + rkBean.getKunnr() + "," + msg + "---需本部确认!");
			} else if (TextUtils.equals("", addnumber)){
				values.put("STATUS", "2");
				HankookLog.info(LogTag, 
						"条码扫描：" + bi + ",入库单号：" + rkBean.getCkdcode() + ",规格号：" + rkBean.getGgcode() + ",目的地：" + rkBean.getKunnr() + "," + msg + "---数量未增加!");
			}
			// The row uses the barcode echoed by the server (bi), not the local argument.
			// SUBMIT_TYPE "1" together with equal create and submit times marks it as sent online.
			values.put("BARCODE", bi);
			values.put("DELIVERY", rkBean.getCkdcode());
			values.put("MATRN", rkBean.getGgcode());
			values.put("KUNNR", rkBean.getKunnr());
			values.put("MSG", msg);
			values.put("INPUTTYPE", "0");
			values.put("SUBMIT_TYPE", "1");
			values.put("CREATE_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
			values.put("SUBMIT_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
			values.put("BC_FG", Constants.BC_FG_WLRK);
			db.addBarcode(values);

			// 1 shows a toast, 2 adds the sound, and 3 adds the sound and a three-pulse vibration.
			// Any other value gives no feedback beyond the counters already updated.
			switch (showMsg) {
			case 1:
				Toast.makeText(BaseApplication.appContext, msg, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				mediaPlayer.start();
				Toast.makeText(BaseApplication.appContext, msg, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				mediaPlayer.start();
				mVibrator.vibrate(new long[] { 500, 200, 500, 200, 500, 200 }, -1);
				Toast.makeText(BaseApplication.appContext, msg, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
		} catch (JSONException e) {
			// A parse failure after the header check leaves counters and the barcode table
			// unchanged. The scan is not queued either.
			e.printStackTrace();
			Toast.makeText(BaseApplication.appContext, "数据错误！", Toast.LENGTH_SHORT).show();
			HankookLog.info(LogTag, "条码扫描：" + barcode + ",入库单号：" + rkBean.getCkdcode() + ",规格代码："
					+ rkBean.getGgcode() + ",目的地：" + rkBean.getKunnr() + ",数据解析错误，未提交！");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_iv_back:
			
			// Sends a synthetic ACTION_UP back event into onKeyDown, which opens the exit dialog.
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		case R.id.lgs_rkxq_tv_sjsl:
			updateSJSL();
			break;
		case R.id.lgs_rkxq_tv_wtjsl:
			Intent intentWTJ = new Intent(this, FactoryWTJActivity.class);
			intentWTJ.putExtra("ckd", rkxqBean);
			// rkxqBean goes along as "ckd", so the other screen sees the counters as they stand
			// now.
			startActivityForResult(intentWTJ, REQUESTCODE_LGSRKXQ);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && requestCode == REQUESTCODE_LGSRKXQ) {
			if(db == null){
				db = new HankooktiredbManager();
			}
			// The unsubmitted count is re-read from the database using the document and item code
			// returned in the result. It replaces wtjnum rather than adding to it, because
			// resubmitted rows have left the queue.
			List<?> wtjList = db.queryWtjData(data.getStringExtra("ckdh"),data.getStringExtra("ggcode"));
			wtjnum = wtjList.size();
			lgs_rkxq_tv_wtjsl.setText(String.format("%s", wtjnum));
			rkxqBean.setWtjsl(String.format("%s", wtjnum));

			// Each returned count defaults to 0 and is added to the matching label: oknum to cgsl,
			// repeatnum to cfsl, errnum to wqbsl and badnum to xbbqrsl. For example, cgsl 5 with
			// oknum 3 shows 8. rkxqBean's counters are kept in step with the labels.
			int oknum = data.getIntExtra("oknum", 0);
			int errnum = data.getIntExtra("errnum", 0);
			int repeatnum = data.getIntExtra("repeatnum", 0);
			int badnum = data.getIntExtra("badnum", 0);
			
			int cgslnum = Integer.parseInt(lgs_rkxq_tv_cgsl.getText().toString()) + oknum;
			lgs_rkxq_tv_cgsl.setText(String.format("%s", cgslnum));
			rkxqBean.setCgsl(String.format("%s", cgslnum));
			int cfslnum = Integer.parseInt(lgs_rkxq_tv_cfsl.getText().toString()) + repeatnum;
			lgs_rkxq_tv_cfsl.setText(String.format("%s", cfslnum));
			rkxqBean.setCfsl(String.format("%s", cfslnum));
			int wqbslnum = Integer.parseInt(lgs_rkxq_tv_wqbsl.getText().toString()) + errnum;
			lgs_rkxq_tv_wqbsl.setText(String.format("%s", wqbslnum));
			rkxqBean.setWqbsl(String.format("%s", wqbslnum));
			int xbbqrslnun = Integer.parseInt(lgs_rkxq_tv_xbbqrsl.getText().toString()) + badnum;
			lgs_rkxq_tv_xbbqrsl.setText(String.format("%s", xbbqrslnun));
			rkxqBean.setThsl(String.format("%s", xbbqrslnun));
		}
	}

	// 更新实际数量
	private void updateSJSL() {
		HttpParams params = new HttpParams();
		// Request type code for reading the actual quantity of this document and item code.
		params.put("type", "901");
		params.put("dcode", Constants.DEVICEID);

		params.put("mac", Constants.MAC);
		params.put("ckdcode", rkxqBean.getCkdcode());
		params.put("ggcode", rkxqBean.getGgcode());
		params.put("depart_type", Constants.DEPART_TYPE);
		params.put("depart_code", Constants.DEPARTURE_CODE);

		OkGo.<String> get(URL.URL_UPDATE_SJSL).tag(this).params(params).execute(new DialogCallback(this) {
			@Override
			public void onSuccess(String s, Call call, Response response) {
				if (!TextUtils.isEmpty(s)) {
					HankookLog.info(LogTag, "更新扫描数量---" + s);
					try {
						JSONObject resultJson = new JSONObject(s);
						String status = resultJson.optString("status");
						String message = resultJson.optString("data");
						if ("success".equals(status)) {
							// Here data must be a JSON array whose first object holds "AQ". An
							// empty array makes getJSONObject(0) throw, which the catch reports as
							// a data error.
							JSONArray mArray = new JSONArray(message);
							JSONObject mObject = mArray.getJSONObject(0);
							String value = mObject.optString("AQ");
							lgs_rkxq_tv_sjsl.setText(value);
							rkxqBean.setSjsl(value);
							HankookLog.info(LogTag, "更新扫描数量--实际数量=" + value);
						} else {
							Toast.makeText(BaseApplication.appContext, message, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(BaseApplication.appContext, "数据异常", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(BaseApplication.appContext, "网络或服务器异常", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				Toast.makeText(LogisticsRKXQActivity.this, "请求错误！！", Toast.LENGTH_SHORT).show();
				if (e != null) {
					HankookLog.info(LogTag, "更新扫描数量发生错误---" + e.getMessage());
				} else if (response != null) {
					HankookLog.info(LogTag, "更新扫描数量发生错误---" + response.toString());
				} else {
					HankookLog.info(LogTag, "更新扫描数量发生错误---");
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears any stale text (through the watcher this also resets barcode and tmflag) and
		// focuses the scan field so the next scan lands there.
		lgs_rkxq_et_smtm.setText("");
		lgs_rkxq_et_smtm.setFocusable(true);
		lgs_rkxq_et_smtm.requestFocus();
		try {
			mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
			// A new MediaPlayer is made and prepared from the bundled asset on every resume. Any
			// failure is only printed, so the player may stay unprepared.
			AssetFileDescriptor fd = getResources().getAssets().openFd("1262.mp3");
			mediaPlayer = new MediaPlayer();
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.reset();
			}
			mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player is stopped when it is playing or looping, and always released. onResume
		// replaces it with a new one.
		if (mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
		mVibrator.cancel();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the A button and Back are passed on. Every other key event is reported as handled
		// and never reaches the views.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				// Vibrates for three seconds before the confirm dialog. Both dialog buttons cancel
				// the vibration.
				mVibrator.vibrate(3000);
				exitRKXQActivity();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void exitRKXQActivity(){
		final Dialog mDialog = new BaseDialog(LogisticsRKXQActivity.this, R.style.DialogStyle);
		mDialog.show();
		((TextView) mDialog.findViewById(R.id.main_lay_tv_tittle)).setText(R.string.hankook_global_exittips);
		// The shared dialog layout has an input field. Hiding it and showing the message view
		// turns the dialog into a plain yes/no prompt.
		mDialog.findViewById(R.id.main_lay_et_input).setVisibility(View.GONE);
		mDialog.findViewById(R.id.main_lay_tv_msg).setVisibility(View.VISIBLE);
		mDialog.findViewById(R.id.main_lay_tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				KeyBoardUtil.closeKeybord(mDialog.findViewById(R.id.main_lay_et_input));
				mVibrator.cancel();
				mDialog.dismiss();
			}
		});
		mDialog.findViewById(R.id.main_lay_tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				KeyBoardUtil.closeKeybord(mDialog.findViewById(R.id.main_lay_et_input));
				HankookLog.info(LogTag, "用户退出扫描详情界面");
				// 先更新本地的实际数量,然后再提交服务端
				db.updateDeliveryAq(Integer.parseInt(rkxqBean.getSjsl()),Tools.getFormatTime("yyyyMMddHHmmss"), rkxqBean.getCkdcode(),rkxqBean.getGgcode());
				// The summary post is asynchronous and the activity finishes right after; it is
				// not tagged with this activity, so onDestroy does not cancel it.
				exitFacCkxq();
				mVibrator.cancel();
				mDialog.dismiss();
				LogisticsRKXQActivity.this.finish();
			}
		});
	}

	private void exitFacCkxq(){
		JSONObject jsonCck = new JSONObject();
		try {
			// Every value comes from rkxqBean, not from the labels. xqrsl is taken from getThsl.
			jsonCck.put("rq", rkxqBean.getXqsl());
			jsonCck.put("aq", rkxqBean.getSjsl());
			jsonCck.put("cgsl", rkxqBean.getCgsl());
			jsonCck.put("cfsl", rkxqBean.getCfsl());
			jsonCck.put("cwsl", rkxqBean.getWqbsl());
			jsonCck.put("xqrsl", rkxqBean.getThsl());
			jsonCck.put("wtjsl", rkxqBean.getWtjsl());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The counters are wrapped as {"clist": {...}} and sent as one string parameter next to
		// the document and item codes.
		Map<String, JSONObject> map = new HashMap<String, JSONObject>();
		map.put("clist", jsonCck);
		JSONObject jsonData = new JSONObject(map);
		HttpParams param = new HttpParams();
		param.put("type", "905");
		param.put("clist", jsonData.toString());
		param.put("dcode", Constants.DEVICEID);
		param.put("mac", Constants.MAC);
		param.put("ckdcode", rkxqBean.getCkdcode());
		param.put("ggcode", rkxqBean.getGgcode());
		param.put("ctype", Constants.TK_CTYPE_WLRK);
		OkGo.<String> get(URL.URL_POSTDATA).tag(LogisticsRKXQActivity.class).params(param).execute(new StringCallback() {
			@Override
			public void onSuccess(String s, Call call, Response response) {
				if (!TextUtils.isEmpty(s)) {
					try {
						JSONObject result = new JSONObject(s);
						if ("success".equals(result.optString("status"))) {
							// A success reply clears the shared Constants.FiveSubmitFlag. A failed
							// or empty reply leaves it unchanged.
							Constants.FiveSubmitFlag = false;
							HankookLog.info(LogTag,
									"退出页面，保存相关数量。需求数量：" + rkxqBean.getXqsl() + ",实际数量：" + rkxqBean.getSjsl()
											+ ",成功数量：" + rkxqBean.getCgsl() + ",重复数量：" + rkxqBean.getCfsl() 
											+ ",无情报数量：" + rkxqBean.getWqbsl()
											+ ",退货数量：" + rkxqBean.getThsl() + ",未提交数量：" + rkxqBean.getWtjsl());
						}
					} catch (JSONException e) {
						e.printStackTrace();
						HankookLog.info(LogTag,
								"退出页面，保存相关数量--数据解析错误。需求数量：" + rkxqBean.getXqsl() + ",实际数量：" + rkxqBean.getSjsl()
										+ ",成功数量：" + rkxqBean.getCgsl() + ",重复数量：" + rkxqBean.getCfsl() 
										+ ",无情报数量：" + rkxqBean.getWqbsl()
										+ ",退货数量：" + rkxqBean.getThsl() + ",未提交数量：" + rkxqBean.getWtjsl());
					}
				} else {
					Toast.makeText(BaseApplication.appContext, "网络或服务器异常", Toast.LENGTH_SHORT).show();
					HankookLog.info(LogTag,
							"退出页面，保存相关数量。服务器异常，后台提交失败。需求数量：" + rkxqBean.getXqsl() + ",实际数量：" + rkxqBean.getSjsl()
									+ ",成功数量：" + rkxqBean.getCgsl() + ",重复数量：" + rkxqBean.getCfsl() 
									+ ",无情报数量：" + rkxqBean.getWqbsl()
									+ ",退货数量：" + rkxqBean.getThsl() + ",未提交数量：" + rkxqBean.getWtjsl());
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				Toast.makeText(BaseApplication.appContext, "请求错误！！", Toast.LENGTH_SHORT).show();
				if (e != null) {
					HankookLog.info(LogTag, "退出出库详情界面---" + e.getMessage());
				} else if (response != null) {
					HankookLog.info(LogTag, "退出出库详情界面---" + response.toString());
				} else {
					HankookLog.info(LogTag, "退出出库详情界面---");
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the watcher so later text changes on the field no longer run the scan logic.
		lgs_rkxq_et_smtm.removeTextChangedListener(textWatcher);
		if (db != null){
			db.closeDatabase();
		}
		// Cancels every OkGo request tagged with this activity. Callbacks still pending from
		// submitBarcode or updateSJSL then do not arrive.
		OkGo.getInstance().cancelTag(this);
	}
}
