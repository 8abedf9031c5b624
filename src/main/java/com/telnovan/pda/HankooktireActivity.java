/*
 * Main menu screen of the handheld app. On creation it loads the stored server address, upgrades
 * the local schema, clears stored data and reads the device MAC. It then posts that MAC to the
 * login URL in the background. The JSON reply decides which menu buttons are visible and fills
 * shared Constants fields (department, device code, type) that the sub screens read, then starts
 * the background service if it is not running. Login is retried on every resume, and retries move
 * between the WIFI and 3G server addresses after more than three attempts on one. The back key and
 * the settings button both open a password popup, and flag records whether a correct password
 * opens settings or exits.
 */
package com.telnovan.pda;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telnovan.pda.common.Constants;
import com.telnovan.pda.common.HankookLog;
import com.telnovan.pda.common.Tools;
import com.telnovan.pda.db.HankooktiredbManager;
import com.telnovan.pda.db.NetHelper;
import com.telnovan.common.UpdateOnlineApp;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HankooktireActivity extends BaseActivity {

	private static String LogTag = "韩泰主程序";
	private TextView tv_departName = null;
	private TextView tv_deviceId = null;

	private Button btn_chuku_gc = null;
	private Button btn_ruku_wl = null;
	private Button btn_jinkouruku_wl = null;
	private Button btn_chuku_wl = null;
	private Button btn_ruku_dls = null;
	private Button btn_chuku_dls = null;
	private Button btn_login_again = null;
	private Button btn_dounlogin = null;
	private Button btn_tongji_dls = null;
	private Button btn_tuiku_gc = null;
	private Button btn_sybj_gc = null;
	private Button btn_sycx_gc = null;
	private Button btn_sybf_gc = null;
	private Button btn_sygtbf_gc = null;
	private Button btn_syck_gc = null;
	private Button btn_syrk_gc = null;
	private Button btn_ck_chaxun = null;
	private Button btn_rk_chaxun = null;

	// service
	private Intent serviceIntent = null;

	// db
	private HankooktiredbManager dbManager = null;

	/**
	 * Chooses what a correct password in the popup does: 0 opens the settings screen (settings
	 * button), 1 ends the process (back key).
	 */
	private int flag = 0;
	/**
	 * Set to 0 when a login reply arrives and to 1 when it fails to arrive or cannot be parsed;
	 * nothing in this class reads it.
	 */
	private int loginflag = 1;
	private int judgeonstop = 0;
	/**
	 * Counts consecutive login attempts per address: LoginAsyncTask increments the counter for the
	 * current address and zeroes the other, and onResume zeroes both.
	 */
	private int LOGIN_3G_TIME = 0;
	private int LOGIN_WIFI_TIME = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hankooktire);
		initKeyboardList();
		
		dbManager = new HankooktiredbManager(this);
		String configIp = dbManager.getConfigIP();
		// A null or empty stored address leaves the default in Constants untouched.
		if (configIp != null && configIp.length() > 0) Constants.setUrl(configIp);
		// Runs after setUrl so the HTTP helper receives the address just loaded from the database.
		com.telnovan.http.URL.setUrl(Constants.CONFIGIP);
		// The schema upgrade runs before the other database reads and before stored rows are
		// cleared.
		checkDbVersion();
		Constants.MaxSubmitNum = dbManager.getConfigMaxSubmitNum();
		dbManager.clearDbData();

		tv_departName = (TextView) findViewById(R.id.departName);
		tv_deviceId = (TextView) findViewById(R.id.deviceId);

		btn_chuku_gc = (Button) findViewById(R.id.btn_chuku_gc);
		btn_ruku_wl = (Button) findViewById(R.id.btn_ruku_wl);
		btn_jinkouruku_wl = (Button) findViewById(R.id.btn_jinkouruku_wl);
		btn_chuku_wl = (Button) findViewById(R.id.btn_chuku_wl);
		btn_ruku_dls = (Button) findViewById(R.id.btn_ruku_dls);
		btn_chuku_dls = (Button) findViewById(R.id.btn_chuku_dls);
		btn_login_again = (Button) findViewById(R.id.btn_login_again);
		btn_dounlogin = (Button) findViewById(R.id.btn_dounlogin);
		btn_tongji_dls = (Button) findViewById(R.id.btn_tongji_dls);
		btn_tuiku_gc = (Button) findViewById(R.id.btn_tuiku_gc);
		btn_sybj_gc = (Button) findViewById(R.id.btn_sybj_gc);
		btn_sycx_gc = (Button) findViewById(R.id.btn_sycx_gc);
		btn_sybf_gc = (Button) findViewById(R.id.btn_sybf_gc);
		btn_sygtbf_gc = (Button) findViewById(R.id.btn_sygtbf_gc);
		btn_syck_gc = (Button) findViewById(R.id.btn_syck_gc);
		btn_syrk_gc = (Button) findViewById(R.id.btn_syrk_gc);
		btn_ck_chaxun = (Button) findViewById(R.id.btn_ck_chaxun);
		btn_rk_chaxun = (Button) findViewById(R.id.btn_rk_chaxun);

		Constants.MAC = HankooktireActivity.this.getLocalMacAddress();
		// Without a MAC the screen stays with no login and no menu; onResume still starts a login
		// whenever Constants.MAC is not null.
		if (Constants.MAC == null || Constants.MAC.length() <= 0) {
			HankooktireActivity.this.showToast(R.string.net_error1, 0);
			return;
		}

		new LoginAsyncTask().execute();
	}

	/**
	 * Retries login and may switch server address first. Example: on the WIFI address with WIFI up
	 * and LOGIN_WIFI_TIME at 4, the 3G address is set and saved before the request. On the WIFI
	 * address with only mobile data, it switches to 3G at once. With no network on either address,
	 * only a toast is shown. Any other stored address is retried as is.
	 */
	public void loginAgain() {
		boolean wifi = isWifiConnected();
		boolean mobile3g = isMobileConnected();
		if (Constants.CONFIGIP.equals(Constants.IP_WIFI)) {
			if (wifi) {
				if (LOGIN_WIFI_TIME > 3) {
					Constants.setUrl(Constants.IP_3G);
					dbManager.updateConfigIP(Constants.IP_3G);
				}
				new LoginAsyncTask().execute();
			} else {
				if (mobile3g) {
					Constants.setUrl(Constants.IP_3G);
					dbManager.updateConfigIP(Constants.IP_3G);
					new LoginAsyncTask().execute();
				} else {
					showToast("网络未连接！请先连接WIFI或3G网络重新登录！", 1);
				}
			}
		} else if (Constants.CONFIGIP.equals(Constants.IP_3G)) {
			if (wifi) {
				if (LOGIN_3G_TIME > 3) {
					Constants.setUrl(Constants.IP_WIFI);
					dbManager.updateConfigIP(Constants.IP_WIFI);
				}
				new LoginAsyncTask().execute();
			} else {
				if (mobile3g) {
					new LoginAsyncTask().execute();
				} else {
					showToast("网络未连接！请先连接WIFI或3G网络重新登录！", 1);
				}
			}
		} else {
			new LoginAsyncTask().execute();
		}

	}

	/**
	 * Upgrades the local schema when the stored version is below Constants.dbversion. The stored
	 * version is raised only if the ALTER succeeds, so a failed upgrade is tried again on the next
	 * launch. A null stored version skips the check, and a non-numeric one makes parseInt throw.
	 */
	public void checkDbVersion() {
		String currentversion = dbManager.getConfigDbVersion();
		if (currentversion != null) {
			if (Integer.parseInt(currentversion) < Constants.dbversion) {
				String updatesql_V3  = "ALTER TABLE BCM_DELIVERY_DETAIL ADD INPUTTYPE CHAR(2)";
				if(dbManager.ExecSQL(updatesql_V3)){
					dbManager.updateConfigDbVersion(Constants.dbversion + "");
				}
			}
		}
	}

	/**
	 * Dispatches the menu button clicks by view id. Both query buttons open the same screen, told
	 * apart by crk_type: "1" for outbound and "2" for inbound.
	 */
	public void onClickMenu(View view) {
		switch (view.getId()) {
		case R.id.btn_chuku_gc:// 厂家出库
			startSubActivity(FactoryChukuActivity.class, null);
			break;
		case R.id.btn_ruku_wl:// 物流入库
			startSubActivity(LogisticsRukuActivity.class, null);
			break;
		case R.id.btn_jinkouruku_wl:// 进口入库
			startSubActivity(LogisticsJinkouRukuActivity.class, null);
			break;
		case R.id.btn_chuku_wl:// 物流出库
			startSubActivity(FactoryChukuActivity.class, null);
			break;
		case R.id.btn_ruku_dls:// 代理商入库
			startSubActivity(AgentRukuActivity.class, null);
			break;
		case R.id.btn_chuku_dls:// 代理商出库
			startSubActivity(AgentChukuActivity.class, null);
			break;
		case R.id.btn_tongji_dls:// 代理商统计
			startSubActivity(AgentChaxunActivity.class, null);
			break;
		case R.id.btn_tuiku_gc:// 厂家退库
			startSubActivity(FactoryTuikuActivity.class, null);
			break;
		case R.id.btn_sybj_gc:// 实验标记
			startSubActivity(FactoryShiYanBiaojiActivity.class, null);
			break;
		case R.id.btn_sycx_gc:// 实验查询
			startSubActivity(FactoryShiYanCXActivity.class, null);
			break;
		case R.id.btn_syrk_gc:// 实验入库
			startSubActivity(FactoryShiYanRKActivity.class, null);
			break;
		case R.id.btn_syck_gc:// 实验出库
			startSubActivity(FactoryShiYanCKActivity.class, null);
			break;
		case R.id.btn_sybf_gc:// 实验报废
			startSubActivity(FactoryShiYanBFActivity.class, null);
			break;
		case R.id.btn_sygtbf_gc:
			startSubActivity(FactoryShiYanGTBFActivity.class, null);
			break;
		case R.id.btn_ck_chaxun:// 出库查询
			Bundle bund = new Bundle();
			bund.putString("crk_type", "1");
			startSubActivity(ChaxunActivity.class, bund);
			break;
		case R.id.btn_rk_chaxun:// 入库查询
			Bundle bundle = new Bundle();
			bundle.putString("crk_type", "2");
			startSubActivity(ChaxunActivity.class, bundle);
			break;
		case R.id.btn_dounlogin:// 非登录出库
			startSubActivity(UnloginFactoryChukuActivity.class, null);
			break;
		case R.id.btn_login_again: // 重新登陆服务器
			loginAgain();
			break;
		case R.id.btn_setting: // 打开设置页面
			// Reset to 0 so that a correct password here leads to settings and not to exit.
			flag = 0;
			getPopupInstance();
			// When a popup already existed, getPopupInstance only dismissed it and kept the
			// reference, so this shows that same popup again.
			popupPassword.showAtLocation((View) findViewById(R.id.btn_login_again),
					Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
			popupPassword.setOutsideTouchable(true);
			popupPassword.setFocusable(true);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置密码 logincancle 取消 login 确定
	 */
	private PopupWindow popupPassword;

	/**
	 * Ensures popupPassword is non-null before the callers show it. An existing popup is dismissed
	 * and reused, and a new one is built only when the field is null.
	 */
	public void getPopupInstance() {
		if (popupPassword != null) {
			popupPassword.dismiss();
			return;
		} else {
			initpopupPassword();
		}
	}

	/**
	 * Builds the password popup. Cancel dismisses it and nulls the field, so the next open
	 * rebuilds it. Confirm rejects empty input, and a match with the local password acts at once
	 * without a request. Any other input is checked by the server through JudgePWTask.
	 */
	public void initpopupPassword() {
		LayoutInflater _LayoutInflater = LayoutInflater
				.from(HankooktireActivity.this);
		final View popupWindow = _LayoutInflater.inflate(
				R.layout.popup_setpassword, null);
		popupWindow.setFocusable(true);
		popupWindow.setFocusableInTouchMode(true);

		final EditText password = (EditText) popupWindow
				.findViewById(R.id.popup_password);
		Button cancle = (Button) popupWindow
				.findViewById(R.id.popup_logincancle);
		Button login = (Button) popupWindow.findViewById(R.id.popup_login);

		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupPassword.dismiss();
				popupPassword = null;
			}
		});

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String pw = password.getText().toString().trim();

				if ("".equals(pw)) {
					showToast("请输入密码", 1);
				} else if ("PLACEHOLDER_PASSWORD".equals(pw)) {
					if (flag == 0) {
						startSubActivity(SettingActivity.class, null);
						popupPassword.dismiss();
						popupPassword = null;
					} else {
						finish();
						// finish alone would keep the process alive; System.exit ends it.
						System.exit(0);
					}
				} else {
					new JudgePWTask().execute(pw);
				}
			}
		});
		popupPassword = new PopupWindow(popupWindow,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		popupPassword.setFocusable(true);
		// A background drawable, here fully transparent, is needed for the outside touch setting
		// below to dismiss the popup.
		popupPassword.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupPassword.setOutsideTouchable(true);
		popupPassword
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	/**
	 * Background login keyed only by the device MAC. The reply string is handed to login() on the
	 * UI thread.
	 */
	class LoginAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;
			// Attempts on the WIFI address and on any other address are counted separately;
			// loginAgain compares them against 3.
			if (Constants.CONFIGIP.equals(Constants.IP_WIFI)) {
				LOGIN_WIFI_TIME += 1;
				LOGIN_3G_TIME = 0;
			} else {
				LOGIN_WIFI_TIME = 0;
				LOGIN_3G_TIME += 1;
			}
			try {
				String loginUrl = Constants.URL_LOGIN;
				// The MAC is URL-encoded because it is sent as a form body.
				String loginParam = "mac="
						+ URLEncoder.encode(Constants.MAC, "UTF-8");
				resultData = NetHelper.httpStringPost(loginUrl, loginParam);
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// An empty or missing reply hides all features, shows the retry button and displays
			// the raw MAC in place of a device code.
			if (result != null && !"".equals(result)) {
				loginflag = 0;
				login(result);
			} else {
				clearMenu();
				showToast(R.string.net_error2, 1);
				btn_login_again.setVisibility(View.VISIBLE);
				tv_deviceId.setText(Constants.MAC);
				loginflag = 1;
			}

		}
	}

	/**
	 * Parses the login reply. On "success" each entry's MENU code reveals its button, MENU_SY_GC
	 * reveals six buttons and unknown codes are ignored. clearMenu runs first so rights from an
	 * earlier login do not persist. A missing field throws JSONException, which leaves the menu
	 * hidden and the retry button visible. Any other status shows the "data" text as the error.
	 */
	public void login(String result) {
		try {
			JSONObject allresult = new JSONObject(result);
			String status = allresult.getString("status");
			if ("success".equals(status)) {
				btn_login_again.setVisibility(View.GONE);
				btn_dounlogin.setVisibility(View.GONE);
				JSONObject dataJson = allresult.getJSONObject("data");
				String departName = dataJson.getString("DESTINATION");
				String departNumber = dataJson.getString("DEPARTURE_CODE");
				String deviceNumber = dataJson.getString("CODE");
				String departType = dataJson.getString("DEPART_TYPE");
				String sgsr = dataJson.getString("SGSR_FG");
				JSONArray menus = dataJson.getJSONArray("menus");
				if (menus != null) {
					clearMenu();
					for (int i = 0; i < menus.length(); i++) {
						String menustring = menus.getJSONObject(i).getString(
								"MENU");
						if ("MENU_CK_GC".equals(menustring)) {
							btn_chuku_gc.setVisibility(View.VISIBLE);
						}
						if ("MENU_CK_WL".equals(menustring)) {
							btn_chuku_wl.setVisibility(View.VISIBLE);
						}
						if ("MENU_JKRK_WL".equals(menustring)) {
							btn_jinkouruku_wl.setVisibility(View.VISIBLE);
						}
						if ("MENU_RK_WL".equals(menustring)) {
							btn_ruku_wl.setVisibility(View.VISIBLE);
						}
						if ("MENU_CK_DLS".equals(menustring)) {
							btn_chuku_dls.setVisibility(View.VISIBLE);
						}
						if ("MENU_RK_DLS".equals(menustring)) {
							btn_ruku_dls.setVisibility(View.VISIBLE);
						}
						if ("MENU_TONGJI_DLS".equals(menustring)) {
							btn_tongji_dls.setVisibility(View.VISIBLE);
						}
						if ("MENU_TK_GC".equals(menustring)) {
							btn_tuiku_gc.setVisibility(View.VISIBLE);
						}
						if ("MENU_SY_GC".equals(menustring)) {
							btn_sybj_gc.setVisibility(View.VISIBLE);
							btn_sycx_gc.setVisibility(View.VISIBLE);
							btn_sybf_gc.setVisibility(View.VISIBLE);
							btn_sygtbf_gc.setVisibility(View.VISIBLE);
							btn_syck_gc.setVisibility(View.VISIBLE);
							btn_syrk_gc.setVisibility(View.VISIBLE);
						}
						if ("MENU_CKCX".equals(menustring)) {
							btn_ck_chaxun.setVisibility(View.VISIBLE);
						}
						if ("MENU_RKCX".equals(menustring)) {
							btn_rk_chaxun.setVisibility(View.VISIBLE);
						}
					}
				}

				// The shared fields are written only after every getString above succeeded. Here
				// the MAC is replaced by the value the server returns.
				Constants.DEPARTURE_CODE = departNumber;
				Constants.MAC = dataJson.getString("MAC");
				Constants.DESTINATION = departName;
				Constants.DEVICEID = deviceNumber;
				Constants.DEPART_TYPE = departType;
				Constants.ISSDSR = sgsr;
				tv_departName.setText(departName);
				tv_deviceId.setText(deviceNumber);

				// The service is started only when it is not running yet, and service_status is
				// set to true before the start.
				if (!serviceIsRun()) {

					serviceIntent = new Intent(this,
							HankooktirePDAService.class);
					Constants.service_status = true;

					startService(serviceIntent);

				}
				HankookLog.info(LogTag, Constants.MAC + "登录成功!");
			} else {
				clearMenu();
				HankookLog.info(LogTag,
						Constants.MAC + "登录失败!" + allresult.getString("data"));
				showToast(allresult.getString("data"), 0);
				btn_login_again.setVisibility(View.VISIBLE);
				tv_deviceId.setText(Constants.MAC);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			clearMenu();
			showToast("服务器响应异常", 1);
			btn_login_again.setVisibility(View.VISIBLE);
			loginflag = 1;
			tv_deviceId.setText(Constants.MAC);
			HankookLog.info(LogTag, Constants.MAC + "登录失败!" + e.getMessage());
		}
	}

	/**
	 * Hides all sixteen feature buttons; the retry and no-login buttons keep their current
	 * visibility.
	 */
	private void clearMenu() {
		btn_chuku_gc.setVisibility(View.GONE);
		btn_chuku_wl.setVisibility(View.GONE);
		btn_ruku_wl.setVisibility(View.GONE);
		btn_jinkouruku_wl.setVisibility(View.GONE);
		btn_chuku_dls.setVisibility(View.GONE);
		btn_ruku_dls.setVisibility(View.GONE);
		btn_tongji_dls.setVisibility(View.GONE);
		btn_tuiku_gc.setVisibility(View.GONE);
		btn_sybj_gc.setVisibility(View.GONE);
		btn_sycx_gc.setVisibility(View.GONE);
		btn_sybf_gc.setVisibility(View.GONE);
		btn_sygtbf_gc.setVisibility(View.GONE);
		btn_syck_gc.setVisibility(View.GONE);
		btn_syrk_gc.setVisibility(View.GONE);
		btn_ck_chaxun.setVisibility(View.GONE);
		btn_rk_chaxun.setVisibility(View.GONE);
	}

	// 向服务器验证密码
	class JudgePWTask extends AsyncTask<String, Integer, String> {

		/**
		 * Non-cancelable progress dialog shown during the server check, dismissed first in
		 * onPostExecute.
		 */
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(HankooktireActivity.this);
			pd.setMessage("验证中...");
			pd.setCancelable(false);
			pd.show();

		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = null;

			try {
				String smsubmitUrl = Constants.URL_USER_LOGIN;
				// Uses DEVICEID and MAC as set by a successful login; only the password is
				// URL-encoded.
				String smsubmitParam = "type=005&dcode=" + Constants.DEVICEID
						+ "&mac=" + Constants.MAC + "&password="
						+ URLEncoder.encode(params[0], "UTF-8");
				resultData = NetHelper.httpStringPost(smsubmitUrl,
						smsubmitParam);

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
					if ("success".equals(status)) {
						// flag still holds the value set by whichever entry opened the popup: 1
						// for the back key, 0 for settings.
						if (flag == 1) {
							HankookLog.info(
									LogTag,
									Tools.getFormatTime("yyyyMMddHHmmss")
											+ "  退出系统");
							finish();
							System.exit(0);
						} else {
							HankookLog.info(
									LogTag,
									Tools.getFormatTime("yyyyMMddHHmmss")
											+ "  进入设置页面");
							startSubActivity(SettingActivity.class, null);
							popupPassword.dismiss();
							popupPassword = null;
						}
					} else {
						// A failed check keeps the popup open and shows the server's "data" text.
						showToast(jsonobject.getString("data"), 1);
					}

				} catch (Exception e) {
					e.printStackTrace();
					showToast("服务器响应异常", 1);
				}
			} else {
				showToast(R.string.net_error2, 1);
			}
		}
	}

	// 监听系统返回键，需输入密码才能退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never leaves directly: it sets flag to 1 and opens the password popup.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = 1;
			getPopupInstance();
			popupPassword.showAtLocation((View) findViewById(R.id.btn_login_again),
					Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
			popupPassword.setOutsideTouchable(true);
			popupPassword.setFocusable(true);
		}
		// Returning true for back consumes the key, so the default finish never runs.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both counters restart on each return to this screen, so address switching needs more
		// than three failures within one visit.
		LOGIN_WIFI_TIME = 0;
		LOGIN_3G_TIME = 0;
		if (isOnline()) {
			// Runs the update check only when online; a login is attempted below in either case.
			UpdateOnlineApp update = new UpdateOnlineApp(this, 0);
			update.Start();
		} else {
			showToast("网络没有连接，请打开网络连接再试！", 0);

		}
		// Logs in again on every resume, including after returning from a sub screen, so menu
		// rights and Constants are refreshed each time.
		if (Constants.MAC != null) {
			new LoginAsyncTask().execute();
		}
	}

	/**
	 * 判断HankooktirePDAService是否运行
	 */
	public Boolean serviceIsRun() {
		// Scans at most 100 running services and compares class names with the service started in
		// login().
		Boolean flag = false;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> runningservice = am
				.getRunningServices(100);// 获取正在运行的service列表
		for (int i = 0; i < runningservice.size(); i++) {
			String name = runningservice.get(i).service.getClassName()// 判断服务名是否相同
					.trim();
			if ("com.telnovan.pda.HankooktirePDAService".equals(name)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	@Override
	protected void onPause() {
		super.onPause();
		judgeonstop = 1;

	}

	@Override
	protected void onStop() {
		super.onStop();
		judgeonstop = 1;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != dbManager) {
			// The database is closed before System.exit ends the whole process.
			dbManager.closeDatabase();
		}
		System.exit(0);
	}

}
