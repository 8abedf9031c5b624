/*
 * Shows the delivery-note list for a warehouse inbound screen and lets the user search it either
 * by typed note number or by a date plus an optional type chosen from a spinner. initView wires
 * the buttons and shows today's date, and initData fills the spinner from the local database and
 * binds the list adapter. Every search path ends in queryRukudanList, which posts to the server
 * and rebuilds the shared lgsRKlist in place before notifying the adapter. Tapping a row opens
 * LogisticsRKXQActivity with that row's bean. onDestroy closes the database and cancels any
 * request still tagged to this activity.
 */
package com.telnovan.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.adapter.LogisticsRKlistAdapter;
import com.telnovan.base.BaseActivity;
import com.telnovan.base.BaseApplication;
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
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsRKActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout logisticsrk_rl_input_rkdh;
    private EditText lgsrk_et_input_ckdh;
    private Spinner lgsrk_spn_dhtype;
    private ArrayAdapter<String> spinnerAdapter;
    /**
     * Filled in initData from db.queryCkd_type(); its keys become the spinner labels after the
     * leading "全部" entry, and the label text itself is what a query sends as ckd_type.
     */
    Map<String, String> spinnerDataMap;
    /**
     * Opened with the activity and closed in onDestroy, so it must not be used after the activity
     * is destroyed.
     */
    private HankooktiredbManager db = new HankooktiredbManager();
    /**
     * Index into spinnerAdapter; 0 is the "全部" entry, which every search treats as no type filter
     * and sends "" for. It stays 0 until the user picks another entry.
     */
    private int spinnerSeletedItem = 0;
    private ListView lgs_rk_listview_rklb;
    private LogisticsRKlistAdapter logisticsRKlistAdapter;
    /**
     * The same list instance is handed to logisticsRKlistAdapter, so results must be cleared and
     * added in place; assigning a new list would leave the adapter showing old rows.
     */
    private List<FactoryCKBean> lgsRKlist = new ArrayList<FactoryCKBean>();
    private TextView lgs_rk_tv_riqi;
    private LinearLayout lgsrk_rl_input_riqi;
    private String LogTag = "物流入库";
    /**
     * Holds the row last tapped; it is only assigned and passed on in the item click handler.
     */
    private FactoryCKBean tzBean = new FactoryCKBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_rk);
        initView();
        initData();
    }

    private void initView() {
        // setBottom and bottom_tv_tittle come from BaseActivity; the null checks let this layout
        // omit the bottom bar views without a crash.
        setBottom();
        bottom_tv_tittle = findViewById(R.id.bottom_tv_tittle);
        if (null != bottom_tv_tittle) {
            bottom_tv_tittle.setText(R.string.lgsrk_bottom_tv_wlrk);
        }
        ImageView bottom_iv_back = findViewById(R.id.bottom_iv_back);
        if (null != bottom_iv_back) {
            bottom_iv_back.setOnClickListener(this);
        }
        Button btn_lgsrk_input_ckdh = findViewById(R.id.btn_lgsrk_input_ckdh);
        btn_lgsrk_input_ckdh.setOnClickListener(this);
        Button lgsrk_btn_switch_dh = findViewById(R.id.lgsrk_btn_switch_dh);
        lgsrk_btn_switch_dh.setOnClickListener(this);
        Button lgsrk_btn_switch_rq = findViewById(R.id.lgsrk_btn_switch_rq);
        lgsrk_btn_switch_rq.setOnClickListener(this);
        lgsrk_spn_dhtype = findViewById(R.id.lgsrk_spn_dhtype);
        logisticsrk_rl_input_rkdh = findViewById(R.id.logisticsrk_rl_input_rkdh);
        lgsrk_rl_input_riqi = findViewById(R.id.lgsrk_rl_input_riqi);
        lgsrk_et_input_ckdh = findViewById(R.id.lgsrk_et_input_ckdh);
        lgsrk_et_input_ckdh.setHint(R.string.lsgrk_ethint_inrkdh);
        lgs_rk_listview_rklb = findViewById(R.id.lgs_rk_listview_rklb);
        Button lgs_rk_tv_plustime = findViewById(R.id.lgs_rk_tv_plustime);
        lgs_rk_tv_plustime.setOnClickListener(this);
        Button lgs_rk_tv_minustime = findViewById(R.id.lgs_rk_tv_minustime);
        lgs_rk_tv_minustime.setOnClickListener(this);
        lgs_rk_tv_riqi = findViewById(R.id.lgs_rk_tv_riqi);
        // Seeds the date field, which the minus, plus and picker handlers later read back and
        // parse as yyyy-MM-dd.
        lgs_rk_tv_riqi.setText(Tools.getCurrentDate());
        lgs_rk_tv_riqi.setOnClickListener(this);
    }

    private void initData() {
        spinnerDataMap = db.queryCkd_type();
        List<String> spinnerList = new ArrayList<String>();
        // Added before the database keys so it always sits at index 0, matching the
        // spinnerSeletedItem == 0 checks in onClick and facckXZRIQI.
        spinnerList.add("全部");
        Iterator<Entry<String, String>> iterator = spinnerDataMap.entrySet().iterator();
        while (iterator.hasNext()) {
            spinnerList.add(iterator.next().getKey());
        }
        // Put into the map only after the label list is built, so "全部" is not listed twice.
        spinnerDataMap.put("全部", "");
        spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lgsrk_spn_dhtype.setAdapter(spinnerAdapter);
        lgsrk_spn_dhtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                spinnerSeletedItem = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        logisticsRKlistAdapter = new LogisticsRKlistAdapter(this, lgsRKlist);
        lgs_rk_listview_rklb.setAdapter(logisticsRKlistAdapter);
        lgs_rk_listview_rklb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Passing the bean as an Intent extra compiles only because FactoryCKBean is
                // Serializable or Parcelable.
                tzBean = lgsRKlist.get(i);
                Intent intent = new Intent(LogisticsRKActivity.this, LogisticsRKXQActivity.class);
                intent.putExtra("rkd", tzBean);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottom_iv_back:
                finish();
                break;
            // The two buttons swap which input panel is visible; the keyboard is closed first so
            // it does not stay open over the hidden text field.
            case R.id.lgsrk_btn_switch_dh:
                KeyBoardUtil.closeKeybord(lgsrk_et_input_ckdh);
                logisticsrk_rl_input_rkdh.setVisibility(View.GONE);
                lgsrk_rl_input_riqi.setVisibility(View.VISIBLE);
                break;
            case R.id.lgsrk_btn_switch_rq:
                logisticsrk_rl_input_rkdh.setVisibility(View.VISIBLE);
                lgsrk_rl_input_riqi.setVisibility(View.GONE);
                break;
            case R.id.btn_lgsrk_input_ckdh:
                KeyBoardUtil.closeKeybord(lgsrk_et_input_ckdh);
                // A blank or whitespace-only entry shows a toast and sends no request; otherwise
                // the trimmed number is sent with empty type and dates.
                if (!TextUtils.isEmpty(lgsrk_et_input_ckdh.getText().toString().trim())) {
                    queryRukudanList(lgsrk_et_input_ckdh.getText().toString().trim(), "", "", "");
                } else {
                    Toast.makeText(LogisticsRKActivity.this, "请输入正确的单号！！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lgs_rk_tv_minustime:
                // Tools.BackDate works from the displayed date string, and the new value is shown
                // before the query so that logging in the callback reads the same date. Index 0
                // sends an empty type, any other index sends the selected label.
                String redDate = Tools.BackDate(lgs_rk_tv_riqi.getText().toString().trim());
                lgs_rk_tv_riqi.setText(redDate);
                if (spinnerSeletedItem == 0) {
                    queryRukudanList(null, "", redDate, "");
                } else {
                    queryRukudanList(null, String.valueOf(spinnerAdapter.getItem(spinnerSeletedItem)), redDate, "");
                }
                break;
            case R.id.lgs_rk_tv_plustime:
                // Mirrors the minus branch with Tools.AddDate, again using the label text of the
                // current spinner entry as the type.
                String addDate = Tools.AddDate(lgs_rk_tv_riqi.getText().toString().trim());
                lgs_rk_tv_riqi.setText(addDate);
                if (spinnerSeletedItem == 0) {
                    queryRukudanList(null, "", addDate, "");
                } else {
                    queryRukudanList(null, String.valueOf(spinnerAdapter.getItem(spinnerSeletedItem)), addDate, "");
                }
                break;
            case R.id.lgs_rk_tv_riqi:
                facckXZRIQI(lgs_rk_tv_riqi.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    /**
     * Builds a form POST and fills lgsRKlist from the reply. Null and empty arguments are both
     * sent as "", so a date-button call with ckd null produces deli "". Every caller in this class
     * passes "" for date_end.
     */
    private void queryRukudanList(final String ckd, final String ckdType, final String date_start, final String date_end) {
        HttpParams params = new HttpParams();
        params.put("type", "211", new boolean[0]);
        params.put("dcode", Constants.DEVICEID, new boolean[0]);
        params.put("mac", Constants.MAC, new boolean[0]);
        params.put("depart_type", Constants.DEPART_TYPE, new boolean[0]);
        params.put("depart_code", Constants.DEPARTURE_CODE, new boolean[0]);
        params.put("date_start", date_start, new boolean[0]);
        params.put("date_end", date_end, new boolean[0]);
        if (TextUtils.isEmpty(ckdType)) {
            params.put("ckd_type", "", new boolean[0]);
        } else {
            params.put("ckd_type", ckdType, new boolean[0]);
        }
        if (TextUtils.isEmpty(ckd)) {
            params.put("deli", "", new boolean[0]);
        } else {
            params.put("deli", ckd, new boolean[0]);
        }
        // Tagging the request with this activity is what lets onDestroy cancel it through
        // OkGo.getInstance().cancelTag(this).
        OkGo.post(URL.URL_Logistics_Rukudan).tag(this).params(params).execute(new DialogCallback(this) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Cleared at the start of every response, so each search replaces the previous
                // results rather than adding to them; even a failed parse leaves an empty list.
                lgsRKlist.clear();
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String status = jsonObject.optString("status");
                        String data = jsonObject.optString("data");
                        if ("success".equals(status)) {
                            // A success status with an empty or "[]" payload counts as no results:
                            // the toast is shown and the log records a count of 0, since the list
                            // was just cleared.
                            if (TextUtils.isEmpty(data) || "[]".equals(data)) {
                                Toast.makeText(BaseApplication.appContext, "无此时间段的入库单信息", Toast.LENGTH_SHORT).show();
                                // The log names the typed number when one was searched, otherwise
                                // the date currently shown in lgs_rk_tv_riqi.
                                if (TextUtils.isEmpty(ckd)) {
                                    String riqi = lgs_rk_tv_riqi.getText().toString().trim();
                                    HankookLog.info(LogTag, "查询入库单，" + riqi + " 共 " + lgsRKlist.size() + " 条入库单！");
                                } else {
                                    HankookLog.info(LogTag, "查询入库单，" + ckd + " 共 " + lgsRKlist.size() + " 条入库单！");
                                }
                            } else {
                                // Each array element maps to one FactoryCKBean built from seven
                                // string fields in a fixed constructor order; optString gives ""
                                // for any missing key.
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.optJSONObject(i);
                                    FactoryCKBean entity = new FactoryCKBean(object.optString("KUNNR"),
                                            object.optString("DEPARTURE_CODE"),   //地点
                                            object.optString("CUSTNAME"),
                                            object.optString("AQ"),
                                            object.optString("RQ"),
                                            object.optString("DD"),
                                            object.optString("CKDCODE"));        //出库单号
                                    lgsRKlist.add(entity);
                                }
                                if (TextUtils.isEmpty(ckd)) {
                                    String riqi = lgs_rk_tv_riqi.getText().toString().trim();
                                    HankookLog.info(LogTag, "查询入库单，" + riqi + " 共 " + lgsRKlist.size() + " 条入库单！");
                                } else {
                                    HankookLog.info(LogTag, "查询入库单，" + ckd + " 共 " + lgsRKlist.size() + " 条入库单！");
                                }
                            }
                        } else {
                            // On a non-success status the data field is shown to the user as the
                            // error message.
                            Toast.makeText(BaseApplication.appContext, data, Toast.LENGTH_SHORT).show();
                        }
                        // The number field is cleared after any reply that parsed as JSON, whether
                        // it succeeded or failed.
                        lgsrk_et_input_ckdh.setText("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        HankookLog.info(LogTag, "查询入库单，数据解析错误：" + e.getMessage());
                    }
                } else {
                    // An empty body is reported separately from a JSON error, and the log includes
                    // the shown date and Constants.DEPARTURE_CODE.
                    String riqi = lgs_rk_tv_riqi.getText().toString().trim();
                    Toast.makeText(BaseApplication.appContext, "服务器空数据错误！", Toast.LENGTH_SHORT).show();
                    HankookLog.info(LogTag, "查询入库单，" + riqi + " " + Constants.DEPARTURE_CODE + " 网络异常或者服务器异常！");
                }
                // Runs on every branch of onSuccess so the list view always matches lgsRKlist
                // after a reply.
                logisticsRKlistAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                Toast.makeText(BaseApplication.appContext, "请求错误！！", Toast.LENGTH_SHORT).show();
                // Emptying the list on failure keeps rows from an earlier search from looking like
                // the answer to this one.
                lgsRKlist.clear();
                logisticsRKlistAdapter.notifyDataSetChanged();
                // The log detail comes from the exception if present, otherwise from the response,
                // otherwise a bare message.
                if (null != e) {
                    HankookLog.info(LogTag, "查询入库单，网络异常或者服务器异常！" + e.getMessage());
                } else if (null != response) {
                    HankookLog.info(LogTag, "查询入库单，网络异常或者服务器异常！" + response.toString());
                } else {
                    HankookLog.info(LogTag, "查询入库单，网络异常或者服务器异常！");
                }
            }
        });
    }

    /**
     * Opens a spinner-style date picker preset from riqi; the caller passes the text of
     * lgs_rk_tv_riqi, which must be in yyyy-MM-dd form for the Tools parsers.
     */
    public void facckXZRIQI(String riqi) {
        final DatePicker dp = new DatePicker(this);
        dp.setCalendarViewShown(false);
        // DatePicker months are zero-based, so the parsed month is reduced by one here and
        // increased by one again when the choice is confirmed.
        dp.updateDate(Tools.getYear(riqi, "yyyy-MM-dd"), Tools.getMonth(riqi, "yyyy-MM-dd") - 1, Tools.getDayofMonth(riqi, "yyyy-MM-dd"));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Formats the choice back to the field's shape, for example picker month 2 becomes
                // "03", and then searches that date with "" as the number and the current spinner
                // label as the type.
                String date = String.format(Locale.getDefault(), "%02d-%02d-%02d", dp.getYear(), dp.getMonth() + 1,
                        dp.getDayOfMonth());
                lgs_rk_tv_riqi.setText(date);
                dialogInterface.dismiss();
                if (spinnerSeletedItem == 0) {
                    queryRukudanList("", "", date, "");
                } else {
                    queryRukudanList("", String.valueOf(spinnerAdapter.getItem(spinnerSeletedItem)), date, "");
                }
            }
        });
        AlertDialog alertDialog = builder.setView(dp).create();
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != db) {
            db.closeDatabase();
        }
        // Cancelling here stops late callbacks from touching lgsRKlist and the views of a
        // destroyed activity.
        OkGo.getInstance().cancelTag(this);
    }
}
