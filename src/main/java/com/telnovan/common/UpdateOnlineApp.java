/*
 * Asks a server for the current app build and, when its version string differs from the installed
 * one, offers to download and install it. Start runs getUpdate, which POSTs the device MAC to
 * URL_UPDATEAPK off the main thread. onPostExecute parses the JSON reply into versionInfoBean and
 * posts a code to handler, which shows the update dialog or a toast. Accepting the dialog
 * downloads the APK on a new thread into URL.UpdateAPK, updating a progress bar, then opens the
 * package installer. Declining ends the process.
 */
package com.telnovan.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.telnovan.base.BaseApplication;
import com.telnovan.pda.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class UpdateOnlineApp {
	/**
	 * The handler switches on the literals 1 to 4, so changing any of these values must be matched
	 * in handleMessage.
	 */
	private static int UPDATA_CLIENT = 1;
	private static int GET_UNDATAINFO_ERROR = 2;
	private static int DOWN_ERROR = 3;
	private static int ISNEW_VERSION=4;
	/**
	 * Fallback version, used when the package lookup fails and when the reply has no VER field.
	 */
	private static String APPVERSION="V2.1.0";
	/**
	 * Only the value 1 makes an up-to-date result show a toast; any other value keeps that case
	 * silent.
	 */
	private int MessageTosk=0;

	private Context context;
	/**
	 * Filled by onPostExecute and then read by the dialog and the download, so those steps depend
	 * on a successful reply first.
	 */
	private VersionInfo versionInfoBean;

	public UpdateOnlineApp(Context ctx,int message) {
		versionInfoBean= new VersionInfo();
		this.context = ctx;
		this.MessageTosk=message;
	}

	public void Start() {
		new getUpdate().execute();
	}



	//获取版本名称
	private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = this.context.getPackageManager();
		// Returns the installed versionName, which onPostExecute compares with the server's VER.
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					this.context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return APPVERSION;
	}

	/*
	 * 弹出对话框通知用户更新程序
	 */
	private void showUpdataDialog() {
		// Reached only through handler code 1; the dialog cannot be dismissed by back or outside
		// taps, and its negative button calls System.exit(0), so the user either updates or the
		// app closes.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.update_dia_title);
		builder.setMessage(versionInfoBean.getDescription());
		builder.setPositiveButton(R.string.update_dia_ok,
				new DialogInterface.OnClickListener() {
                    @Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downLoadApk(versionInfoBean.getName());
					}
				});
		builder.setNegativeButton(R.string.update_dia_cancel,
				new DialogInterface.OnClickListener() {
                    @Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						System.exit(0);
					}
				});
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/*
	 * 从服务器中下载APK
	 */
	private void downLoadApk(final String name) {
		// The progress dialog is shown on the calling thread while the transfer runs on a new
		// thread. If storage is not mounted, getFileFromServer returns null and the dialog just
		// closes without an error toast. Any exception posts DOWN_ERROR instead.
		final ProgressDialog pd;
		pd = new ProgressDialog(this.context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(context.getString(R.string.update_pd_down));
		pd.setCancelable(false);
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(versionInfoBean.getUrl(), pd,name);
					if (null != file) {
						sleep(3000);
						installApk(file);
					}
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}

			}
		}.start();
	}

	/*
	 * 安装APK
	 * 
	 * @param file
	 */
	private void installApk(File file) {
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
		// Activity.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.context.startActivity(intent);
	}

	/**
	 * 从服务器上获取要下载的文件
	 *
	 * @return
	 * @throws Exception
	 */
	private static File getFileFromServer(String path, ProgressDialog pd,String name)
			throws Exception {
		// Stays null, and is returned as null, when external storage is not mounted.
		File file = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			conn.setConnectTimeout(3000);
			// The content length drives progress as total/len*100; 524,288 bytes read of 1,048,576
			// sets the bar to 50.
			float len = conn.getContentLength();
			pd.setMax(100);

			InputStream is = conn.getInputStream();
			File mF = new File(com.telnovan.http.URL.UpdateAPK);
			if (!mF.exists()) {
				if (!mF.mkdirs()) {
					throw new Exception("文件夹创建失败！！");
				}
			}
			file = new File(com.telnovan.http.URL.UpdateAPK + name);
			// Rejects a name that resolves outside the UpdateAPK folder, such as "../x.apk". The
			// separator is added so that a sibling folder like ".../apk2/x" does not pass the
			// prefix test for ".../apk".
			String basePath = mF.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			if (!file.getCanonicalPath().startsWith(basePath)) {
				is.close();
				throw new Exception("文件名无效！！");
			}

			FileOutputStream fos = null;
			BufferedInputStream bis = new BufferedInputStream(is);
			try {
				fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len1;
				float total = 0;
				while ((len1 = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len1);
					total += len1;
					pd.setProgress((int) ((total / len) * 100));
				}
			} finally {
				// The nested finally blocks make each close run even if an earlier one throws,
				// ending with disconnect.
				try {
					if (fos != null) {
						fos.close();
					}
				} finally {
					try {
						bis.close();
						is.close();
					} finally {
						conn.disconnect();
					}
				}
			}
		}
		return file;
	}

	private class getUpdate extends AsyncTask<Void, String, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				String url = com.telnovan.http.URL.URL_UPDATEAPK;
				// The body starts with "&", so the server sees an empty first pair before mac and
				// app.
				String parms = "&mac=" + Constants.MAC+ "&app="+"PDA";
				return httpDoPost(url, parms);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			if (!TextUtils.isEmpty(res)) {
				try {
					// Expects {"status":"success","data":…}; data is read with optString and
					// parsed again, so it may be a nested object or a JSON string holding one.
					JSONObject jsonObject = new JSONObject(res);
					String response = jsonObject.optString("status", "");
					if ("success".equals(response)) {
						response = jsonObject.optString("data", "");
						jsonObject = new JSONObject(response);
						versionInfoBean.setName(jsonObject.optString("NAME", "Download.app"));
						// The download address is UpdateAPKURL plus NAME, which defaults to
						// "Download.app" when absent.
						versionInfoBean.setUrl(com.telnovan.http.URL.UpdateAPKURL+jsonObject.optString("NAME", "Download.app"));
						versionInfoBean.setVersion(jsonObject.optString("VER", APPVERSION));
						versionInfoBean.setDescription(jsonObject.optString("DESCR", "新版本升级！！"));
						// Plain string equality, so any difference triggers the update dialog:
						// server "V2.0.9" with installed "V2.1.0" still offers the download.
						if (versionInfoBean.getVersion().equals(getVersionName())) {
							if(MessageTosk==1)
							{
								Message msg = new Message();
								msg.what = ISNEW_VERSION;
								handler.sendMessage(msg);
							}
						} else {
							Message msg = new Message();
							msg.what = UPDATA_CLIENT;
							handler.sendMessage(msg);
						}
					} else {
						// A status other than "success" shows the whole raw reply as a toast.
						Toast.makeText(UpdateOnlineApp.this.context, res, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					// JSON that cannot be parsed ends here and shows the access-error toast.
					Message msg = new Message();
					msg.what = GET_UNDATAINFO_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object. That lets
	 * the download thread's DOWN_ERROR and the dialog work run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1: // 有新程序，提示下载
					showUpdataDialog();
					break;
				case 2: // 程序获取信息失败
					Toast.makeText(BaseApplication.appContext,
							R.string.update_accesserror, Toast.LENGTH_LONG).show();
					break;
				case 3:// 下载失败
					Toast.makeText(BaseApplication.appContext, R.string.update_downerror,
							Toast.LENGTH_LONG).show();
					break;
				case 4:// 已经是新版本
					Toast.makeText(BaseApplication.appContext, R.string.update_newer,
							Toast.LENGTH_LONG).show();
					break;
			}
		}
	};


	/**
	 * Sends parms as a form-encoded POST with a 5-second connect timeout and reads the reply as
	 * UTF-8, adding "\n" after each line. A malformed URL or an IOException is logged, and "" or
	 * whatever was read so far is returned.
	 */
	private static String httpDoPost(String url, String parms) throws Exception {
		URL mURL = null;
		try {
			mURL = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		HttpURLConnection conn = null;
		DataOutputStream out;
		BufferedReader reader = null;
		String result = "";
		if (mURL != null) {
			try {
				conn = (HttpURLConnection) mURL.openConnection();
				// 设置连接参数
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setInstanceFollowRedirects(true);
				conn.setConnectTimeout(5000); // 连接超时为5秒

				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.connect();
				// POST请求
				out = new DataOutputStream(conn.getOutputStream());
				// getBytes() uses the platform default charset for the body.
				out.write(parms.getBytes());
				out.flush();
				out.close();
				// 读取响应
				reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream(), "utf-8"));
				String lines;
				while ((lines = reader.readLine()) != null) {
					result += lines + "\n";
				}
			} catch (ConnectTimeoutException ex) {
				Log.i("update","connecTimeoutExcption");
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("update",e.getMessage());
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		} else {
			Log.e("update","Url NULL");
		}
		return result;
	}



	/**
	 * A plain holder for the fields of one server reply; it has no validation.
	 */
	private class VersionInfo {
		private String version;
		private String url;
		private String Name;

		String getDescription() {
			return description;
		}

		void setDescription(String description) {
			this.description = description;
		}

		private String description;

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		String getUrl() {
			return url;
		}

		void setUrl(String url) {
			this.url = url;
		}

	}

}
