/*
 * Robolectric tests that drive the outbound screens against a local test server. Each test logs in
 * with a device id and opens a menu tile, then picks an order and a spec row. It then scans
 * barcodes on the detail screen and checks the labels, toasts and the server's recorded state. The
 * helpers rows and text read list rows and labels. openScan chains the order list, the spec list
 * and the scan screen, and keeps the order-list activity in ck so that result can hand the scan
 * screen's result back to it. Replies arrive on other threads, so most checks go through waitFor.
 */
package com.telnovan.outbound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnovan.bean.FactoryCKBean;
import com.telnovan.http.URL;
import com.telnovan.pda.PdaTest;
import com.telnovan.pda.R;
import com.telnovan.sqlite.HankooktiredbManager;
import com.telnovan.ui.FactoryCKActivity;
import com.telnovan.ui.FactoryCKXQActivity;
import com.telnovan.ui.FactoryWTJActivity;
import com.telnovan.view.FacCKTHSLDialog;
import com.telnovan.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import standin.State;

public class OutboundTest extends PdaTest {

    /** The texts of the list's rows, first column of each, joined by spaces. */
    private static String rows(ListView lv) {
        // Each row is built fresh from the adapter with a null convert view, so the text is read
        // without any layout pass and every row is reached, not only the visible ones.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView a = lv.getAdapter().getView(i, null, lv).findViewById(R.id.item_facck_tv_a);
            // A space goes only between entries, so an empty adapter gives "", which the first
            // test asserts after its empty query.
            sb.append(sb.length() > 0 ? " " : "").append(a.getText());
        }
        return sb.toString();
    }

    /**
     * Throws ClassCastException when the id is not a TextView and NullPointerException when the
     * activity lacks it.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void ordersByDayTypeAndNumber() {
        // DEV-GC is the device whose menu holds the 标准出库 tile; the logistics test logs in as
        // DEV-WL for its own tile.
        MainActivity main = login("DEV-GC");
        // the order types come from the dictionary that the settings screen downloads
        new HankooktiredbManager(app).addDictionaryCode("订单类型", "CKD_TYPE", "OE", "OE", "2");
        FactoryCKActivity ck = tile(main, "标准出库");
        ListView orders = ck.findViewById(R.id.fac_ck_lietview_ckdh);
        // The unfiltered list of the opening query shows both orders, in this order.
        waitFor(() -> rows(orders).startsWith("8000000001 8000000002"));
        // facck_btn_riqiright moves the query to a state with no matching order: the toast appears
        // and the list adapter is emptied.
        ck.findViewById(R.id.facck_btn_riqiright).performClick();
        waitFor(() -> "无出库单信息".equals(toast()));
        assertEquals("", rows(orders));
        ((Spinner) ck.findViewById(R.id.facckcx_spinner_cktype)).setSelection(1);
        idle();
        // facck_btn_riqileft returns to the first query with the type filter still set, so only
        // the second order is left.
        ck.findViewById(R.id.facck_btn_riqileft).performClick();
        waitFor(() -> orders.getAdapter().getCount() == 1);
        assertEquals("8000000002", rows(orders));
        // ib_facckcx_switch_rq changes the query from the date field to the order-number input
        // used below.
        ck.findViewById(R.id.ib_facckcx_switch_rq).performClick();
        ((EditText) ck.findViewById(R.id.et_facckcx_input_ckdh)).setText("8000000001");
        ck.findViewById(R.id.btn_facckcx_input_ckdh).performClick();
        waitFor(() -> "8000000001".equals(rows(orders)));
    }

    @Test
    public void aNewOrderListDropsTheSpecsOfTheOrderPickedBefore() {
        MainActivity main = login("DEV-GC");
        new HankooktiredbManager(app).addDictionaryCode("订单类型", "CKD_TYPE", "OE", "OE", "2");
        FactoryCKActivity ck = tile(main, "标准出库");
        ListView orders = ck.findViewById(R.id.fac_ck_lietview_ckdh), specs = ck.findViewById(R.id.fac_ck_listview_ltgg);
        waitFor(() -> rows(orders).startsWith("8000000001 8000000002"));
        // Position 1 is 8000000002, the second row of the list loaded above.
        orders.performItemClick(null, 1, 1);
        waitFor(() -> specs.getAdapter().getCount() > 0);
        // the same day again, OE orders only: the list shrinks to one order
        ((Spinner) ck.findViewById(R.id.facckcx_spinner_cktype)).setSelection(1);
        // The date field opens an AlertDialog. Confirming it without a change reruns the query for
        // the same day with the type filter applied.
        ck.findViewById(R.id.tv_facckcx_input_riqi).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "8000000002".equals(rows(orders)));
        specs.performItemClick(null, 0, 0); // no order is picked in the new list: nothing to open, no crash
        // The spec adapter is emptied together with the order list, so specs of the order picked
        // earlier cannot be opened.
        assertEquals(0, specs.getAdapter().getCount());
    }

    /**
     * Set by openScan and read after the scan screen closes, for example to deliver its result and
     * recheck the spec list.
     */
    private FactoryCKActivity ck;

    /** Logs in, opens the outbound tile, picks this order and the spec row at this position: the scan screen. */
    private FactoryCKXQActivity openScan(String mac, String tile, String order, int spec) {
        ck = tile(login(mac), tile);
        ListView orders = ck.findViewById(R.id.fac_ck_lietview_ckdh), specs = ck.findViewById(R.id.fac_ck_listview_ltgg);
        waitFor(() -> rows(orders).contains(order));
        // The order's index among the space-split rows is its list position. The waitFor above
        // ensures the text is present before it is looked up.
        int at = Arrays.asList(rows(orders).split(" ")).indexOf(order);
        orders.performItemClick(null, at, at);
        // Waits until the list has more than spec rows, so that position spec exists before it is
        // clicked.
        waitFor(() -> specs.getAdapter().getCount() > spec);
        specs.performItemClick(null, spec, spec);
        // The spec click starts the detail activity. next builds it and records its request code
        // for a later result call.
        return next(ck);
    }

    /**
     * scan writes the code into fac_ckxq_et_tmsr and idles the looper. The counter label then
     * changes only once the server has replied, hence the wait of up to ten seconds.
     */
    private void scanAndWait(FactoryCKXQActivity xq, String code, int label, String expected) {
        scan(xq, R.id.fac_ckxq_et_tmsr, code);
        waitFor(() -> expected.equals(text(xq, label)));
    }

    @Test
    public void specListOpensTheScanScreenWithTheOrdersCounts() {
        FactoryCKXQActivity xq = openScan("DEV-GC", "标准出库", "8000000001", 1);
        assertEquals("1000001 1000002", rows(ck.findViewById(R.id.fac_ck_listview_ltgg)));
        assertEquals("工厂出库详情", text(xq, R.id.bottom_tv_tittle));
        // Order, spec code, spec description, destination, demand 2 and actual count 0 of the
        // second spec row.
        assertEquals("8000000001 1000002 205/55R16,91V,K425,HANKOOK,STD 物流中心 2 0",
                text(xq, R.id.fac_ckxq_tv_ckdh) + " " + text(xq, R.id.fac_ckxq_tv_ggdm) + " " + text(xq, R.id.fac_ckxq_tv_ggms) + " "
                        + text(xq, R.id.fac_ckxq_tv_ckdx) + " " + text(xq, R.id.fac_ckxq_tv_xqsl) + " " + text(xq, R.id.fac_ckxq_tv_sjsl));
    }

    @Test
    public void scanCountsSuccessNoInfoRepeatAndStopsAtTheDemand() {
        FactoryCKXQActivity xq = openScan("DEV-GC", "标准出库", "8000000001", 0);
        // A success raises cgsl to 1. The server books the tyre to the order and clears its STOCK.
        scanAndWait(xq, "1000000001", R.id.fac_ckxq_tv_cgsl, "1");
        assertEquals("8000000001", server.state.tyre("1000000001").get("PO_DELIVERY"));
        assertEquals("", server.state.tyre("1000000001").get("STOCK"));
        scanAndWait(xq, "1999999999", R.id.fac_ckxq_tv_wqbsl, "1");
        // The no-info scan leaves an alert open, and it is confirmed before the next scan.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        scanAndWait(xq, "1000000001", R.id.fac_ckxq_tv_cfsl, "1");
        assertEquals("重复扫描", toast());
        scanAndWait(xq, "1000000002", R.id.fac_ckxq_tv_cgsl, "2");
        // The third success brings the actual count to 3, which equals this row's demand (the
        // demand dialog test raises it from 3 to 4).
        scanAndWait(xq, "1000000003", R.id.fac_ckxq_tv_sjsl, "3");
        // The reject is checked right after the looper idles, with no wait. The unchanged STOCK of
        // 1000 shows the server never booked the fourth tyre.
        scan(xq, R.id.fac_ckxq_et_tmsr, "1000000004");
        assertEquals("已超出需求数量，若继续扫码，请修改需求数量", toast());
        assertEquals("1000", server.state.tyre("1000000004").get("STOCK"));
    }

    @Test
    public void anOeOrderTakesScansPastItsDemand() {
        FactoryCKXQActivity xq = openScan("DEV-GC", "标准出库", "8000000002", 0);
        // This OE row starts with demand 1 and actual 1, so the scan below already goes past the
        // demand.
        assertEquals("1 1", text(xq, R.id.fac_ckxq_tv_xqsl) + " " + text(xq, R.id.fac_ckxq_tv_sjsl));
        scanAndWait(xq, "1000000005", R.id.fac_ckxq_tv_sjsl, "2");
        assertEquals("8000000002", server.state.tyre("1000000005").get("PO_DELIVERY"));
    }

    @Test
    public void refreshActualCountNoInfoAndReturnedLists() throws Exception {
        FactoryCKXQActivity xq = openScan("DEV-GC", "标准出库", "8000000001", 1);
        // The server's threads read this state while answering, so the changes are made while
        // holding its lock.
        synchronized (server.state) {
            // another device ships one tyre and scans an unknown one; one tyre came back
            server.state.ship("DEV-X", "1000", "8000000001", "1000002", "1000000006", false);
            server.state.ship("DEV-X", "1000", "8000000001", "1000002", "1999999998", false);
            Map<String, Object> line = server.state.line(server.state.order("8000000001"), "1000002");
            line.put("TQ", "1");
            State.list(line, "returns").add(Map.of("BARCODE", "1000000007", "UPDATIME", State.now()));
        }
        xq.findViewById(R.id.fac_ckxq_tv_sjsl).performClick();
        // Clicking the actual-count label refetches it together with the returned count. Each is
        // 1: the shipment of DEV-X and the one returned tyre.
        waitFor(() -> "1 1".equals(text(xq, R.id.fac_ckxq_tv_sjsl) + " " + text(xq, R.id.fac_ckxq_tv_thsl)));
        xq.findViewById(R.id.fac_ckxq_tv_wqbsl).performClick();
        waitFor(() -> "1".equals(text(xq, R.id.fac_ckxq_tv_wqbsl)));
        // The no-info dialog's list uses rows with item_facck_tv_a, which is why rows can read it.
        // It holds the unknown barcode shipped by DEV-X.
        assertEquals("1999999998", rows(ShadowDialog.getLatestDialog().findViewById(R.id.factory_chuku_wqbsj_listvalue)));
        xq.findViewById(R.id.fac_ckxq_tv_thsl).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FacCKTHSLDialog);
        // The returns dialog shows the returned barcode 1000000007 with its first two and last
        // four digits kept and the middle masked.
        assertEquals("10****0007", rows(ShadowDialog.getLatestDialog().findViewById(R.id.facckxq_tqlist)));
    }

    @Test
    public void leavingSendsTheCountersAndTheSpecListReloadsWithTheRaisedDemand() {
        FactoryCKXQActivity xq = openScan("DEV-GC", "标准出库", "8000000001", 0);
        xq.findViewById(R.id.fac_ckxq_tv_xqsl).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // One plus step raises the demand from 3 to 4 before the dialog is confirmed.
        d.findViewById(R.id.xqsl_tv_plus).performClick();
        d.findViewById(R.id.xqsl_tv_ok).performClick();
        assertEquals("4", text(xq, R.id.fac_ckxq_tv_xqsl));
        xq.findViewById(R.id.bottom_iv_back).performClick();
        // Leaving asks for confirmation. Confirming finishes the screen and posts its counters to
        // the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.main_lay_tv_ok).performClick();
        assertTrue(xq.isFinishing());
        waitFor(() -> !server.state.counters.isEmpty());
        assertEquals("gcck {rq=4, aq=0, cgsl=0, cfsl=0, cwsl=0, xqrsl=0, wtjsl=0}",
                server.state.counters.get(0).get("ctype") + " " + server.state.counters.get(0).get("clist"));
        result(xq, ck);
        ListView specs = ck.findViewById(R.id.fac_ck_listview_ltgg);
        // After the result is handed back, the spec list reloads. Row 0 shows actual/demand as 0/4
        // with no returns.
        waitFor(() -> "0/4 退0".equals(((TextView) specs.getAdapter().getView(0, null, specs).findViewById(R.id.item_facck_tv_c)).getText().toString()));
    }

    @Test
    public void scansKeptWhileTheServerIsDownAreSentOrCancelledFromTheUnsubmittedList() {
        FactoryCKXQActivity xq = openScan("DEV-GC", "标准出库", "8000000001", 1);
        String live = URL.URL_FACTORY_BARCODE;
        // Port 1 on the loopback refuses the connection, so both scans fail to send and are kept
        // locally, raising fac_ck_tv_wtj to 2.
        URL.URL_FACTORY_BARCODE = "http://127.0.0.1:1/hankookpda/ckgc/dockdck";
        scanAndWait(xq, "1000000007", R.id.fac_ck_tv_wtj, "1");
        scanAndWait(xq, "1000000008", R.id.fac_ck_tv_wtj, "2");
        // The address is restored before the unsubmitted list opens, so that list's submit reaches
        // the server.
        URL.URL_FACTORY_BARCODE = live;
        xq.findViewById(R.id.fac_ck_tv_wtj).performClick();
        FactoryWTJActivity wtj = next(xq);
        ListView lv = wtj.findViewById(R.id.fac_wtj_lv_wtjtm);
        assertEquals(2, lv.getAdapter().getCount());
        // Row 1 holds 1000000008, the second barcode kept.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        wtj.findViewById(R.id.facwtj_btn_cx).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.main_lay_tv_ok).performClick();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("1000000007", ((FactoryCKBean) lv.getAdapter().getItem(0)).getBarcode());
        Cursor c = new HankooktiredbManager(app).ExecSQLForCursor("select STATUS from BCM_DELIVERY_DETAIL where BARCODE='1000000008'");
        c.moveToFirst();
        // The cancelled barcode leaves the list but stays in the local table with STATUS -1.
        assertEquals("-1", c.getString(0));
        c.close();
        // Submitting sends the one row left. The toast sums up one success and no other outcome.
        wtj.findViewById(R.id.facwtj_btn_ck).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 0);
        assertEquals("成功1条，无情报0条，重复0条，需确认0条", toast());
        assertEquals("8000000001", server.state.tyre("1000000007").get("PO_DELIVERY"));
        wtj.findViewById(R.id.bottom_iv_back).performClick();
        result(wtj, xq);
        // The handed-back result refreshes the scan screen: one success and no scans left
        // unsubmitted.
        assertEquals("1 0", text(xq, R.id.fac_ckxq_tv_cgsl) + " " + text(xq, R.id.fac_ck_tv_wtj));
    }

    @Test
    public void logisticsOutboundShipsFromTheLogisticsStock() {
        FactoryCKXQActivity xq = openScan("DEV-WL", "物流出库", "8100000001", 0);
        assertEquals("8100000001 物流出库详情", text(xq, R.id.fac_ckxq_tv_ckdh) + " " + text(xq, R.id.bottom_tv_tittle));
        scanAndWait(xq, "1000000009", R.id.fac_ckxq_tv_cgsl, "1");
        // A logistics shipment books the tyre under WO_DELIVERY rather than PO_DELIVERY, and
        // raises the line's AQ to 1.
        assertEquals("8100000001 1", server.state.tyre("1000000009").get("WO_DELIVERY") + " "
                + server.state.line(server.state.order("8100000001"), "1000001").get("AQ"));
    }
}
