/*
 * Serves as the base for the app's screens. Each activity is registered with AppManager in
 * onCreate and removed from it in onDestroy, so the two calls must stay paired. onCreate also
 * takes a Volley request queue from VolleyUtils for this context. Subclasses share the static TAG
 * and Gson and use helpers for toasts, explicit navigation, the device id, the app version,
 * network state, barcode checks and shortening spec strings. Down presses of the CALL key are
 * swallowed for every subclass.
 */
package com.telnovan.pda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.telnovan.pda.common.AppManager;
import com.telnovan.pda.common.Constants;
import com.telnovan.pda.utils.VolleyUtils;

import java.util.regex.Pattern;

public class BaseActivity extends Activity {
	public static String TAG="Hankook";
	/**
	 * A single Gson shared by all subclasses; ChaxunActivity uses it to turn the server's data
	 * array into entity lists.
	 */
	public static Gson gson=new Gson();
    /**
     * The AsyncTasks in AgentTongjiActivity and ChaxunActivity declare their own pd, so they show
     * their own dialogs rather than this one.
     */
    public ProgressDialog pd;//加载的旋转条
    public RequestQueue requestQueue;//网络请求
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        requestQueue=VolleyUtils.getmInstance(this).getRequestQueue();
    }	
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {// 屏蔽 CALL 键
        // Only the down event of CALL is consumed; returning true stops its dispatch, while the up
        // event and all other keys go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_CALL) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }
	/**
	 * 初始化physicsKeyboardList
	 */
	public void initKeyboardList() {
		// Key codes are stored as decimal strings in the static Constants.listkeyboard, shared by
		// every screen.
		Constants.listkeyboard.add(82+"");// 清空功能键
		Constants.listkeyboard.add(135+"");// Next
		Constants.listkeyboard.add(19+"");// 上
		Constants.listkeyboard.add(136+"");// Prev
		Constants.listkeyboard.add(20+"");// 下
		Constants.listkeyboard.add(21+"");// 左
		Constants.listkeyboard.add(22+"");// 右
		Constants.listkeyboard.add(66+"");// OK
		Constants.listkeyboard.add(67+"");// 退格键
		Constants.listkeyboard.add(204+"");// 侧键
	}
	/**
	 * 显示当前的分辨率
	 */
	public void showMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// The literal duration 1 equals Toast.LENGTH_LONG.
		Toast.makeText(this, width+","+height, 1).show();
	}

	
	/**
	 * 提示框
	 * @param text 提示信息
	 * @param duration
	 */
	public void showToast(String text, int duration) {
		Toast.makeText(this, text, duration).show();
	}
	public void showToast(int resId, int duration) {
		Toast.makeText(this, resId, duration).show();
	}
	/**
	 * 跳转Activity
	 * @param tarCls 要跳转的类
	 * @param b bundle对象
	 */
	public void startSubActivity(Class tarCls, Bundle b) {
		Intent intent = new Intent();
		intent.setClass(this, tarCls);

		// Extras are copied into the explicit intent only when a bundle is given; with null the
		// target starts with no extras.
		if (b != null) {
			intent.putExtras(b);
		}

		startActivity(intent);
	}
	/**
	 * 得到当前设备的IMEI
	 * @return
	 */
	public String getLocalMacAddress() {
		// Returns the telephony device id from getImieStatus, not a network MAC address.
		return getImieStatus(this);
	}
	public static String getImieStatus(Context context) {  
	     TelephonyManager tm  = (TelephonyManager)context.getSystemService(TELEPHONY_SERVICE);  
	     // A null device id is mapped to an empty string, so callers never receive null from here.
	     return tm.getDeviceId()==null? "":tm.getDeviceId();  
	}
	/**
	 * 当前版本
	 * @return
	 */
	public String getCurrentVersion() {
		String curVersion = null;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			curVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Falls back to a fixed version string when the package lookup fails.
			curVersion = "V2.0.0";// 如果获取不到则，默认当前版本为V2.0.0
		}
		return curVersion;
	}
	/**
	 * 设置EditText不可输入
	 * @param view
	 */
	public void setTextReadOnly(EditText view){
		// With the cursor hidden and both focus modes off, the text stays visible but can no
		// longer be edited by keypad or touch.
		view.setCursorVisible(false);
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
	}
    /**
     * 返回按钮
     * 
     * @param view
     */
	public void onClickBack(View view) {
		finish();
	}
	/**
	 * 规格截取
	 * @param ggdescr
	 * @return
	 */
	public static String getGuigeStr(String ggdescr) {
		// Keeps the first three comma fields plus the last two. For example, "a,b,c,d,e,f" gives
		// "a,b,c,e,f", and "a,b,c" gives "a,b,c,b,c". Null, empty or fewer than three fields
		// return null.
		String rs = null;
		if (ggdescr != null && !"".equals(ggdescr)) {
			String[] s = ggdescr.split(",");
			if (s.length >= 3) {
				rs = s[0] + "," + s[1] + "," + s[2] + "," + s[s.length - 2]
						+ "," + s[s.length - 1];
			}
		}

		return rs;
	}

	/**
	 * 网络判断
	 * @return
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		// A connection that is still being set up counts as online.
		if (netInfo == null || !netInfo.isConnectedOrConnecting())
			return false;

		return true;
	}
	
	public boolean isWifiConnected(){
		boolean wifiConnected = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
		// Checks that the network is connected; isMobileConnected below applies the same rule to
		// mobile data.
		if (mWiFiNetworkInfo != null && mWiFiNetworkInfo.isConnected()) {
			wifiConnected = true;
		}
		return wifiConnected;		
	}
	
	public boolean isMobileConnected(){
		boolean mobielConnected = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
		if (mMobileNetworkInfo != null && mMobileNetworkInfo.isConnected()) {
			mobielConnected = true;
		}		
		return mobielConnected;		
	}
	
	/**
	 * 条形码验证
	 * @param barcode
	 * @return
	 */
	public boolean isbarcodeValidate(String barcode) {  
        boolean barcodetrue=false;  
        String s=barcode.toUpperCase();  
        if(s.length()==8){  
            if(s.charAt(0)<='Z'&&s.charAt(0)>='A'){  
                for(int i=1;i<s.length();i++){  
                    if(!(Character.isLetterOrDigit(s.charAt(i)))){  
                        return false;  
                    }  
                }  
                return true;  
            }else{  
                return barcodetrue;  
            }             
        }else if(s.length()==10){  
            Pattern pattern=Pattern.compile("[0-9]*");  
            barcodetrue=pattern.matcher(s).matches();  
        }  
    return barcodetrue;  
    }  
	
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the activity from AppManager, pairing the registration made in onCreate.
        AppManager.getAppManager().finishActivity(this);  
	}
}
