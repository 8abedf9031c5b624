/*
 * Drives barcode scanning for one delivery order and spec: each scanned code is checked, then sent
 * to the server or stored locally as unsubmitted, and the order's counters are kept on screen.
 * Codes enter through the scanner field's TextWatcher or the manual field's button, and both paths
 * reach saoma. saoma enforces the requested quantity and hands off to recordCode, which sends the code
 * at once through doSaoma (answered by tmSubmit), stores it and uploads a batch every
 * Constants.MaxSubmitNum codes through plck and plckTask, or stores it when offline. The counters
 * exist only as integer text in TextViews that handlers, popups and tasks read and rewrite.
 * Leaving goes through a confirmation whose postDataTask posts the counters and finishes the
 * activity, and the shared Constants.FiveSubmitFlag is set by the checkbox and cleared on exit.
 */
package com.telnovan.pda;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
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
import android.view.MotionEvent;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telnovan.pda.adapter.FactoryWqbsjAdapter;
import com.telnovan.pda.adapter.PopupTqListAdapter;
import com.telnovan.pda.common.Constants;
import com.telnovan.pda.common.HankookLog;
import com.telnovan.pda.common.Tools;
import com.telnovan.pda.db.HankooktiredbManager;
import com.telnovan.pda.db.NetHelper;
import com.telnovan.pda.entity.FactoryChukuWqbsj;
import com.telnovan.pda.entity.Factory_ck_barinfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ck详细信息界面
 */
public class FactoryChukuDetailActivity extends BaseActivity {

	/**
	 * Tag for log entries; initView switches it to the logistics tag when the depart type is the
	 * logistics one, and because it is static every later instance sees that value.
	 */
	private static String LogTag = "工厂出库";
	/**
	 * Business flag written with every locally stored barcode row and with every record tmSubmit
	 * stores; initView replaces it with Constants.BC_FG_WLCK for the logistics depart type.
	 */
	private String BC_FG = Constants.BC_FG_GCCK;
	private TextView title_tv = null;
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;
	private TextView ck_chukudanhao = null;
	private TextView ck_chukuriqi = null;
	private TextView ck_wuliugongsi = null;
	private TextView ck_xuqiushuliang = null;
	private TextView ck_shijishuliang = null;
	private TextView ck_luntaiguige = null;
	private TextView ck_wuliugongsi_view = null;
	private TextView agent_rk_barcode_tmp = null;
	private EditText et_barcode = null; //条形码输入框
	/**
	 * tv_wtj, tv_ycsl, tv_xqnum, tv_sjnum, tv_sucnum, tv_cfnum and tv_xbbqr hold running counts as
	 * text and are all read back with Integer.parseInt, so they must always contain integer text
	 * or the parse throws NumberFormatException.
	 */
	private TextView tv_wtj = null;
	private TextView tv_ycsl = null;
	private TextView tv_xqnum = null;
	private TextView tv_sjnum = null;
	private TextView tv_sucnum = null;
	private TextView tv_cfnum = null;
	private TextView tv_ggcode = null;
	private TextView tv_xbbqr = null;
	/**
	 * Order number and spec code from the launching Intent; they key every local query and server
	 * request, and stay empty strings when the bundle is missing.
	 */
	private String currentCkdh = "";
	private String ggcode = "";
	private String ggdesc = "";
	/**
	 * sucnum and ycnum start at 0; only forceSubmitTask increments them and writes them into
	 * tv_sucnum and tv_ycsl.
	 */
	private int sucnum;
	private int ycnum;
	/**
	 * Set to 1 by the first tmSubmit call, so the header-row check there runs once per activity
	 * instance.
	 */
	private int flag = 0;
	private String xqsl;
	private String sjsl;
	private String ckrq;
	private String wlgs;
	/**
	 * Destination code from the kunnr extra, sent as tar_code and stored as KUNNR.
	 */
	private String tar_code = "";
	/**
	 * When this equals OE, saoma skips the requested-quantity limit.
	 */
	private String ordertype;
	private RelativeLayout rl_chuku_content;
	private HankooktiredbManager db = new HankooktiredbManager();
	/**
	 * Count of submissions that failed in a row; a warning toast appears only when it is a
	 * multiple of 5, and a non-empty server reply resets it to 0.
	 */
	private int OFFLINE_TIME = 0;
	private PopupWindow mPopupwindow;
	private PopupWindow xqsPopupwindow;
	private PopupWindow bigDetailPopupwindow;
	private PopupWindow tqPopupwindow;
	private Vibrator mVibrator;
	private ImageView iv_back;
	/**
	 * Codes stored locally in batch mode since the last batch upload; recordCode calls plck when it
	 * reaches Constants.MaxSubmitNum and then resets it.
	 */
	private int noSubmitNum = 0;
	private TextView tv_fangda;
	private EditText et_autoprint;
	private TextView fangdatishi;
	private Button btn_autoprint;
	private CheckBox checkbox_autosubmit;
	private List<Factory_ck_barinfo> barinfolist;
	/**
	 * Shown in tv_wtj after a code is stored because the server returned an empty reply; it starts
	 * at 0 and is incremented only in those branches.
	 */
	private int wtjnum;

	/**
	 * Code accepted by the scanner watcher and still being processed; while it is non-empty,
	 * further text in the field is treated as a second code appended to it.
	 */
	private String barcode = "";
	/**
	 * Always holds exactly one element, the last code the watcher accepted; it is seeded with an
	 * underscore so the first real 10-character scan can never match it.
	 */
	private List<String> judgebarList = new ArrayList<String>();
	/**
	 * Rows for the return-list popup, each a map with tmcode and time keys; QueryTQTask refills
	 * it.
	 */
	private List<Map<String, String>> popuptplist = new ArrayList<Map<String, String>>();

