/*
 * Runs the factory outbound-order lookup screen: the user types an order number, and the code
 * sends it with device and department values from Constants to URL_QUERY_BYDH and shows the
 * returned rows in a list. A click on the search button calls facCKCX, whose OkGo callback clears
 * dataList and passes the response text to factoryGuige. factoryGuige parses the rows into
 * FactoryCKBean objects in that same list. The callback then calls notifyDataSetChanged on the
 * adapter that wraps the list, so the screen redraws.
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

public class FactoryCKCXActivity extends BaseActivity implements View.OnClickListener{
    private String TAG="FactoryCKCXActivity";
    private String LogTag="工厂出库查询";
    private EditText fac_ckcx_et_inputdh;
    /**
     * The adapter holds this same list instance, so it must only be cleared and refilled in place,
     * never reassigned, or the ListView would keep showing a stale list.
     */
    private List<FactoryCKBean> dataList=new ArrayList<>();
    private ListView fac_ckcx_listview_cklb;
    private FactoryCKCXlistAdapter factoryCKCXlistAdapter;
    /**
     * The shown code only ever sets this to "1", and it is sent unchanged as the ckdtype request
     * parameter.
     */
    private String ckdtype = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_ckcx2);
        initView();
        initData();
    }

    /**
     * Must run after initView, because fac_ckcx_listview_cklb is only assigned there and would
     * otherwise still be null.
     */
    private void initData() {
        factoryCKCXlistAdapter = new FactoryCKCXlistAdapter(FactoryCKCXActivity.this, dataList);
        fac_ckcx_listview_cklb.setAdapter(factoryCKCXlistAdapter);
    }

    private void initView() {
        setBottom();
        // bottom_tv_tittle is not declared in this class, so it is a field inherited from
        // BaseActivity.
        bottom_tv_tittle = (TextView) findViewById(R.id.bottom_tv_tittle);
        bottom_tv_tittle.setText("出库查询");
        ckdtype = "1";

        ImageView bottom_iv_back = (ImageView) findViewById(R.id.bottom_iv_back);
        // The back button is optional in the layout, so a missing view just leaves back navigation
        // to the system.
        if (null != bottom_iv_back) {
            bottom_iv_back.setOnClickListener(this);
        }
        fac_ckcx_et_inputdh = (EditText) findViewById(R.id.fac_ckcx_et_inputdh);
        fac_ckcx_et_inputdh.setHint("请输入出库单号");
        Button fac_ckcx_btn_search=(Button)findViewById(R.id.fac_ckcx_btn_search);
        fac_ckcx_btn_search.setOnClickListener(this);

        fac_ckcx_listview_cklb = (ListView) findViewById(R.id.fac_ckcx_listview_cklb);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_iv_back:
                FactoryCKCXActivity.this.finish();
                break;
            case R.id.fac_ckcx_btn_search:
                KeyBoardUtil.closeKeybord(fac_ckcx_et_inputdh);
                // Because of the trim, input made only of spaces counts as empty and shows the
                // toast instead of sending a request.
                String inputdh = fac_ckcx_et_inputdh.getText().toString().trim();
                //验证单号
                if (!TextUtils.isEmpty(inputdh)) {
                    //工厂出库查询
                    facCKCX(inputdh);
                } else {
                    Toast.makeText(BaseApplication.appContext, "请输入正确的单号！！", Toast.LENGTH_SHORT).show();
                }
        }
    }

    private void facCKCX(final String inputdh) {
        HttpParams params = new HttpParams();
        params.put("type", "906");
        params.put("ckdcode", inputdh);
        params.put("dcode", Constants.DEVICEID);
        params.put("mac", Constants.MAC);
        params.put("depart_type", Constants.DEPART_TYPE);
        params.put("depart_code", Constants.DEPARTURE_CODE);
        params.put("ckdtype", ckdtype);
        // Tagging the request with this activity lets onDestroy cancel it by the same tag.
        OkGo.<String>get(URL.URL_QUERY_BYDH)
                .tag(this)
                .params(params)
                .execute(new DialogCallback(FactoryCKCXActivity.this) {
                    @Override
                    public void onSuccess(String s1, Call call, Response response) {
                        // The old rows are cleared only when a response arrives, so a failed
                        // request in onError leaves the previous results on screen.
                        dataList.clear();
                        if (!TextUtils.isEmpty(s1)) {
                            //解析 并 显示数据
                            factoryGuige(s1, fac_ckcx_et_inputdh.getText().toString().trim());
                        } else {
                            Toast.makeText(BaseApplication.appContext, "服务器异常, 返回空数据！！", Toast.LENGTH_SHORT).show();
                            HankookLog.info(LogTag, "单号：" + fac_ckcx_et_inputdh.getText().toString().trim() + "---服务器返回空数据，未提交!");
                        }
                        // This runs on every success, including empty or unparsable replies, so
                        // the list then shows no rows.
                        factoryCKCXlistAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Toast.makeText(BaseApplication.appContext, "请求错误！！", Toast.LENGTH_SHORT).show();
                        // Only one detail is logged: the exception message first, then the
                        // response, then nothing extra.
                        if (null != e) {
                            //日志记录
                            HankookLog.info(LogTag, "单号：" + fac_ckcx_et_inputdh.getText().toString().trim() + "---网络请求错误，未提交!" + e.getMessage());
                        } else if (null != response) {
                            //日志记录
                            HankookLog.info(LogTag, "单号：" + fac_ckcx_et_inputdh.getText().toString().trim() + "---网络请求错误，未提交!" + response.toString());
                        } else {
                            //日志记录
                            HankookLog.info(LogTag, "单号：" + fac_ckcx_et_inputdh.getText().toString().trim() + "---网络请求错误，未提交!");
                        }
                    }
                });
    }

    /**
     * 工厂出库规格信息
     *
     * @param ckbar  出库单号
     */
    public void factoryGuige(String data2, String ckbar) {
        // The input is expected to be a JSON object with "status" and "data"; optString returns ""
        // for a missing key, so an absent data field falls into the "no data" branch.
        try {
            JSONObject json = new JSONObject(data2);
            String status = json.optString("status");
            String data = json.optString("data");
            // On any status other than "success", the text in data is shown directly as the error
            // toast.
            if ("success".equals(status)) {
                // Both "" and "[]" mean zero rows. For example, {"status":"success","data":"[]"}
                // shows the toast and adds nothing.
                if (TextUtils.isEmpty(data) || "[]".equals(data)) {
                    Toast.makeText(BaseApplication.appContext, "没有数据！", Toast.LENGTH_SHORT).show();
                    HankookLog.info(LogTag, "单号：" + ckbar + ",共  " + 0 + "  条规格信息!");
                } else {
                    //请求成功
                    JSONArray json1 = new JSONArray(data);
                    for (int i = 0; i < json1.length(); i++) {
                        JSONObject gg_info = json1.optJSONObject(i);
                        FactoryCKBean factoryKcckBean = new FactoryCKBean();
                        factoryKcckBean.setThsl(gg_info.optString("TQ"));
                        factoryKcckBean.setGgcode(gg_info.optString("MATRN"));
                        factoryKcckBean.setXqsl(gg_info.optString("RQ"));
                        factoryKcckBean.setSjsl(gg_info.optString("AQ"));
                        factoryKcckBean.setCkdcode(gg_info.optString("DELIVERY"));
                        factoryKcckBean.setGgms(gg_info.optString("DESCR"));
                        factoryKcckBean.setKunnr(gg_info.optString("KUNNR"));
                        factoryKcckBean.setStatus(gg_info.optString("STATUS"));
                        factoryKcckBean.setCkdType(gg_info.optString("ORDER_TYPE"));
                        //加入集合
                        dataList.add(factoryKcckBean);
                    }
                    // The count is correct because onSuccess emptied dataList just before this
                    // method was called.
                    HankookLog.info(LogTag, "查询规格信息,出库单：" + ckbar + ",共 " + dataList.size() + " 条规格信息!");
                }
            } else {
                Toast.makeText(BaseApplication.appContext, data, Toast.LENGTH_SHORT).show();
                HankookLog.info(LogTag, " 单号：" + ckbar + "," + data + "---失败!");
            }
        } catch (JSONException e) {
            HankookLog.info(LogTag, " 单号：" + ckbar + "---网络或服务器异常!");
            Toast.makeText(BaseApplication.appContext, "网络异常或者服务器异常", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still running, so its callback does not try to update views of a
        // destroyed activity.
        OkGo.getInstance().cancelTag(this);
    }
}
