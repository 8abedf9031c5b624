/*
 * Walks the logistics inbound and import inbound flows end to end under Robolectric. Each flow
 * logs in as DEV-WL, opens a menu tile, finds an order by moving the date or typing its number,
 * and opens the scan screen. It then scans tyres while watching each counter, and leaves through
 * the exit dialog to read the counters the test server recorded for that order. A third test stops
 * the server in the middle of scanning and checks that the scan waits in the unsubmitted list.
 * Helpers call idle() after clicks and use waitFor for results that arrive asynchronously.
 */
package com.telnovan.inbound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovan.bean.FactoryCKBean;
import com.telnovan.pda.PdaTest;
import com.telnovan.pda.R;
import com.telnovan.ui.FactoryWTJActivity;
import com.telnovan.ui.LogisticsJinKouRKActivity;
import com.telnovan.ui.LogisticsJinKouRKXQActivity;
import com.telnovan.ui.LogisticsRKActivity;
import com.telnovan.ui.LogisticsRKXQActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

public class InboundTest extends PdaTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String first(ListView list) {
        // Returns "" for an empty list, so waitFor conditions can poll before the rows arrive
        // without indexing an empty list.
        return list.getCount() == 0 ? "" : ((FactoryCKBean) list.getItemAtPosition(0)).getCkdcode();
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private void scanTo(Activity xq, int field, String code, int counter, String value) {
        scan(xq, field, code);
        // Counters are cumulative, so value is the total expected after this scan, not an
        // increment.
        waitFor(() -> value.equals(text(xq, counter)));
    }

    /** The 905 counters the stand-in holds for this order. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> sent(String order) {
        // Looks for the counter entry whose ckdcode is this order and returns its clist. It stays
        // null until the screen has sent counters, and leave polls on that.
        synchronized (server.state) {
            for (Map<String, Object> c : server.state.counters)
                if (order.equals(c.get("ckdcode"))) return (Map<String, Object>) c.get("clist");
        }
        return null;
    }

    /** Leaves a scan screen by its back icon and the exit dialog; returns the counters that reached the stand-in. */
    private Map<String, Object> leave(Activity xq, String order) {
        // The back icon opens the exit dialog, and main_lay_tv_ok confirms it; only then are the
        // counters sent.
        click(xq, R.id.bottom_iv_back);
        ShadowDialog.getLatestDialog().findViewById(R.id.main_lay_tv_ok).performClick();
        waitFor(() -> sent(order) != null);
        assertTrue(xq.isFinishing());
        return sent(order);
    }

    /** 物流入库: the day's receipts, then one by number, opened for scanning. */
    private LogisticsRKXQActivity receipt(String no) {
        LogisticsRKActivity rk = tile(login("DEV-WL"), "物流入库");
        ListView list = rk.findViewById(R.id.lgs_rk_listview_rklb);
        // One day back has no receipts (the expected toast), and stepping forward again lists the
        // day's receipts with 8000000001 first.
        click(rk, R.id.lgs_rk_tv_minustime);
        waitFor(() -> "无此时间段的入库单信息".equals(toast()));
        click(rk, R.id.lgs_rk_tv_plustime);
        waitFor(() -> "8000000001".equals(first(list)));
        // Switches the search from date to order number, so the typed number is used on the next
        // search.
        click(rk, R.id.lgsrk_btn_switch_rq);
        ((EditText) rk.findViewById(R.id.lgsrk_et_input_ckdh)).setText(no);
        click(rk, R.id.btn_lgsrk_input_ckdh);
        waitFor(() -> no.equals(first(list)));
        shadowOf(list).performItemClick(0);
        // Clicking row 0 starts the detail screen, and next returns the screen that was started.
        return next(rk);
    }

