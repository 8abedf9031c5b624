/*
 * Shows the locally stored scan records for one day, lets the user step or pick the day, and
 * uploads the records to the factory update endpoint. The text in tv_facckcx_input_riqi is the
 * shared key. Every reload strips its dashes and passes the result to HankookDB.hankookDB.queryLX,
 * which refills ckdhList for a new FactoryCKLXAdapter, and to HankookDB.allCaseNum, which supplies
 * the count on the upload button. Pressing btn_down starts facCKUpdate, which resends in rounds
 * after each success. facCKCKDList fetches order lines by date, factoryChuku parses them into
 * ckxzList and ckdhList, and doSaveList writes ckxzList through HankooktiredbManager.
 */
package com.telnovan.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.adapter.FactoryCKLXAdapter;
import com.telnovan.base.BaseActivity;
import com.telnovan.base.BaseApplication;
import com.telnovan.bean.FactoryCKBean;
import com.telnovan.bean.FactoryCKXZBean;
import com.telnovan.common.Constants;
import com.telnovan.common.HankookLog;
import com.telnovan.common.UserConfig;
import com.telnovan.http.DialogCallback;
import com.telnovan.http.URL;
import com.telnovan.pda.R;
import com.telnovan.sqlite.HankookDB;
import com.telnovan.sqlite.HankooktiredbManager;
import com.telnovan.utils.Tools;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 出库单下载
 * </pre>
 */
