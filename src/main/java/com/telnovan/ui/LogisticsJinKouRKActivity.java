/*
 * Runs the import inbound screen. The user finds inbound documents either by typing a document
 * number or by stepping or picking a date, optionally filtered by a document type chosen in the
 * spinner. Each query posts to the server and refills rkdhList through logisticsRuku. Tapping a
 * document stores its index in currentckdhIdx and fetches its tire-spec lines into ltggList
 * through logisticsGuige. Tapping a spec line opens the detail screen with a bean built from that
 * line and the selected document, and an OK result re-fetches the spec lines. Network requests are
 * tagged with this activity; onDestroy cancels them and closes the database.
 */
package com.telnovan.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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

import com.telnovan.adapter.LogisticsJKRKlistAdapter;
import com.telnovan.base.BaseActivity;
import com.telnovan.base.BaseApplication;
import com.telnovan.bean.FactoryCKBean;
import com.telnovan.common.Constants;
import com.telnovan.common.HankookLog;
import com.telnovan.common.UserConfig;
import com.telnovan.http.DialogCallback;
import com.telnovan.http.URL;
import com.telnovan.pda.R;
import com.telnovan.sqlite.HankooktiredbManager;
import com.telnovan.utils.KeyBoardUtil;
import com.telnovan.utils.Tools;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流进口入库
 */

