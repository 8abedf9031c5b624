package com.telnovan.outbound;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnovan.pda.PdaTest;
import com.telnovan.pda.R;
import com.telnovan.sqlite.HankooktiredbManager;
import com.telnovan.ui.FactoryCKActivity;
import com.telnovan.ui.FactoryCKXQActivity;
import com.telnovan.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OutboundTest extends PdaTest {

    /** The texts of the list's rows, first column of each, joined by spaces. */
    private static String rows(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView a = lv.getAdapter().getView(i, null, lv).findViewById(R.id.item_facck_tv_a);
            sb.append(sb.length() > 0 ? " " : "").append(a.getText());
        }
        return sb.toString();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void ordersByDayTypeAndNumber() {
        MainActivity main = login("DEV-GC");
        // the order types come from the dictionary that the settings screen downloads
        new HankooktiredbManager(app).addDictionaryCode("订单类型", "CKD_TYPE", "OE", "OE", "2");
        FactoryCKActivity ck = tile(main, "标准出库");
        ListView orders = ck.findViewById(R.id.fac_ck_lietview_ckdh);
        waitFor(() -> orders.getAdapter().getCount() == 2);
        assertEquals("8000000001 8000000002", rows(orders));
        ck.findViewById(R.id.facck_btn_riqiright).performClick();
        waitFor(() -> "无出库单信息".equals(toast()));
        assertEquals("", rows(orders));
        ((Spinner) ck.findViewById(R.id.facckcx_spinner_cktype)).setSelection(1);
        idle();
        ck.findViewById(R.id.facck_btn_riqileft).performClick();
        waitFor(() -> orders.getAdapter().getCount() == 1);
        assertEquals("8000000002", rows(orders));
        ck.findViewById(R.id.ib_facckcx_switch_rq).performClick();
        ((EditText) ck.findViewById(R.id.et_facckcx_input_ckdh)).setText("8000000001");
        ck.findViewById(R.id.btn_facckcx_input_ckdh).performClick();
        waitFor(() -> "8000000001".equals(rows(orders)));
    }

    private FactoryCKActivity ck;

    /** Logs in, opens the outbound tile, picks the order and spec rows at these positions: the scan screen. */
    private FactoryCKXQActivity openScan(String mac, String tile, int order, int spec) {
        ck = tile(login(mac), tile);
        ListView orders = ck.findViewById(R.id.fac_ck_lietview_ckdh), specs = ck.findViewById(R.id.fac_ck_listview_ltgg);
        waitFor(() -> orders.getAdapter().getCount() > order);
        orders.performItemClick(null, order, order);
        waitFor(() -> specs.getAdapter().getCount() > spec);
        specs.performItemClick(null, spec, spec);
        return next(ck);
    }

    private void scanAndWait(FactoryCKXQActivity xq, String code, int label, String expected) {
        scan(xq, R.id.fac_ckxq_et_tmsr, code);
        waitFor(() -> expected.equals(text(xq, label)));
    }

    @Test
    public void specListOpensTheScanScreenWithTheOrdersCounts() {
        FactoryCKXQActivity xq = openScan("DEV-GC", "标准出库", 0, 1);
        assertEquals("1000001 1000002", rows(ck.findViewById(R.id.fac_ck_listview_ltgg)));
        assertEquals("工厂出库详情", text(xq, R.id.bottom_tv_tittle));
        assertEquals("8000000001 1000002 205/55R16,91V,K425,HANKOOK,STD 物流中心 2 0",
                text(xq, R.id.fac_ckxq_tv_ckdh) + " " + text(xq, R.id.fac_ckxq_tv_ggdm) + " " + text(xq, R.id.fac_ckxq_tv_ggms) + " "
                        + text(xq, R.id.fac_ckxq_tv_ckdx) + " " + text(xq, R.id.fac_ckxq_tv_xqsl) + " " + text(xq, R.id.fac_ckxq_tv_sjsl));
    }

    @Test
    public void scanCountsSuccessNoInfoRepeatAndStopsAtTheDemand() {
        FactoryCKXQActivity xq = openScan("DEV-GC", "标准出库", 0, 0);
        scanAndWait(xq, "1000000001", R.id.fac_ckxq_tv_cgsl, "1");
        assertEquals("8000000001", server.state.tyre("1000000001").get("PO_DELIVERY"));
        assertEquals("", server.state.tyre("1000000001").get("STOCK"));
        scanAndWait(xq, "1999999999", R.id.fac_ckxq_tv_wqbsl, "1");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        scanAndWait(xq, "1000000001", R.id.fac_ckxq_tv_cfsl, "1");
        assertEquals("重复扫描", toast());
        scanAndWait(xq, "1000000002", R.id.fac_ckxq_tv_cgsl, "2");
        scanAndWait(xq, "1000000003", R.id.fac_ckxq_tv_sjsl, "3");
        scan(xq, R.id.fac_ckxq_et_tmsr, "1000000004");
        assertEquals("已超出需求数量，若继续扫码，请修改需求数量", toast());
        assertEquals("1000", server.state.tyre("1000000004").get("STOCK"));
    }
}