    @Test
    public void logisticsInbound() throws Exception {
        LogisticsRKXQActivity xq = receipt("8000000003");
        assertEquals("2", text(xq, R.id.lgs_rkxq_tv_xqsl));
        int et = R.id.lgs_rkxq_et_smtm;
        // The scan sequence feeds one counter each: an accepted tyre goes to cgsl, an unknown code
        // to wqbsl, the same tyre again to cfsl, and 1000000001 to xbbqrsl with the "需本部确认" toast.
        scanTo(xq, et, "1000000011", R.id.lgs_rkxq_tv_cgsl, "1");
        scanTo(xq, et, "1999999999", R.id.lgs_rkxq_tv_wqbsl, "1");
        scanTo(xq, et, "1000000011", R.id.lgs_rkxq_tv_cfsl, "1");
        scanTo(xq, et, "1000000001", R.id.lgs_rkxq_tv_xbbqrsl, "1");
        assertEquals("需本部确认", toast());
        // Only the first accepted scan raises the actual count.
        assertEquals("1", text(xq, R.id.lgs_rkxq_tv_sjsl));
        synchronized (server.state) {
            assertEquals("2000", server.state.tyre("1000000011").get("STOCK"));
            assertEquals("1000", server.state.tyre("1000000001").get("STOCK"));
            // another terminal receives the second tyre; the refresh shows it
            server.state.receive("DEV-X", "2000", "8000000003", "", "1000000012", false);
        }
        click(xq, R.id.lgs_rkxq_tv_sjsl);
        waitFor(() -> "2".equals(text(xq, R.id.lgs_rkxq_tv_sjsl)));
        // the Back key asks too, rather than finishing without saving or sending the counters
        xq.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        xq.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(xq.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        Map<String, Object> c = leave(xq, "8000000003");
        // Each of cgsl, cfsl, cwsl and xqrsl reaches the server as 1 and wtjsl as 0, and aq equals
        // the 2 the screen showed as xqsl.
        assertEquals("2|1|1|1|1|0", c.get("aq") + "|" + c.get("cgsl") + "|" + c.get("cfsl") + "|" + c.get("cwsl") + "|" + c.get("xqrsl") + "|" + c.get("wtjsl"));
    }

    @Test
    public void importInbound() {
        LogisticsJinKouRKActivity jk = tile(login("DEV-WL"), "进口入库");
        ListView orders = jk.findViewById(R.id.lgs_jkrk_listview_rkdhlb), specs = jk.findViewById(R.id.lgs_jkrk_listview_ltgglb);
        // On this screen the dates run the other way: one day forward has no import orders, and
        // one day back lists 9000000001.
        click(jk, R.id.lgs_jkrk_btn_plustime);
        waitFor(() -> "无进口库单信息".equals(toast()));
        click(jk, R.id.lgs_jkrk_btn_minustime);
        waitFor(() -> "9000000001".equals(first(orders)));
        shadowOf(orders).performItemClick(0);
        // Selecting the order loads its spec rows, and exactly one is expected.
        waitFor(() -> specs.getCount() == 1);
        shadowOf(specs).performItemClick(0);
        LogisticsJinKouRKXQActivity xq = next(jk);
        // The detail screen shows spec 1000002, required 2 and actual 0 on arrival.
        assertEquals("1000002|2|0", text(xq, R.id.lgs_jkrkxq_tv_ggdm) + "|" + text(xq, R.id.lgs_jkrkxq_tv_xqsl) + "|" + text(xq, R.id.lgs_jkrkxq_tv_sjsl));
        scanTo(xq, R.id.lgs_jkrk_et_tmsm, "2000000001", R.id.lgs_jkrkxq_tv_cgsl, "1");
        // 1000000006 is counted under thsl and does not raise cgsl, which the next scan's total of
        // 2 confirms.
        scanTo(xq, R.id.lgs_jkrk_et_tmsm, "1000000006", R.id.lgs_jkrkxq_tv_thsl, "1");
        scanTo(xq, R.id.lgs_jkrk_et_tmsm, "2000000002", R.id.lgs_jkrkxq_tv_cgsl, "2");
        assertEquals("2", text(xq, R.id.lgs_jkrkxq_tv_sjsl));
        assertEquals("1", leave(xq, "9000000001").get("xqrsl"));
        // The detail screen's result code is handed to the list screen by hand, which should then
        // refresh the spec row's sjsl to 2.
        shadowOf(jk).receiveResult(new Intent(jk, LogisticsJinKouRKXQActivity.class), shadowOf(xq).getResultCode(), null);
        waitFor(() -> "2".equals(((FactoryCKBean) specs.getItemAtPosition(0)).getSjsl()));
        synchronized (server.state) {
            assertEquals("1022", server.state.tyre("2000000002").get("BC_FG"));
        }
    }

    /** A scan while the server is down waits in the unsubmitted list. */
    @Test
    public void scanWhileServerDownIsPending() {
        LogisticsRKXQActivity xq = receipt("8000000003");
        // With the server stopped, the scan cannot be submitted and must go to the wtjsl counter
        // instead.
        server.stop();
        scanTo(xq, R.id.lgs_rkxq_et_smtm, "1000000011", R.id.lgs_rkxq_tv_wtjsl, "1");
        // A new server on any free port replaces the field, so later uses of server reach the
        // running instance.
        server = StandInServer.start(0);
        // Clicking the unsubmitted count opens the list of unsubmitted barcodes.
        click(xq, R.id.lgs_rkxq_tv_wtjsl);
        FactoryWTJActivity wtj = next(xq);
        ListView list = wtj.findViewById(R.id.fac_wtj_lv_wtjtm);
        assertEquals("1000000011", ((FactoryCKBean) list.getItemAtPosition(0)).getBarcode());
        assertEquals(1, list.getCount());
    }
}