public class FactoryCKDXZActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag passed to every HankookLog.info call in this activity.
     */
    private String LogTag = "\u51fa\u5e93\u5355\u4e0b\u8f7d";
    private ListView fac_ck_lietview_ckdh;
    private Button btn_down;
    private FactoryCKLXAdapter factoryCkdhAdapter;
    private String intentAction = "";
    private TextView tv_facckcx_input_riqi;
    /**
     * Replaced wholesale by each queryLX call, so the list view only shows new data once a fresh
     * adapter wrapping the new list is set.
     */
    private List<FactoryCKBean> ckdhList = new ArrayList<>();

    /**
     * Rows parsed by factoryChuku and written by doSaveList; every date change and upload empties
     * it.
     */
    private List<FactoryCKXZBean> ckxzList = new ArrayList<>();
    /**
     * Built at field initialisation with this activity as its context; doSaveList writes and
     * counts downloaded rows through it.
     */
    private HankooktiredbManager db = new HankooktiredbManager(this);
    /**
     * Counts successful upload requests in the current chain; facCKUpdate stops resending once it
     * reaches 5.
     */
    private int uploadRound = 0;//上传轮次

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_ckdxz);
        Intent mIntent = getIntent();
        intentAction = mIntent.getAction();
        // initView must run first, because initData reads the date text it sets and fills the list
        // view it looks up.
        initView();
        initData();
    }

    /** 初始化组件 */
    private void initView() {
        bottom_tv_tittle = (TextView) findViewById(R.id.bottom_tv_tittle);
        bottom_tv_tittle.setText("\u79bb\u7ebf\u4e0a\u4f20");
        ImageView iv_back = (ImageView) findViewById(R.id.bottom_iv_back);
        if (iv_back != null) {
            iv_back.setOnClickListener(this);
        }
        setBottom();

        tv_facckcx_input_riqi = (TextView) findViewById(R.id.tv_facckcx_input_riqi);
        // The rest of the code treats this text as yyyy-MM-dd: the picker writes and parses that
        // pattern, and the queries remove the dashes to form the yyyyMMdd key.
        tv_facckcx_input_riqi.setText(Tools.getCurrentDate());
        tv_facckcx_input_riqi.setOnClickListener(this);
        fac_ck_lietview_ckdh = (ListView) findViewById(R.id.fac_ck_lietview_ckdh);
        ((Button) findViewById(R.id.btn_search)).setOnClickListener(this);
        ((Button) findViewById(R.id.facck_btn_riqileft)).setOnClickListener(this);
        ((Button) findViewById(R.id.facck_btn_riqiright)).setOnClickListener(this);
        btn_down = (Button) findViewById(R.id.btn_down);
        btn_down.setOnClickListener(this);
        // The button label is built from allCaseNum for the same dashless date key, and it is
        // rebuilt after every date change and upload round.
        btn_down.setText("\u4e0a\u4f20 " + HankookDB.allCaseNum(tv_facckcx_input_riqi.getText().toString().replace("-", "")) + "\u6761\u672a\u4f20");
    }

    /** 初始化数据 */
    private void initData() {
        ckxzList.clear();
        // Loads the records for the current date key; ckxzList is emptied so that no rows from an
        // earlier download remain.
        ckdhList = HankookDB.hankookDB.queryLX(tv_facckcx_input_riqi.getText().toString().trim().replace("-", ""));
        factoryCkdhAdapter = new FactoryCKLXAdapter(this, ckdhList);
        fac_ck_lietview_ckdh.setAdapter(factoryCkdhAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_iv_back:
                finish();
                break;
            case R.id.btn_search:
                // Search reloads the list and the button count for the date currently shown,
                // without changing the date.
                String riqi = tv_facckcx_input_riqi.getText().toString().trim();
                ckxzList.clear();
                ckdhList = HankookDB.hankookDB.queryLX(riqi.replace("-", ""));
                factoryCkdhAdapter = new FactoryCKLXAdapter(this, ckdhList);
                fac_ck_lietview_ckdh.setAdapter(factoryCkdhAdapter);
                btn_down.setText("\u4e0a\u4f20 " + HankookDB.allCaseNum(tv_facckcx_input_riqi.getText().toString().replace("-", "")) + "\u6761\u672a\u4f20");
                break;
            case R.id.tv_facckcx_input_riqi://选择日期
                facckXZRIQI(tv_facckcx_input_riqi.getText().toString().trim());
                break;
            case R.id.facck_btn_riqileft://前一天
                // The list and the count are reloaded immediately after the date text changes, so
                // both always match the displayed day.
                String riqi1 = Tools.BackDate(tv_facckcx_input_riqi.getText().toString().trim());
                tv_facckcx_input_riqi.setText(riqi1);
                ckxzList.clear();
                ckdhList = HankookDB.hankookDB.queryLX(tv_facckcx_input_riqi.getText().toString().trim().replace("-", ""));
                factoryCkdhAdapter = new FactoryCKLXAdapter(this, ckdhList);
                fac_ck_lietview_ckdh.setAdapter(factoryCkdhAdapter);
                btn_down.setText("\u4e0a\u4f20 " + HankookDB.allCaseNum(tv_facckcx_input_riqi.getText().toString().replace("-", "")) + "\u6761\u672a\u4f20");
                break;
            case R.id.facck_btn_riqiright://后一天
                String riqi2 = Tools.AddDate(tv_facckcx_input_riqi.getText().toString().trim());
                tv_facckcx_input_riqi.setText(riqi2);
                ckxzList.clear();
                ckdhList = HankookDB.hankookDB.queryLX(tv_facckcx_input_riqi.getText().toString().replace("-", ""));
                btn_down.setText("\u4e0a\u4f20 " + HankookDB.allCaseNum(tv_facckcx_input_riqi.getText().toString().replace("-", "")) + "\u6761\u672a\u4f20");
                factoryCkdhAdapter = new FactoryCKLXAdapter(this, ckdhList);
                fac_ck_lietview_ckdh.setAdapter(factoryCkdhAdapter);

                break;
            case R.id.btn_down:
                // Resetting the round counter gives each press its own chain of at most five
                // successful requests.
                uploadRound = 0;
                ckxzList.clear();
                // Re-querying just before the send makes the upload use the current database state
                // rather than the list that was last displayed.
                ckdhList = HankookDB.hankookDB.queryLX(tv_facckcx_input_riqi.getText().toString().replace("-", ""));
                facCKUpdate();
                break;
            default:
                break;
        }
    }

    /** 保存下载数据至数据库 * */
    private void doSaveList() {
        // Each bean becomes one ContentValues row whose keys are the same field names that
        // factoryChuku reads from the JSON, so a downloaded row goes into addCKDXZ field for
        // field.
        for (int i = 0; i < ckxzList.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("JID", ckxzList.get(i).getJid());
            values.put("DEPARTURE_CODE", ckxzList.get(i).getDeparture_code());
            values.put("DELIVERY", ckxzList.get(i).getDelivery());
            values.put("CUSTNAME", ckxzList.get(i).getCustname());//客户名称
            values.put("KUNNR", ckxzList.get(i).getKunnr());
            values.put("MATRN", ckxzList.get(i).getMatrn());//物料编码
            values.put("DESCR", ckxzList.get(i).getDescr());//物料描述
            values.put("REQUESET_QUANTITY", ckxzList.get(i).getRequeset_quantity());//订单数量
            values.put("ACTUAL_QUANTITY", ckxzList.get(i).getActual_quantity());//出库数量
            values.put("DELIVERY_DATE", ckxzList.get(i).getDelivery_date());
            values.put("STATUS", ckxzList.get(i).getStatus());//状态
            values.put("SMS", ckxzList.get(i).getSms());
            values.put("SMS_STATUS", ckxzList.get(i).getSms_status());
            values.put("SAPUP_STATUS", ckxzList.get(i).getSapup_status());
            values.put("CREATE_TIME", ckxzList.get(i).getCreate_time());//生成时间
            values.put("STAT_FLAG", ckxzList.get(i).getStat_flag());
            values.put("CHK", ckxzList.get(i).getChk());
            values.put("MBLNR", ckxzList.get(i).getMblnr());
            values.put("ORDER_TYPE", ckxzList.get(i).getOrder_type());
            values.put("THQTY", ckxzList.get(i).getThqty());
            db.addCKDXZ(values);
        }
        // The success check reads the first row's delivery date, so this method expects ckxzList
        // to hold at least one row. A count above zero for that date shows the success toast.
        int facCount = db.queryCKDXZDate(ckxzList.get(0).getDelivery_date());
        if (facCount > 0) {
            Toast.makeText(this, "\u4e0b\u8f7d\u6210\u529f", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "\u4e0b\u8f7d\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
        }
    }

    /** 更新 */
    private void facCKUpdate() {
        HttpParams params = new HttpParams();
        JSONArray jsonArray = new JSONArray();
        JSONObject jayParamAv = new JSONObject();
        try {
            // Each ckdhList entry becomes one JSON object. descr, targetdepart and chk are always
            // "0", and updatime is stamped per row with Tools.getTime14 while the payload is being
            // built.
            for (int i = 0; i < ckdhList.size(); i++) {
                JSONObject jayParamQueryAdvanced = new JSONObject();
                jayParamQueryAdvanced.put("barcode", ckdhList.get(i).getCkdcode());
                ckdhList.get(i).getCkdcode();
                jayParamQueryAdvanced.put("delivery", ckdhList.get(i).getBarcode());
                jayParamQueryAdvanced.put("matrn", ckdhList.get(i).getGgcode());
                jayParamQueryAdvanced.put("descr", "0");
                jayParamQueryAdvanced.put("targetdepart", "0");
                jayParamQueryAdvanced.put("scantime", ckdhList.get(i).getDateTime());
                jayParamQueryAdvanced.put("updatime", Tools.getTime14());
                jayParamQueryAdvanced.put("chk", "0");
                jayParamQueryAdvanced.put("handwork", ckdhList.get(i).getCkdType());
                jsonArray.put(jayParamQueryAdvanced);
            }
            // The wrapper holds the row array under data, plus the device and department identity
            // from Tools.getImie and UserConfig.
            jayParamAv.put("data", jsonArray);
            jayParamAv.put("mac", Tools.getImie(this));
            jayParamAv.put("dcode", UserConfig.deviceCd);
            jayParamAv.put("departcode", UserConfig.departCode);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // The whole payload goes as a single GET parameter, clist, holding the wrapper's JSON
        // text. Tagging the request with this activity lets onDestroy cancel it.
        OkGo.<String>get(URL.URL_FACTORY_Update)
                .tag(this)
                .params("clist", jayParamAv + "", new boolean[]{})
                .execute(new DialogCallback(this) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        String params = request.getParams().toString().trim();
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        // Every code that was sent is passed to updata before the re-query, so the
                        // refreshed list, and the count, reflect whatever that call changes.
                        for (int i = 0; i < ckdhList.size(); i++) {
                            HankookDB.hankookDB.updata(ckdhList.get(i).getCkdcode());
                        }
                        btn_down.setText("\u4e0a\u4f20 " + HankookDB.allCaseNum(tv_facckcx_input_riqi.getText().toString().replace("-", "")) + "\u6761\u672a\u4f20");
                        ckdhList.clear();
                        // This re-query also decides what the next round will send.
                        ckdhList = HankookDB.hankookDB.queryLX(tv_facckcx_input_riqi.getText().toString().trim().replace("-", ""));
                        factoryCkdhAdapter = new FactoryCKLXAdapter(getApplication(), ckdhList);
                        fac_ck_lietview_ckdh.setAdapter(factoryCkdhAdapter);
                        // Trace: the press sends with uploadRound 0. Each success increments the
                        // counter, and a resend follows while it is below 5. With every request
                        // succeeding, the counter goes 1, 2, 3, 4, 5, giving five requests in
                        // total. The fifth success stops the chain.
                        uploadRound++;
                        if (uploadRound < 5) {
                            facCKUpdate();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // No resend happens here, so the first failure ends the chain and
                        // uploadRound keeps its value until the next press.
                        super.onError(call, response, e);
                    }
                });
    }

    /** 查询工厂出库单 */
    private void facCKCKDList(final String ckd, final String barcode, final String date_start) {
        HttpParams params = new HttpParams();
        // The query takes type 110, the start date and Constants.DEPARTURE_CODE as form parameters
        // on a POST request.
        params.put("type", "110", new boolean[]{});
        params.put("date_start", date_start, new boolean[]{});
        params.put("depart_code", Constants.DEPARTURE_CODE, new boolean[]{});

        OkGo.<String>post(URL.URL_FACTORY_Dockdlistdown)
                .tag(this)
                .params(params)
                .execute(new DialogCallback(this) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Cleared before parsing because factoryChuku only appends to ckdhList.
                        ckdhList.clear();
                        if (!TextUtils.isEmpty(s)) {

                            // ckd is used only in the log text. It is logged when it is non-empty;
                            // otherwise date_start is logged.
                            factoryChuku(s, ckd);
                            if (!TextUtils.isEmpty(ckd))
                                HankookLog.info(LogTag, "\u67e5\u8be2\u51fa\u5e93\u5355\uff0c" + ckd + " ,\u5171 " + ckdhList.size() + " \u6761\u51fa\u5e93\u5355\uff01");
                            else
                                HankookLog.info(LogTag, "\u67e5\u8be2\u51fa\u5e93\u5355\uff0c" + date_start + " ,\u5171 " + ckdhList.size() + " \u6761\u51fa\u5e93\u5355\uff01");
                        }
                        /** 查询出为空时处理 * */
                        else {
                            // An empty body is treated as a network or server problem: it is
                            // logged with the department code, and a toast is shown through the
                            // application context.
                            HankookLog.info(LogTag, "\u67e5\u8be2\u51fa\u5e93\u5355\uff0c" + date_start + " ,\u51fa\u5e93\u5355\u4f4d\uff1a" + Constants.DEPARTURE_CODE + " \u7f51\u7edc\u5f02\u5e38\u6216\u8005\u670d\u52a1\u5668\u5f02\u5e38\uff01");
                            Toast.makeText(BaseApplication.appContext, "\u670d\u52a1\u5668\u8fd4\u56de\u7a7a\u6570\u636e\uff01\uff01", Toast.LENGTH_SHORT).show();
                        }
                        factoryCkdhAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // The toast appears only when an HTTP response with a success code is
                        // present. Failures with no response, or with an error status, are only
                        // logged.
                        if (response != null && response.isSuccessful()) {
                            Toast.makeText(FactoryCKDXZActivity.this, "\u8bf7\u6c42\u9519\u8bef\uff01\uff01", Toast.LENGTH_SHORT).show();
                        }
                        // The logged detail is chosen in this order: the exception message first,
                        // then the response text, then a plain message when neither is available.
                        if (e != null) {
                            HankookLog.info(LogTag, "\u67e5\u8be2\u51fa\u5e93\u5355\uff0c" + date_start + " ,\u51fa\u5e93\u5355\u4f4d\uff1a" + Constants.DEPARTURE_CODE + " \u7f51\u7edc\u5f02\u5e38\u6216\u8005\u670d\u52a1\u5668\u5f02\u5e38\uff01" + e.getMessage());
                        } else if (response != null) {
                            HankookLog.info(LogTag, "\u67e5\u8be2\u51fa\u5e93\u5355\uff0c" + date_start + " ,\u51fa\u5e93\u5355\u4f4d\uff1a" + Constants.DEPARTURE_CODE + " \u7f51\u7edc\u5f02\u5e38\u6216\u8005\u670d\u52a1\u5668\u5f02\u5e38\uff01" + response.toString());
                        } else {
                            HankookLog.info(LogTag, "\u67e5\u8be2\u51fa\u5e93\u5355\uff0c" + date_start + " ,\u51fa\u5e93\u5355\u4f4d\uff1a" + Constants.DEPARTURE_CODE + " \u5f02\u5e38\uff01");
                        }
                    }
                });
    }

    /** 工厂出库 */
    public void factoryChuku(String json, String mkckcode) {
        try {
            JSONObject object = new JSONObject(json);
            // data is read twice. Here it is read as a string, to test for absence or an empty
            // array, and below it is read as an array for parsing.
            String status = object.optString("status");
            String message = object.optString("data");
            // Only a status of exactly "success" leads to parsing. Any other status shows the data
            // string as a toast.
            if ("success".equals(status)) {
                // A missing data field, or the literal text [], counts as "no orders": it is
                // logged as zero rows and shown as a toast.
                if (!TextUtils.isEmpty(message) && !"[]".equals(message)) {
                    // 正常
                    JSONArray array = object.optJSONArray("data");
                    // Cleared so that ckxzList holds only this response; ckdhList was already
                    // cleared by the caller.
                    ckxzList.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json1 = array.optJSONObject(i);
                        // optString returns an empty string for any missing key, so a partial
                        // object still produces a full bean instead of throwing.
                        FactoryCKXZBean ckxzList1 = new FactoryCKXZBean(
                                json1.optString("JID"),
                                json1.optString("DEPARTURE_CODE"),
                                json1.optString("DELIVERY"),
                                json1.optString("CUSTNAME"),
                                json1.optString("KUNNR"),
                                json1.optString("MATRN"),
                                json1.optString("DESCR"),
                                json1.optString("REQUESET_QUANTITY"),
                                json1.optString("ACTUAL_QUANTITY"),
                                json1.optString("DELIVERY_DATE"),
                                json1.optString("STATUS"),
                                json1.optString("SMS"),
                                json1.optString("SMS_STATUS"),
                                json1.optString("SAPUP_STATUS"),
                                json1.optString("CREATE_TIME"),
                                json1.optString("STAT_FLAG"),
                                json1.optString("CHK"),
                                json1.optString("MBLNR"),
                                json1.optString("ORDER_TYPE"),
                                json1.optString("THQTY")
                        );
                        // Only the delivery date and delivery number are filled for the display
                        // bean; its other five fields are null.
                        FactoryCKBean ckList1 = new FactoryCKBean(null, null, null, null, null, json1.optString("DELIVERY_DATE"), json1.optString("DELIVERY"));
                        ckxzList.add(ckxzList1);
                        ckdhList.add(ckList1);
                    }
                    HankookLog.info(LogTag, "\u67e5\u8be2\u51fa\u5e93\u5355," + mkckcode + " ,\u51fa\u5e93\u5355\u4f4d\uff1a" + Constants.DEPARTURE_CODE + " \u5171 " + ckdhList.size() + " \u6761\u51fa\u5e93\u5355\uff01");
                } else {
                    HankookLog.info(LogTag, "\u67e5\u8be2\u51fa\u5e93\u5355\uff0c" + mkckcode + " ,\u51fa\u5e93\u5355\u4f4d\uff1a" + Constants.DEPARTURE_CODE + " \u5171 0  \u6761\u51fa\u5e93\u5355\uff01");
                    Toast.makeText(BaseApplication.appContext, "\u65e0\u51fa\u5e93\u5355\u4fe1\u606f", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(BaseApplication.appContext, message, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(BaseApplication.appContext, "\u6570\u636e\u9519\u8bef", Toast.LENGTH_SHORT).show();
        }
    }

    /** 弹出框选择日期 */
    public void facckXZRIQI(String date) {
        final DatePicker picker = new DatePicker(this);
        picker.setCalendarViewShown(false);
        // DatePicker months run from zero, so one is subtracted from the parsed month here and
        // added back in the positive-button handler.
        picker.updateDate(Tools.getYear(date, "yyyy-MM-dd"), Tools.getMonth(date, "yyyy-MM-dd") - 1, Tools.getDayofMonth(date, "yyyy-MM-dd"));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 得到选择的日期
                String format = String.format(Locale.getDefault(), "%02d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
                tv_facckcx_input_riqi.setText(format);
                dialog.dismiss();
                ckxzList.clear();
                ckdhList = HankookDB.hankookDB.queryLX(tv_facckcx_input_riqi.getText().toString().replace("-", ""));
                fac_ck_lietview_ckdh.setAdapter(factoryCkdhAdapter = new FactoryCKLXAdapter(FactoryCKDXZActivity.this, ckdhList));
                btn_down.setText("\u4e0a\u4f20 " + HankookDB.allCaseNum(tv_facckcx_input_riqi.getText().toString().replace("-", "")) + "\u6761\u672a\u4f20");
            }
        }).setView(picker).create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so no callbacks reach its views or
        // lists after it is destroyed.
        OkGo.getInstance().cancelTag(this);
    }
}
