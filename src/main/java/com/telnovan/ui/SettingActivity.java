/*
 * Runs the device settings screen. It shows device details and the server address, and keeps RFID
 * write and read power, chosen from two spinners, in the "rfid" shared preferences. It can switch
 * the app to a new server once a probe request gets a reply, reload the CKD_TYPE dictionary into
 * the local database, and upload every log file. initView wires the widgets and restores the saved
 * power values, and onClick sends each tap to checkServerStatus, updateSystemDic (which hands its
 * reply to updateCode) or the log-upload loop that feeds fileUploadTask. Every request is tagged
 * with this activity so onDestroy can cancel it, and onDestroy also releases the shared db and
 * toast fields.
 */
package com.telnovan.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.base.BaseActivity;
import com.telnovan.base.BaseApplication;
import com.telnovan.common.Constants;
import com.telnovan.common.HankookLog;
import com.telnovan.common.UserConfig;
import com.telnovan.http.DialogCallback;
import com.telnovan.http.URL;
import com.telnovan.pda.R;
import com.telnovan.sqlite.HankooktiredbManager;
import com.telnovan.utils.SharedPreferencesUtil;
import com.telnovan.utils.Tools;
import com.telnovan.view.InputServerIPDialog;
import com.lzy.okgo.OkGo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private String LogTag = "系统设置";
    /**
     * Database helper owned by this screen; updateCode writes through it and onDestroy closes it.
     */
    private HankooktiredbManager db = new HankooktiredbManager();

    private TextView setting_tv_info_serverip;
    private Spinner setting_spn_wpower;
    private Spinner setting_spn_rpower;

    /**
     * 26 power values in steps of 100 from 500 to 3000, so the value at index i is 500 + 100*i;
     * for example "2000" sits at index 15. initView reverses this mapping when it restores a
     * selection.
     */
    private String[] spipow =
            new String[]{"500", "600", "700", "800", "900", "1000", "1100", "1200", "1300", "1400", "1500",
                    "1600", "1700", "1800", "1900", "2000", "2100", "2200", "2300", "2400", "2500",
                    "2600", "2700", "2800", "2900", "3000"};

    /**
     * One adapter serves both spinners, since both offer the same list of power values.
     */
    private ArrayAdapter<String> arradp_pow;

    /**
     * Holds only the latest upload-result toast so onDestroy can cancel it; the other toasts shown
     * here are not tracked.
     */
    Toast toast = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initView();
    }

    private void initView() {
        setBottom();
        //当前页面的HEAD中的文字是当前页面的名字
        bottom_tv_tittle = (TextView)findViewById(R.id.bottom_tv_tittle);
        bottom_tv_tittle.setText(R.string.setting_bottom_tv_setting);
        ImageView iv_back = (ImageView) findViewById(R.id.bottom_iv_back);
        if(iv_back!=null){
            iv_back.setOnClickListener(this);
        }
        arradp_pow = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spipow);
        setting_spn_wpower=(Spinner)findViewById(R.id.setting_spn_wpower);
        setting_spn_rpower=(Spinner)findViewById(R.id.setting_spn_rpower);
        setting_spn_wpower.setAdapter(arradp_pow);
        setting_spn_rpower.setAdapter(arradp_pow);
        // The listeners are attached before the saved positions are set, so a selection event that
        // arrives for the restored position only writes the same value back.
        setting_spn_wpower.setOnItemSelectedListener(this);
        setting_spn_rpower.setOnItemSelectedListener(this);
        // Power is stored as a string, and "500" is the fallback when no key exists, which maps to
        // index 0; a stored value that is not a number makes parseInt throw here.
        int wp = Integer.parseInt(BaseApplication.appContext.getSharedPreferences("rfid", Context.MODE_PRIVATE).getString("wp", "500"));
        int rp = Integer.parseInt(BaseApplication.appContext.getSharedPreferences("rfid", Context.MODE_PRIVATE).getString("rp", "500"));
        // Reverses the spipow mapping: 1600 gives (1600-500)/100 = 11, which is "1600". Integer
        // division truncates values that are off the 100 step, so 1650 also gives 11.
        setting_spn_wpower.setSelection((wp-500)/100);
        setting_spn_rpower.setSelection((rp-500)/100);


        ((TextView) findViewById(R.id.setting_tv_info_imei)).setText(Tools.getImie(this));
        ((TextView) findViewById(R.id.setting_tv_info_curver)).setText(Tools.getVersionName(this));
        ((TextView) findViewById(R.id.setting_tv_info_devcd)).setText(UserConfig.deviceCd);
        setting_tv_info_serverip = ((TextView) findViewById(R.id.setting_tv_info_serverip));
        // Shows the current URL.IP; the server dialog reads this text as the old address, and
        // checkServerStatus replaces it.
        setting_tv_info_serverip.setText(URL.IP);
        setting_tv_info_serverip.setOnClickListener(this);

        Button btn_updatedata = (Button) findViewById(R.id.setting_btn_updatedata);
        // Dictionary update and log backup are offered only after a successful login; otherwise
        // the buttons are hidden and get no listener.
        if (UserConfig.loginSuccess) {
            btn_updatedata.setOnClickListener(this);
        } else {
            btn_updatedata.setVisibility(View.GONE);
        }

        Button setting_btn_rzbackup = (Button) findViewById(R.id.setting_btn_rzbackup);
        if (UserConfig.loginSuccess) {
            setting_btn_rzbackup.setOnClickListener(this);
        } else {
            setting_btn_rzbackup.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_tv_info_serverip:
                final InputServerIPDialog dialog = new InputServerIPDialog(this);
                dialog.show();
                // Pre-fills the dialog with the address currently on screen.
                dialog.setOldIP(setting_tv_info_serverip.getText().toString());
                dialog.setOnOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A null result means the input was rejected; the dialog then stays open
                        // and a toast asks for the address again.
                        final String newip = dialog.getInputResult();
                        if(newip!=null){
                            //确定连接到输入的ip
                            checkServerStatus(newip, dialog);
                        }else{
                            Toast.makeText(BaseApplication.appContext, "请正确输入服务器地址", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case R.id.setting_btn_updatedata:
                // 更新字典数据
                updateSystemDic();
                break;
            case R.id.bottom_iv_back:
                this.finish();
                break;
            case R.id.setting_btn_rzbackup:
                // Log backup reads each entry of URL.LogPath and sends one upload request per
                // file. listFiles returns null when the path is not a readable directory, and in
                // that case nothing happens.
                File filepath =new File(URL.LogPath);
                File[] lis = filepath.listFiles();
                if (lis==null) return;
                for(File file : lis) {
                    BufferedReader br = null;
                    try {

                        StringBuilder result = new StringBuilder();
                        // Each file is decoded as UTF-8 and rebuilt line by line with CRLF
                        // endings. Any exception jumps to the catch below, which reports the file
                        // and goes on with the next one.
                        br = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"));
                        String s = null;
                        while((s = br.readLine())!=null){//使用readLine方法，一次读一行
                            result.append(s);
                            result.append("\r\n");
                        }
                        String strname= file.getName();
                        Toast.makeText(BaseApplication.appContext,"日志备份",Toast.LENGTH_SHORT).show();
                        // The name is cut at its first dot, so "run.1.txt" uploads as "run". A
                        // name with no dot is sent whole.
                        int dot = strname.indexOf(".");
                        fileUploadTask(dot >= 0 ? strname.substring(0,dot) : strname,result.toString());



                    }catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(BaseApplication.appContext, "上传失败，" + file.getName(), Toast.LENGTH_SHORT).show();
                    } finally {
                        if (br != null) {
                            try {
                                br.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                break;
        }
    }

    /**
     * 确认服务器IP
     *
     * @param newip 新服务器的IP
     * @param dialog 提示框
     */
    private void checkServerStatus(final String newip, final InputServerIPDialog dialog) {
        // The candidate address is applied before URL.URL_CHECKSERVICE is read for the probe.
        // If the probe fails, the previous address shown on screen is put back into URL.
        final String previp = setting_tv_info_serverip.getText().toString();
        URL.setUrl(newip);
        OkGo.get(URL.URL_CHECKSERVICE)
                .tag(this)
                .params("type", "001")
                .params("codes", "CKD_TYPE")
                .params("dcode", Constants.DEVICEID) // 設備編號
                .params("mac", Tools.getImie(this)) // MAC ●
                .params("depart_code", Constants.DEPARTURE_CODE)//发站台代码 ●
                .params("depart_type", Constants.DEPART_TYPE)
                .execute(new DialogCallback(this) {
                    @Override
                    public void onSuccess(String resData, Call call, Response response) {
                        // Any non-empty body counts as the server being reachable; the reply
                        // itself is not parsed.
                        if (!TextUtils.isEmpty(resData)) {
                            String oldip = setting_tv_info_serverip.getText().toString();
                            setting_tv_info_serverip.setText(newip);
                            // The new address is saved under "CONFIGIP" in preferences and also
                            // set on Constants and URL, so the rest of the app uses it from now
                            // on.
                            SharedPreferencesUtil.putString(SettingActivity.this, "CONFIGIP", newip);
                            Constants.CONFIGIP = newip;
                            URL.setUrl(newip);
                            HankookLog.info(LogTag, "修改服务器IP：原IP：" + oldip + "，新IP：" + newip);
                            Toast.makeText(BaseApplication.appContext, "修改成功", Toast.LENGTH_SHORT).show();
                        } else {
                            URL.setUrl(previp);
                            Toast.makeText(BaseApplication.appContext, "注意：服务器无法访问,请重新设置", Toast.LENGTH_SHORT).show();
                        }
                        // onSuccess closes the dialog whether or not the body was empty; onError
                        // leaves it open so the user can try again.
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        URL.setUrl(previp);
                        Toast.makeText(BaseApplication.appContext, "注意：服务器无法访问,请重新设置", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Posts the whole text of one log as a form parameter and reads a JSON reply with "status" and
     * "data". filename is captured by the callback for the log message.
     */
    private void fileUploadTask(String filename,String data) {

        OkGo.post(URL.URL_Upload_Log)
                .tag(this)
                .params("type", "004")
                .params("filename", filename)
                .params("data", data)
                .params("dcode", Constants.DEVICEID) // 設備編號
                .params("mac", Tools.getImie(this)) // MAC ●
                .params("depart_code", Constants.DEPARTURE_CODE)//发站台代码 ●
                .params("depart_type", Constants.DEPART_TYPE)
                .execute(new DialogCallback(this) {
                    @Override
                    public void onSuccess(String resData, Call call, Response response) {
                        try {
                            if (!TextUtils.isEmpty(resData)) {
                                JSONObject json = new JSONObject(resData);
                                // optString returns "" for a missing key, so a reply without
                                // "status" takes the failure branch, and "data" carries the error
                                // text.
                                String status = json.optString("status");
                                String errmsg = json.optString("data");
                                if ("success".equals(status)) {
                                    // Each result toast replaces the field's earlier one, so
                                    // onDestroy cancels only the newest.
                                    toast=Toast.makeText(BaseApplication.appContext, "成功", Toast.LENGTH_SHORT);
                                    toast.show();
                                    HankookLog.info(LogTag, "系统日志备份成功！"+filename);
                                } else {
                                     toast=Toast.makeText(BaseApplication.appContext, "上传失败，" + errmsg, Toast.LENGTH_SHORT);
                                     toast.show();
                                    HankookLog.info(LogTag, "系统日志备份失败！"+filename);
                                }
                            } else {
                                Toast.makeText(BaseApplication.appContext, "服务器响应空数据", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * 更新字典
     */
    private void updateSystemDic() {

        // Asks for the CKD_TYPE codes and passes a non-empty reply to updateCode; an empty reply
        // only shows a toast.
        OkGo.get(URL.URL_DOWNLOAD_Dictionary).tag(this)
                .params("type", "001")
                .params("codes", "CKD_TYPE")
                .params("dcode", Constants.DEVICEID) // 設備編號
                .params("mac", Tools.getImie(this)) // MAC ●
                .params("depart_code", Constants.DEPARTURE_CODE)//发站台代码 ●
                .params("depart_type", Constants.DEPART_TYPE)
                .execute(new DialogCallback(SettingActivity.this) {
                    @Override
                    public void onSuccess(String resData, Call call, Response response) {
                        if (!TextUtils.isEmpty(resData)) {
                            updateCode(resData);
                        } else {
                            Toast.makeText(SettingActivity.this, "数据异常", Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }

    /**
     * Expects a reply shaped like
     * {"status":"success","data":{"CKD_TYPE":[{CODE,SORT_INDEX,PNAME,NAME},...]}} and replaces
     * every stored CKD_TYPE row with the array entries. A JSONException is printed and shown as
     * "数据异常".
     */
    public void updateCode(String jsonStr) {

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String status = jsonObject.optString("status", "");//获取返回结果：是否成功
            if ("success".equals(status)) {

                JSONObject obj = jsonObject.getJSONObject("data");
                JSONArray obj02 = null;

                // The delete runs only after the array is read, so a reply whose "data" has no
                // CKD_TYPE array leaves the stored rows untouched.
                obj02 = obj.getJSONArray("CKD_TYPE");
                db.deleteDictionaryAllCode("CKD_TYPE");

                for (int i = 0; i < obj02.length(); i++) {
                    JSONObject order1 = obj02.getJSONObject(i);
                    String code = order1.optString("CODE");// 代碼
                    String sort_index = order1.optString("SORT_INDEX");// 排序
                    String pname = order1.optString("PNAME");// 父代碼
                    String name = order1.optString("NAME");// 名稱
                    // Missing fields are stored as "" because optString is used; rows are added in
                    // array order.
                    db.addDictionaryCode(pname, "CKD_TYPE", code, name, sort_index);
                }
                Toast.makeText(this, "已更新！", Toast.LENGTH_LONG).show();
                HankookLog.info(LogTag, "数据字典更新成功！  " + jsonStr);
            } else {// 获取失败
                // On failure the server's message in "data" is shown; it is "" when the key is
                // absent.
                String errorMsg = jsonObject.optString("data", "");
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "数据异常", Toast.LENGTH_LONG).show();
        }
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (db != null) {
            db.closeDatabase();
        }

        if(toast!=null)
        {
            toast.cancel();
        }
        // Cancelling by tag drops any pending requests from this screen, so their callbacks do not
        // run against a destroyed activity.
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View aczhis, int post, long arg3) {

        try
        {
            SharedPreferences.Editor editor = BaseApplication.appContext.getSharedPreferences("rfid", Context.MODE_PRIVATE).edit();
            if(spinner.getId()==R.id.setting_spn_wpower)
            {editor.putString("wp", spipow[setting_spn_wpower.getSelectedItemPosition()]);}
            if(spinner.getId()==R.id.setting_spn_rpower)
            {editor.putString("rp", spipow[setting_spn_rpower.getSelectedItemPosition()]);}
            editor.commit();

        }
        catch (Exception e)
        {Log.e("tmessages", e.getMessage());}

    }

    /**
     * When neither spinner has a selection, fixed values 2000 and 1600 are written to both keys.
     * These differ from the "500" fallback that initView uses when the keys are absent.
     */
    @Override
    public void onNothingSelected(AdapterView<?> spinner) {
        try
        {
            SharedPreferences.Editor editor = BaseApplication.appContext.getSharedPreferences("rfid", Context.MODE_PRIVATE).edit();
            editor.putString("wp","2000");
            editor.putString("rp","1600");
            editor.commit();
        }
        catch (Exception e)
        { Log.e("tmessages", e.getMessage());}

    }


}