public class LogisticsJinKouRKActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Input rows switched by the two switch buttons in onClick: one holds the date controls, the
     * other the typed document number, and each switch shows one row and hides the other.
     */
    private LinearLayout lgsjkrk_rl_input_riqi, lgsjkrk_rl_input_ckdh;
    //    入库单类型
    private Spinner lgsjkrk_spn_dhtype;
    private EditText lgsjkrk_et_input_rkdh;
    //    绑定入库单列表
    private ListView lgs_jkrk_listview_rkdhlb;
    //    绑定轮胎规格列表
    private ListView lgs_jkrk_listview_ltgglb;
    /**
     * The first adapter shows rkdhList and the second shows ltggList; because they wrap these
     * lists directly, every change to a list must be followed by notifyDataSetChanged on its
     * adapter.
     */
    private LogisticsJKRKlistAdapter lgsJKRKlistAdapter1, lgsJKRKlistAdapter2;
    private TextView lgs_jkrk_tv_riqi;
    /**
     * Documents from the last list query; it is cleared at the start of each successful response
     * and refilled by logisticsRuku, so results replace rather than accumulate.
     */
    private List<FactoryCKBean> rkdhList = new ArrayList<>();
    /**
     * Spec lines of the selected document; it is cleared whenever a new document list arrives or a
     * number search starts, so it never shows lines of a document that is gone.
     */
    private List<FactoryCKBean> ltggList = new ArrayList<>();
    /**
     * Position 0 is the "全部" entry and means no type filter; any other position sends that entry's
     * display text as ckd_type.
     */
    private int spinnerSeletedItem = 0;
    private ArrayAdapter<String> spinnerAdapter;
    private Map<String, String> spinnerDataMap;
    /**
     * Created at field initialisation with this activity; the spinner types are read from it in
     * initData and it is closed in onDestroy.
     */
    private HankooktiredbManager db = new HankooktiredbManager(this);
    private String LogTag = "物流进口入库";
    /**
     * Stays -1 until a document row is tapped; the spec callback, the detail launch and
     * onActivityResult all index rkdhList with it.
     */
    private int currentckdhIdx = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there depends on it,
        // and initView must run before initData, which uses the spinner and list views it finds.
        setContentView(R.layout.activity_logistics_jin_kou_rk);
        initView();
        initData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        setBottom();
        // bottom_tv_tittle is an inherited field, and the null check lets the screen work with a
        // layout that has no title text.
        bottom_tv_tittle = (TextView) findViewById(R.id.bottom_tv_tittle);
        if (bottom_tv_tittle != null) {
            //进口入库
            bottom_tv_tittle.setText(R.string.lgsjkrk_bottom_tv_jkrk);
        }
        lgsjkrk_rl_input_riqi = (LinearLayout) findViewById(R.id.lgsjkrk_rl_input_riqi);
        lgsjkrk_rl_input_ckdh = (LinearLayout) findViewById(R.id.lgsjkrk_rl_input_ckdh);
        //选择入库单还是入库日期查询
        Button lgsjkrk_btn_switch_dh = (Button) findViewById(R.id.lgsjkrk_btn_switch_dh);
        lgsjkrk_btn_switch_dh.setOnClickListener(this);
        //入库单号查询按钮
        Button btn_lgsjkrk_input_ckdh = (Button) findViewById(R.id.btn_lgsjkrk_input_ckdh);
        btn_lgsjkrk_input_ckdh.setOnClickListener(this);
        //选择是入库日期还是入库单号
        Button lgsjkrk_btn_switch_rq = (Button) findViewById(R.id.lgsjkrk_btn_switch_rq);
        lgsjkrk_btn_switch_rq.setOnClickListener(this);
        //入库单类型
        lgsjkrk_spn_dhtype = (Spinner) findViewById(R.id.lgsjkrk_spn_dhtype);
        //入库单号
        lgsjkrk_et_input_rkdh = (EditText) findViewById(R.id.lgsjkrk_et_input_rkdh);
        //入库单列表
        lgs_jkrk_listview_rkdhlb = (ListView) findViewById(R.id.lgs_jkrk_listview_rkdhlb);
        //轮胎规格列表
        lgs_jkrk_listview_ltgglb = (ListView) findViewById(R.id.lgs_jkrk_listview_ltgglb);
        //日期选择相关
        Button lgs_jkrk_btn_minustime = (Button) findViewById(R.id.lgs_jkrk_btn_minustime);
        Button lgs_jkrk_btn_plustime = (Button) findViewById(R.id.lgs_jkrk_btn_plustime);
        lgs_jkrk_btn_minustime.setOnClickListener(this);
        lgs_jkrk_btn_plustime.setOnClickListener(this);
        lgs_jkrk_tv_riqi = (TextView) findViewById(R.id.lgs_jkrk_tv_riqi);
        // The date text is the only record of the chosen day: the plus, minus and picker handlers
        // read it back, so it must stay in the yyyy-MM-dd form that facckXZRIQI parses.
        lgs_jkrk_tv_riqi.setText(Tools.getCurrentDate());
        lgs_jkrk_tv_riqi.setOnClickListener(this);
    }

    private void initData() {
        /******************************* 设置下拉框数据 *********************************************************/
        spinnerDataMap = db.queryCkd_type();
        List<String> spinnerDatalist = new ArrayList<>();
        spinnerDatalist.add("全部");
        for (Map.Entry<String, String> entry : spinnerDataMap.entrySet()) {
            spinnerDatalist.add(entry.getKey());
        }
        // "全部" is put into the map only after the display list is built, so it appears once, at
        // position 0, and maps to an empty string.
        spinnerDataMap.put("全部", "");
        spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerDatalist);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lgsjkrk_spn_dhtype.setAdapter(spinnerAdapter);
        /******************************* 设置下拉框选择监听器 *********************************************************/
        lgsjkrk_spn_dhtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is stored; selecting a type starts no query and takes effect
                // the next time the date changes.
                spinnerSeletedItem = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        /****************************** 绑定入库单列表 *******************************************/
        lgsJKRKlistAdapter1 = new LogisticsJKRKlistAdapter(this, rkdhList);
        lgs_jkrk_listview_rkdhlb.setAdapter(lgsJKRKlistAdapter1);
        // 入库单列表绑定监听器
        lgs_jkrk_listview_rkdhlb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembering the index here is what lets the asynchronous spec-list response and
                // the later detail click find the document that was tapped.
                currentckdhIdx = position;
                view.setBackgroundColor(Color.GRAY);
                //查询入库下的轮胎规格列表
                lgsJKRKLTGGList(rkdhList.get(position).getCkdcode());
            }
        });
        /****************************** 绑定轮胎规格列表 *******************************************/
        lgsJKRKlistAdapter2 = new LogisticsJKRKlistAdapter(this, ltggList);
        lgs_jkrk_listview_ltgglb.setAdapter(lgsJKRKlistAdapter2);
        lgs_jkrk_listview_ltgglb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bean mixes the tapped spec line with the date of the selected document, so
                // it needs a valid currentckdhIdx, which holds because spec lines are only loaded
                // after a document tap.
                FactoryCKBean bean = new FactoryCKBean(ltggList.get(position).getCkdcode(),//入库单号
                        rkdhList.get(currentckdhIdx).getDateTime(), //日期date
                        ltggList.get(position).getKunnrName(),
                        ltggList.get(position).getGgms(),//轮胎规格描述
                        ltggList.get(position).getXqsl(),//需求数量
                        ltggList.get(position).getSjsl(),//实交数量
                        ltggList.get(position).getKunnr(),//客户代码
                        ltggList.get(position).getGgcode(),//轮胎规格
                        ltggList.get(position).getCkdType(),//单据类型类型
                        ltggList.get(position).getThsl()//退货数量
                );
                Intent intent = new Intent(LogisticsJinKouRKActivity.this, LogisticsJinKouRKXQActivity.class);
                intent.putExtra("rkd", bean);
                // The detail screen's result comes back in onActivityResult under this request
                // code.
                startActivityForResult(intent, REQUESTCODE_LGSJKRKXQ);
            }
        });
        ImageView bottomIvBack = (ImageView) findViewById(R.id.bottom_iv_back);
        if (bottomIvBack != null) {
            bottomIvBack.setOnClickListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the detail screen refreshes; cancelling the detail screen leaves
        // the spec list as it was.
        if (resultCode == RESULT_OK && requestCode == REQUESTCODE_LGSJKRKXQ) {
            //处理子页面回传的数据
            if (currentckdhIdx != -1) {
                // Re-querying the same document shows quantities that the detail screen may have
                // changed.
                lgsJKRKLTGGList(rkdhList.get(currentckdhIdx).getCkdcode());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lgsjkrk_btn_switch_dh://单号查询
                // The keyboard is closed because the number field is being hidden.
                KeyBoardUtil.closeKeybord(lgsjkrk_et_input_rkdh);
                lgsjkrk_rl_input_riqi.setVisibility(View.VISIBLE);
                lgsjkrk_rl_input_ckdh.setVisibility(View.GONE);
                break;
            case R.id.lgsjkrk_btn_switch_rq://日期查询
                lgsjkrk_rl_input_ckdh.setVisibility(View.VISIBLE);
                lgsjkrk_rl_input_riqi.setVisibility(View.GONE);
                break;
            case R.id.btn_lgsjkrk_input_ckdh://确认
                KeyBoardUtil.closeKeybord(lgsjkrk_et_input_rkdh);
                // Old spec lines are cleared before a new search so they do not stay visible
                // beside a new document list.
                ltggList.clear();
                lgsJKRKlistAdapter2.notifyDataSetChanged();
                String inputRkdh = lgsjkrk_et_input_rkdh.getText().toString().trim();
                // An empty or blank number sends no request and only shows a toast; the type and
                // date filters are sent empty for a number search.
                if (!TextUtils.isEmpty(inputRkdh)) {
                    lgsJKRKRKDList(inputRkdh, "", "", "");
                } else {
                    Toast.makeText(LogisticsJinKouRKActivity.this, "请输入正确的单号！！", Toast.LENGTH_SHORT).show();
                }
                // The request is asynchronous, so the document list is actually refilled later in
                // onSuccess; this call only redraws what is there now.
                lgsJKRKlistAdapter1.notifyDataSetChanged();
                break;
            case R.id.lgs_jkrk_btn_plustime: {//增加时间
                // The day is advanced and written back first, so the query and the visible date
                // agree; the new day is sent as date_start with an empty date_end and no document
                // number.
                String plustime = Tools.AddDate(lgs_jkrk_tv_riqi.getText().toString().trim());
                lgs_jkrk_tv_riqi.setText(plustime);
                if (spinnerSeletedItem == 0) {
                    lgsJKRKRKDList(null, "", plustime, "");
                } else {
                    // For example, with the spinner at position 2, the third display entry,
                    // meaning the second type key, is sent as ckd_type.
                    lgsJKRKRKDList(null, String.valueOf(spinnerAdapter.getItem(spinnerSeletedItem)), plustime, "");
                }
                break;
            }
            case R.id.lgs_jkrk_btn_minustime: {//减少时间
                // Mirrors the plus button, stepping the day back before querying.
                String minustime = Tools.BackDate(lgs_jkrk_tv_riqi.getText().toString().trim());
                lgs_jkrk_tv_riqi.setText(minustime);
                if (spinnerSeletedItem == 0) {
                    lgsJKRKRKDList(null, "", minustime, "");
                } else {
                    lgsJKRKRKDList(null, String.valueOf(spinnerAdapter.getItem(spinnerSeletedItem)), minustime, "");
                }
                break;
            }
            case R.id.lgs_jkrk_tv_riqi://选择时间
                // Opens the picker preset to the date currently shown.
                facckXZRIQI(lgs_jkrk_tv_riqi.getText().toString().trim());
                break;
            case R.id.bottom_iv_back://返回
                finish();
                break;
        }
    }


    /**
     * 进口入库单列表
     *
     * @param deli      入库单号
     * @param ckdType   单据类型
     * @param dateStart 开始日期
     * @param dateEnd   结束日期
     */
    private void lgsJKRKRKDList(String deli, String ckdType, String dateStart, String dateEnd) {
        // Type 221 marks this request as the document-list query; the spec-list query sends 222.
        HttpParams params = new HttpParams();
        params.put("type", "221", false);
        params.put("dcode", Constants.DEVICEID, false);
        params.put("mac", Constants.MAC, false);
        params.put("date_start", dateStart, false);
        params.put("date_end", dateEnd, false);
        params.put("depart_code", Constants.DEPARTURE_CODE, false);
        params.put("depart_type", Constants.DEPART_TYPE, false);
        // A null or empty type is sent as an empty string, so the ckd_type key is always present.
        if (TextUtils.isEmpty(ckdType)) {
            params.put("ckd_type", "", false);
        } else {
            params.put("ckd_type", ckdType, false);
        }
        // Callers pass null or "" for date searches; both end up as an empty deli value.
        if (TextUtils.isEmpty(deli)) {
            params.put("deli", "", false);
        } else {
            params.put("deli", deli, false);
        }
        // Tagging with this activity lets onDestroy cancel the request through cancelTag(this).
        PostRequest mRequest_LgsJkrkDH = OkGo.post(URL.URL_Logistics_JinkouRukudan)
                .tag(this)
                .params(params);
        mRequest_LgsJkrkDH.execute(new DialogCallback(this) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Clearing first means an empty body or a failed parse leaves an empty list, not
                // the previous results.
                rkdhList.clear();
                ltggList.clear();
                lgsJKRKlistAdapter2.notifyDataSetChanged();
                if (!TextUtils.isEmpty(s)) {
                    logisticsRuku(s);
                } else {
                    // This log text says outbound although the query is for inbound documents;
                    // only the message differs.
                    HankookLog.info(LogTag, "查询出库单，" + dateStart + " ,出库单位：" + Constants.DEPARTURE_CODE
                            + " 网络异常或者服务器异常！");
                    Toast.makeText(BaseApplication.appContext, "服务器返回空数据！！", Toast.LENGTH_SHORT).show();
                }
                // Runs after parsing, so the list view always shows the result of this response.
                lgsJKRKlistAdapter1.notifyDataSetChanged();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // This override shows a toast only when a response exists and reports success;
                // failures with no response are only logged here.
                if (response != null && response.isSuccessful()) {
                    Toast.makeText(LogisticsJinKouRKActivity.this, "请求错误！！", Toast.LENGTH_SHORT).show();
                }
                HankookLog.info(LogTag, "查询出库单，" + dateStart + " ,出库单位：" + Constants.DEPARTURE_CODE
                        + " 网络异常或者服务器异常！", e, response);
            }
        });
    }

    /**
     * 解析进口入库单号列表
     */
    public void logisticsRuku(String json) {
        // Parses the document-list reply: on status "success" each element of the data array
        // becomes one bean in rkdhList; an empty data field or "[]" shows "no records"; any other
        // status shows the data text as the message.
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            String status = jsonObject.optString("status");
            String data = jsonObject.optString("data");
            if ("success".equals(status)) {
                // An empty result is checked on the raw data string before any array parsing.
                if (TextUtils.isEmpty(data) || "[]".equals(data)) {
                    HankookLog.info(LogTag, "查询入库单，" + UserConfig.getdeviceCd()
                            + " ,入库单位：" + Constants.DEPARTURE_CODE + " 共 0  条入库单！");
                    rkdhList.clear();
                    lgsJKRKlistAdapter1.notifyDataSetChanged();
                    Toast.makeText(BaseApplication.appContext, "无进口库单信息", Toast.LENGTH_SHORT).show();
                } else {
                    JSONArray datas = jsonObject.optJSONArray("data");
                    JSONObject jsonObj;
                    FactoryCKBean bean;
                    for (int i = 0; i < datas.length(); i++) {
                        jsonObj = datas.optJSONObject(i);
                        // The seven values are passed in this order; the document code and date
                        // read later through getCkdcode and getDateTime come from this
                        // constructor.
                        bean = new FactoryCKBean(jsonObj.optString("KUNNR"), //客户编码
                                jsonObj.optString("DEPARTURE_CODE"),//出库单位号
                                jsonObj.optString("CUSTNAME"),//客户描述
                                jsonObj.optString("AQ"),//安全库存
                                jsonObj.optString("RQ"),//入库库存
                                jsonObj.optString("DD"),//日期
                                jsonObj.optString("CKDCODE")//出库单号
                        );
                        rkdhList.add(bean);
                    }
                    HankookLog.info(LogTag, "  查询入库单，" + UserConfig.getdeviceCd()
                            + " ,入库单位：" + Constants.DEPARTURE_CODE + " 共 " + rkdhList.size() + " 条入库单！");
                }
                // Any successful reply, even an empty one, clears the spec list, because a new
                // document list makes the old selection meaningless.
                ltggList.clear();
                lgsJKRKlistAdapter2.notifyDataSetChanged();
            } else {
                // On a non-success status the server's data text is shown as the message, and
                // rkdhList stays as the caller cleared it.
                Toast.makeText(BaseApplication.appContext, data, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A malformed reply is only printed, leaving rkdhList empty because onSuccess cleared
            // it before parsing.
            e.printStackTrace();
        }
    }

    /**
     * 入库下的轮胎规格列表
     *
     * @param ckdCode
     */
    private void lgsJKRKLTGGList(String ckdCode) {
        HttpParams params = new HttpParams();
        // Asks for the spec lines of one document, identified by ckdcode and the same device and
        // department values as the list query.
        params.put("type", "222", false);
        params.put("ckdcode", ckdCode, false);
        params.put("dcode", Constants.DEVICEID, false);
        params.put("mac", Constants.MAC, false);
        params.put("depart_type", Constants.DEPART_TYPE, false);
        params.put("depart_code", Constants.DEPARTURE_CODE, false);
        PostRequest mRequest_LgsJkrkGG = OkGo.post(URL.URL_Logistics_JinkouGuige)
                .tag(this)
                .params(params);
        mRequest_LgsJkrkGG.execute(new DialogCallback(this) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The spec list is cleared before parsing so a reply replaces the previous lines.
                ltggList.clear();
                // This variable holds the selected document's code, not its type, and is used only
                // for logging; reading it assumes currentckdhIdx is set, which holds because this
                // query is only sent after a tap or a detail result.
                String ckdType = rkdhList.get(currentckdhIdx).getCkdcode();
                if (!TextUtils.isEmpty(s)) {
                    logisticsGuige(s, ckdType);
                } else {
                    HankookLog.info(LogTag, "查询规格信息     出库单：" + ckdType + "---服务器返回空数据！！");
                    Toast.makeText(BaseApplication.appContext, "服务器返回空数据！！", Toast.LENGTH_SHORT).show();
                }
                // The adapter is notified here for every outcome, including the empty case that
                // logisticsGuige does not notify itself.
                lgsJKRKlistAdapter2.notifyDataSetChanged();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // As in the document query, a toast is shown only when a successful response
                // reached the error path.
                if (response != null && response.isSuccessful()) {
                    Toast.makeText(BaseApplication.appContext, "请求错误！！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * 轮胎规格列表解析
     */
    public void logisticsGuige(String json, String ckdCode) {
        // Same reply shape as logisticsRuku, but each element becomes an eleven-value bean in
        // ltggList; ckdCode is used only in log messages.
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            String status = jsonObject.optString("status");
            String data = jsonObject.optString("data");
            if ("success".equals(status)) {
                // The empty case leaves redrawing to the caller's onSuccess, which notifies the
                // adapter after this method returns.
                if (TextUtils.isEmpty(data) || "[]".equals(data)) {
                    HankookLog.info(LogTag, "查询出库单，" + UserConfig.getdeviceCd()
                            + " ,出库单位：" + Constants.DEPARTURE_CODE + " 共 0 条规格信息！");
                    ltggList.clear();
                    Toast.makeText(BaseApplication.appContext, "无出库单信息", Toast.LENGTH_SHORT).show();
                } else {
                    JSONArray datas = jsonObject.optJSONArray("data");
                    JSONObject jsonObj;
                    FactoryCKBean bean;
                    for (int i = 0; i < datas.length(); i++) {
                        jsonObj = datas.optJSONObject(i);
                        bean = new FactoryCKBean(jsonObj.optString("AQ"),//安全库存
                                jsonObj.optString("RQ"),//入库库存
                                jsonObj.optString("ORDER_TYPE"),//订单类型
                                jsonObj.optString("STATUS"),//状态
                                jsonObj.optString("DESCR"),//规格描述
                                jsonObj.optString("MATRN"),//物料号
                                jsonObj.optString("DELIVERY"),//交货单号
                                jsonObj.optString("DEPARTURE_CODE"),//出库单位
                                jsonObj.optString("CUSTNAME"),//客户名称
                                jsonObj.optString("KUNNR"),//客户编码
                                jsonObj.optString("TQ")
                        );
                        ltggList.add(bean);
                    }
                    // The log message reads the selected document through currentckdhIdx, so it
                    // depends on the same selection as the caller.
                    HankookLog.info(LogTag, "  查询出库单，" + UserConfig.getdeviceCd()
                            + " ,出库单位：" + Constants.DEPARTURE_CODE
                            + rkdhList.get(currentckdhIdx).getCkdcode() + " 共 " + ltggList.size() + " 条规格信息！");
                }
            } else {
                HankookLog.info(LogTag, "查询规格信息     出库单：" + ckdCode + "," + data + "---失败!");
                Toast.makeText(BaseApplication.appContext, data, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A parse failure leaves ltggList empty because the caller cleared it before parsing.
            HankookLog.info(LogTag, "查询规格信息     出库单：" + ckdCode + "---网络或服务器异常!");
            e.printStackTrace();
        }
    }

    /**
     * 加载时间选择
     * 弹出对话框选择日期
     */
    public void facckXZRIQI(String time) {
        // The picker is built in code and embedded in the dialog; hiding the calendar view leaves
        // only the spinner-style fields.
        DatePicker datePicker = new DatePicker(this);
        datePicker.setCalendarViewShown(false);
        // DatePicker months are zero-based, so one is subtracted; a month field of 03 becomes
        // index 2.
        datePicker.updateDate(Tools.getYear(time, "yyyy-MM-dd"),
                Tools.getMonth(time, "yyyy-MM-dd") - 1,
                Tools.getDayofMonth(time, "yyyy-MM-dd"));
        new AlertDialog.Builder(this)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Month index 2 plus one gives 3, formatted as "03", so the text stays in
                        // yyyy-MM-dd form for the next read; the year is printed with all its
                        // digits.
                        String date = String.format(Locale.getDefault(), "%02d-%02d-%02d",
                                datePicker.getYear(),
                                datePicker.getMonth() + 1,
                                datePicker.getDayOfMonth());
                        // The chosen date is shown before querying so the text and the query stay
                        // in step, as with the plus and minus buttons.
                        lgs_jkrk_tv_riqi.setText(date);
                        dialog.dismiss();
                        if (spinnerSeletedItem == 0) {
                            // Passing "" instead of null gives the same empty deli value, because
                            // the query treats both alike.
                            lgsJKRKRKDList("", "", date, "");
                        } else {
                            lgsJKRKRKDList("", String.valueOf(spinnerAdapter.getItem(spinnerSeletedItem)), date, "");
                        }
                    }
                }).setView(datePicker).create().show();
    }

    /**
     * 当前activity被销毁时要关闭数据库！
     * 释放所有网络请求
     */
    @Override
    protected void onDestroy() {
        // Closing the database and cancelling every request tagged with this activity keeps late
        // callbacks from touching views and lists after the screen is gone.
        super.onDestroy();
        if (null != db) {
            db.closeDatabase();
        }
        OkGo.getInstance().cancelTag(this);
    }

}
