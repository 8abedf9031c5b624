/*
 * Screen that lists the barcodes stored locally as not yet submitted for one order (the parcelable
 * "ckd" extra), lets the user tick rows, and either deletes the ticked ones from that state or
 * pushes the order's pending rows to the server in one request. The list, the ticked subset and
 * the adapter's static selection map are three pieces of state kept in step by the click handlers.
 * After every cancel or successful upload they are rebuilt together from the database. Server
 * counters accumulate in this activity and go back to the caller as the result intent when the
 * user leaves by the back key or the back icon.
 */
package com.telnovan.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.adapter.FactoryWTJlistAdapter;
import com.telnovan.base.BaseActivity;
import com.telnovan.base.BaseApplication;
import com.telnovan.base.BaseDialog;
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

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FactoryWTJActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox facwtj_ckb_quanxuan;
    private ListView fac_wtj_lv_wtjtm;
    private HankooktiredbManager db;
    private FactoryCKBean ckBean;
    /**
     * Rows currently shown, always reloaded from db.queryWtjData for the order code and ggcode of
     * ckBean; the adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<FactoryCKBean> wtjBarcode = new ArrayList<>();
    private FactoryWTJlistAdapter wtJlistAdapter;
    /**
     * Ticked rows, used only by cancelWTJ; membership is tested with contains, so a row is kept at
     * most once.
     */
    private List<FactoryCKBean> selectedBarcode = new ArrayList<>();
    private String LogTag = "出库未提交";
    /**
     * The four counters are summed over every successful batch upload during this activity's life
     * and returned to the caller on exit, so they start at zero each time the screen is opened.
     */
    private int okCount = 0;
    private int errCount = 0;
    private int repeatCount = 0;
    private int badCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_wtj);
        db = new HankooktiredbManager(this);
        // ckBean must be read before initView, which shows its fields and throws if the extra was
        // missing.
        ckBean = getIntent().getParcelableExtra("ckd");
        // initView runs first because initData attaches the adapter and listeners to the views it
        // looks up.
        initView();
        initData();
        UserConfig.loadConfig();
    }

    private void initData() {
        wtjBarcode.clear();
        // Loads the pending rows for this order and ggcode pair; an empty result still gets an
        // adapter, so the list simply shows nothing.
        wtjBarcode.addAll(db.queryWtjData(ckBean.getCkdcode(), ckBean.getGgcode()));
        wtJlistAdapter = new FactoryWTJlistAdapter(this, wtjBarcode);
        fac_wtj_lv_wtjtm.setAdapter(wtJlistAdapter);
        facwtj_ckb_quanxuan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no rows, ticking select-all is undone at once and a toast is shown instead,
                // so the box can never stay checked over an empty list.
                if (wtjBarcode.size() > 0) {
                    for (int i = 0; i < wtjBarcode.size(); i++) {
                        // Each position in the adapter's static selection map is set to the box
                        // state, so the row checkboxes redraw to match after notifyDataSetChanged
                        // below.
                        FactoryWTJlistAdapter.getIsSelected().put(i, facwtj_ckb_quanxuan.isChecked());
                        if (facwtj_ckb_quanxuan.isChecked()) {
                            if (!selectedBarcode.contains(wtjBarcode.get(i))) {
                                selectedBarcode.add(wtjBarcode.get(i));
                            }
                        } else {
                            // Unchecking clears the whole selection; doing it on each pass is
                            // harmless because the list is already empty after the first.
                            selectedBarcode.clear();
                        }
                    }
                } else {
                    Toast.makeText(BaseApplication.appContext, "没有未提交数据！！", Toast.LENGTH_SHORT).show();
                    facwtj_ckb_quanxuan.setChecked(false);
                }
                wtJlistAdapter.notifyDataSetChanged();
            }
        });
        fac_wtj_lv_wtjtm.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The adapter stores its ViewHolder as the row view's tag, so the row's checkbox
                // can be toggled here without looking it up again.
                FactoryWTJlistAdapter.ViewHolder holder = (FactoryWTJlistAdapter.ViewHolder) view.getTag();
                holder.item_wtj_ckb.toggle();
                FactoryWTJlistAdapter.getIsSelected().put(position, holder.item_wtj_ckb.isChecked());
                // keep the clicked barcode in the selection exactly once while it is checked
                FactoryCKBean clicked = wtjBarcode.get(position);
                if (holder.item_wtj_ckb.isChecked()) {
                    if (!selectedBarcode.contains(clicked)) {
                        selectedBarcode.add(clicked);
                    }
                } else {
                    selectedBarcode.remove(clicked);
                }
                // Counts checked positions in the selection map; any unchecked one clears
                // select-all, and the box is checked only when all rows are checked, e.g. 3 rows
                // with 3 checked gives j == 3.
                int j = 0;
                for (int i = 0; i < FactoryWTJlistAdapter.getIsSelected().size(); i++) {
                    if (!FactoryWTJlistAdapter.getIsSelected().get(i, false)) {
                        facwtj_ckb_quanxuan.setChecked(false);
                    } else {
                        j = j + 1;
                    }
                }
                if (j == wtjBarcode.size()) {
                    facwtj_ckb_quanxuan.setChecked(true);
                }
            }
        });
    }

    private void initView() {
        setBottom();
        bottom_tv_tittle = (TextView) findViewById(R.id.bottom_tv_tittle);
        if (bottom_tv_tittle != null) {
            bottom_tv_tittle.setText("未提交");
        }
        ImageView bottom_iv_back = (ImageView) findViewById(R.id.bottom_iv_back);
        if (bottom_iv_back != null) {
            bottom_iv_back.setOnClickListener(this);
        }
        TextView fac_wtj_tv_ckdh = (TextView) findViewById(R.id.fac_wtj_tv_ckdh);
        TextView fac_wtj_tv_ckrq = (TextView) findViewById(R.id.fac_wtj_tv_ckrq);
        if (ckBean != null) {
            fac_wtj_tv_ckdh.setText(ckBean.getCkdcode());
            fac_wtj_tv_ckrq.setText(ckBean.getDateTime());
        } else {
            // A missing extra stops the screen here, before any query could run with a null order.
            throw new NullPointerException("跳转参数为空！！");
        }
        facwtj_ckb_quanxuan = (CheckBox) findViewById(R.id.facwtj_ckb_quanxuan);
        fac_wtj_lv_wtjtm = (ListView) findViewById(R.id.fac_wtj_lv_wtjtm);
        Button facwtj_btn_cx = (Button) findViewById(R.id.facwtj_btn_cx);
        facwtj_btn_cx.setOnClickListener(this);
        Button facwtj_btn_ck = (Button) findViewById(R.id.facwtj_btn_ck);
        facwtj_btn_ck.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Returns the order code, ggcode and the accumulated counters so the caller can
            // refresh its totals; the same result is built in onKeyDown for the hardware back key.
            case R.id.bottom_iv_back:
                Intent i = new Intent();
                i.putExtra("ckdh", ckBean.getCkdcode());
                i.putExtra("ggcode", ckBean.getGgcode());
                i.putExtra("oknum", okCount);
                i.putExtra("errnum", errCount);
                i.putExtra("repeatnum", repeatCount);
                i.putExtra("badnum", badCount);
                setResult(RESULT_OK, i);
                finish();
                break;
            case R.id.facwtj_btn_ck:
                // The UserConfig flag is set true on every press of the upload button and is never
                // reset in this class.
                UserConfig.isGCSDPLTJ = true;
                plCK();
                break;
            case R.id.facwtj_btn_cx:
                cancelWTJ();
                break;

        }
    }

    /**
     * 撤销选择的条码
     */
    private void cancelWTJ() {
        // Cancelling acts only on ticked rows; with none ticked a toast is shown and no dialog
        // opens.
        if (selectedBarcode.size() < 1) {
            Toast.makeText(BaseApplication.appContext, "请选择要撤销的条码", Toast.LENGTH_SHORT).show();
        } else {
            final StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < selectedBarcode.size(); i++) {
                // Builds a comma-separated list of quoted barcodes for the database call, doubling
                // any single quote inside a barcode, e.g. O'X becomes 'O''X'.
                buffer.append("'");
                String barcode = selectedBarcode.get(i).getBarcode();
                buffer.append(barcode == null ? null : barcode.replace("'", "''"));
                buffer.append("',");
            }
            // Reuses the shared input dialog as a plain confirmation: the input field is hidden
            // and a fixed message is shown in its place.
            final Dialog dialog = new BaseDialog(this, R.style.DialogStyle);
            dialog.show();
            TextView main_lay_tv_tittle = (TextView) dialog.findViewById(R.id.main_lay_tv_tittle);
            main_lay_tv_tittle.setText("提示");
            dialog.findViewById(R.id.main_lay_et_input).setVisibility(View.GONE);
            TextView main_lay_tv_msg = (TextView) dialog.findViewById(R.id.main_lay_tv_msg);
            main_lay_tv_msg.setVisibility(View.VISIBLE);
            main_lay_tv_msg.setText("是否确定撤销选择的条码？");
            dialog.findViewById(R.id.main_lay_tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyBoardUtil.closeKeybord(dialog.findViewById(R.id.main_lay_et_input));
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.main_lay_tv_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyBoardUtil.closeKeybord(dialog.findViewById(R.id.main_lay_et_input));
                    // The trailing comma is cut off, so two barcodes A and B are passed as
                    // 'A','B'; the buffer is never empty here because at least one row was ticked.
                    db.cancleWtj(Tools.getFormatTime("yyyyMMddHHmmss"), buffer.toString().substring(0, buffer.toString().length() - 1));
                    selectedBarcode.clear();
                    dialog.dismiss();
                    // After the cancel, the list is reloaded from the database and every selection
                    // flag is cleared, so no stale tick points at a row that has shifted position.
                    wtjBarcode.clear();
                    wtjBarcode.addAll(db.queryWtjData(ckBean.getCkdcode(), ckBean.getGgcode()));
                    wtJlistAdapter.notifyDataSetChanged();
                    facwtj_ckb_quanxuan.setChecked(false);
                    for (int i = 0; i < FactoryWTJlistAdapter.getIsSelected().size(); i++) {
                        FactoryWTJlistAdapter.getIsSelected().put(i, false);
                    }
                    HankookLog.info(LogTag, "PDA撤销条码:" + buffer);
                }
            });
        }
    }

    /**
     * 批量出库
     */
    private void plCK() {
        // The upload payload is every pending row for this order and ggcode read from the
        // database, not the selectedBarcode list; with no rows the request is not sent.
        JSONArray jsonArray = db.queryWtjDatas(ckBean.getCkdcode(), ckBean.getGgcode());
        if (jsonArray != null && jsonArray.length() > 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The array is wrapped as {"datalist": [...]} and sent as the "bl" query parameter
                // together with the device, MAC and departure values from Constants.
                jsonObject.put("datalist", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpParams params = new HttpParams();
            params.put("type", "900", new boolean[0]);
            params.put("dcode", Constants.DEVICEID, new boolean[0]);
            params.put("mac", Constants.MAC, new boolean[0]);
            params.put("depart_type", Constants.DEPART_TYPE, new boolean[0]);
            params.put("depart_code", Constants.DEPARTURE_CODE, new boolean[0]);
            params.put("bl", jsonObject.toString(), new boolean[0]);
            // Tagging the request with this activity lets onDestroy cancel it, so the callback
            // does not run against a finished screen.
            OkGo.get(URL.URL_Service_PLSC)
                    .tag(this)
                    .params(params)
                    .execute(new DialogCallback(FactoryWTJActivity.this) {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            if (!TextUtils.isEmpty(s)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    // Only a "success" status is parsed further; any other status
                                    // shows the server's "data" text as a toast and changes
                                    // nothing locally.
                                    if ("success".equals(jsonObject.optString("status"))) {
                                        String data = jsonObject.optString("data");
                                        JSONObject data_obj = new JSONObject(data);
                                        String oks = data_obj.optString("oks");
                                        String errs = data_obj.optString("errs");
                                        String bads = data_obj.optString("bads");
                                        String repeats = data_obj.optString("repeats");
                                        String msg = data_obj.optString("msg");
                                        String onlyInserts = data_obj.optString("onlyinserts");
                                        // Each count field is parsed with Integer.parseInt; a
                                        // missing or non-numeric value throws, falls into the
                                        // catch below, and the status updates that follow are
                                        // skipped.
                                        okCount = okCount + Integer.parseInt(data_obj.optString("okCount"));
                                        errCount = errCount + Integer.parseInt(data_obj.optString("errCount"));
                                        repeatCount = repeatCount + Integer.parseInt(data_obj.optString("repeatCount"));
                                        badCount = badCount + Integer.parseInt(data_obj.optString("badCount"));
                                        // Each result group returned by the server updates the
                                        // matching local rows with the current timestamp; empty
                                        // groups are skipped.
                                        if (!TextUtils.isEmpty(oks)) {
                                            db.updataOksStatus(Tools.getFormatTime("yyyyMMddHHmmss"), oks);
                                        }
                                        if (!TextUtils.isEmpty(errs)) {
                                            db.updataErrsStatus(Tools.getFormatTime("yyyyMMddHHmmss"), errs);
                                        }
                                        if (!TextUtils.isEmpty(repeats)) {
                                            db.updataRepeatStatus(Tools.getFormatTime("yyyyMMddHHmmss"), repeats);
                                        }
                                        if (!TextUtils.isEmpty(bads)) {
                                            db.updataBadsStatus(Tools.getFormatTime("yyyyMMddHHmmss"), bads);
                                        }
                                        if (!TextUtils.isEmpty(onlyInserts)) {
                                            db.updataOnlyInsertsStatus(Tools.getFormatTime("yyyyMMddHHmmss"), onlyInserts);
                                        }
                                        // Once the status updates are written, the list, the
                                        // selection and the select-all box are reset from the
                                        // database, so rows the server accepted drop out of the
                                        // pending list.
                                        selectedBarcode.clear();
                                        wtjBarcode.clear();
                                        wtjBarcode.addAll(db.queryWtjData(ckBean.getCkdcode(), ckBean.getGgcode()));
                                        wtJlistAdapter.notifyDataSetChanged();
                                        for (int i = 0; i < FactoryWTJlistAdapter.getIsSelected().size(); i++) {
                                            FactoryWTJlistAdapter.getIsSelected().put(i, false);
                                        }
                                        facwtj_ckb_quanxuan.setChecked(false);
                                        Toast.makeText(BaseApplication.appContext, msg, Toast.LENGTH_LONG).show();
                                        // The log text uses the running totals, not only this
                                        // batch's counts, next to this batch's barcode lists.
                                        String log_msg = "后台自动上传," +
                                                "成功量：" + okCount + ",条码为： " + oks +
                                                ",重复量：" + repeatCount + ",条码为： " + repeats +
                                                ",错误量：" + errCount + ",条码为： " + errs;
                                        HankookLog.info(LogTag, log_msg);

                                    } else {
                                        Toast.makeText(BaseApplication.appContext, jsonObject.optString("data"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(BaseApplication.appContext, "数据错误", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // An empty response body is treated as a network or server failure
                                // and leaves the local data untouched.
                                Toast.makeText(BaseApplication.appContext, "网络异常或者服务器异常", Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // The base callback's handling runs first; the message or response
                            // text is then logged, preferring the exception when both exist.
                            super.onError(call, response, e);
                            Toast.makeText(FactoryWTJActivity.this, "请求错误！！", Toast.LENGTH_SHORT).show();
                            if (e != null) {
                                HankookLog.info(LogTag, "出库未提交-批量出库---" + e.getMessage());
                            } else if (response != null) {
                                HankookLog.info(LogTag, "出库未提交-批量出库---" + response.toString());
                            }
                        }
                    });
        } else {
            Toast.makeText(BaseApplication.appContext, "你没选择要出库的条码！！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key is passed on; every other key event is consumed here and never reaches
        // the views.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key returns the same result intent as the back icon before finishing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent();
            i.putExtra("ckdh", ckBean.getCkdcode());
            i.putExtra("ggcode", ckBean.getGgcode());
            i.putExtra("oknum", okCount);
            i.putExtra("errnum", errCount);
            i.putExtra("repeatnum", repeatCount);
            i.putExtra("badnum", badCount);
            setResult(RESULT_OK, i);
            finish();
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database helper opened in onCreate is closed here, and any upload still tagged with
        // this activity is cancelled.
        if (db != null) {
            db.closeDatabase();
        }
        OkGo.getInstance().cancelTag(this);
    }
}
