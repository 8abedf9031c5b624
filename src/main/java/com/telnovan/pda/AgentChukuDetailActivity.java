/*
 * Runs a barcode-scanning outbound screen for one destination code and one order number. On start,
 * NewAgentCkdTask fetches a new order number from the server. Each scan goes from the TextWatcher
 * to saoma, then SMsubmitTask, then tmSubmit, which updates the on-screen counters and writes a
 * barcode row to HankooktiredbManager. When the network or the server fails, the scan is saved to
 * the local unsubmitted table, whose size tv_wtj shows. Leaving the screen posts all counters
 * through postDataTask before finishing. The scan fields, barcode, tmflag and judgebarList
 * together carry the state of one scan sequence.
 */
package com.telnovan.pda;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.pda.adapter.SuccessAdapter;
import com.telnovan.pda.common.AppManager;
import com.telnovan.pda.common.Constants;
import com.telnovan.pda.common.HankookLog;
import com.telnovan.pda.common.Tools;
import com.telnovan.pda.db.HankooktiredbManager;
import com.telnovan.pda.db.NetHelper;
import com.telnovan.pda.entity.AgentChukuSuccess;
import com.telnovan.pda.entity.Factory_ck_barinfo;
import com.telnovan.pda.utils.ReadPropertieUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Counters live only as TextView text and are read back with Integer.parseInt, so every counter
 * view must always hold a decimal integer string; a blank or non-numeric text makes the next
 * increment throw.
 */
public class AgentChukuDetailActivity extends BaseActivity {
	private static String LogTag = "代理商出库";
	private TextView title_tv = null;
	private TextView tv_departname = null;
	private TextView tv_deviceid = null;
	private TextView tv_agent_number = null;
	private TextView tv_agent_ckdh;
	private TextView tv_zmdname;
	private EditText agent_ck_barcode = null;
	private TextView agent_rk_barcode_tmp = null;
	private ListView lv_agent_barcode = null;
	/**
	 * State handed from onTextChanged to afterTextChanged: 0 means nothing to do, 1 means a
	 * chained scan was stored locally, 2 means the field was cleared while a barcode was held, 3
	 * means a new barcode to submit, 4 means a repeat of the previous barcode. It is static, so
	 * every instance of this activity shares it.
	 */
	private static int tmflag = 0;
	private TextView tv_sucnum;// 成功数量
	private TextView tv_cfnum;// 重复数量
	private TextView tv_cwnum;// 错误数量
	private TextView tv_xbbqr;// 需本部确认数量
	private TextView tv_wtj;// 未提交
	private Vibrator mVibrator;
	private ImageView iv_back;
	private MediaPlayer mediaPlayer;
	private TextView fangdatishi;
	private Button btn_autoprint;
	private EditText et_autoprint;

