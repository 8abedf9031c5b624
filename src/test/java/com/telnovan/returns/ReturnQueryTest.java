/*
 * Drives the return, order-query and stock-count screens through their views against the test
 * server, then checks both what each screen shows and what the server state recorded. Each test
 * logs in as a device (DEV-GC or DEV-WL), opens a screen by its tile label or by intent, and scans
 * codes. Replies arrive asynchronously, so results are awaited with waitFor. The helpers
 * returnTicked, returned, query and line turn a confirmed return, an order line or a query row
 * into short strings that the tests compare.
 */
package com.telnovan.returns;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovan.bean.FactoryCKBean;
import com.telnovan.bean.FactoryThBarcodeInfoBean;
import com.telnovan.pda.PdaTest;
import com.telnovan.pda.R;
import com.telnovan.ui.CarsTuiActivity;
import com.telnovan.ui.FactoryKCPDActivity;
import com.telnovan.ui.FactoryTHActivity;
import com.telnovan.ui.MainActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ReturnQueryTest extends PdaTest {

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the return button and confirms; waits until the list holds {@code left} rows. */
    private void returnTicked(Activity a, int button, ListView list, int left) {
        a.findViewById(button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The return request is asynchronous; the list shrinking to left rows is the sign that the
        // reply has been applied.
        waitFor(() -> list.getCount() == left);
    }

    /** The order line after a return: TQ and the barcodes of its return list. */
    private String returned(String order, String matrn) {
        // Looks up the server's line for this order and spec code; the cast of "returns" assumes a
        // list of row maps.
        Map<String, Object> l = server.state.line(server.state.order(order), matrn);
        StringBuilder sb = new StringBuilder(String.valueOf(l.get("TQ")));
        // Each return entry adds its barcode after a space, so one return of 1000000011 gives "1
        // 1000000011".
        for (Map<String, Object> r : (List<Map<String, Object>>) l.get("returns")) sb.append(' ').append(r.get("BARCODE"));
        return sb.toString();
    }

    @Test
    public void factoryReturnListsShippedTyresKeepsToTheLimitAndReturnsTheTickedOnes() {
        // A limit of 2 makes the third valid scan below hit the quantity limit.
        server.state.device("DEV-GC").put("MAX_TH_NUM", "2");
        FactoryTHActivity th = tile(login("DEV-GC"), "退货");
        ListView list = th.findViewById(R.id.fac_th_listview_thlb);
        // An unknown barcode only raises the "barcode not found" toast and adds no row.
        scan(th, R.id.fac_th_et_smtm, "1999999999");
        waitFor(() -> "条码不存在".equals(toast()));
        scan(th, R.id.fac_th_et_smtm, "1000000011");
        waitFor(() -> list.getCount() == 1);
        scan(th, R.id.fac_th_et_smtm, "1000000012");
        waitFor(() -> list.getCount() == 2);
        scan(th, R.id.fac_th_et_smtm, "1000000001");
        // Checked without waiting: the limit refusal is shown before any request is sent.
        assertEquals("已经超过数量限制，请先提交退货！！", toast());

        // Clicking row 0 ticks it, which the selected-count label then reports as one.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("(已选1条)", text(th, R.id.facth_tv_sltnum));
        returnTicked(th, R.id.facth_btn_tuihuo, list, 1);
        // After the first row is returned, the remaining tyre moves up to row 0.
        assertEquals("1000000012", ((FactoryThBarcodeInfoBean) list.getItemAtPosition(0)).getBARCODE());
        assertEquals(true, server.state.tyre("1000000011").get("RETURNED"));
        assertEquals("1 1000000011", returned("8000000003", "1000002"));
        // the returned code no longer counts against the limit: the next code is looked up
        scan(th, R.id.fac_th_et_smtm, "1000000002");
        waitFor(() -> "1000000002,没有信息！！".equals(toast()));
    }

    @Test
    public void logisticsReturnUsesTheLogisticsShipment() {
        FactoryTHActivity th = tile(login("DEV-WL"), "退货");
        ListView list = th.findViewById(R.id.fac_th_listview_thlb);
        scan(th, R.id.fac_th_et_smtm, "1000000013");
        waitFor(() -> list.getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        returnTicked(th, R.id.facth_btn_tuihuo, list, 0);
        assertEquals("1 1000000013", returned("8100000002", "1000001"));
        // The returned tyre's STOCK becomes "2000", the same value DEV-WL receives into in the
        // query test.
        assertEquals("2000", server.state.tyre("1000000013").get("STOCK"));
    }

    @Test
    public void raceTyreReturnTakesTheScannerBroadcast() {
        MainActivity main = login("DEV-GC");
        // This action opens the race-tyre return screen; next(main) picks up the activity it
        // started.
        main.startActivity(new Intent("hankook.pda.gc.FactoryCarsTH"));
        CarsTuiActivity cars = next(main);
        ListView list = cars.findViewById(R.id.fac_th_listview_thlb_cars);
        // The scanner sends a trailing CR LF, and the label check below shows the screen drops it.
        app.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", "90000001\r\n"));
        waitFor(() -> list.getCount() == 1);
        assertEquals("90000001", text(cars, R.id.fac_th_tv_tm_cars));
        // The select-all box ticks the single row, so one row is reported as selected.
        cars.findViewById(R.id.fac_th_chkb_all_cars).performClick();
        assertEquals("(已选1条)", text(cars, R.id.facth_tv_sltnum_cars));
        returnTicked(cars, R.id.facth_btn_tuihuo_cars, list, 0);
        assertEquals("1 90000001", returned("8000000002", "1000001"));
    }

    /** Types the order number and searches; returns the list of spec lines. */
    private static ListView query(Activity a, String no) {
        ((EditText) a.findViewById(R.id.fac_ckcx_et_inputdh)).setText(no);
        a.findViewById(R.id.fac_ckcx_btn_search).performClick();
        // Returns at once; callers must wait for the asynchronous search to fill the list.
        return a.findViewById(R.id.fac_ckcx_listview_cklb);
    }

    private static String line(ListView list, int i) {
        FactoryCKBean b = (FactoryCKBean) list.getItemAtPosition(i);
        // Formats a row as spec code plus the three quantities, e.g. "1000001 RQ3 AQ0 TQ0".
        return b.getGgcode() + " RQ" + b.getXqsl() + " AQ" + b.getSjsl() + " TQ" + b.getThsl();
    }

    @Test
    public void outboundAndInboundQueriesShowTheOrdersLines() throws Exception {
        Activity out = tile(login("DEV-GC"), "出库查询");
        ListView list = query(out, "8000000001");
        waitFor(() -> list.getCount() == 2);
        assertEquals("1000001 RQ3 AQ0 TQ0", line(list, 0));
        assertEquals("1000002 RQ2 AQ0 TQ0", line(list, 1));
        query(out, "8999999999");
        // The same list view is reused, so the wait needs both the emptied list and the no-data
        // toast.
        waitFor(() -> list.getCount() == 0 && "没有数据！".equals(toast()));

        // Records an inbound receipt for DEV-WL first, which is what makes the line below show
        // AQ1.
        server.state.receive("DEV-WL", "2000", "9000000001", "", "2000000001", true);
        Activity in = tile(login("DEV-WL"), "入库查询");
        assertEquals("入库查询", text(in, R.id.bottom_tv_tittle));
        ListView inList = query(in, "9000000001");
        waitFor(() -> inList.getCount() == 1);
        assertEquals("1000002 RQ2 AQ1 TQ0", line(inList, 0));
    }

    @Test
    public void stockCountChecksScansAgainstTheLockedSpec() {
        FactoryKCPDActivity pd = tile(login("DEV-GC"), "库存盘点");
        // Tapping the spec field opens an input dialog; confirming it looks up the spec's
        // description.
        pd.findViewById(R.id.fac_kcpd_tv_ggdm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.main_lay_et_input)).setText("1000001");
        dialog.findViewById(R.id.main_lay_tv_ok).performClick();
        waitFor(() -> text(pd, R.id.fac_kcpd_tv_ggms).startsWith("225/45R17"));
        // Locks the chosen spec, so later scans are checked against 1000001.
        pd.findViewById(R.id.fac_kcpd_btn_sdgg).performClick();

        scan(pd, R.id.fac_kcpd_tv_tm, "1000000004");
        waitFor(() -> "1".equals(text(pd, R.id.fac_kcpd_tv_result_max_number)));
        // A tyre of spec 1000002 counts as an error, and the screen shows the mismatch and that
        // tyre's spec.
        scan(pd, R.id.fac_kcpd_tv_tm, "1000000006");
        waitFor(() -> "1".equals(text(pd, R.id.fac_kcpd_tv_result_error_number)));
        assertEquals("规格不符", text(pd, R.id.fac_kcpd_tv_result_pdxx));
        assertEquals("1000002", text(pd, R.id.fac_kcpd_tv_result_tmgg));
        // The batch number shown on screen keys the server's count records, which keep the scan
        // order: Y for the matching tyre, N for the other.
        List<Map<String, Object>> batch = server.state.stockCounts.get(text(pd, R.id.fac_kcpd_tv_batch_number));
        assertEquals("Y 1000000004, N 1000000006", batch.get(0).get("O_R_TYPE") + " " + batch.get(0).get("BARCODE")
                + ", " + batch.get(1).get("O_R_TYPE") + " " + batch.get(1).get("BARCODE"));
    }
}
