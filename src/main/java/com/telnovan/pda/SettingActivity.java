/*
 * Settings screen that shows the device's configuration and lets the user change the server
 * address, back up logs and refresh a dictionary. The server-address popup tests a new address
 * with CheckServiceAsyncTask and only then writes it to the database and the global Constants. Log
 * backup reads each file in the log folder and starts one FileUploadTask per file. The dictionary
 * refresh downloads the CKD_TYPE codes and hands the JSON reply to updateCode. One database
 * manager serves every handler and is closed in onDestroy.
 */
package com.telnovan.pda;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.pda.common.Constants;
import com.telnovan.pda.common.HankookLog;
import com.telnovan.pda.common.Tools;
import com.telnovan.pda.db.HankooktiredbManager;
import com.telnovan.pda.db.NetHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 设置页面
 *
 */
public class SettingActivity extends BaseActivity{

	/**
	 * Tag for every HankookLog entry written from this screen, so they can be told apart from
	 * other screens' entries.
	 */
	private static String LogTag="系统设置";
	
	private TextView title_tv=null;
	private TextView tv_departname=null;
	private TextView tv_deviceid=null;
	private TextView et_serverip=null;
	private TextView et_mac=null;
	private TextView et_version=null;
	private TextView et_pltjnum=null;
	private TextView tv_setting_zdh=null;
	private PopupWindow popupwindow;
	/**
	 * Shared by updateCode, CheckServiceAsyncTask and onClickAddNum, and closed in onDestroy.
	 */
	private HankooktiredbManager db = new HankooktiredbManager();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_b);
		initView();
	}
	
	public void initView(){
		title_tv=(TextView) findViewById(R.id.titleName);
		title_tv.setText(R.string.setting);
		tv_departname=(TextView) findViewById(R.id.departName);
		tv_deviceid=(TextView) findViewById(R.id.deviceId);
		et_serverip=(TextView) findViewById(R.id.et_serverIp);
		et_mac=(TextView) findViewById(R.id.et_mac);
		et_version=(TextView) findViewById(R.id.et_version);
		et_pltjnum=(TextView) findViewById(R.id.et_pltjnum);
		tv_setting_zdh=(TextView) findViewById(R.id.tv_setting_zdh);
		
		tv_setting_zdh.setText(Constants.DEVICEID);
		//配置文件
		et_serverip.setText(Constants.CONFIGIP);
		et_pltjnum.setText(Constants.MaxSubmitNum+"");
		et_pltjnum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		
		// The department name and device id are filled in only when both values are set; otherwise
		// both views keep their layout text.
		if(Constants.DESTINATION!=null&&Constants.DEVICEID!=null){
			tv_departname.setText(Constants.DESTINATION);
			tv_deviceid.setText(Constants.DEVICEID);
		}
		et_mac.setText(Constants.MAC);
		et_version.setText(getCurrentVersion());
		
		// Each tap builds the popup if none exists, then shows it centred on the ll_setting_bak
		// view.
		et_serverip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//显示弹出窗口
				getUpdateIpInstance();
				popupwindow.showAtLocation((View) SettingActivity.this.findViewById(R.id.ll_setting_bak), Gravity.CENTER, 0, 0);
				popupwindow.setOutsideTouchable(true);
				popupwindow.setFocusable(true);
				
			}
		});
	}
	
	
	/**
	 * Reads every file in the log folder into memory and starts a separate upload for each one, so
	 * several uploads can be running at once.
	 */
	public void onClickBackUp(View view){
		switch(view.getId()){
		case R.id.btn_backup:
			
			//日志文件备份到服务器
			File dir = new File(Constants.LogPath); 
	        File [] files = dir.listFiles();
	        if(files!=null){
	        	for (int i = 0; i < files.length; i++) {
					File file = files[i];
					StringBuffer filecontent = new StringBuffer();
					BufferedReader reader = null;
			        try {  
			        	// Each line is read as UTF-8 and rejoined with CRLF endings, so the
			        	// uploaded text always uses CRLF whatever the file's own line endings
			        	// were.
			        	reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));  
			        	String temp = null;  
			        	while ((temp = reader.readLine()) != null) {  
			        		filecontent.append(temp+"\r\n");
			        	}  
			        } catch (Exception e) {  
			        	e.printStackTrace();
			        	continue;
			        } finally {
			        	if (reader != null) {
			        		try {
			        			reader.close();
			        		} catch (Exception e2) {
			        			e2.printStackTrace();
			        		}
			        	}
			        }
			        
			        //执行上传
		        	String tname = file.getName();
			        // The name sent is cut at the first dot, so a file named "X_log.txt" is sent
			        // as "X_log".
			        new FileUploadTask().execute(tname.substring(0, tname.indexOf(".")),filecontent.toString());
				}
	        } 
			
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Takes the file name and the file text as its two parameters and posts them with the device's
	 * identity fields, showing a progress dialog while the request runs.
	 */
	@SuppressLint("ShowToast")
	class FileUploadTask extends AsyncTask<Object, Integer, String> {

		private ProgressDialog dialog = null;
		private String currentLogfilename = null;
		@Override
		protected void onPreExecute() {
			dialog =  new ProgressDialog(SettingActivity.this);
			dialog.setMessage("正在上传...");
			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setProgress(0);
			dialog.show();
		}

		/**
		 * The form fields are fixed apart from the two parameters. The type is always "004", and
		 * params[0] and params[1] become filename and data.
		 */
		@Override
		protected String doInBackground(Object... params) {
			String resultData=null;
			try {
				String smsubmitUrl = Constants.URL_Upload_Log;
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("type","004"));
				postParams.add(new BasicNameValuePair("dcode",Constants.DEVICEID));
				postParams.add(new BasicNameValuePair("mac",Constants.MAC));
				postParams.add(new BasicNameValuePair("depart_code",Constants.DEPARTURE_CODE));
				//日志文件名
				postParams.add(new BasicNameValuePair("filename",params[0].toString()));
				//日志数据
				postParams.add(new BasicNameValuePair("data",params[1].toString()));
				
				resultData = NetHelper.httpObjectDoPost(smsubmitUrl,postParams);
				// Set only after the post has returned, so a failed request leaves it null in the
				// later log messages.
				currentLogfilename = params[0].toString();
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return resultData;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			dialog.setProgress(progress[0]);
		}

		/**
		 * The reply is expected to be JSON with "status" and "data". Only the status "success"
		 * counts as a success, and any other status shows the server's data text. A null or empty
		 * reply gets the server-error toast instead.
		 */
		@Override
		protected void onPostExecute(String result) {

			try {
				// 关闭进度条
				dialog.dismiss();
				Log.i("test", "系统日志备份："+result);
				if(result!=null&&!"".equals(result))
				{
					JSONObject allresult = new JSONObject(result);
					String status=allresult.getString("status");
					String data = allresult.getString("data");
					if("success".equals(status)){
						Toast.makeText(SettingActivity.this, "上传成功!!", Toast.LENGTH_LONG).show();
						HankookLog.info(LogTag,"系统日志备份成功！"+currentLogfilename);
					}
					else
					{
						Toast.makeText(SettingActivity.this, "上传失败，"+data, Toast.LENGTH_LONG).show();
						HankookLog.info(LogTag,"系统日志备份失败！"+currentLogfilename);
					}
				}else{
					showToast("服务器异常！", Toast.LENGTH_SHORT);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Downloads the CKD_TYPE dictionary codes behind a dialog that cannot be cancelled, so the
	 * user waits until the reply is in.
	 */
	class DownloadCodeAsyncTask extends AsyncTask<String, Integer, String>{

		ProgressDialog pd ;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(SettingActivity.this);
			pd.setMessage("正在更新系统数据字典信息，请稍后....");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData=null;
			try {
				String downloadUrl = Constants.URL_DOWNLOAD_Dictionary;
				StringBuffer downloadParam = new StringBuffer();
				// The body is built by hand as a URL-encoded form, so every changeable value is
				// passed through URLEncoder. The fixed type and codes values need no encoding.
				downloadParam.append("type=001");
				downloadParam.append("&dcode="+URLEncoder.encode(Constants.DEVICEID,"UTF-8"));
				downloadParam.append("&mac="+URLEncoder.encode(Constants.MAC,"UTF-8"));
				downloadParam.append("&depart_code="+URLEncoder.encode(Constants.DEPARTURE_CODE,"UTF-8"));
				downloadParam.append("&depart_type="+URLEncoder.encode(Constants.DEPART_TYPE,"UTF-8"));
				//查询CKD_TYPE代码
				downloadParam.append("&codes=CKD_TYPE");
				resultData = NetHelper.httpStringPost(downloadUrl,downloadParam.toString());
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
			
			Log.i("test","download="+result);
			// Any non-empty reply is handed to updateCode, which reads the status itself. A null
			// or empty reply means the request failed or got no answer.
			if(result!=null&&!"".equals(result)){
				updateCode(result);
			}else{
				Toast.makeText(SettingActivity.this, R.string.net_error2, Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	public void onClickUpdateCode(View view){
		switch (view.getId()) {
		case R.id.btn_update_code:
			new DownloadCodeAsyncTask().execute();
			break;

		default:
			break;
		} 
	}
	
	/**
	 * Expects {"status":..., "data":{"CKD_TYPE":[...]}} on success, or a data string explaining
	 * the failure otherwise. A JSON parse error is printed and a failure toast is shown.
	 */
	public void updateCode(String result){
		try {
			JSONObject allresult = new JSONObject(result);
			String status=allresult.getString("status");
			if("success".equals(status)){
				JSONObject data = allresult.getJSONObject("data");
				JSONArray types = data.getJSONArray("CKD_TYPE");
				List<String[]> rows = new ArrayList<String[]>();
				for (int i = 0; i < types.length(); i++) {
					JSONObject type = (JSONObject) types.get(i);
					String code = type.getString("CODE");
					String sort = type.getString("SORT_INDEX");
					String code_type = type.getString("PNAME");
					String name = type.getString("NAME");
					rows.add(new String[]{code_type, code, name, sort});
				}
				//更新数据之前，先把字典表的该代码数据结构删除
				db.deleteDictionaryAllCode("CKD_TYPE");
				for (String[] row : rows) {
					// The PNAME field is stored as the code type, and each row is filed under the
					// fixed group "CKD_TYPE".
					db.addDictionaryCode(row[0], "CKD_TYPE", row[1], row[2], row[3]);
				}
				Toast.makeText(this, "已更新！", Toast.LENGTH_LONG).show();
				HankookLog.info(LogTag,"数据字典更新成功！");
			}else{
				String data = allresult.getString("data");
				Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.net_error2, Toast.LENGTH_LONG).show();
		}
	}
	
	//选择服务器IP地址的对话框
	public void getUpdateIpInstance() {
		// If a window already exists it is dismissed and kept, so the caller's next showAtLocation
		// shows the same window again. The cancel and OK buttons set the field to null, so after
		// either of them a fresh window is built.
		if (popupwindow != null) {
			popupwindow.dismiss();
			return;
		} else {
			initUpdateIpWindow();
		}
	}
	
	/**
	 * Builds the popup with four address fields and a port field, filled in from the current
	 * server address.
	 */
	public void initUpdateIpWindow(){
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_ipsetting,null);
		popupWindow.setFocusable(true);
        popupWindow.setFocusableInTouchMode(true);
		final EditText ip1=(EditText) popupWindow.findViewById(R.id.update_ip1);
		final EditText ip2=(EditText) popupWindow.findViewById(R.id.update_ip2);
		final EditText ip3=(EditText) popupWindow.findViewById(R.id.update_ip3);
		final EditText ip4=(EditText) popupWindow.findViewById(R.id.update_ip4);
		final EditText ip5=(EditText) popupWindow.findViewById(R.id.update_ip5);
		
		Button back=(Button) popupWindow.findViewById(R.id.update_ip_cancle);
		Button ok=(Button) popupWindow.findViewById(R.id.update_ip_update);

		String adress=Constants.CONFIGIP;
		Log.i("test",adress);
		// CONFIGIP must have the form a.b.c.d:port. It is split at ":" and then at the dots, so
		// the four parts and the port go into ip1 to ip5.
		String[] port=adress.split(":");
		String[] temp=port[0].split("\\.");
		ip1.setText(temp[0]);
		ip2.setText(temp[1]);
		ip3.setText(temp[2]);
		ip4.setText(temp[3]);
		ip5.setText(port[1]);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupwindow.dismiss();
				popupwindow=null;
			}
		});
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The fields are joined back into the same a.b.c.d:port form, so an unchanged
				// address compares equal and no check is started.
				String ip=ip1.getText().toString()+"."+ip2.getText().toString()+"."+ip3.getText().toString()+"."+ip4.getText().toString()+":"+ip5.getText().toString();
				if(!ip.equals(Constants.CONFIGIP)){
					//首先测试该IP下的服务状态,如果连接正常，那么更新数据库
					new CheckServiceAsyncTask().execute(ip);
				}
				// The window closes and the field is cleared whether or not a check was started.
				// The address changes later, only if the check succeeds.
				popupwindow.dismiss();
				popupwindow=null;
			}
		});
		
		popupwindow = new PopupWindow(popupWindow,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        popupwindow.setFocusable(true);
        // The popup is given a background so that touches outside it are handled and close it.
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
        popupwindow.setOutsideTouchable(true);
        popupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	/**
	 * Tests the new address by posting the device MAC to the URL that Constants builds for it. Any
	 * non-empty reply counts as reachable.
	 */
	class CheckServiceAsyncTask extends AsyncTask<String, Integer, String>{

		String ip=null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showToast("正在测试新服务器状态....", Toast.LENGTH_LONG);
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData=null;
			try {
				String loginUrl = Constants.getNewServiceUrl(params[0]);
				String loginParam = "mac="+Constants.MAC;
				// The address is kept in a field because onPostExecute receives only the reply.
				// AsyncTask makes values set in doInBackground visible in onPostExecute.
				ip=params[0];
				resultData = NetHelper.httpStringPost(loginUrl,loginParam);
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null&&!"".equals(result)){
				//验证IP没问题，在更新IP
				if(db.updateConfigIP(ip)){
					String oldip=et_serverip.getText().toString();
					Constants.setUrl(ip);
					et_serverip.setText(ip);
					HankookLog.info(LogTag, "修改服务器IP：原IP："+oldip+"，新IP："+ip);
					showToast("服务器IP已更改，新服务器运行正常！", Toast.LENGTH_LONG);
				}else{
					showToast("服务器IP保存失败，请重新设置！", Toast.LENGTH_LONG);
				}
			}else{
				showToast("!!! 注意：服务器无法访问,请重新设置！", Toast.LENGTH_LONG);
			}
		}
		
	}
	
	//判断时候需要移动日志文件
	public void moveLogFile(String filename){
		
		// Moves the named .txt file from the log folder to the backup folder, creating that folder
		// if needed. Today's file stays in place.
		String filetype=".txt";
		File logfile=new File(Constants.LogPath+filename+filetype);
		File moveDir=new File(Constants.LogPathBak);
		if(!moveDir.exists()) moveDir.mkdirs();
		File moveFile=new File(moveDir.getPath()+"/"+filename+filetype);
		
		// Today's log name is the MAC in upper case without colons, then "_", then the current
		// date, then "_log.txt".
		String mac=Constants.MAC.toUpperCase().replace(":", "");
		String todaylog=mac+"_"+Tools.getCurrentDate()+"_log.txt";
		//该文件当前不是今天日志
		if(!logfile.getName().equals(todaylog)){
			logfile.renameTo(moveFile);
		}
	}
	
	//调整批量提交数量
	public void onClickAddNum(View view){
		// The text always comes from MaxSubmitNum or from this method, so it holds a whole number
		// in the range 1 to 20.
		int num=Integer.parseInt(et_pltjnum.getText().toString());
		switch (view.getId()) {
		// The btn_set_plusnum button lowers the count, so 1 becomes the floor. Each change is
		// written to the database and to Constants.MaxSubmitNum together.
		case R.id.btn_set_plusnum:
			if(num<=1) {
				showToast("已达最小值，无法再减少！", Toast.LENGTH_SHORT);
				break;
			}
			num--;
			et_pltjnum.setText(num+"");
			db.updateConfigPltjNum(num+"");
			Constants.MaxSubmitNum=num;
			break;
		case R.id.btn_set_addnum:
			// At 20 the count stays as it is and a toast explains why. For example, 19 becomes 20,
			// and the next tap is refused.
			if(num>=20) {
				showToast("已达最大值，无法再增加！", Toast.LENGTH_SHORT);
				break;
			}
			num++;
			et_pltjnum.setText(num+"");
			db.updateConfigPltjNum(num+"");
			Constants.MaxSubmitNum=num;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Closes the shared database manager when the screen is destroyed. Any task still running
	 * still holds a reference to the same manager.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		HankookLog.info(LogTag, Tools.getFormatTime("yyyyMMddHHmmss")+"  退出设置页面");
		if(db!=null){
			db.closeDatabase();
		}
	}

}
