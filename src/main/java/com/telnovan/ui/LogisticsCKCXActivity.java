/*
 * Lets the user type a document number and look up its line items, as either an outbound or an
 * inbound query depending on the intent action that started the screen. onCreate reads the action,
 * initView picks ckdtype, the log tag, the title and the hint from it, and initData wires the
 * search button and binds the adapter to dataList. A search click checks the input, then queryCKRK
 * sends a GET; on success dataList is cleared, factoryGuige parses the JSON into FactoryCKBean
 * rows appended to it, and the adapter is notified. Requests are tagged with the activity so
 * onDestroy can cancel them.
 */
package com.telnovan.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.adapter.FactoryCKCXlistAdapter;
import com.telnovan.base.BaseActivity;
import com.telnovan.base.BaseApplication;
import com.telnovan.bean.FactoryCKBean;
import com.telnovan.common.Constants;
import com.telnovan.common.HankookLog;
import com.telnovan.http.DialogCallback;
import com.telnovan.http.URL;
import com.telnovan.pda.R;
import com.telnovan.utils.KeyBoardUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsCKCXActivity extends BaseActivity implements View.OnClickListener {

    private Button fac_ckcx_btn_search;
    private ListView fac_ckcx_listview_cklb;
    private FactoryCKCXlistAdapter factoryCKCXlistAdapter;
    /**
     * Category passed to every HankookLog call; initView overwrites it per action, and the default
     * matches the outbound case.
     */
    private String LogTag = "物流出库查询";

    private String intentAction = "";
    /**
     * Sent as the ckdtype request parameter: "1" for the outbound action, "2" for the inbound one,
     * and left empty when the action matches neither.
     */
    private String ckdtype = "";
    private EditText fac_ckcx_et_inputdh;
    /**
     * The same list instance is handed to the adapter, so it must be cleared and filled in place;
     * reassigning it would leave the adapter showing the old list.
     */
    private List<FactoryCKBean> dataList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_ckcx2);
        // getAction can return null; TextUtils.equals accepts null, so then neither branch in
        // initView matches and ckdtype stays "".
        intentAction = getIntent().getAction();
        // initView must run before initData, because initData uses the button and list view looked
        // up there.
        initView();
        initData();

    }


    private void initView() {
        setBottom();
        bottom_tv_tittle = (TextView) findViewById(R.id.bottom_tv_tittle);
        fac_ckcx_et_inputdh = (EditText) findViewById(R.id.fac_ckcx_et_inputdh);
        if (TextUtils.equals(BaseActivity.ACTION_ACTIVITY_LogisticsCKCX, intentAction)) {
            ckdtype = "1";
            LogTag = "物流出库查询";
            bottom_tv_tittle.setText(R.string.lgscx_bottom_tv_ckcx);
            fac_ckcx_et_inputdh.setHint(R.string.lgscx_ckinputtype_et_hint);

        } else if (TextUtils.equals(BaseActivity.ACTION_ACTIVITY_LogisticsRKCX, intentAction)) {
            ckdtype = "2";
            LogTag = "物流入库查询";
            bottom_tv_tittle.setText(R.string.lgscx_bottom_tv_rkcx);
            fac_ckcx_et_inputdh.setHint(R.string.lgscx_rkinputtype_et_hint);
        }

        ImageView bottom_iv_back = (ImageView) findViewById(R.id.bottom_iv_back);
        // The back button is wired only if the layout contains it.
        if (bottom_iv_back != null) {
            bottom_iv_back.setOnClickListener(this);
        }

        fac_ckcx_listview_cklb = (ListView) findViewById(R.id.fac_ckcx_listview_cklb);

        fac_ckcx_btn_search = (Button) findViewById(R.id.fac_ckcx_btn_search);

    }

    private void initData() {
        fac_ckcx_btn_search.setOnClickListener(this);
        factoryCKCXlistAdapter = new FactoryCKCXlistAdapter(LogisticsCKCXActivity.this, dataList);
        fac_ckcx_listview_cklb.setAdapter(factoryCKCXlistAdapter);
    }


    @Override
    public void onClick(View v) {
        // The back image and the search button share this listener, so the view id decides the
        // action.
        int i = v.getId();
        if (i == R.id.bottom_iv_back) {
            finish();

        } else if (i == R.id.fac_ckcx_btn_search) {
            KeyBoardUtil.closeKeybord(fac_ckcx_et_inputdh);
            // Trimming makes whitespace-only input count as empty, which shows a toast and sends
            // no request.
            String thiscode = fac_ckcx_et_inputdh.getText().toString().trim();
            if (TextUtils.isEmpty(thiscode)) {
                Toast.makeText(BaseApplication.appContext, "请输入正确的单号！", Toast.LENGTH_SHORT).show();
            } else {
                queryCKRK(thiscode);
            }

        }
    }

    private void queryCKRK(String ckrk_code_et) {
        HttpParams params = new HttpParams();
        params.put("type", "906", new boolean[0]);
        params.put("ckdcode", ckrk_code_et, new boolean[0]);
        // The device id, MAC and department constants go with every query alongside the document
        // number and ckdtype.
        params.put("dcode", Constants.DEVICEID, new boolean[0]);
        params.put("mac", Constants.MAC, new boolean[0]);
        params.put("depart_type", Constants.DEPART_TYPE, new boolean[0]);
        params.put("depart_code", Constants.DEPARTURE_CODE, new boolean[0]);
        params.put("ckdtype", ckdtype, new boolean[0]);

        String url = URL.URL_QUERY_BYDH;
        if (TextUtils.equals(BaseActivity.ACTION_ACTIVITY_LogisticsCKCX, intentAction)) {
            url = URL.URL_QUERY_BYDH;
        } else if (TextUtils.equals(BaseActivity.ACTION_ACTIVITY_LogisticsRKCX, intentAction)) {
            url = URL.URL_QUERY_BYDH;

        }
        // tag(this) is what lets onDestroy cancel this request by the activity.
        OkGo.get(url)
                .tag(this)
                .params(params)
                .execute(new DialogCallback(this) {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        dataList.clear();
                        if (!TextUtils.isEmpty(s)) {
                            factoryGuige(s, fac_ckcx_et_inputdh.getText().toString().trim());

                        } else {
                            Toast.makeText(BaseApplication.appContext, "服务器异常, 返回空数据！！", Toast.LENGTH_SHORT).show();
                            HankookLog.info(LogTag, "单号：" + fac_ckcx_et_inputdh.getText().toString().trim() + "---服务器返回空数据，未提交!");
                        }
                        factoryCKCXlistAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Runs DialogCallback's own error handling first; dataList is not cleared
                        // here, so earlier results stay on screen.
                        super.onError(call, response, e);
                        Toast.makeText(BaseApplication.appContext, "请求错误！！", Toast.LENGTH_SHORT).show();
                        HankookLog.info(LogTag, "单号：" + fac_ckcx_et_inputdh.getText().toString().trim() + "---网络请求错误，未提交!", e, response);
                    }
                });

    }

    /**
     * 解析服务器返回的json，得到单号对应的规格列表
     *
     * @param response 服务器返回的结果（一般为json格式）
     * @param thiscode 查询的单号
     */
    public void factoryGuige(String response, String thiscode) {
        // The response is expected as an object with "status" and "data" fields, and optString
        // yields "" for a missing key. For example, status "success" with data "[]" takes the "no
        // data" branch, while any other status shows the data text itself as the toast message.
        try {
            JSONObject jobj = new JSONObject(response);
            String status = jobj.optString("status");
            String data = jobj.optString("data");
            if ("success".equals(status)) {
                if (!TextUtils.isEmpty(data) && !"[]".equals(data)) {
                    // Throws JSONException if data is not an array; this happens before any row is
                    // added and is caught below.
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject info = jsonArray.optJSONObject(i);
                        FactoryCKBean factoryCKBean = new FactoryCKBean();

                        factoryCKBean.setThsl(info.optString("TQ"));// 提取数量
                        factoryCKBean.setGgcode(info.optString("MATRN"));// 规格代码
                        factoryCKBean.setXqsl(info.optString("RQ"));// 需求数量
                        factoryCKBean.setSjsl(info.optString("AQ"));//实际数量
                        factoryCKBean.setCkdcode(info.optString("DELIVERY"));
                        factoryCKBean.setGgms(info.optString("DESCR"));//规格描述信息
                        factoryCKBean.setKunnr(info.optString("KUNNR"));// 送达方
                        factoryCKBean.setStatus(info.optString("STATUS"));// 状态标记

                        // ORDER_TYPE is copied into each row's ckdType field.
                        factoryCKBean.setCkdType(info.optString("ORDER_TYPE")); // 出入库类型
                        dataList.add(factoryCKBean);

                    }

                    // Because the list was cleared before parsing, its size equals the number of
                    // rows in this response; for example, three array elements log "共 3 条".
                    HankookLog.info(LogTag, "查询规格信息,出库单：" + thiscode + ",共 " + dataList.size() + " 条规格信息!");
                } else {
                    Toast.makeText(BaseApplication.appContext, "没有数据！", Toast.LENGTH_SHORT).show();
                    HankookLog.info(LogTag, "单号：" + thiscode + ",共  0  条规格信息!");
                }
            } else {
                Toast.makeText(BaseApplication.appContext, data, Toast.LENGTH_SHORT).show();
                HankookLog.info(LogTag, " 单号：" + thiscode + "," + data + "---失败!");
            }
        } catch (JSONException e) {
            // A parse failure is logged and shown as a toast, and the caller still notifies the
            // adapter of the now-empty list.
            HankookLog.info(LogTag, " 单号：" + thiscode + "---网络或服务器异常!");
            Toast.makeText(BaseApplication.appContext, "网络异常或者服务器异常", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending under this activity's tag, so its callbacks do not run
        // against a destroyed screen.
        OkGo.getInstance().cancelTag(this);
    }
}
