/*
 * Runs as a background Android service that starts two endless worker threads, which stop looping
 * once Constants.service_status turns false or the service is destroyed. One thread sends queued barcode rows from the
 * local database to the server about every three minutes while a network is up, then marks each
 * row by the outcome the server reports. The other thread uploads each finished daily log file
 * every six hours and moves it to a backup folder after the server answers success. The threads
 * share the device id from getImieStatus and the four count fields, and all network calls run
 * asynchronously through OkGo.
 */
package com.telnovan.pda;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.telnovan.base.BaseApplication;
import com.telnovan.common.Constants;
import com.telnovan.common.HankookLog;
import com.telnovan.common.UserConfig;
import com.telnovan.http.URL;
import com.telnovan.sqlite.HankooktiredbManager;
import com.telnovan.ui.PhoneReceiver;
import com.telnovan.utils.Tools;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HankooktirePDAService extends Service {

    private String tag = HankooktirePDAService.class.getSimpleName();
    private String LogTag = "后台Service服务";
    private HankooktiredbManager dbmanager = new HankooktiredbManager();
    /**
     * These four counts are zeroed by uploadWtjData and again by every plckTask call, so they only
     * ever hold the totals of the most recent server response.
     */
    int okCount = 0;//上传完成条码
    int errCount = 0;//本部确认错误数据
    int repeatCount = 0;//重复上传
    int badCount = 0;//成功上传但本部自动回传需要本部确认的数据

    boolean lastservciestatus = true;//最后一次执行servcie状态
    private volatile boolean running = true;
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Sets the device id on the log before either thread runs, so every entry the threads
        // write carries it.
        HankookLog.settmac(HankooktirePDAService.getImieStatus(getApplicationContext()));
        // Neither thread object is kept, so nothing here can interrupt them; each one stops only
        // when it reaches its next loop check.
        new PDAServiceThread().start();//每3分钟自动上传一次调度接收异常数据
        //每6小时上传一次调度接受日志至本部
        new UploadFileThread().start();
    }

    private class UploadFileThread extends Thread{
        @Override
        public void run() {
            // service_status is checked again only after each six-hour sleep, so clearing it can
            // take up to six hours to end this thread.
            while (Constants.service_status && running) {
                Log.i(tag,"UploadFileThread");
                File[] files = new File(URL.LogPath).listFiles();               //取得文件夹中的文件目录集合
                // listFiles gives null when the folder is missing or cannot be read, and then this
                // cycle uploads nothing and the thread tries again later.
                if (files == null) files = new File[0];
                // Today's file is skipped because it is still being written; its name is built as
                // deviceId_currentDate_log.txt.
                String CurrentFileName =  getImieStatus(getApplicationContext())+"_"+ Tools.getCurrentDate()+"_log.txt";
                for (File file : files) {
                    if(!file.getName().equals(CurrentFileName)){
                        StringBuilder sb = new StringBuilder();
                        // If reading fails, the error is printed and the file is skipped until
                        // the next cycle.
                        BufferedReader bf = null;
                        try {
                            bf = new BufferedReader(new InputStreamReader(
                                    new FileInputStream(file), "UTF-8"));
                            String line; // 用来保存每行读取的内容
                            while ((line = bf.readLine()) != null) { //循环读取直到结尾
                                sb.append(line); //将读取的字符拼接
                                // readLine drops line endings, so each line gets CRLF again; lines
                                // "a" and "b" become "a\r\nb\r\n".
                                sb.append("\r\n");//加上换行，readLine()不能读到换行符所以手动添加
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        } finally {
                            if (bf != null) {
                                try {
                                    bf.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        String fileName = file.getName();
                        // The name is cut at its first dot, so "abc_log.txt" is sent as "abc_log";
                        // a name with no dot makes substring throw, which is not caught and ends
                        // the thread.
                        fileUploadTask(fileName.substring(0,fileName.indexOf(".")), sb.toString());
                    }
                }
                try {
                    // 60000*60*6 = 21,600,000 ms, which is six hours and still fits in an int.
                    sleep(60000*60*6);//6小时
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 上传日志文件
     */
    public void fileUploadTask(final String fileName,String date) {
        HttpParams params = new HttpParams();
        params.put("type", "004");
        params.put("dcode", Constants.DEVICEID);
        params.put("mac", HankooktirePDAService.getImieStatus(getApplicationContext()));
        params.put("depart_code", Constants.DEPARTURE_CODE);
        params.put("filename", fileName);
        params.put("data", date);
        // x carries the current time in epoch milliseconds.
        params.put("x", new Date().getTime());
        params.put("devtype", "PDA");
        // Tagging with the service instance lets OkGo cancel this request by that tag.
        PostRequest postRequest = (PostRequest) OkGo.post(URL.URL_Upload_Log).params(params).tag(this);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (!TextUtils.isEmpty(s)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(s);
                        if ("success".equals(jsonObject.optString("status"))) {
                            //上传成功
                            moveLogFile(fileName);
                            HankookLog.info(LogTag,"系统日志备份成功！"+fileName);
                        }else{
                            HankookLog.info(LogTag,"系统日志备份失败！"+fileName);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }
    /**
     * Rebuilds the source path by adding ".txt" to the name under URL.LogPath, creates the backup
     * folder if needed, and renames the file into it. renameTo reports failure only through a
     * return value that is ignored here, so a file that fails to move is uploaded again next
     * cycle.
     */
    public void moveLogFile(String fileName){
        File file = new File(URL.LogPath+fileName+".txt");
        File dir = new File(URL.LogPathBak);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file1 = new File(dir.getPath()+"/"+fileName+".txt");
        String CurrentFileName =  URL.LogPath+getImieStatus(getApplicationContext())+"_"+ Tools.getCurrentDate()+"_log.txt";
        if(!file.getName().equals(CurrentFileName))
        {
            file.renameTo(file1);//移动文件

        }

    }
    /**
     * Sends every row from queryWtjDatas as {"datalist":[...]} and waits one minute so the async
     * callback can update those rows before the query runs again. The loop ends when the
     * query returns null or an empty array, or the service is destroyed. While rows stay unmarked, the same rows are sent every
     * minute and the calling thread stays in this loop.
     */
    public void uploadWtjData() {
        errCount = 0;
        okCount = 0;
        repeatCount = 0;
        badCount = 0;
        JSONArray jsonArray = dbmanager.queryWtjDatas(null, null);
        while(running&&jsonArray!=null&&jsonArray.length()>0) {
            JSONObject json = new JSONObject();
            try {
                json.put("datalist", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            plckTask(json.toString());
            // 60*1000 = 60,000 ms, one minute.
            sleeping(60*1000);
            jsonArray = dbmanager.queryWtjDatas(null, null);
        }
    }
    /**
     * Sends one batch with type "900" and sctype "service" to URL.URL_Service_PLSC. The request is
     * asynchronous, so this method returns before any reply, and the counts it zeroes are filled
     * in later by the callback.
     */
    public void plckTask(String data)
    {
        errCount = 0;
        okCount = 0;
        repeatCount = 0;
        badCount = 0;
        HttpParams params = new HttpParams();
        params.put("type", "900");
        params.put("dcode", Constants.DEVICEID);
        params.put("mac", HankooktirePDAService.getImieStatus(getApplicationContext()));
        params.put("depart_code", Constants.DEPARTURE_CODE);
        params.put("bl", data);
        params.put("x", new Date().getTime());
        params.put("devtype", "pda");
        params.put("sctype", "service");
        Log.i(tag,"PDAServiceThread---plckTask");

        //本部接口
        HankookLog.info(LogTag, "后台Service自动上传：" + params.toString());
        PostRequest postRequest = (PostRequest) OkGo.post(URL.URL_Service_PLSC).params(params).tag(this);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (!TextUtils.isEmpty(s)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(s);
                        if ("success".equals(jsonObject.optString("status"))) {
                            //上传成功
                            String data = jsonObject.optString("data");
                            // On success, data is itself a JSON string that holds the barcode
                            // lists and their counts.
                            JSONObject data_obj = new JSONObject(data);
                            String oks = data_obj.optString("oks");
                            String errs = data_obj.optString("errs");
                            String repeats = data_obj.optString("repeats");
                            String bads = data_obj.optString("bads");
                            String onlyinserts = data_obj.optString("onlyinserts");

                            //本次新增
                            okCount += Integer.parseInt(data_obj.optString("okCount"));
                            errCount += Integer.parseInt(data_obj.optString("errCount"));
                            repeatCount += Integer.parseInt(data_obj.optString("repeatCount"));
                            badCount += Integer.parseInt(data_obj.optString("badCount"));

                            //更新oks数据状态
                            if (!TextUtils.isEmpty(oks)) {
                               dbmanager.updataOksStatus(Tools.getFormatTime("yyyyMMddHHmmss"),oks);
                            }

                            //更新errs数据状态
                            if (!TextUtils.isEmpty(errs)) {
                                dbmanager.updataErrsStatus(Tools.getFormatTime("yyyyMMddHHmmss"),errs);
                            }

                            //更新repeats数据状态
                            if (!TextUtils.isEmpty(repeats)) {
                                dbmanager.updataRepeatStatus(Tools.getFormatTime("yyyyMMddHHmmss"),repeats);
                            }
                            //更新bads数据状态
                            if (!TextUtils.isEmpty(bads)) {
                                dbmanager.updataBadsStatus(Tools.getFormatTime("yyyyMMddHHmmss"),bads);
                            }
                            //更新onlyinserts数据状态
                            if (!TextUtils.isEmpty(onlyinserts)) {
                                dbmanager.updataOnlyInsertsStatus(Tools.getFormatTime("yyyyMMddHHmmss"),onlyinserts);
                            }
                            String item = "后台Service自动上传" +
                                    ",成功量：" + okCount +
                                    ",条码为： " + oks +
                                    ",重复量：" + repeatCount +
                                    ",条码为： " + repeats +
                                    ",无情报数量：" + errCount +
                                    ",条码为： " + errs +
                                    ",需本部确认数量：" + badCount +
                                    ",条码为： " + bads;
                            HankookLog.info(LogTag,item);
                        } else {
                            HankookLog.info(LogTag,s);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        HankookLog.info(LogTag,e.getMessage());
                    }


                } else {
                    HankookLog.info(LogTag,"后台返回空数据");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if (e != null) {
                    HankookLog.info(LogTag, "后台Service自动上传--" + e.getMessage());
                } else if (response != null) {
                    HankookLog.info(LogTag, "后台Service自动上传--" + response.toString());
                } else {
                    HankookLog.info(LogTag, "后台Service自动上传--Exception");
                }

            }
        });
    }
    /**
     * The parameter named sec is in milliseconds and goes straight to Thread.sleep; an interrupt
     * is printed and the wait just ends early.
     */
    public void sleeping(int sec) {
        try {
            Thread.sleep(sec);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * While the service is on and FiveSubmitFlag is false, this thread checks the network. When
     * online, it uploads unless UserConfig.isGCSDPLTJ() is true, then sleeps 180,000 ms (three
     * minutes). When offline, it retries after one minute. uploadWtjData blocks until the queue is
     * empty, so the three minutes count from the last batch.
     */
    private class PDAServiceThread extends Thread{
        @Override
        public void run() {
            while (Constants.service_status && running) {
                // All uploads from this thread wait while Constants.FiveSubmitFlag is true.
                while(!Constants.FiveSubmitFlag && Constants.service_status && running) {
                    if (isOnline()==true) {
                        Log.i(tag,"PDAServiceThread");
                        if(!UserConfig.isGCSDPLTJ())
                            uploadWtjData();
                        try {
                            sleep(60000*3);//3分钟
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // 无网络时1分钟后重试
                        try {
                            sleep(60000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        lastservciestatus = false;
                    }
                }
            }
        }
    }






    /**
     * Returns true if the active network is connected, connecting or available. Failing that, it
     * returns true if the mobile (type 0) or Wi-Fi (type 1) network is connected or connecting.
     * Any exception is logged and counts as offline.
     */
    public boolean isOnline() {
        boolean isOnline = false;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) BaseApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo currentNetworkInfo = cm.getActiveNetworkInfo();
            if (currentNetworkInfo != null
                    && (currentNetworkInfo.isConnectedOrConnecting() || currentNetworkInfo
                    .isAvailable())) {
                return true;
            }
            // 通过cm获取到当前App连接网络的属性类型
            NetworkInfo gprs = cm.getNetworkInfo(0);
            if (gprs != null && gprs.isConnectedOrConnecting()) {
                return true;
            }
            // 通过cm获取到当前App连接网络的属性类型
            NetworkInfo wifi = cm.getNetworkInfo(1);
            if (wifi != null && wifi.isConnectedOrConnecting()) {
                return true;
            }
        } catch (Exception e) {
            Log.e("msg", String.valueOf(e.getMessage()));
        }
        return isOnline;
    }
    /**
     * Gives the device id used in upload params, log file names and log entries. On Android 10
     * (API 29) and later it is always ANDROID_ID. Below that, it is an empty string without
     * READ_PHONE_STATE, otherwise the telephony device id, falling back to ANDROID_ID when that is
     * null.
     */
    public static String getImieStatus(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return id;
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        if(tm.getDeviceId()!=null) {
            return tm.getDeviceId();
        }else{
            return id;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void onDestroy() {
        // Removes any foreground notification, then broadcasts the relodingservice action to
        // PhoneReceiver before the normal teardown.
        running = false;
        stopForeground(true);
        Intent intent = new Intent(this, PhoneReceiver.class);
        intent.setAction("android.intent.relodingservice");
        sendBroadcast(intent);
        super.onDestroy();
    }

    @Override
    public boolean stopService(Intent name) {
        // Broadcasts the restartservice action to PhoneReceiver, then lets the base class stop the
        // named service.
        Intent intent = new Intent(this, PhoneReceiver.class);
        intent.setAction("android.intent.restartservice");
        sendBroadcast(intent);
        return super.stopService(name);
    }
}