	/**
	 * State of the scanner watcher, static and so shared across instances: 1 an appended code was
	 * stored locally, 2 the field was cleared after a code, 3 a new code was accepted and
	 * afterTextChanged must call saoma, 4 a repeat was found and afterTextChanged must clear both
	 * fields, 0 otherwise.
	 */
	private static int tmflag = 0;
	/**
	 * Alert sound played for errors, repeats and when tmSubmit's showMsg asks for it; prepared
	 * once in onCreate and released in onDestroy.
	 */
	private MediaPlayer mediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_factory_chuku_detail);

		// Views must be bound first, because the bundle handling below writes into them and the
		// watcher is attached to et_barcode.
		initView();
		//震动器
		mVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		//音乐
		AssetFileDescriptor assetFileDescriptor = null;
		// If the asset cannot be opened the descriptor stays null, setDataSource below throws, and
		// the catch leaves the player unprepared.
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
		} finally {
			if (assetFileDescriptor != null) {
				try {
					assetFileDescriptor.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		judgebarList.add("_");

		// All order details arrive in a Bundle under the value extra; without it, or without ckdh,
		// the fields keep their defaults and only tv_ggcode and tv_wtj are filled.
		Bundle bundle = getIntent().getBundleExtra("value");
		if (bundle != null && bundle.getString("ckdh") != null) {
			currentCkdh = bundle.getString("ckdh");
			ggcode = bundle.getString("ggcode");
			ggdesc = bundle.getString("guige");
			xqsl = bundle.getString("xqsl");
			sjsl = bundle.getString("sjsl");
			ckrq = bundle.getString("ckrq");
			wlgs = bundle.getString("wlgs");
			tar_code = bundle.getString("kunnr");
			ordertype = bundle.getString("ordertype");

			ck_chukudanhao.setText(currentCkdh);
			ck_chukuriqi.setText(ckrq);
			ck_wuliugongsi.setText(wlgs);
			ck_xuqiushuliang.setText(xqsl);
			ck_shijishuliang.setText(sjsl);
			// The tq value fills the return count, which later code parses as an integer.
			tv_xbbqr.setText(bundle.getString("tq"));
			tv_xqnum.setText(xqsl);
			tv_sjnum.setText(sjsl);
			// sucnum is still 0 here, so the success count starts from 0 on every visit.
			tv_sucnum.setText(sucnum + "");

			ck_luntaiguige.setText(ggdesc);
		}
		tv_ggcode.setText(ggcode);
		//未提交
		barinfolist = db.queryWtjData(currentCkdh, ggcode);
		// The starting unsubmitted count comes from the rows stored locally for this order and
		// spec, including rows left by earlier visits.
		tv_wtj.setText(barinfolist.size() + "");
		// Turns raw scanner input into single codes. onTextChanged runs first and sets tmflag from
		// the field text and the barcode field, then afterTextChanged acts on tmflag. Clearing the
		// field inside either callback re-enters the watcher with empty text, which resets barcode
		// or tmflag.
		et_barcode.addTextChangedListener(new TextWatcher() {
			int i = 0;

			@Override
			public void afterTextChanged(Editable s) {
				// Only a freshly accepted code is submitted. Text up to the first newline is kept;
				// when only a carriage return or tab is present, indexOf returns -1 and the whole
				// text is kept, and saoma strips and trims it.
				if (tmflag == 3) {
					String ss = s.toString();
					if (ss.contains("\n")||ss.contains("\r")||ss.contains("\t")) {
						int end = ss.indexOf("\n");
						ss = ss.subSequence(0, end >= 0 ? end : ss.length()).toString();
					} else {
						ss = ss.replaceAll("\n", "").trim();
						ss = ss.replaceAll("\r", "").trim();
					}
					//还是得去空检测,部分pda会在输入框里自动加换行符
					saoma(ss);
				} else if (tmflag == 4) {
					// Repeat scan: clearing the field re-enters onTextChanged with empty text
					// while barcode is empty, which sets tmflag to 0.
					et_barcode.setText("");
					et_autoprint.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				i = s.length();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Newlines and carriage returns are removed before the length checks, since some
				// scanners append them.
				String sss = s.toString();
				sss = sss.replaceAll("\n", "").trim();
				sss = sss.replaceAll("\r", "").trim();

				// A code is still being processed and more text arrived, so the scanner appended
				// another code. The total must be a multiple of 10 characters: 20 characters pass,
				// 15 fail with an alert.
				if (barcode.length() > 0 && sss.length() > 0) {
					String ss = sss.toString();
					if (ss.length() % Constants.BarcodeLength != 0) {
						et_barcode.setText("");
						mediaPlayer.start();
						mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
						new AlertDialog.Builder(FactoryChukuDetailActivity.this).setMessage("条码错误！！！！").setPositiveButton("OK", null).show();
						HankookLog.info(LogTag, "条码扫描：" + ss + ",出库单号：" + currentCkdh + ",规格号：" + ggcode + "---条码位数错误！!");
					} else {
						// When the text contains the code in progress, only its last 10
						// characters, the appended code, are kept; otherwise the text is stored as
						// it stands.
						if (ss.indexOf(barcode) >= 0) {
							ss = ss.substring(ss.length() - Constants.BarcodeLength);
						}
						// inputtype is 1 while the manual-entry button is showing and 0 in scanner
						// mode; the same rule applies wherever a code is stored or sent.
						String inputtype = "0";
						if (btn_autoprint.getVisibility() == View.VISIBLE) {
							inputtype = "1";
						}
						//存在新批次--未提交
						db.addDatatoBcmDetail(ss, ggcode, currentCkdh, tar_code, BC_FG, "0", "", "", "", inputtype);
						// The appended code is only stored locally as unsubmitted and the tv_wtj
						// count is refreshed from the database; it is not sent to the server here.
						tmflag = 1;
						barinfolist = db.queryWtjData(currentCkdh, ggcode);
						HankookLog.info(LogTag, "条码扫描：" + ss + ",出库单号：" + currentCkdh + ",规格号：" + ggcode + "---连续扫码未提交!inputtype==" + inputtype);
						tv_wtj.setText(barinfolist.size() + "");
					}
				} else if (barcode.length() > 0 && sss.length() == 0) {
					// The field was cleared after a code was handled, so the watcher is ready for
					// the next scan.
					tmflag = 2;
					barcode = "";

				} else if (barcode.length() == 0 && sss.length() > 0) {
					// Only the previous accepted code is compared. Scanning the same code twice in
					// a row counts a repeat in tv_cfnum and is never submitted, while the same
					// code after a different one passes.
					if (sss.equals(judgebarList.get(0))) {
						mediaPlayer.start();
						mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
						showToast("与上条条码重复", Toast.LENGTH_SHORT);
						int tv_cfs = Integer.parseInt(tv_cfnum.getText().toString());
						tv_cfnum.setText(++tv_cfs + "");
						tmflag = 4;
						HankookLog.info(LogTag, "条码扫描：" + sss.toString() + ",出库单号：" + currentCkdh + ",规格号：" + ggcode + "---和上条条码重复，不做处理!");
					} else if (sss.length() != 10) {
						new AlertDialog.Builder(FactoryChukuDetailActivity.this).setMessage("条码错误！！！！").setPositiveButton("OK", null).show();
						et_barcode.setText("");
					} else {
						// Accepted: barcode now marks a code in progress, and afterTextChanged,
						// seeing tmflag 3, passes it to saoma.
						tmflag = 3;
						barcode = sss.toString();
						judgebarList.clear();
						judgebarList.add(sss.toString());
					}
				} else {
					// Both empty: nothing is in progress and nothing was typed.
					tmflag = 0;
					System.out.println("12536435423145325423457654234568254");
				}
			}
		});
	}


	/**
	 * Submits one code at once with a Volley GET whose listeners run on the main thread and update
	 * views directly. A non-empty reply goes to tmSubmit, an empty reply stores the code locally
	 * as unsubmitted, and a Volley error shows a toast and stores the code the same way.
	 */
	private void doSaoma(final String barcode) {
		pd = new ProgressDialog(FactoryChukuDetailActivity.this);
		pd.setMessage("正在出库...");
		pd.setCancelable(false);
		pd.show();
		try {
			String smsubmitUrl = Constants.URL_FACTORY_BARCODE;
			// Logistics devices use a separate endpoint with the same query parameters.
			if (Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)) {
				smsubmitUrl = Constants.URL_WL_BARCODE;
			}
			String inputtype = "0";
			if (btn_autoprint.getVisibility() == View.VISIBLE) {
				inputtype = "1";
			}
			// Every value except inputtype, which is always 0 or 1, is URL-encoded as UTF-8; an
			// UnsupportedEncodingException is caught below and shown as a server error.
			String smsubmitParam = "type=" + URLEncoder.encode("103", "UTF-8") + "&dcode=" + URLEncoder.encode(Constants.DEVICEID, "UTF-8") + "&mac=" + URLEncoder.encode(Constants.MAC, "UTF-8") + "&depart_type=" + URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8") + "&barcode=" + URLEncoder.encode(barcode, "UTF-8") + "&depart_code=" + URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8") + "&ckdcode=" + URLEncoder.encode(currentCkdh, "UTF-8") + "&ggcode=" + URLEncoder.encode(ggcode, "UTF-8") + "&tar_code=" + URLEncoder.encode(tar_code, "UTF-8") + "&inputtype=" + inputtype;
			StringRequest stringRequest = new StringRequest(smsubmitUrl + "?" + smsubmitParam,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							pd.dismiss();
							if (response != null && !"".equals(response)) {
								Log.i("test", "CKresult==" + response);
								tmSubmit(response);
								OFFLINE_TIME = 0;
							} else {
								// The code comes from the parameter, keeping its last
								// Constants.BarcodeLength characters when it holds more.
								String bar = barcode;
								if (bar.length() > Constants.BarcodeLength) {
									bar = bar.substring(bar.length() - Constants.BarcodeLength);
								}
								et_barcode.setText("");
								et_autoprint.setText("");
								String inputtype = "0";
								if (btn_autoprint.getVisibility() == View.VISIBLE) {
									inputtype = "1";
								}
								//未提交
								db.addDatatoBcmDetail(bar, ggcode, currentCkdh, tar_code, BC_FG, "0", "", "", "", inputtype);
								// With OFFLINE_TIME at 0 the toast shows, the next four failures
								// stay silent, and it shows again at 5.
								if (OFFLINE_TIME % 5 == 0) {
									showToast("服务器异常", Toast.LENGTH_SHORT);
								}
								OFFLINE_TIME++;
								barinfolist = db.queryWtjData(currentCkdh, ggcode);
								tv_wtj.setText(barinfolist.size() + "");
								HankookLog.info(LogTag, "条码扫描：" + bar + ",出库单号：" + currentCkdh + ",规格号：" + ggcode + ",目的地：" + tar_code + "---未提交!");
							}
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					pd.dismiss();
					HankookLog.info("Volley网络请求\t", arg0.getMessage());
					showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
					et_barcode.setText("");
					et_autoprint.setText("");
					String inputtype = "0";
					if (btn_autoprint.getVisibility() == View.VISIBLE) {
						inputtype = "1";
					}
					//未提交
					db.addDatatoBcmDetail(barcode, ggcode, currentCkdh, tar_code, BC_FG, "0", "", "", "", inputtype);
					barinfolist = db.queryWtjData(currentCkdh, ggcode);
					tv_wtj.setText(barinfolist.size() + "");
				}
			});
			// 5000 ms timeout per attempt, Volley's default retry count and a backoff multiplier
			// of 1.0, so each retry waits the same 5 seconds.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
			// Caching is off because each request records a scan on the server, and a cached reply
			// would skip that.
			stringRequest.setShouldCache(false);
			requestQueue.add(stringRequest);
		} catch (UnsupportedEncodingException e) {
			showToast("服务器异常", Toast.LENGTH_SHORT);
			e.printStackTrace();
		}

	}

	/**
	 * 处理扫描到的条码
	 *
	 * @param barcodeText 条码
	 */
	public void saoma(String barcodeText) {
		// Line breaks are removed and the text trimmed before the length check, whether it came
		// from the watcher or from btnautoprint.
		String ss = barcodeText.toString().replaceAll("\n", "").trim();
		ss = ss.toString().replaceAll("\r", "").trim();

		// Only 8 characters or more count as a code; shorter non-empty text clears both fields and
		// resets barcode so the watcher starts over, and empty text is ignored.
		if (ss.length() >= 8) {
			//有未提交的，重新查询未提交数量
			if (!"0".equals(tv_wtj.getText().toString())) {
				barinfolist = db.queryWtjData(currentCkdh, ggcode);
				tv_wtj.setText("" + barinfolist.size());
			}
			// Except for OE orders, a scan is refused once actual plus unsubmitted reaches the
			// requested quantity. With 100 requested and 95 actual, 4 unsubmitted gives 99 and the
			// scan goes on, but 5 unsubmitted gives 100 and it is refused.
			if (!"OE".equals(ordertype)) {
				int tempnum = Integer.parseInt(tv_wtj.getText().toString().trim());
				if ((Integer.parseInt(tv_sjnum.getText().toString()) + tempnum) >= Integer.parseInt(tv_xqnum.getText().toString())) {
					showToast("已超出需求数量，若继续扫码，请修改需求数量", Toast.LENGTH_LONG);
					et_barcode.setText("");
					et_autoprint.setText("");
				} else {
					recordCode(ss);
				}
			} else {
				recordCode(ss);
			}


		} else {
			if (!"".equals(ss)) {
				et_barcode.setText("");
				et_autoprint.setText("");
				barcode = "";
				showToast(ss + "条码格式不正确，请重新扫描！", Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Chooses how an accepted code is recorded, from isOnline() and Constants.FiveSubmitFlag, the
	 * global the auto-submit checkbox sets.
	 */
	public void recordCode(String ss) {
		if (isOnline()) {//有网络
			if (!Constants.FiveSubmitFlag) {
				//队列提交
				doSaoma(ss);
			} else {
				// Batch mode: the code is stored locally and counted in noSubmitNum, and every
				// Constants.MaxSubmitNum codes plck uploads the whole unsubmitted list and the
				// count starts over. This check uses <=, so for normal orders it passes whenever
				// saoma's stricter check passed.
				noSubmitNum++;
				int tempnum = Integer.parseInt(tv_wtj.getText().toString().trim());
				if ((Integer.parseInt(tv_sjnum.getText().toString()) + tempnum) <= Integer.parseInt(tv_xqnum.getText().toString())) {
					tv_wtj.setText((++tempnum) + "");
					String inputtype = "0";
					if (btn_autoprint.getVisibility() == View.VISIBLE) {
						inputtype = "1";
					}
					db.addDatatoBcmDetail(ss, ggcode, currentCkdh, tar_code, BC_FG, "0", "", "", "", inputtype);
					if (noSubmitNum == Constants.MaxSubmitNum) {
						plck();
						showToast("批量提交", Toast.LENGTH_LONG);
						et_barcode.setText("");
						et_autoprint.setText("");
						noSubmitNum = 0;
					} else {
						et_barcode.setText("");
						et_autoprint.setText("");
						HankookLog.info(LogTag, "条码扫描：" + ss + ",出库单号：" + currentCkdh + ",规格号：" + ggcode + "---未提交!");
					}
				} else {
					showToast("提交过后，实际数量和未提交数量之和就大于需求数量了，不能扫描了！！", Toast.LENGTH_LONG);
				}
			}

		} else {//无网络
			// Offline: the code is stored locally and tv_wtj goes up by one. The warning appears
			// on the 1st, 6th and 11th such scan, because only a server reply resets OFFLINE_TIME.
			if (OFFLINE_TIME % 5 == 0) {
				showToast("抱歉，网络异常，请到未提交列表进行出库", Toast.LENGTH_LONG);
			}
			OFFLINE_TIME++;
			int tempnum = Integer.parseInt(tv_wtj.getText().toString().trim());
			tv_wtj.setText((tempnum + 1) + "");
			String inputtype = "0";
			if (btn_autoprint.getVisibility() == View.VISIBLE) {
				inputtype = "1";
			}
			db.addDatatoBcmDetail(ss, ggcode, currentCkdh, tar_code, BC_FG, "0", "", "", "", inputtype);
			HankookLog.info(LogTag, "条码扫描：" + ss + ",出库单号：" + currentCkdh + ",规格号：" + ggcode + "---网络异常未提交!");
			et_barcode.setText("");
			et_autoprint.setText("");
		}
	}


	/**
	 * Appends two fixed tmcode/time entries to popuptplist, the list the return-list popup shows.
	 */
	public void initdata() {
		Map<String, String> map = new HashMap();
		map.put("tmcode", "8954567891");
		map.put("time", "2015-03-02");
		Map<String, String> map2 = new HashMap();
		map2.put("tmcode", "5844567891");
		map2.put("time", "2012-03-04");
		popuptplist.add(map);
		popuptplist.add(map2);
	}

	/**
	 * Binds views and sets up the mode toggle, the auto-submit checkbox, the counter tap handlers
	 * and the exit confirmation. It runs before onCreate reads the bundle, so nothing here may
	 * depend on the order fields.
	 */
	private void initView() {
		title_tv = (TextView) findViewById(R.id.titleName);
		ck_chukudanhao = (TextView) findViewById(R.id.ck_chukudanhao);
		ck_chukuriqi = (TextView) findViewById(R.id.ck_chukuriqi);
		ck_wuliugongsi = (TextView) findViewById(R.id.ck_wuliugongsi);
		ck_wuliugongsi_view = (TextView) findViewById(R.id.tv_wuliugongsi_view);
		ck_xuqiushuliang = (TextView) findViewById(R.id.ck_xuqiushuliang);
		ck_shijishuliang = (TextView) findViewById(R.id.ck_shijishuliang);
		ck_luntaiguige = (TextView) findViewById(R.id.ck_luntaiguige);
		et_barcode = (EditText) findViewById(R.id.et_barcode);
		tv_wtj = (TextView) findViewById(R.id.gcck_tv_wtj);
		tv_ycsl = (TextView) findViewById(R.id.gcck_tv_ycsl);
		tv_xqnum = (TextView) findViewById(R.id.gcck_tv_xqnum);
		tv_sjnum = (TextView) findViewById(R.id.gcck_tv_sjnum);
		tv_sucnum = (TextView) findViewById(R.id.gcck_tv_sucnum);
		tv_cfnum = (TextView) findViewById(R.id.gcck_tv_cfsl);
		tv_ggcode = (TextView) findViewById(R.id.ck_ggcode);
		rl_chuku_content = (RelativeLayout) findViewById(R.id.chuku_content);
		agent_rk_barcode_tmp = (TextView) findViewById(R.id.agent_rk_barcode_tmp);
		iv_back = (ImageView) findViewById(R.id.back);
		// tv_fangda and fangdatishi are bound to the same view id, so the GONE set below is
		// overridden when the manual-submit entry is enabled.
		tv_fangda = (TextView) findViewById(R.id.fangdatishi);
		tv_xbbqr = (TextView) findViewById(R.id.gcck_tv_xbbqr);

		et_autoprint = (EditText) findViewById(R.id.et_barcode_autoprint);
		fangdatishi = (TextView) findViewById(R.id.fangdatishi);
		btn_autoprint = (Button) findViewById(R.id.btn_autoprint);
		checkbox_autosubmit = (CheckBox) findViewById(R.id.checkbox_autosubmit);
		tv_xqnum.setBackgroundColor(Color.TRANSPARENT);
		tv_sjnum.setBackgroundColor(Color.TRANSPARENT);
		tv_sucnum.setBackgroundColor(Color.TRANSPARENT);
		tv_ycsl.setBackgroundColor(Color.TRANSPARENT);
		tv_wtj.setBackgroundColor(Color.TRANSPARENT);
		tv_fangda.setVisibility(View.GONE);

		if (!"0".equals(Constants.ISSDSR)) {//非0时显示手动提交入口
			fangdatishi.setVisibility(View.VISIBLE);
			fangdatishi.setText("手动提交");
		}

		// Switches between scanner mode (et_barcode with the auto-submit checkbox) and manual mode
		// (et_autoprint with btn_autoprint). The rest of the class reads btn_autoprint's
		// visibility to send inputtype 1 for manual entry.
		fangdatishi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (et_barcode.getVisibility() == View.VISIBLE) {
					fangdatishi.setText("扫码提交");
					et_autoprint.setVisibility(View.VISIBLE);
					et_barcode.setVisibility(View.GONE);
					checkbox_autosubmit.setVisibility(View.GONE);
					btn_autoprint.setVisibility(View.VISIBLE);
				} else {
					fangdatishi.setText("手动提交");
					et_autoprint.setVisibility(View.GONE);
					et_barcode.setVisibility(View.VISIBLE);
					checkbox_autosubmit.setVisibility(View.VISIBLE);
					btn_autoprint.setVisibility(View.GONE);
				}

			}
		});
		title_tv.setText(R.string.chuku);

		checkbox_autosubmit.setChecked(false);
		// Writes the global Constants.FiveSubmitFlag that recordCode reads; setting the same checked
		// state again does not fire the listener a second time. postDataTask and onDestroy clear
		// the flag again.
		checkbox_autosubmit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkbox_autosubmit.setChecked(isChecked);
				Constants.FiveSubmitFlag = isChecked;
			}
		});

		// Runs before any code is stored, because BC_FG is written with every local row and LogTag
		// with every log entry.
		if (Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)) {
			BC_FG = Constants.BC_FG_WLCK;
			LogTag = "物流出库";
		}

		tv_departname = (TextView) findViewById(R.id.departName);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);
		tv_xqnum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		//下划线
		tv_wtj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_sjnum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_xbbqr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_ycsl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// Department name and device id appear only when both globals are set.
		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}

		tv_wtj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadWtjActivity();
			}
		});

		// Tapping the requested quantity opens the popup that changes it, prefilled with the
		// current value.
		tv_xqnum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getxqsPopupInstance(tv_xqnum.getText().toString().trim());
				xqsPopupwindow.showAtLocation((View) findViewById(R.id.tv_ckdh), Gravity.CENTER, 0, 0);
				xqsPopupwindow.setOutsideTouchable(true);
				xqsPopupwindow.setFocusable(true);
			}
		});

		// Tapping the actual quantity reloads it and the return count from the server.
		tv_sjnum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new UpdateSjnumTask().execute();
			}
		});

		tv_ycsl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new QueryYcslTask().execute();
			}
		});

		// Any touch on the content area closes both popups and nulls them so the next open
		// rebuilds them; returning false lets the touch reach the views underneath.
		rl_chuku_content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (mPopupwindow != null) {
					mPopupwindow.dismiss();
					mPopupwindow = null;
				}
				if (xqsPopupwindow != null) {
					xqsPopupwindow.dismiss();
					xqsPopupwindow = null;
				}
				return false;
			}
		});

		// Same exit flow as the back key: a 3-second vibration, then a confirmation. Confirming
		// saves the shown actual quantity locally and posts all counters, and postDataTask
		// finishes the activity; cancelling stops the vibration.
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mVibrator.vibrate(3000);
				new AlertDialog.Builder(FactoryChukuDetailActivity.this).setTitle("温馨提示")
						.setMessage("确定要退出？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Log.i("test", "ckd详情退出更改数据库实际数量");
								db.updateDeliveryAq(Integer.parseInt(tv_sjnum.getText().toString().trim()), Tools.getFormatTime("yyyyMMddHHmmss"), currentCkdh, ggcode);
								postDataTask postdatatask = new postDataTask();
								postdatatask.execute();
							}
						})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										mVibrator.cancel();
									}
								}).show();
			}
		});
		// Tapping the return count queries the server's return list and shows it in a popup.
		tv_xbbqr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new QueryTQTask().execute();
			}
		});


	}

	/**
	 * Manual path: it needs exactly Constants.BarcodeLength characters, then goes through saoma
	 * like a scanned code. It does not pass through the watcher, so the repeat check against the
	 * previous code is not applied.
	 */
	public void btnautoprint(View view) {
		String tm = et_autoprint.getText().toString().trim();
		if ("".equals(tm)){
			showToast("请输入条码号！",Toast.LENGTH_LONG);
		}else if (tm.length() != Constants.BarcodeLength){
			showToast("条码长度为10位！",Toast.LENGTH_LONG);
		}else {
			saoma(tm);
		}

	}

	/**
	 * Opens the unsubmitted list only when tv_wtj is above 0, passing the order details; request
	 * code 1 brings the result back to onActivityResult.
	 */
	private void loadWtjActivity() {
		if (Integer.parseInt(tv_wtj.getText().toString().trim()) > 0) {
			Intent intent = new Intent(this, FactoryChukuNotSubmitActivity.class);
			intent.putExtra("ckdh", ck_chukudanhao.getText().toString());
			intent.putExtra("ckrq", ck_chukuriqi.getText().toString());
			intent.putExtra("wlgs", ck_wuliugongsi.getText().toString());
			intent.putExtra("guige", ggdesc);
			intent.putExtra("xqsl", tv_xqnum.getText().toString());
			intent.putExtra("sjsl", tv_sjnum.getText().toString());
			intent.putExtra("kunnr", tar_code);
			intent.putExtra("ggcode", ggcode);
			intent.putExtra("crktype", "gcck");
			startActivityForResult(intent, 1);
		} else {
			showToast("您没有未提交的轮胎信息", Toast.LENGTH_LONG);
		}
	}

	/**
	 * Reads the counts the unsubmitted-list screen sends back (ok, error, repeat and bad, each 0
	 * when absent) and adds them to the matching counters. It recounts unsubmitted rows using the
	 * order and spec returned in the Intent rather than the fields.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The database manager is recreated when the field is null so the recount below can run.
		if (db == null) {
			db = new HankooktiredbManager();
		}
		List<Factory_ck_barinfo> tempwtjlist = db.queryWtjData(data.getStringExtra("ckdh"), data.getStringExtra("ggcode"));
		tv_wtj.setText(tempwtjlist.size() + "");
		int oknum = data.getIntExtra("oknum", 0);
		int errnum = data.getIntExtra("errnum", 0);
		int repeatnum = data.getIntExtra("repeatnum", 0);
		int badnum = data.getIntExtra("badnum", 0);

		int tv_suc = Integer.parseInt(tv_sucnum.getText().toString()) + oknum;
		tv_sucnum.setText(tv_suc + "");
		int tv_cf = Integer.parseInt(tv_cfnum.getText().toString()) + repeatnum;
		tv_cfnum.setText(tv_cf + "");
		int tv_yc = Integer.parseInt(tv_ycsl.getText().toString()) + errnum;
		tv_ycsl.setText(tv_yc + "");
		int tv_xqr = Integer.parseInt(tv_xbbqr.getText().toString()) + badnum;
		tv_xbbqr.setText(tv_xqr + "");

	}

	/**
	 * Handles one server reply for a single code. The reply is JSON with status and data, and on
	 * success data holds aq, tq, addnumber, barcode, msg and showMsg. It refreshes the actual and
	 * return counts, raises one counter chosen by addnumber, stores the code locally as submitted
	 * and gives feedback by showMsg. A parse failure is caught and logged, keeping whatever was
	 * already updated, and the code is stored locally as unsubmitted.
	 */
	public void tmSubmit(String result) {
		try {
			// On the first reply in this activity, a header row for the order and spec is inserted
			// locally when getCKDCount finds none; flag then stops this check for later replies.
			if (flag == 0) {
				if (db.getCKDCount(currentCkdh, ggcode) == 0) {
					ContentValues cv = new ContentValues();
					cv.put("DELIVERY_TYPE", Constants.DELIVERY_TYPE_D);
					cv.put("DEPARTURE_CODE", Constants.DEPARTURE_CODE);
					cv.put("DELIVERY", currentCkdh);
					cv.put("MATRN", ggcode);
					cv.put("KUNNR", tar_code); //目的地
					cv.put("REQUEST_QUANTITY", tv_xqnum.getText().toString().trim());
					cv.put("ACTUAL_QUANTITY", tv_sjnum.getText().toString().trim());
					cv.put("CREATE_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
					cv.put("STAT_FLAG", "1");
					db.addCKD(cv);
				}
				flag = 1;
			}
			JSONObject allresult = new JSONObject(result);
			String status = allresult.getString("status");
			String data = allresult.getString("data");
			if ("success".equals(status)) {
				// An empty string or an empty array in data is treated as a server error, and only
				// the input fields are cleared.
				if ((data != null) && (!"".equals(data)) && !"[]".equals(data)) {

					JSONObject jsondata = new JSONObject(data);
					tv_sjnum.setText(jsondata.getString("aq"));
					tv_xbbqr.setText(jsondata.getString("tq"));
					String addnum = jsondata.getString("addnumber");
					String barcode = jsondata.getString("barcode");
					String msg = jsondata.getString("msg");
					int showMsg = Integer.parseInt(jsondata.getString("showMsg"));

					ContentValues cv = new ContentValues();
					// addnumber picks the counter and the STATUS stored with the code: cgsl
					// success (1), cfsl repeat (2), cwsl error (3), and an empty value stores 2
					// without changing any counter. Any other value leaves STATUS unset.
					if ("cgsl".equals(addnum)) {

						int tv_suc = Integer.parseInt(tv_sucnum.getText().toString());
						tv_suc += 1;
						tv_sucnum.setText(tv_suc + "");
						cv.put("STATUS", "1");
						HankookLog.info(LogTag, "条码扫描：" + barcode + ",出库单号：" + currentCkdh + ",规格号：" + ggcode + ",目的地：" + tar_code + "," + msg + "---正常成功出库!");
					} else if ("cfsl".equals(addnum)) {

						int tv_cfs = Integer.parseInt(tv_cfnum.getText().toString());
						tv_cfs += 1;
						tv_cfnum.setText(tv_cfs + "");
						cv.put("STATUS", "2");
						HankookLog.info(LogTag, "条码扫描：" + barcode + ",出库单号：" + currentCkdh + ",规格号：" + ggcode + ",目的地：" + tar_code + "," + msg + "---重复出库!");
					} else if ("cwsl".equals(addnum)) {

						int tv_cws = Integer.parseInt(tv_ycsl.getText().toString());
						tv_cws += 1;
						tv_ycsl.setText(tv_cws + "");
						cv.put("STATUS", "3");
						HankookLog.info(LogTag, "条码扫描：" + barcode + ",出库单号：" + currentCkdh + ",规格号：" + ggcode + ",目的地：" + tar_code + "," + msg + "---错误出库!");
					} else if ("".equals(addnum)) {
						cv.put("STATUS", "2");
						HankookLog.info(LogTag, "条码扫描：" + barcode + ",出库单号：" + currentCkdh + ",规格号：" + ggcode + ",目的地：" + tar_code + "," + msg + "---数量未增加!");
					}

					String inputtype = "0";
					if (btn_autoprint.getVisibility() == View.VISIBLE) {
						inputtype = "1";
					}
					cv.put("BARCODE", barcode);
					cv.put("MATRN", ggcode);
					cv.put("DELIVERY", currentCkdh);
					cv.put("MATRN", ggcode);
					cv.put("KUNNR", tar_code); //目的地
					cv.put("BC_FG", BC_FG);
					cv.put("MSG", msg);
					cv.put("INPUTTYPE", inputtype);
					cv.put("CREATE_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
					cv.put("SUBMIT_TYPE", "1");
					cv.put("SUBMIT_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
					db.addBarcode(cv);

					// showMsg 1 shows msg, 2 adds the alert sound, 3 adds sound and vibration, and
					// 4 gives sound and vibration without text. A non-numeric showMsg already
					// threw at the parse above, before the local record was stored.
					switch (showMsg) {
						case 1:
							if (!"".equals(msg)) {
								showToast(msg, Toast.LENGTH_SHORT);
							}
							break;
						case 2:
							mediaPlayer.start();
							if (!"".equals(msg)) {
								showToast(msg, Toast.LENGTH_SHORT);
							}
							break;
						case 3:
							mediaPlayer.start();
							mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
							if (!"".equals(msg)) {
								showToast(msg, Toast.LENGTH_SHORT);
							}
							break;
						case 4:
							mediaPlayer.start();
							mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
							break;
						default:
							break;
					}
				} else {
					showToast("服务器异常", Toast.LENGTH_SHORT);
				}

				et_barcode.setText("");
				et_autoprint.setText("");

			} else if ("error".equals(status)) {
				showToast(data, Toast.LENGTH_LONG);
				et_barcode.setText("");
				et_autoprint.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
			String bar = barcode;
			String inputtype = "0";
			if (btn_autoprint.getVisibility() == View.VISIBLE) {
				bar = et_autoprint.getText().toString().trim();
				inputtype = "1";
			}
			et_barcode.setText("");
			et_autoprint.setText("");
			//未提交
			db.addDatatoBcmDetail(bar, ggcode, currentCkdh, tar_code, BC_FG, "0", "", "", "", inputtype);
			barinfolist = db.queryWtjData(currentCkdh, ggcode);
			tv_wtj.setText(barinfolist.size() + "");
			showToast("服务器异常", Toast.LENGTH_SHORT);
		}

	}

	/**
	 * The popup getters share one pattern: an existing popup is only dismissed, otherwise a new
	 * one is built and stored in its field. Callers then call showAtLocation, so an existing
	 * instance is shown again with the content it was built with; only handlers that null the
	 * field force a rebuild.
	 */
	public void getPopupInstance(JSONObject jsondata) {
		if (mPopupwindow != null) {
			mPopupwindow.dismiss();
		} else {
			initPopupWindow(jsondata);
		}
	}

	/**
	 * The num passed here reaches the popup only when it is built.
	 */
	public void getxqsPopupInstance(String num) {
		if (xqsPopupwindow != null) {
			xqsPopupwindow.dismiss();
		} else {
			initxqsPopupWindow(num);
		}
	}

	public void gettqnumPopupInstance() {
		if (tqPopupwindow != null) {
			tqPopupwindow.dismiss();
		} else {
			inittqPopupWindow();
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
	 * 创建PopupWindow
	 */
	public void initPopupWindow(JSONObject jsondata) {
		// Builds the force-submit popup from a server object that must contain err_msg, barcode,
		// err_type and seq; a missing err_msg only leaves the prompt text as the layout sets it.
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_smresult, null);
		TextView tsinfo = (TextView) popupWindow.findViewById(R.id.pop_tsinfo);
		final EditText describ = (EditText) popupWindow.findViewById(R.id.pop_describ);
		Button btn_cancle = (Button) popupWindow.findViewById(R.id.pop_btn_cancle);
		final Button btn_submit = (Button) popupWindow.findViewById(R.id.pop_btn_submit);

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
					// A description is required. forceSubmitTask receives barcode, err_type, seq
					// and the description in that order, matching its params indices 0 to 3.
					if ("".equals(describ.getText().toString().trim())) {
						showToast("请填写描述信息", Toast.LENGTH_SHORT);
					} else {
						forceSubmitTask forcesubmittask = new forceSubmitTask();
						forcesubmittask.execute(jsondata.getString("barcode"), jsondata.getString("err_type"), jsondata.getString("seq"), describ.getText().toString().trim());
						Log.i("test", jsondata.getString("barcode") + "," + jsondata.getString("err_type") + "," + jsondata.getString("seq") + "," + describ.getText().toString().trim());
						mPopupwindow.dismiss();
						mPopupwindow = null;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// Focusable so the description field can take keyboard input, and the soft keyboard
		// resizes the window.
		mPopupwindow = new PopupWindow(popupWindow, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupwindow.setFocusable(true);
		mPopupwindow.setOutsideTouchable(true);
		mPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	/**
	 * Builds the return-list popup over popuptplist through PopupTqListAdapter, with a transparent
	 * background and outside touches enabled.
	 */
	public void inittqPopupWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_thlist, null);
		popupWindow.setFocusable(true);
		popupWindow.setFocusableInTouchMode(true);
		ListView tqlist = (ListView) popupWindow.findViewById(R.id.popup_tqlist);
		PopupTqListAdapter tqadapter = new PopupTqListAdapter(this, popuptplist);
		tqlist.setAdapter(tqadapter);
		tqPopupwindow = new PopupWindow(popupWindow, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tqPopupwindow.setFocusable(true);
		tqPopupwindow.setBackgroundDrawable(new ColorDrawable(0));
		tqPopupwindow.setOutsideTouchable(true);
		tqPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}


	/**
	 * Builds the popup that edits the requested quantity: plus and minus step the number by one,
	 * and OK saves it.
	 */
	public void initxqsPopupWindow(String num) {
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_changexqsl, null);
		popupWindow.setFocusable(true); // 获得焦点
		popupWindow.setFocusableInTouchMode(true);
		final EditText et_xqsnum = (EditText) popupWindow.findViewById(R.id.et_changexq);
		Button add = (Button) popupWindow.findViewById(R.id.changexqs_add);
		Button back = (Button) popupWindow.findViewById(R.id.changexqs_back);
		Button ok = (Button) popupWindow.findViewById(R.id.changexqs_ok);

		et_xqsnum.setText(num);

		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty field is left as it is; otherwise it holds integer text (number input).
				if ("".equals(et_xqsnum.getText().toString().trim())) return;
				int temp = Integer.parseInt(et_xqsnum.getText().toString().trim());
				et_xqsnum.setText((temp + 1) + "");
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if ("".equals(et_xqsnum.getText().toString().trim())) return;
				int temp = Integer.parseInt(et_xqsnum.getText().toString().trim());
				et_xqsnum.setText((temp - 1) + "");
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String oldxqnum = tv_xqnum.getText().toString();
				String newxqnum = et_xqsnum.getText().toString().trim();
				// The new value must cover actual plus the unsubmitted count. With 40 actual and 3
				// unsubmitted codes, 42 is refused and 43 is saved to tv_xqnum and to the local
				// order row.
				if (!"".equals(newxqnum) && (Integer.parseInt(tv_sjnum.getText().toString()) + Integer.parseInt(tv_wtj.getText().toString().trim())) <= Integer.parseInt(newxqnum)) {
					tv_xqnum.setText(newxqnum);
					db.updateDeliveryRq(Integer.parseInt(et_xqsnum.getText().toString().trim()), Tools.getFormatTime("yyyyMMddHHmmss"), currentCkdh, ggcode);
					HankookLog.info(LogTag, "修改需求数量：出库单号：" + currentCkdh + ",规格号：" + ggcode + "," + "原需求量：" + oldxqnum + "，新需求量：" + newxqnum);
					// Nulling the field makes the next open rebuild the popup with the current
					// value.
					xqsPopupwindow.dismiss();
					xqsPopupwindow = null;
				} else {
					showToast("需求数量必须大于等于实际数量与未提交数量之和！", Toast.LENGTH_LONG);
				}
			}
		});

		xqsPopupwindow = new PopupWindow(popupWindow, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		xqsPopupwindow.setFocusable(true);
		xqsPopupwindow.setBackgroundDrawable(new ColorDrawable(0));
		xqsPopupwindow.setOutsideTouchable(true);
		xqsPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	/**
	 * Builds the enlarged detail popup opened by F8 from the quantity text, ggcode and ggdesc,
	 * read once when it is built.
	 */
	public void initbigDetailPopupwindow() {
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_bigdetail, null);
		popupWindow.setFocusable(true); // 获得焦点
		popupWindow.setFocusableInTouchMode(true);
		TextView popup_tv_xqnum = (TextView) popupWindow.findViewById(R.id.popup_bigditail_xqnum);
		TextView popup_tv_sjnum = (TextView) popupWindow.findViewById(R.id.popup_bigditail_sjnum);
		TextView popup_tv_ggdesc = (TextView) popupWindow.findViewById(R.id.popup_bigditail_ggdesc);
		TextView popup_tv_wlgs = (TextView) popupWindow.findViewById(R.id.popup_bigditail_wlgs);

		String xuqiunum = tv_xqnum.getText().toString().trim();
		String shijiunum = tv_sjnum.getText().toString().trim();

		popup_tv_ggdesc.setText(ggcode);
		popup_tv_xqnum.setText(xuqiunum);
		popup_tv_sjnum.setText(shijiunum);
		popup_tv_wlgs.setText(ggdesc);

		bigDetailPopupwindow = new PopupWindow(popupWindow, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bigDetailPopupwindow.setFocusable(true);
		bigDetailPopupwindow.setBackgroundDrawable(new ColorDrawable(0));
		bigDetailPopupwindow.setOutsideTouchable(true);

		bigDetailPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * Uploads every locally unsubmitted row for this order and spec in one request, wrapped under
	 * a datalist key; nothing is sent when queryWtjDatas returns null or an empty array.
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
	 * Adds batch result counts to the screen counters (ok to success, repeat to repeats, error to
	 * tv_ycsl, bad to the return count) and recounts unsubmitted rows. With 3 ok and 1 repeat, a
	 * success count of 10 becomes 13 and a repeat count of 2 becomes 3.
	 */
	public void updatePageCount(int okCount, int errCount, int repeatCount, int badCount) {
		tv_sucnum.setText((Integer.parseInt(tv_sucnum.getText().toString()) + okCount) + "");
		tv_cfnum.setText((Integer.parseInt(tv_cfnum.getText().toString()) + repeatCount) + "");
		tv_ycsl.setText((Integer.parseInt(tv_ycsl.getText().toString()) + errCount) + "");
		tv_xbbqr.setText((Integer.parseInt(tv_xbbqr.getText().toString()) + badCount) + "");
		barinfolist = db.queryWtjData(currentCkdh, ggcode);
		tv_wtj.setText(barinfolist.size() + "");
	}

	/**
	 * Hardware keys: back closes every popup and asks before leaving, F8 opens the detail popup,
	 * F7 the quantity popup, and key code 158 the unsubmitted list. DPAD up and the keys in
	 * Constants.listkeyboard return true while et_barcode has focus so the system does not act on
	 * them; back returns true, and every other path returns super.onKeyDown's result.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i("test", "fanhui!");
			if (mPopupwindow != null) {
				mPopupwindow.dismiss();
				mPopupwindow = null;

			}
			if (xqsPopupwindow != null) {
				xqsPopupwindow.dismiss();
				xqsPopupwindow = null;
			}
			if (bigDetailPopupwindow != null) {
				bigDetailPopupwindow.dismiss();
				bigDetailPopupwindow = null;
			}
			if (tqPopupwindow != null) {
				tqPopupwindow.dismiss();
				tqPopupwindow = null;
			}
			//退出时震动
			mVibrator.vibrate(3000);
			new AlertDialog.Builder(FactoryChukuDetailActivity.this).setTitle("温馨提示")
					.setMessage("确定要退出？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// The shown actual quantity is saved locally before the counters are
							// posted, so it is kept even if the post fails.
							db.updateDeliveryAq(Integer.parseInt(tv_sjnum.getText().toString().trim()), Tools.getFormatTime("yyyyMMddHHmmss"), currentCkdh, ggcode);
							postDataTask postdatatask = new postDataTask();
							postdatatask.execute();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mVibrator.cancel();
						}
					}).show();
			return handled;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if (et_barcode.hasFocus()) {
				return handled; //返回true的话讲不会给系统处理
			}
		} else if (keyCode == KeyEvent.KEYCODE_F8) {
			//大屏幕
			getBigDetailPopupInstance();
			bigDetailPopupwindow.showAtLocation((View) findViewById(R.id.tv_ckdh), Gravity.CENTER, 0, 0);
			bigDetailPopupwindow.setOutsideTouchable(true);
			bigDetailPopupwindow.setFocusable(true);
		} else if (keyCode == KeyEvent.KEYCODE_F7) {
			//修改数量
			getxqsPopupInstance(tv_xqnum.getText().toString().trim());
			xqsPopupwindow.showAtLocation((View) findViewById(R.id.tv_ckdh), Gravity.CENTER, 0, 0);
			xqsPopupwindow.setOutsideTouchable(true);
			xqsPopupwindow.setFocusable(true);
		} else if (keyCode == 158) {
			//未提交
			loadWtjActivity();
		} else if (Constants.listkeyboard.contains(String.valueOf(keyCode))) {
			if (et_barcode.hasFocus()) { //避免无法输入字母
				return handled; //返回true的话讲不会给系统处理
			}
		}
		handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	/**
	 * Fetches the return list (type 104) with a blocking POST off the main thread, then fills
	 * popuptplist and shows the popup; a non-cancelable ProgressDialog covers the wait.
	 */
	class QueryTQTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(FactoryChukuDetailActivity.this);
			pd.setMessage("正在查询退货单...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				String smsubmitUrl = Constants.URL_queruth;
				String smsubmitParam = "type=104" + "&dcode=" + Constants.DEVICEID + "&mac=" + Constants.MAC + "&ckdcode=" + currentCkdh + "&ggcode=" + ggcode + "&depart_type=" + Constants.DEPART_TYPE + "&depart_code=" + Constants.DEPARTURE_CODE;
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
			if (result != null && !"".equals(result)) {// 服务器返回结果非空
				Log.i("test", "查询退货单=" + result);
				try {
					JSONObject jsonobject = new JSONObject(result);
					String status = jsonobject.getString("status");
					String data = jsonobject.getString("data");
					if ("success".equals(status)) {
						// The server sends the text 0 in data when there are no returns; otherwise
						// data is a JSON array of objects with BARCODE and UPDATIME.
						if ("0".equals(data)) {//无退货数据
							showToast("无退货信息！", Toast.LENGTH_LONG);
						} else {
							popuptplist.clear();
							JSONArray jsondata = new JSONArray(data);
							for (int i1 = 0; i1 < jsondata.length(); i1++) {
								JSONObject obj = jsondata.getJSONObject(i1);
								Map<String, String> map = new HashMap();
								String code = obj.getString("BARCODE");
								String time = obj.getString("UPDATIME");
								// The ten-character code ABCDEFGHIJ becomes AB****GHIJ. A code
								// shorter than 6 characters or a time shorter than 8 throws
								// StringIndexOutOfBoundsException, which is caught below, so no
								// popup appears.
								String c = code.substring(0, 2) + "****" + code.substring(6);//条码10位，然后前两位显示，中间用****隐藏，显示后面4位
								String t = time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8);//时间处理从20150401--2015-04-01
								map.put("tmcode", c);
								map.put("time", t);
								popuptplist.add(map);
							}
							// Built on the first successful query; later queries reach the dismiss
							// branch of gettqnumPopupInstance and show that same instance again.
							gettqnumPopupInstance();
							tqPopupwindow.showAtLocation((View) findViewById(R.id.tv_ckdh), Gravity.CENTER, 0, 0);
							tqPopupwindow.setOutsideTouchable(true);
							tqPopupwindow.setFocusable(true);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showToast("网络或服务器异常", Toast.LENGTH_LONG);
			}

		}

	}

	/**
	 * Fetches the no-information records (type 105) for this order and spec, and on a success
	 * status passes the data text to loadYcslDialog; any other status does nothing.
	 */
	class QueryYcslTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(FactoryChukuDetailActivity.this);
			pd.setMessage("正在查询无情报数据...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				String smsubmitUrl = Constants.URL_FACTORY_WQBSL;
				Log.i(TAG, smsubmitUrl);
				StringBuffer tongjiParam = new StringBuffer();
				tongjiParam.append("type=105");
				tongjiParam.append("&dcode=" + Constants.DEVICEID);
				tongjiParam.append("&mac=" + Constants.MAC);
				tongjiParam.append("&depart_code=" + Constants.DEPARTURE_CODE);
				tongjiParam.append("&depart_type=" + Constants.DEPART_TYPE);
				tongjiParam.append("&delivery=" + currentCkdh);
				tongjiParam.append("&ggcode=" + ggcode);
				resultData = NetHelper.httpStringPost(smsubmitUrl, tongjiParam.toString());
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
			if (result != null && !"".equals(result)) {
				try {
					JSONObject jsonobject = new JSONObject(result);
					String status = jsonobject.getString("status");
					String data = jsonobject.getString("data");
					if ("success".equals(status)) {
						loadYcslDialog(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showToast("网络或服务器异常", Toast.LENGTH_LONG);
			}

		}

	}

	/**
	 * Shows the records in a dialog. Each array element goes through Tools.transObject and is then
	 * mapped by Jackson's ObjectMapper onto FactoryChukuWqbsj, so readValue throws for JSON that
	 * does not fit that class, and then no dialog appears.
	 */
	private void loadYcslDialog(String data) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(FactoryChukuDetailActivity.this);
			View view = LayoutInflater.from(this).inflate(R.layout.factory_chuku_wqbsj_list, null);
			ListView factory_chuku_wqbsj_listvalue = (ListView) view.findViewById(R.id.factory_chuku_wqbsj_listvalue);
			TextView tv_close = (TextView) view.findViewById(R.id.tv_close);

			List<FactoryChukuWqbsj> wqbsjList = new ArrayList<FactoryChukuWqbsj>();
			JSONArray ja = new JSONArray(data);
			ObjectMapper om = new ObjectMapper();
			FactoryChukuWqbsj wqbsjEntity;
			JSONObject jo;
			String lowcaseJo = "";
			int j = ja.length();
			for (int i = 0; i < j; i++) {
				jo = (JSONObject) ja.getJSONObject(i);
				lowcaseJo = Tools.transObject(jo).toString();
				wqbsjEntity = om.readValue(lowcaseJo, FactoryChukuWqbsj.class);
				wqbsjList.add(wqbsjEntity);
			}
			FactoryWqbsjAdapter successAdapter = new FactoryWqbsjAdapter(FactoryChukuDetailActivity.this, wqbsjList);
			factory_chuku_wqbsj_listvalue.setAdapter(successAdapter);
			builder.setView(view);
			// The dialog returned by show() is kept so the close text can dismiss it.
			final Dialog dialog = builder.show();

			tv_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Final step of leaving: posts all counters (type 905) and finishes the activity. A success
	 * status or an empty reply finishes it, but a reply with any other status leaves the activity
	 * open.
	 */
	class postDataTask extends AsyncTask<String, Integer, String> {
		/**
		 * Filled in doInBackground and read again in onPostExecute for the log line.
		 */
		JSONObject map = new JSONObject();

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				// ctype tells the server which kind of delivery the counts belong to: gcck
				// normally, wlck for the logistics depart type.
				String ctype = "gcck";
				if (Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)) {
					ctype = "wlck";
				}

				map.put("rq", tv_xqnum.getText().toString());
				map.put("aq", tv_sjnum.getText().toString());
				map.put("cgsl", tv_sucnum.getText().toString());
				map.put("cfsl", tv_cfnum.getText().toString());
				map.put("cwsl", tv_ycsl.getText().toString());
				map.put("xqrsl", tv_xbbqr.getText().toString());
				map.put("wtjsl", tv_wtj.getText().toString());

				// The counter object is nested under clist, and the whole JSON is URL-encoded as
				// one parameter.
				Map<String, Object> m2 = new HashMap();
				m2.put("clist", map);
				JSONObject clist = new JSONObject(m2);
				Log.i("test", "json========" + clist.toString());

				String smsubmitUrl = Constants.URL_POSTDATA;
				Log.i(TAG, smsubmitUrl);
				String smsubmitParam = "type=" + URLEncoder.encode("905", "UTF-8") + "&dcode=" + URLEncoder.encode(Constants.DEVICEID, "UTF-8") + "&mac=" + Constants.MAC + "&ckdcode=" + URLEncoder.encode(currentCkdh, "UTF-8") + "&ggcode=" + ggcode + "&ctype=" + URLEncoder.encode(ctype, "UTF-8") + "&clist=" + URLEncoder.encode(clist.toString(), "UTF-8");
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
			if (result != null && !"".equals(result)) {
				Log.i("test", "更新data=" + result);
				try {
					JSONObject jsonobject = new JSONObject(result);
					String status = jsonobject.getString("status");
					if ("success".equals(status)) {
						HankookLog.info(LogTag, "退出页面，保存相关数量。需求数量：" + map.getString("rq")
								+ ",实际数量：" + map.getString("aq")
								+ ",成功数量：" + map.getString("cgsl")
								+ ",重复数量：" + map.getString("cfsl")
								+ ",无情报数量：" + map.getString("cwsl")
								+ ",需本部确认数量：" + map.getString("xqrsl")
								+ ",未提交数量：" + map.getString("wtjsl"));
						// The global batch flag is cleared so the next order screen starts with
						// immediate submission.
						Constants.FiveSubmitFlag = false;
						mVibrator.cancel();
						finish();
					} else {
						mVibrator.cancel();
						showToast(jsonobject.optString("data", "网络或服务器异常"), Toast.LENGTH_LONG);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// With no reply the counts are only logged locally, and the activity still
				// finishes.
				try {
					mVibrator.cancel();
					showToast("网络或服务器异常", Toast.LENGTH_LONG);
					HankookLog.info(LogTag, "退出页面，保存相关数量。服务器异常，后台提交失败。需求数量：" + map.getString("rq")
							+ ",实际数量：" + map.getString("aq")
							+ ",成功数量：" + map.getString("cgsl")
							+ ",重复数量：" + map.getString("cfsl")
							+ ",无情报数量：" + map.getString("cwsl")
							+ ",需本部确认数量：" + map.getString("xqrsl")
							+ ",未提交数量：" + map.getString("wtjsl"));
					mVibrator.cancel();
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Releases the sound player and the database, and clears the global batch flag, which lives in
	 * Constants and would otherwise stay set for later screens.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.stop();
		mediaPlayer.release();
		if (db != null) {
			db.closeDatabase();
		}

		Constants.FiveSubmitFlag = false;
	}


	/**
	 * Sends the batch JSON from plck as the bl form field (type 900). A success reply carries four
	 * barcode lists (oks, errs, repeats, bads) and their counts; each non-empty list updates the
	 * matching local rows' status with the current time, then updatePageCount adds the counts. An
	 * error status shows data as the message.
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
				// params[0] is the JSON string built in plck.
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
			if (result != null && !"".equals(result)) {
				Log.i("test", "plckSUBMIT.result=" + result);
				try {
					JSONObject jsonobject = new JSONObject(result);
					String status = jsonobject.getString("status");
					if ("success".equals(status)) {
						String data = jsonobject.getString("data");
						JSONObject jsondata = new JSONObject(data);
						String oks = jsondata.getString("oks");
						String errs = jsondata.getString("errs");
						String bads = jsondata.getString("bads");
						String repeats = jsondata.getString("repeats");
						int okCount = Integer.parseInt(jsondata.getString("okCount"));
						int errCount = Integer.parseInt(jsondata.getString("errCount"));
						int repeatCount = Integer.parseInt(jsondata.getString("repeatCount"));
						int badCount = Integer.parseInt(jsondata.getString("badCount"));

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
						StringBuffer logmsg = new StringBuffer();
						logmsg.append("批量自动提交,成功量：" + okCount + ",条码为： " + oks);
						logmsg.append("，重复量：" + repeatCount + ",条码为： " + repeats);
						logmsg.append("，无情报量：" + errCount + ",条码为： " + errs);
						logmsg.append("，需本部确认量：" + badCount + ",条码为： " + bads);
						HankookLog.info(LogTag, logmsg.toString());
						//更新未提交数目
                        barinfolist = db.queryWtjData(currentCkdh, ggcode);
                        tv_wtj.setText(barinfolist.size() + "");
					} else {
						showToast(jsonobject.getString("data"), Toast.LENGTH_LONG);//返回的错误信息
					}
				} catch (Exception e) {
					// Missing keys or non-integer counts land here before any local row is
					// updated, because all values are read before the first update.
					showToast("批量出库错误", Toast.LENGTH_LONG);
					e.printStackTrace();
				}
			} else {
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Reloads the actual quantity (type 901): data is a JSON array whose first object supplies AQ
	 * for tv_sjnum and TQ for the return count. A malformed reply lands in the catch and shows the
	 * same network message as no reply.
	 */
	class UpdateSjnumTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(FactoryChukuDetailActivity.this);
			pd.setMessage("正在查询当前实际数量...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				String smsubmitUrl = Constants.URL_UPDATE_SJSL;
				Log.i(TAG, smsubmitUrl);
				String smsubmitParam = "type=" + URLEncoder.encode("901", "UTF-8") + "&dcode=" + URLEncoder.encode(Constants.DEVICEID, "UTF-8") + "&mac=" + URLEncoder.encode(Constants.MAC, "UTF-8") + "&ckdcode=" + URLEncoder.encode(currentCkdh, "UTF-8") + "&ggcode=" + URLEncoder.encode(ggcode, "UTF-8");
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
			if (result != null && !"".equals(result)) {
				Log.i("test", "更新实际数量=" + result);
				try {
					JSONObject jsonobject = new JSONObject(result);
					String status = jsonobject.getString("status");
					String data = jsonobject.getString("data");
					if ("success".equals(status)) {
						JSONObject jsonobj = (JSONObject) new JSONArray(data).get(0);
						tv_sjnum.setText(jsonobj.getString("AQ"));
						tv_xbbqr.setText(jsonobj.getString("TQ"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("网络或服务器异常", Toast.LENGTH_LONG);
				}
			} else {
				showToast("网络或服务器异常", Toast.LENGTH_LONG);
			}

		}
	}

	/**
	 * Sends a forced delivery with the user's description to the /ck/dockdqzck service; params are
	 * barcode, error type, sequence and description, in the order initPopupWindow passes them.
	 */
	class forceSubmitTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				Log.i("test", "params:" + params[0] + "," + params[1] + "," + params[2] + "," + params[3]);
				String forcesubmitUrl = Constants.Service_URL + "/ck/dockdqzck";
				String forcesubmitParam = "mac=" + URLEncoder.encode(Constants.MAC, "UTF-8") + "&dcode=" + URLEncoder.encode(Constants.DEVICEID, "UTF-8") + "&depart_type=" + URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8") + "&depart_code=" + URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8") + "&qztype=" + URLEncoder.encode(params[1], "UTF-8") + "&qzdesc=" + URLEncoder.encode(params[3], "UTF-8") + "&ckdcode=" + URLEncoder.encode(currentCkdh, "UTF-8") + "&ggcode=" + URLEncoder.encode(ggcode, "UTF-8") + "&tar_code=" + URLEncoder.encode(tar_code, "UTF-8") + "&barcode=" + URLEncoder.encode(params[0], "UTF-8") + "&seq=" + URLEncoder.encode(params[2], "UTF-8") + "&type=" + URLEncoder.encode("/ck/dockdqzck", "UTF-8") + "&ggdesc=" + URLEncoder.encode(ggdesc, "UTF-8");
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
				if (result != null && !"".equals(result)) {
					Log.i("test", "forceSUBMIT.result=" + result);
					JSONObject jsonobject = new JSONObject(result);
					String status = jsonobject.getString("status");
					String data = jsonobject.getString("data");
					// On success tv_sjnum takes data's rq value, and tv_sucnum and tv_ycsl are set
					// from sucnum and ycnum after incrementing them, not from the counters'
					// current text.
					if ("success".equals(status)) {
						JSONObject jsondata = new JSONObject(data);
						tv_sjnum.setText(jsondata.getString("rq"));
						tv_sucnum.setText((++sucnum) + "");
						tv_ycsl.setText((++ycnum) + "");
						showToast("已强制出库", Toast.LENGTH_LONG);

					} else {
						showToast(data, Toast.LENGTH_LONG);//返回的错误信息
					}
				} else {
					showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Same single-code submission as doSaoma, but with a blocking NetHelper POST inside an
	 * AsyncTask instead of Volley; onPostExecute handles the reply as doSaoma's listener does,
	 * including local storage on an empty reply.
	 */
	class SMsubmitTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				String smsubmitUrl = Constants.URL_FACTORY_BARCODE;
				if (Constants.DEPART_TYPE_WL.equals(Constants.DEPART_TYPE)) {
					smsubmitUrl = Constants.URL_WL_BARCODE;
				}
				String inputtype = "0";
				if (btn_autoprint.getVisibility() == View.VISIBLE) {
					inputtype = "1";
				}
				String smsubmitParam = "type=" + URLEncoder.encode("103", "UTF-8") + "&dcode=" + URLEncoder.encode(Constants.DEVICEID, "UTF-8") + "&mac=" + URLEncoder.encode(Constants.MAC, "UTF-8") + "&depart_type=" + URLEncoder.encode(Constants.DEPART_TYPE, "UTF-8") + "&barcode=" + URLEncoder.encode(params[0], "UTF-8") + "&depart_code=" + URLEncoder.encode(Constants.DEPARTURE_CODE, "UTF-8") + "&ckdcode=" + URLEncoder.encode(currentCkdh, "UTF-8") + "&ggcode=" + URLEncoder.encode(ggcode, "UTF-8") + "&tar_code=" + URLEncoder.encode(tar_code, "UTF-8") + "&inputtype=" + inputtype;
				resultData = NetHelper.httpStringPost(smsubmitUrl, smsubmitParam);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && !"".equals(result)) {
				Log.i("test", "CKresult==" + result);
				tmSubmit(result);
				OFFLINE_TIME = 0;
			} else {

				String bar = et_barcode.getText().toString().trim();
				if (bar.length() > Constants.BarcodeLength) {
					bar = bar.substring(bar.length() - Constants.BarcodeLength);
				}
				et_barcode.setText("");
				et_autoprint.setText("");
				String inputtype = "0";
				if (btn_autoprint.getVisibility() == View.VISIBLE) {
					inputtype = "1";
				}
				//未提交
				db.addDatatoBcmDetail(bar, ggcode, currentCkdh, tar_code, BC_FG, "0", "", "", "", inputtype);
				if (OFFLINE_TIME % 5 == 0) {
					showToast("服务器异常", Toast.LENGTH_SHORT);
				}
				OFFLINE_TIME++;
				tv_wtj.setText((++wtjnum) + "");
				HankookLog.info(LogTag, "条码扫描：" + bar + ",出库单号：" + currentCkdh + ",规格号：" + ggcode + ",目的地：" + tar_code + "---未提交!");
			}
		}
	}

	/**
	 * Adapter over a raw list whose items must be HashMaps with a non-null barcode value, or
	 * getView throws ClassCastException or NullPointerException; a view passed in by the list is
	 * reused instead of inflated.
	 */
	public class BarcodeChukuListAdapter extends BaseAdapter {
		private ArrayList dataList;
		private Context context;
		private LayoutInflater inflater;

		public BarcodeChukuListAdapter(Context context, ArrayList barcodeList) {
			this.context = context;
			this.dataList = barcodeList;
			this.inflater = LayoutInflater.from(this.context);
		}

		public ArrayList getDataList() {
			return dataList;
		}

		public int getCount() {
			return this.dataList.size();
		}

		public Object getItem(int arg0) {
			return dataList.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int index, View view, ViewGroup arg2) {
			Map itemData = (HashMap) this.dataList.get(index);
			if (view == null) {
				view = inflater.inflate(R.layout.item_ck_barcode, null);
			}
			// The white background is always replaced below: odd rows get near-opaque white and
			// even rows a light blue, both with alpha 250.
			view.setBackgroundColor(Color.WHITE);
			TextView tv_barcode = (TextView) view.findViewById(R.id.tv_barcode);
			tv_barcode.setTextColor(Color.BLACK);
			tv_barcode.setText(itemData.get("barcode").toString());

			if (index % 2 != 0) {
				view.setBackgroundColor(Color.argb(250, 255, 255, 255));
			} else {
				view.setBackgroundColor(Color.argb(250, 224, 243, 250));
			}
			return view;
		}
	}


}