	private CheckBox cb_autoprint;
	private List<Factory_ck_barinfo> barinfolist;
	private int wtjnum;
	/**
	 * Destination code taken from the "zmdcode" intent extra; it stays null when the extra is
	 * absent and is then sent and stored as null.
	 */
	String CurrentZmdCode = null;
	/**
	 * Counts consecutive failed submissions; SMsubmitTask shows its toast only when the count is a
	 * multiple of 5 and resets it to 0 on any non-empty response.
	 */
	private int OFFLINE_TIME = 0;// 提交失败次数，用于控制提示频率
	private HankooktiredbManager db = new HankooktiredbManager();
	private String zmdname = "";
	/**
	 * Guards tmSubmit so it checks for and creates the local order header row at most once per
	 * activity instance.
	 */
	private int flag = 0;
	/**
	 * Last barcode accepted by the watcher; an empty string means no scan is in progress, and
	 * clearing the field resets it.
	 */
	private String barcode = "";
	/**
	 * Order number set only by NewAgentCkdTask; the unsubmitted-count queries in saoma,
	 * SMsubmitTask and onActivityResult use it, while submissions read the text of tv_agent_ckdh
	 * instead.
	 */
	private String currentCkdbh = "";
	/**
	 * Always holds exactly one element, the previously accepted barcode, which is compared against
	 * each new scan to catch repeats.
	 */
	private List<String> judgebarList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_chuku_detail);

		// initView must run first because it assigns every view field the listeners below use; it
		// also starts the asynchronous order-number request.
		initView();

		// Keeps the soft keyboard hidden on entry, since scans arrive as text input rather than
		// typing.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN | LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// 获取系统震动服务
		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		// 安卓assets文件夹下有一段提示音1262.mp3，放到播放器中播放
		AssetFileDescriptor assetFileDescriptor = null;
		// If the asset cannot be opened, the descriptor stays null, setDataSource throws, and the
		// generic catch below leaves the player unprepared.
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
			// Prepared synchronously here so that tmSubmit and the repeat branch can call start()
			// directly later.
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

		// Switches between the scanner field and the manual entry field with its button; later
		// code treats "btn_autoprint visible" as manual mode and sends inputtype "1".
		fangdatishi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (agent_ck_barcode.getVisibility() == View.VISIBLE) {
					fangdatishi.setText("扫码提交");
					et_autoprint.setVisibility(View.VISIBLE);
					agent_ck_barcode.setVisibility(View.GONE);
					btn_autoprint.setVisibility(View.VISIBLE);
					et_autoprint.setFocusable(true);
					et_autoprint.setFocusableInTouchMode(true);
					et_autoprint.requestFocus();

				} else {
					fangdatishi.setText("手动提交");
					et_autoprint.setVisibility(View.GONE);
					agent_ck_barcode.setVisibility(View.VISIBLE);
					btn_autoprint.setVisibility(View.GONE);
					agent_ck_barcode.setFocusable(true);
					agent_ck_barcode.setFocusableInTouchMode(true);
					agent_ck_barcode.requestFocus();
				}
			}
		});

		// Placeholder seed so the first real scan never matches the "previous barcode" check.
		judgebarList.add("_");

		// Hides the keyboard every time the scan field gains focus, because input comes from the
		// scanner rather than typing.
		agent_ck_barcode.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {// 获得焦点
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		// onTextChanged classifies each edit and sets tmflag; afterTextChanged, which runs
		// afterwards for the same edit, acts on it. Clearing the field with setText("") re-enters
		// this watcher.
		agent_ck_barcode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String ckdcode = tv_agent_ckdh.getText().toString().trim();

				// Strips the line feeds and carriage returns a scan may append, before any length
				// or equality test.
				String sss = s.toString().replaceAll("\n", "").trim();
				sss = sss.toString().replaceAll("\r", "").trim();

				// A barcode is already held and more text arrived, so a second scan landed before
				// the field was cleared. If the text contains the held barcode, the text after it
				// is kept: with held "1234567890" and text "12345678900987654321", ss becomes
				// "0987654321". That value is stored as unsubmitted without contacting the
				// server.
				if (barcode.length() > 0 && sss.length() > 0) {
					// 连续扫码_后扫码结果（本条）
					String ss = sss.toString();
					if (ss.indexOf(barcode) >= 0) {
						ss = ss.substring(ss.indexOf(barcode) + barcode.length());
					}

					String inputtype = "0";
					if (btn_autoprint.getVisibility() == View.VISIBLE) {
						inputtype = "1";
					}
					db.addDatatoBcmDetail(ss, "", ckdcode, CurrentZmdCode, Constants.BC_FG_DLSCK, "0", "", "", "", inputtype);
					tmflag = 1;
					barinfolist = db.queryWtjData(ckdcode, "");
					HankookLog.info(LogTag, "条码扫描：" + ss + ",出库单号：" + ckdcode + ",目的地：" + CurrentZmdCode + ":" + zmdname + "---连续扫码,未提交!");
					tv_wtj.setText(barinfolist.size() + "");// 绑定未提交箱数
				} else if (barcode.length() > 0 && sss.length() == 0) {// 连续扫码_后掉电
					tmflag = 2;
					barcode = "";
				} else if (barcode.length() == 0 && sss.length() > 0) {// 连续扫码_前掉电
					// Repeat of the last accepted barcode: plays the sound, vibrates, adds one to
					// the repeat counter, and sets tmflag 4 so afterTextChanged clears the field
					// without submitting.
					if (sss.toString().equals(judgebarList.get(0))) {
						mediaPlayer.start();
						mVibrator.vibrate(new long[] { 500, 200, 500, 200, 500, 200 }, -1);
						int tv_cfs = Integer.parseInt(tv_cfnum.getText().toString());
						tv_cfs++;
						tv_cfnum.setText(tv_cfs + "");
						showToast("与上条条码重复", Toast.LENGTH_SHORT);

						tmflag = 4;
						HankookLog.info(LogTag, "条码扫描：" + sss.toString() + ",出库单号：" + ckdcode + "---和上条条码重复，不做处理!");
					} else {
						// New barcode: remembered both as the held scan and as the only entry of
						// judgebarList, and tmflag 3 triggers submission in afterTextChanged.
						tmflag = 3;
						barcode = sss.toString();
						judgebarList.clear();
						judgebarList.add(sss.toString());
					}
				} else {// 非连续扫码掉电
					tmflag = 0;
					System.out.println("12536435423145325423457654234568254");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String ss = s.toString().replaceAll("\n", "").trim();
				ss = ss.toString().replaceAll("\r", "").trim();
				// Only tmflag 3 submits; a stale value from an earlier edit can also reach here,
				// because onTextChanged sets tmflag on every branch before this check.
				if (tmflag == 3) {
					saoma(ss);
				} else if (tmflag == 4) {
					agent_ck_barcode.setText("");
					et_autoprint.setText("");
				}
			}
		});
	}

	/**
	 * Accepts text of 8 or more characters. When online it posts asynchronously, and the field
	 * keeps the scan until tmSubmit or the failure path clears it. When offline it stores the scan
	 * as unsubmitted at once and clears both fields. A single character is cleared silently; 2 to
	 * 7 characters are cleared with a format warning; empty text does nothing.
	 */
	public void saoma(String s) {
		String ss = s.toString().replaceAll("\n", "").trim();
		ss = ss.toString().replaceAll("\r", "").trim();
		if (ss.length() >= 8) {
			// Re-queries the unsubmitted rows only when the displayed count is non-zero, which
			// skips a database read in the common case.
			if (!"0".equals(tv_wtj.getText().toString())) {
				barinfolist = db.queryWtjData(currentCkdbh, "");
				tv_wtj.setText(barinfolist.size() + "");// 绑定未提交箱数
			}
			String ckdcode = tv_agent_ckdh.getText().toString().trim();
			if (isOnline()) {
				// The array order matters: parsePrams hands these values to the "$" placeholders
				// of the "303" entry in that order.
				new SMsubmitTask().execute(new String[] { ckdcode, "", ss, CurrentZmdCode });
			} else {
				showToast("网络异常，保存到未提交列表进行入库", Toast.LENGTH_LONG);
				// Adds one to the displayed count instead of re-querying, because the row is
				// inserted just below.
				int tempnum = Integer.parseInt((tv_wtj.getText().toString().trim())) + 1;
				tv_wtj.setText(tempnum + "");
				String inputtype = "0";
				if (btn_autoprint.getVisibility() == View.VISIBLE) {
					inputtype = "1";
				}
				db.addDatatoBcmDetail(ss, "", ckdcode, CurrentZmdCode, Constants.BC_FG_DLSCK, "0", "", "", "", inputtype);
				HankookLog.info(LogTag, "条码扫描：" + ss + ",出库单号：" + ckdcode + ",目的地：" + CurrentZmdCode + ":" + zmdname + "---网络异常,未提交!");
				agent_ck_barcode.setText("");
				et_autoprint.setText("");
			}
		} else {
			if (ss.length() == 1) {
				agent_ck_barcode.setText("");
				et_autoprint.setText("");
				barcode = "";
			}
			if (!"".equals(ss) && ss.length() != 1) {
				agent_ck_barcode.setText("");
				et_autoprint.setText("");
				barcode = "";
				showToast(ss + "条码格式不正确，请重新扫描！", Toast.LENGTH_LONG);
			}

		}
	}

	/**
	 * Binds views and static header texts, reads the destination from the intent, and attaches the
	 * click handlers. The unsubmitted query at the end uses whatever text tv_agent_ckdh holds at
	 * that moment, because the new order number arrives later from NewAgentCkdTask.
	 */
	public void initView() {
		title_tv = (TextView) findViewById(R.id.titleName);
		tv_departname = (TextView) findViewById(R.id.departName);
		tv_agent_number = (TextView) findViewById(R.id.tv_agent_number);
		tv_xbbqr = (TextView) findViewById(R.id.agentck_tv_bbxqrsl);
		agent_rk_barcode_tmp = (TextView) findViewById(R.id.agent_rk_barcode_tmp);
		tv_deviceid = (TextView) findViewById(R.id.deviceId);
		agent_ck_barcode = (EditText) findViewById(R.id.agent_ck_barcode);
		lv_agent_barcode = (ListView) findViewById(R.id.lv_agent_barcode);
		title_tv.setText(R.string.chuku);
		tv_sucnum = (TextView) findViewById(R.id.agentck_tv_sucnum);
		tv_cfnum = (TextView) findViewById(R.id.agentck_tv_cfsl);
		tv_cwnum = (TextView) findViewById(R.id.agentck_tv_ycsl);
		tv_wtj = (TextView) findViewById(R.id.agentck_tv_wtj);
		iv_back = (ImageView) findViewById(R.id.back);
		// 设置下划线
		tv_wtj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_agent_number.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Device header texts are filled only when both constants are set.
		if (Constants.DESTINATION != null && Constants.DEVICEID != null) {
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}

		tv_agent_ckdh = (TextView) findViewById(R.id.tv_agent_ckdh);
		tv_zmdname = (TextView) findViewById(R.id.tv_zmdname);
		cb_autoprint = (CheckBox) findViewById(R.id.checkbox_auto);
		et_autoprint = (EditText) findViewById(R.id.agentrk_et_barcode_autoprint);
		fangdatishi = (TextView) findViewById(R.id.fangdatishi);
		btn_autoprint = (Button) findViewById(R.id.btn_autoprint);

		// The manual-entry toggle is shown only when ISSDSR is anything other than "0".
		if (!"0".equals(Constants.ISSDSR)) {
			fangdatishi.setVisibility(View.VISIBLE);
			fangdatishi.setText("手动提交");
		}

		final Bundle bundle = this.getIntent().getExtras();
		// Without a "zmdcode" extra, no order number is requested and tv_agent_ckdh keeps its
		// layout text.
		if (bundle != null && bundle.getString("zmdcode") != null) {
			CurrentZmdCode = bundle.getString("zmdcode");
			zmdname = bundle.getString("zmdname");
			tv_zmdname.setText(zmdname);
			// 生成出库单号
			newAgentCkd(CurrentZmdCode);
		}

		barinfolist = db.queryWtjData(tv_agent_ckdh.getText().toString(), "");
		tv_wtj.setText(barinfolist.size() + "");// 绑定未提交箱数

		tv_wtj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadWtjActivity();
			}
		});

		// 成功数量查询
		tv_agent_number.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String ckdcode = tv_agent_ckdh.getText().toString().trim();
				// Fetches the per-item success breakdown for the current order number and shows it
				// in a dialog.
				new LoadSuccessDataTask().execute(new String[] { ckdcode });
			}
		});

		// Same exit flow as the back key: vibrate for 3 s, confirm, then postDataTask posts the
		// counters and finishes the activity; cancelling only stops the vibration.
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator.vibrate(3000);
				new AlertDialog.Builder(AgentChukuDetailActivity.this).setTitle("温馨提示").setMessage("确定要退出？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						new postDataTask().execute(new String[] {});

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mVibrator.cancel();
					}
				}).show();
			}
		});

	}

	/**
	 * Manual entry must be non-empty and exactly Constants.BarcodeLength characters long; saoma
	 * then applies its own minimum of 8 characters.
	 */
	public void btnautoprint(View view) {
		String tm = et_autoprint.getText().toString().trim();
		if ("".equals(tm)) {
			showToast("请输入条码号！", Toast.LENGTH_LONG);
		} else if (tm.length() != Constants.BarcodeLength) {
			showToast("条码长度为10位！", Toast.LENGTH_LONG);
		} else {
			saoma(tm);
		}
	}

	/**
	 * Opens the unsubmitted list only when the count is above zero; the child receives the order
	 * number, the destination, "dlsck" and type 5. Request code 1 returns to onActivityResult,
	 * which merges the child's counts.
	 */
	private void loadWtjActivity() {
		if (Integer.parseInt(tv_wtj.getText().toString().trim()) > 0) {
			Intent intent = new Intent(AgentChukuDetailActivity.this, FactoryChukuNotSubmitActivity.class);
			intent.putExtra("ckdh", tv_agent_ckdh.getText().toString());
			intent.putExtra("ckrq", "");
			intent.putExtra("guige", "");
			intent.putExtra("xqsl", "");
			intent.putExtra("sjsl", "");
			intent.putExtra("kunnr", CurrentZmdCode);
			intent.putExtra("ggcode", "");
			intent.putExtra("crktype", "dlsck"); // 类型为代理商出库
			intent.putExtra("type", 5);
			startActivityForResult(intent, 1);
		} else {
			showToast("您没有未提交的轮胎信息", Toast.LENGTH_LONG);
		}
	}

	/**
	 * 条码提交处理
	 * 
	 * @param result
	 */
	public void tmSubmit(String result) {
		// Handles one server response for one scan. If the order header is missing locally, it is
		// created with STAT_FLAG "1" on the first call only. With status "success" and non-empty
		// data, addnumber picks which counter to raise and which STATUS to store, the top-level
		// "aq" replaces the order total, one barcode row is saved, and showMsg decides on sound
		// and vibration. With status "error", the text of data is shown.
		try {
			String msg;
			String ckdcode = tv_agent_ckdh.getText().toString().trim();
			if (flag == 0) {
				if (db.getCKDCount(ckdcode, "") == 0) {
					ContentValues cv = new ContentValues();
					cv.put("DELIVERY_TYPE", Constants.DELIVERY_TYPE_D);
					cv.put("DEPARTURE_CODE", Constants.DEPARTURE_CODE);
					cv.put("DELIVERY", ckdcode);
					cv.put("MATRN", "");
					cv.put("KUNNR", CurrentZmdCode);
					cv.put("REQUEST_QUANTITY", "");
					cv.put("ACTUAL_QUANTITY", "");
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
				// An empty data value only shows a toast; no row is stored, but both fields are
				// still cleared below.
				if (data == null || "".equals(data) || "[]".equals(data)) {
					showToast("服务器异常", Toast.LENGTH_SHORT);
				} else {
					JSONObject jsondata = new JSONObject(data);
					String addnum = jsondata.getString("addnumber");
					// "aq" is read from the top-level object, not from data, and overwrites the
					// order total shown.
					String cgsl = allresult.getString("aq");

					// The held barcode is the one that was submitted, even if a chained scan was
					// appended to the field. In manual mode the barcode comes from et_autoprint,
					// untrimmed.
					String barcode = AgentChukuDetailActivity.this.barcode;
					String inputtype = "0";
					if (btn_autoprint.getVisibility() == View.VISIBLE) {
						inputtype = "1";
						barcode = et_autoprint.getText().toString();
					}

					msg = jsondata.getString("msg");
					// A missing or non-numeric showMsg throws here, before any counter or row
					// changes; the catch then only clears the scan field.
					int showMsg = Integer.parseInt(jsondata.getString("showMsg"));

					ContentValues cv = new ContentValues();

					tv_agent_number.setText(cgsl);
					// addnumber "cgsl", "cfsl", "cwsl" or "xqrsl" raises success, repeat, error or
					// needs-confirmation, and stores STATUS 1, 2, 3 or 4 respectively.
					if ("cgsl".equals(addnum)) {
						int tv_suc = Integer.parseInt(tv_sucnum.getText().toString());
						tv_suc++;
						tv_sucnum.setText(tv_suc + "");
						// 将条码保存进数据库
						cv.put("STATUS", "1");
						HankookLog.info(LogTag, "条码扫描：" + barcode + ",出库单号：" + ckdcode + ",目的地：" + CurrentZmdCode + ":" + zmdname + "," + msg + "---正常成功出库!");
					} else if ("cfsl".equals(addnum)) {
						int tv_cfs = Integer.parseInt(tv_cfnum.getText().toString());
						tv_cfs++;
						tv_cfnum.setText(tv_cfs + "");

						// 将条码保存进数据库
						cv.put("STATUS", "2");
						HankookLog.info(LogTag, "条码扫描：" + barcode + ",出库单号：" + ckdcode + ",目的地：" + CurrentZmdCode + ":" + zmdname + "," + msg + "---重复出库!");
					} else if ("cwsl".equals(addnum)) {
						int tv_cws = Integer.parseInt(tv_cwnum.getText().toString());
						tv_cws++;
						tv_cwnum.setText(tv_cws + "");

						// 将条码保存进数据库
						cv.put("STATUS", "3");
						HankookLog.info(LogTag, "条码扫描：" + barcode + ",出库单号：" + ckdcode + ",目的地：" + CurrentZmdCode + ":" + zmdname + "," + msg + "---错误出库!");
					} else if ("xqrsl".equals(addnum)) {
						int tv_cws = Integer.parseInt(tv_xbbqr.getText().toString());
						tv_cws++;
						tv_xbbqr.setText(tv_cws + "");

						// 将条码保存进数据库
						cv.put("STATUS", "4");
						HankookLog.info(LogTag, "条码扫描：" + barcode + ",出库单号：" + ckdcode + ",目的地：" + CurrentZmdCode + ":" + zmdname + "," + msg + "---需本部确认!");
					} else if ("".equals(addnum)) {
						// 将条码保存进数据库
						cv.put("STATUS", "2");
						HankookLog.info(LogTag, "条码扫描：" + barcode + ",出库单号：" + ckdcode + ",目的地：" + CurrentZmdCode + ":" + zmdname + "," + msg + "---数量未增加！!");
					}

					cv.put("BARCODE", barcode);
					cv.put("MATRN", "");
					cv.put("DELIVERY", ckdcode);
					cv.put("KUNNR", CurrentZmdCode);
					cv.put("BC_FG", Constants.BC_FG_DLSCK);
					cv.put("MSG", msg);
					cv.put("INPUTTYPE", inputtype);
					cv.put("CREATE_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
					cv.put("SUBMIT_TYPE", "1");
					cv.put("SUBMIT_TIME", Tools.getFormatTime("yyyyMMddHHmmss"));
					// SUBMIT_TYPE "1" marks this row as already sent, unlike the rows
					// addDatatoBcmDetail writes for unsubmitted scans.
					db.addBarcode(cv);

					// 根据showMsg判断条码在页面上的显示
					switch (showMsg) {
					case 1:// 正常轮胎提交成功，不进行声音提示、震动提示
						if (!"".equals(msg)) {
							showToast(msg, Toast.LENGTH_SHORT);
						}
						break;
					case 2:// 判定轮胎，进行声音提示
						mediaPlayer.start();
						if (!"".equals(msg)) {
							showToast(msg, Toast.LENGTH_SHORT);
						}
						break;
					case 3:// 错误的轮胎，进行声音提示和震动提示
						mediaPlayer.start();
						mVibrator.vibrate(new long[] { 500, 200, 500, 200, 500, 200 }, -1);
						if (!"".equals(msg)) {
							showToast(msg, Toast.LENGTH_SHORT);
						}
						break;
					default:
						break;
					}
				}
				// Clearing the field here also runs the watcher's reset branch, which empties the
				// held barcode.
				agent_ck_barcode.setText("");
				et_autoprint.setText("");
			} else if ("error".equals(status)) {
				if (!"".equals(data)) {
					showToast(data, Toast.LENGTH_LONG);
				}
				agent_ck_barcode.setText("");
				et_autoprint.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
			agent_ck_barcode.setText("");
		}
	}

	/**
	 * 按 params.properties 中的配置拼接提交参数
	 * 
	 * @param type
	 * @param params
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws NoSuchFieldException
	 */
	private StringBuffer parsePrams(String type, String... params) throws UnsupportedEncodingException, ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
		// Each entry in params.properties is a comma-separated list of key:value pairs. A value
		// with "$" after its first character takes the next positional parameter, a value starting
		// with "{" names a static String field of Constants read by reflection, and anything else
		// is literal. For example, "a:x$,b:{DEVICEID},c:1" with params ["D1"] gives
		// "a=D1&b=<DEVICEID value>&c=1".
		Map<String, String> m = ReadPropertieUtil.readPropertieFileAllMap(getClass(), "params.properties");
		// A type missing from the file makes m.get return null and this line throw; the caller's
		// catch then yields a null result, which it handles as a failed submission.
		String[] ss = m.get(type).split(",");
		StringBuffer factoryGuigeParam = new StringBuffer();
		for (int i = 0, k = 0; i < ss.length; i++) {
			String[] sss = ss[i].split(":");
			String key = sss[0];
			String v = sss[1];
			if (i != 0) {
				factoryGuigeParam.append("&");
			}
			// A value holding "$" (format "$0") takes the next entry of params.
			// Having fewer params than "$" entries throws ArrayIndexOutOfBoundsException.
			if (v.indexOf("$") >= 0) {
				factoryGuigeParam.append(key + "=" + URLEncoder.encode(params[k++], "UTF-8"));
			} else if (v.startsWith("{")) {
				String vv = v.replaceAll("\\{", "").replaceAll("\\}", "");
				Class<?> cs = Class.forName("com.telnovan.pda.common.Constants");
				// The named field must exist and hold a String; otherwise reflection throws
				// NoSuchFieldException or ClassCastException.
				String vvv = (String) cs.getDeclaredField(vv).get(null);
				factoryGuigeParam.append(key + "=" + URLEncoder.encode(vvv, "UTF-8"));
			} else {
				factoryGuigeParam.append(key + "=" + URLEncoder.encode(v, "UTF-8"));
			}
		}

		return factoryGuigeParam;
	}

	/**
	 * After the unsubmitted list closes, re-counts the remaining unsubmitted rows for currentCkdbh
	 * and adds the child's returned oknum, repeatnum, errnum and badnum to the four counters.
	 * Absent extras count as 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (db == null) {
			db = new HankooktiredbManager();
		}
		int size = db.queryWtjData(currentCkdbh, null).size();
		tv_wtj.setText("" + size);
		Log.i("test", "0x002onactivityResult!!");

		int oknum = data.getIntExtra("oknum", 0);
		int errnum = data.getIntExtra("errnum", 0);
		int repeatnum = data.getIntExtra("repeatnum", 0);
		int badnum = data.getIntExtra("badnum", 0);
		int tv_suc = Integer.parseInt(tv_sucnum.getText().toString()) + oknum;

		tv_sucnum.setText("" + tv_suc);
		int tv_cf = Integer.parseInt(tv_cfnum.getText().toString()) + repeatnum;
		tv_cfnum.setText("" + tv_cf);

		int tv_yc = Integer.parseInt(tv_cwnum.getText().toString()) + errnum;
		tv_cwnum.setText("" + tv_yc);
		int tv_xqr = Integer.parseInt(tv_xbbqr.getText().toString()) + badnum;
		tv_xbbqr.setText("" + tv_xqr);
	}

	/**
	 * 扫码输入框可见时屏蔽删除键和数字键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Swallows key-down events for delete and the digits 0 to 9 while the scan field is
		// visible, so only scanner input edits it; key-up events still pass, and in manual mode
		// the scan field is GONE and digits reach et_autoprint.
		if (agent_ck_barcode.getVisibility() == View.VISIBLE && ((event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_0) || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_1) || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_2) || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_3) || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_4)
				|| (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_5) || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_6) || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_7) || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_8) || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_9))) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 监听退出键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the same confirm-and-post dialog as the back icon and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 拦截返回键
			mVibrator.vibrate(3000);
			new AlertDialog.Builder(AgentChukuDetailActivity.this).setTitle("温馨提示").setMessage("确定要退出？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					new postDataTask().execute(new String[] {});

				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mVibrator.cancel();
				}
			}).show();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if (agent_ck_barcode.hasFocus()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void newAgentCkd(String zmdcode) {
		new NewAgentCkdTask().execute(new String[] { zmdcode });
	}

	/**
	 * data must be a JSON array. Each element is passed through Tools.transObject and mapped with
	 * Jackson into AgentChukuSuccess, and the "aq" values are summed into the order total: rows
	 * with aq "3" and "5" show 8. A non-numeric aq or a mapping error aborts before the dialog
	 * appears, and the exception is only printed.
	 */
	private void loadSuccessDialog(String data) {
		try {
			Log.i("test", data);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final View view = LayoutInflater.from(this).inflate(R.layout.agent_chuku_success_list, null);
			final ListView lv_agent_chuku_success_listvalue = (ListView) view.findViewById(R.id.agent_chuku_success_listvalue);
			List<AgentChukuSuccess> successList = new ArrayList<AgentChukuSuccess>();
			// listview
			JSONArray ja = new JSONArray(data);
			ObjectMapper om = new ObjectMapper();
			int successnum = 0;
			int xqnum = 0;
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				String lowcaseJo = Tools.transObject(jo).toString();

				AgentChukuSuccess ckcx = om.readValue(lowcaseJo, AgentChukuSuccess.class);
				// 成功总数量进行更新
				successnum = successnum + Integer.parseInt(ckcx.getAq());
				// 需要本部确认总数量进行更新
				xqnum = xqnum + Integer.parseInt(ckcx.getRq());

				successList.add(ckcx);
			}
			tv_agent_number.setText(successnum + "");
			SuccessAdapter successAdapter = new SuccessAdapter(AgentChukuDetailActivity.this, successList);
			lv_agent_chuku_success_listvalue.setAdapter(successAdapter);
			builder.setView(view);
			builder.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 条码处理后更新成功数量并清空输入框
	 * 
	 * @param barcode
	 */
	public void doSave(String barcode) {
		// Adds one to the order total and copies that same number into tv_sucnum, so the success
		// counter then shows the order total. The fields are cleared 800 ms later on a separate
		// thread.
		int successNum = Integer.parseInt(tv_agent_number.getText().toString()) + 1;
		tv_agent_number.setText(successNum + "");

		tv_sucnum.setText(successNum + "");

		new Thread() {
			public void run() {
				try {
					Thread.sleep(800);
					agent_ck_barcode.setText("");
					et_autoprint.setText("");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				super.run();
			}
		}.start();
	}

	/**
	 * Exit upload: the five counter texts go into a JSON object under "clist" and are posted with
	 * type 905, the device id, the mac, the order number and the dealer-outbound ctype. The
	 * activity finishes when the response is empty or carries a status (any status other than
	 * "success" shows its data as a toast); a parse error leaves it open.
	 */
	class postDataTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;
		/**
		 * Kept as a field so onPostExecute can log the same values that were sent.
		 */
		JSONObject map = new JSONObject();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				map.put("cgsl", tv_sucnum.getText().toString());
				map.put("cfsl", tv_cfnum.getText().toString());
				map.put("cwsl", tv_cwnum.getText().toString());
				map.put("xqrsl", tv_xbbqr.getText().toString());
				map.put("wtjsl", tv_wtj.getText().toString());

				Map m2 = new HashMap();
				m2.put("clist", map);
				JSONObject clist = new JSONObject(m2);
				Log.i("test", "json========" + clist.toString());

				String smsubmitUrl = Constants.URL_POSTDATA;
				Log.i(TAG, smsubmitUrl);
				String smsubmitParam = "type=" + URLEncoder.encode("905", "UTF-8") + "&dcode=" + URLEncoder.encode(Constants.DEVICEID, "UTF-8") + "&mac=" + Constants.MAC + "&ckdcode=" + URLEncoder.encode(tv_agent_ckdh.getText().toString().trim(), "UTF-8") + "&ctype="
						+ URLEncoder.encode(Constants.TK_CTYPE_DLSCK, "UTF-8") + "&clist=" + URLEncoder.encode(clist.toString(), "UTF-8");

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
				Log.i("test", "Agent更新data=" + result);
				try {
					JSONObject jo = new JSONObject(result);
					String status = jo.getString("status");
					// A "success" status closes the screen; any other status shows the server's
					// message and closes it too.
					if ("success".equals(status)) {
						HankookLog.info(LogTag, "退出页面，保存相关数量。成功数量：" + map.getString("cgsl") + ",重复数量：" + map.getString("cfsl") + ",无情报数量：" + map.getString("cwsl") + ",需本部确认数量：" + map.getString("xqrsl") + ",未提交数量：" + map.getString("wtjsl"));
						mVibrator.cancel();
						finish();
					} else {
						mVibrator.cancel();
						showToast(jo.optString("data", "网络或服务器异常"), Toast.LENGTH_LONG);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					mVibrator.cancel();
					showToast("网络或服务器异常", Toast.LENGTH_LONG);
					HankookLog.info(LogTag, "退出页面，保存相关数量。服务器异常，后台提交失败。成功数量：" + map.getString("cgsl") + ",重复数量：" + map.getString("cfsl") + ",无情报数量：" + map.getString("cwsl") + ",需本部确认数量：" + map.getString("xqrsl") + ",未提交数量：" + map.getString("wtjsl"));
					mVibrator.cancel();
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Submits one scan with request type 303 and appends inputtype ("1" in manual mode). A
	 * non-empty response goes to tmSubmit; a null or empty response stores the scan locally as
	 * unsubmitted.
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

				String type = "303";
				String factoryGuigeUrl = Constants.URL_AGENT_Chuku_Barcode;

				StringBuffer factoryGuigeParam = parsePrams(type, params);

				String inputtype = "0";
				if (btn_autoprint.getVisibility() == View.VISIBLE) {
					inputtype = "1";
				}
				factoryGuigeParam.append("&inputtype=" + inputtype);

				resultData = NetHelper.httpStringPost(factoryGuigeUrl, factoryGuigeParam.toString());
				System.out.println("=================" + factoryGuigeParam.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && !"".equals(result)) {
				Log.i("test", "DLSCKresult==" + result);
				tmSubmit(result);
				OFFLINE_TIME = 0;
			} else {
				String bar = barcode;
				// Keeps only the last BarcodeLength characters of an over-long barcode: if
				// BarcodeLength is 10, a 20-character text keeps its final 10.
				if (bar.length() > Constants.BarcodeLength) {
					bar = bar.substring(bar.length() - Constants.BarcodeLength);// 截取条码和典型条码相同的长度
				}
				String ckdcode = tv_agent_ckdh.getText().toString().trim();
				String inputtype = "0";
				if (btn_autoprint.getVisibility() == View.VISIBLE) {
					inputtype = "1";
					bar = et_autoprint.getText().toString().trim();
				}
				db.addDatatoBcmDetail(bar, "", ckdcode, CurrentZmdCode, Constants.BC_FG_DLSCK, "0", "", "", "", inputtype);

				// With OFFLINE_TIME at 0, 5, 10 and so on, a toast is shown; the four failures in
				// between stay silent.
				if ((OFFLINE_TIME % 5) == 0) {
					showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
				}

				OFFLINE_TIME++;
				// Re-queries instead of incrementing, because the row was just inserted.
				barinfolist = db.queryWtjData(currentCkdbh, "");
				tv_wtj.setText(barinfolist.size() + "");// 绑定未提交箱数
				agent_ck_barcode.setText("");
				et_autoprint.setText("");
				HankookLog.info(LogTag, "条码扫描：" + bar + ",出库单号：" + ckdcode + ",目的地：" + CurrentZmdCode + "：" + zmdname + "---未提交!");
			}

		}

	}

	/**
	 * Shows a non-cancelable progress dialog while posting request type 305 for the given order
	 * number. The order number is appended without URL encoding.
	 */
	class LoadSuccessDataTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AgentChukuDetailActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			pd.setCancelable(false);// 设置是否可以通过点击Back键取消
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				String tongjiUrl = Constants.URL_AGENT_Chuku_QueryCgsl;
				StringBuffer tongjiParam = new StringBuffer();
				tongjiParam.append("type=" + "305");
				tongjiParam.append("&dcode=" + Constants.DEVICEID);
				tongjiParam.append("&mac=" + Constants.MAC);
				tongjiParam.append("&depart_code=" + Constants.DEPARTURE_CODE);
				tongjiParam.append("&depart_type=" + Constants.DEPART_TYPE);
				tongjiParam.append("&delivery=" + params[0]);
				System.out.println(tongjiParam);

				resultData = NetHelper.httpStringPost(tongjiUrl, tongjiParam.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before parsing, so the progress dialog also closes on empty or malformed
			// responses.
			pd.dismiss();
			Log.i("test", String.valueOf(result));
			if (result != null && !"".equals(result)) {
				try {
					JSONObject allresult = new JSONObject(result);
					// getString throws when "status" is absent, so such a response shows nothing.
					// Otherwise its value is ignored and data goes straight to loadSuccessDialog.
					allresult.getString("status");
					String data = allresult.getString("data");
					loadSuccessDialog(data);

				} catch (Exception e) {
				}
			}

		}
	}

	/**
	 * Requests a new order number for the destination with type 304. On "success" it sets both
	 * tv_agent_ckdh and currentCkdbh from "delivery", and the order total from "aq". Any other
	 * status, or an empty response, shows a non-cancelable dialog whose button closes the activity
	 * through AppManager.
	 */
	class NewAgentCkdTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AgentChukuDetailActivity.this);
			pd.setMessage("正在查询中，请稍候...");
			pd.setCancelable(false);// 设置是否可以通过点击Back键取消
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			try {
				String tongjiUrl = Constants.URL_AGENT_Chuku_NewCkdh;
				StringBuffer tongjiParam = new StringBuffer();
				tongjiParam.append("type=304");
				tongjiParam.append("&dcode=" + Constants.DEVICEID);
				tongjiParam.append("&mac=" + Constants.MAC);
				tongjiParam.append("&depart_code=" + Constants.DEPARTURE_CODE);
				tongjiParam.append("&depart_type=" + Constants.DEPART_TYPE);
				tongjiParam.append("&zmdcode=" + params[0]);
				System.out.println(tongjiParam);

				resultData = NetHelper.httpStringPost(tongjiUrl, tongjiParam.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			Log.i("test", String.valueOf(result));
			try {
				if (result != null && !"".equals(result)) {
					JSONObject allresult = new JSONObject(result);
					String status = allresult.getString("status");
					// getString throws when "data" is absent, which skips every branch; the empty
					// catch at the end then leaves the order number unset with no dialog.
					allresult.getString("data");
					if ("success".equals(status)) {
						if (allresult.getString("delivery") != null) {
							tv_agent_ckdh.setText(allresult.getString("delivery"));
							currentCkdbh = allresult.getString("delivery");
						}
						if (allresult.getString("aq") != null) {
							tv_agent_number.setText(allresult.getString("aq"));
						}
					} else {
						new AlertDialog.Builder(AgentChukuDetailActivity.this).setMessage("  获取出库单号失败、重新获取").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AppManager.getAppManager().finishActivity(AgentChukuDetailActivity.this);
							}
						}).show();
					}
				} else {
					new AlertDialog.Builder(AgentChukuDetailActivity.this).setMessage("  获取出库单号失败、重新获取").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppManager.getAppManager().finishActivity(AgentChukuDetailActivity.this);
						}
					}).show();
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Releases the media player and closes the database connection that this activity created in
	 * its field initializer.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.stop();
		mediaPlayer.release();
		if (db != null) {
			db.closeDatabase();
		}
	}
}
