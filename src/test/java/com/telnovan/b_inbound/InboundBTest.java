/*
 * Drives B's logistics inbound, import inbound and order query screens with Robolectric against
 * the server that PdaTest supplies. Each test seeds that server's state for a device with stateB
 * and then reads it back to check what was recorded. Screens are opened the way their menu or a
 * list tap opens them. The helpers read list rows by inflating each adapter position, scan and
 * wait for one counter to move, and leave a scan screen through its confirm dialog to get the
 * counters it posted. Every read or write of server.state here sits inside a synchronized block,
 * and replies are awaited with waitFor rather than returned.
 */
package com.telnovan.b_inbound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovan.pda.ChaxunActivity;
import com.telnovan.pda.LogisticsJinkouRukuActivity;
import com.telnovan.pda.LogisticsRukuActivity;
import com.telnovan.pda.LogisticsRukuDetailActivity;
import com.telnovan.pda.PdaTest;
import com.telnovan.pda.R;
import com.telnovan.pda.common.Constants;
import com.telnovan.pda.db.HankooktiredbManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Version B: logistics inbound, import inbound and the order query, started as B's menu starts them. */
public class InboundBTest extends PdaTest {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The order numbers (or spec codes) a list shows. */
    static List<String> rows(Activity a, int listId, int cellId) {
        ListView lv = a.findViewById(listId);
        List<String> out = new ArrayList<>();
        // Each position is inflated afresh with a null convertView, so rows outside the visible
        // part of the list are read too and no scrolling is needed; cellId must name a TextView in
        // the row layout.
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(cellId)).getText().toString());
        return out;
    }

    private <T extends Activity> T tap(Activity a, int listId, int position) {
        ListView lv = a.findViewById(listId);
        // The row view, the position and an id equal to the position are passed as a real tap
        // would pass them; idle then runs what the click posted, so the activity it starts is
        // there for next.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        idle();
        return next(a);
    }

    /** Scans a code and waits until the counter with this id has moved on by one. */
    private void scanCounts(Activity a, String code, int counterId) {
        // The counter is read before the scan so the wait targets before + 1: from "0" it waits
        // for "1". A counter whose text is not a plain integer makes parseInt throw.
        int before = Integer.parseInt(text(a, counterId));
        scan(a, R.id.rk_et_barcode, code);
        // Waiting on the exact next value means a scan that lands in a different counter leaves
        // this one unchanged, so the wait fails instead of passing early.
        waitFor(() -> text(a, counterId).equals(String.valueOf(before + 1)));
    }

    /** The back icon, confirmed: the counters go to the stand-in and the screen closes. */
    private Map<?, ?> leave(Activity a) {
        // Confirming the latest dialog is what lets the screen finish, and the counters are only
        // read once isFinishing is true.
        a.findViewById(R.id.back).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
        synchronized (server.state) {
            // The last entry is the most recent counters post, the one this screen just sent; if
            // none is recorded, get(-1) throws.
            Map<String, Object> c = server.state.counters.get(server.state.counters.size() - 1);
            assertEquals("wlrk", c.get("ctype"));
            return (Map<?, ?>) c.get("clist");
        }
    }

    private void receivedElsewhere(String order, String barcode) throws Exception {
        synchronized (server.state) {
            // Records the receipt directly in the server state, as if another DEV-WL scan had
            // received the tyre on this order, so a screen only sees it by asking the server
            // again.
            server.state.receive("DEV-WL", "2000", order, "", barcode, false);
        }
    }

    @Test
    public void inboundFindsReceiptsByDateAndNumberScansRefreshesAndLeavesWithCounters() throws Exception {
        stateB("DEV-WL");
        LogisticsRukuActivity list = Robolectric.buildActivity(LogisticsRukuActivity.class).setup().get();
        list.findViewById(R.id.btn_ruku_query).performClick();
        waitFor(() -> rows(list, R.id.lv_rukudan, R.id.tv_ckdh).size() == 2);
        assertEquals(List.of("8000000001", "8000000003"), rows(list, R.id.lv_rukudan, R.id.tv_ckdh));
        // fangdatishi switches the list to search by order number, so the next query uses the
        // typed 8000000003 and the two rows narrow to one.
        list.findViewById(R.id.fangdatishi).performClick();
        ((EditText) list.findViewById(R.id.et_wuliu_ruku_ckdh)).setText("8000000003");
        list.findViewById(R.id.btn_ruku_query).performClick();
        waitFor(() -> rows(list, R.id.lv_rukudan, R.id.tv_ckdh).equals(List.of("8000000003")));

        LogisticsRukuDetailActivity d = tap(list, R.id.lv_rukudan, 0);
        assertEquals("8000000003", text(d, R.id.rk_chukudanhao));
        assertEquals("2", text(d, R.id.ru_tv_xqnum));
        assertEquals(app.getString(R.string.logistics_company), text(d, R.id.rk_wuliugongsi_view));
        // The scans below each land in a different counter: success (actual goes to 1), then no
        // information, then head-office confirmation, then a repeat of the first code.
        scanCounts(d, "1000000011", R.id.ru_tv_sucnum);
        assertEquals("1", text(d, R.id.ru_tv_sjnum));
        scanCounts(d, "1234567890", R.id.ru_tv_ycsl);     // no information
        scanCounts(d, "1000000001", R.id.ru_tv_bbqrsl);   // a known tyre not shipped on it: head office confirms
        scanCounts(d, "1000000011", R.id.ru_tv_cfsl);     // received already
        receivedElsewhere("8000000003", "1000000012");
        // The receipt made by another device changes nothing on screen until the actual count is
        // tapped, which asks again and shows 2.
        d.findViewById(R.id.ru_tv_sjnum).performClick();
        waitFor(() -> text(d, R.id.ru_tv_sjnum).equals("2"));

        // the Back key asks first as well
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Down and up are both dispatched, as a key press sends them; the dialog is then dismissed
        // unanswered so that leave raises and confirms a fresh one through the back icon.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(d.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        ShadowAlertDialog.getLatestDialog().dismiss();
        Map<?, ?> clist = leave(d);
        // Traced from the scans above: rq is demand 2, aq is actual 2 after the refresh, cgsl the
        // one success, cfsl the repeat, cwsl the unknown code, xqrsl the head-office case, and
        // wtjsl is 0 as nothing was queued.
        assertEquals(List.of("2", "2", "1", "1", "1", "1", "0"), List.of(clist.get("rq"), clist.get("aq"), clist.get("cgsl"),
                clist.get("cfsl"), clist.get("cwsl"), clist.get("xqrsl"), clist.get("wtjsl")));
        synchronized (server.state) {
            // The good scan leaves the tyre on the server with this order as WI_DELIVERY and STOCK
            // set to 2000.
            assertEquals("8000000003", server.state.tyre("1000000011").get("WI_DELIVERY"));
            assertEquals("2000", server.state.tyre("1000000011").get("STOCK"));
        }
    }

    @Test
    public void importInboundListsOrdersThenColouredSpecLinesScansAndLeaves() throws Exception {
        stateB("DEV-WL");
        // The receipt is made before the screen opens, so the spec line loads with one tyre
        // already received.
        receivedElsewhere("9000000001", "2000000001");
        LogisticsJinkouRukuActivity list = Robolectric.buildActivity(LogisticsJinkouRukuActivity.class).setup().get();
        list.findViewById(R.id.btn_ruku_query).performClick();
        waitFor(() -> rows(list, R.id.lv_rukudan, R.id.tv_ckdh).equals(List.of("9000000001")));
        ListView specs = list.findViewById(R.id.lv_ruku_guige);
        ListView orders = list.findViewById(R.id.lv_rukudan);
        // Tapping an order here starts no activity; it fills the spec list on the same screen, so
        // the click is made directly and waited on by count.
        orders.performItemClick(orders.getAdapter().getView(0, null, orders), 0, 0);
        waitFor(() -> specs.getAdapter().getCount() == 1);
        View line = specs.getAdapter().getView(0, null, specs);
        assertEquals("1000002", ((TextView) line.findViewById(R.id.tv_ck_guige)).getText().toString());
        assertEquals("1", ((TextView) line.findViewById(R.id.tv_ck_sjsl)).getText().toString());
        assertEquals(app.getColor(R.color.adpter_gg_bgcolor1),   // partly received
                ((ColorDrawable) line.findViewById(R.id.ggadapter_backgroud).getBackground()).getColor());

        Activity d = tap(list, R.id.lv_ruku_guige, 0);
        assertEquals("1000002", text(d, R.id.rk_ggcode));
        // With demand 2 and one tyre already in, the good scan below brings actual to 2.
        assertEquals(List.of("2", "1"), List.of(text(d, R.id.ru_tv_xqnum), text(d, R.id.ru_tv_sjnum)));
        scanCounts(d, "2000000002", R.id.ru_tv_sucnum);
        assertEquals("2", text(d, R.id.ru_tv_sjnum));
        scanCounts(d, "1000000001", R.id.ru_tv_ycsl);     // another spec than the line's
        Map<?, ?> clist = leave(d);
        // Only the counters that moved are checked: aq 2 after the second tyre, cgsl the one
        // success, cwsl the code of another spec.
        assertEquals(List.of("2", "1", "1"), List.of(clist.get("aq"), clist.get("cgsl"), clist.get("cwsl")));
        // to number search: the order list empties, and its spec lines with it
        list.findViewById(R.id.fangdatishi).performClick();
        // No wait is needed, as the spec list is emptied by the click itself rather than by a
        // server reply.
        assertEquals(0, specs.getAdapter().getCount());
    }

    @Test
    public void aScanTheServerNeverAnswersIsQueuedUnderTheCodeSentAndCountedFromTheDatabase() {
        stateB("DEV-WL");
        HankooktiredbManager db = new HankooktiredbManager();
        // An unsent scan is put in the local queue first, for the same order and with BC_FG_WLRK,
        // so the screen opens with one unsubmitted.
        db.addDatatoBcmDetail("1000000012", "", "8000000003", "2000", Constants.BC_FG_WLRK, "0", "", "", "", "0");
        // The extras carry what tapping a receipt row passes: order, demand 2, actual 0 and kunnr
        // 2000.
        Intent open = new Intent(app, LogisticsRukuDetailActivity.class).putExtra("ckdh", "8000000003")
                .putExtra("xqsl", "2").putExtra("sjsl", "0").putExtra("kunnr", "2000");
        LogisticsRukuDetailActivity d = Robolectric.buildActivity(LogisticsRukuDetailActivity.class, open).setup().get();
        assertEquals("1", text(d, R.id.ru_tv_wtj));
        // Port 1 on the loopback address replaces the server URL, so the typed scan cannot be
        // delivered and is queued instead.
        Constants.setUrl("127.0.0.1:1");
        d.findViewById(R.id.fangdatishi).performClick();   // typed entry
        ((EditText) d.findViewById(R.id.et_barcode_autoprint)).setText("1000000011");
        d.findViewById(R.id.btn_autoprint).performClick();
        // The unsubmitted counter moving from 1 to 2 shows that the failed send was queued.
        waitFor(() -> text(d, R.id.ru_tv_wtj).equals("2"));
        List<String> queued = new ArrayList<>();
        db.queryWtjData("8000000003", "").forEach(r -> queued.add(r.getBarcode()));
        // The rows are sorted before comparing, so their order does not matter; the typed code is
        // queued as entered, next to the earlier one.
        assertEquals(List.of("1000000011", "1000000012"), queued.stream().sorted().toList());
        db.closeDatabase();
    }

    @Test
    public void orderQueryShowsOutboundAndInboundLinesWithTheirCounts() throws Exception {
        stateB("DEV-GC");
        // crk_type "1" opens the outbound query, as its title shows, and the order's single line
        // reads demand 2, actual 2, returned 0.
        ChaxunActivity out = query("1", "8000000003");
        assertEquals("出库查询", text(out, R.id.titleName));
        assertEquals(List.of("2/2/0"), counts(out));
        // A null parent is enough to inflate the row; the colour checked is the one this fully
        // shipped line gets.
        assertEquals(app.getColor(R.color.adpter_gg_bgcolor), ((ColorDrawable) ((ListView) out.findViewById(R.id.chaxun_lv))
                .getAdapter().getView(0, null, null).findViewById(R.id.ggadapter_backgroud).getBackground()).getColor());
        // The state is reset for DEV-WL and one tyre is received, so the inbound query ("2") shows
        // 2/1/0.
        stateB("DEV-WL");
        receivedElsewhere("8000000003", "1000000012");
        ChaxunActivity in = query("2", "8000000003");
        assertEquals("入库查询", text(in, R.id.titleName));
        assertEquals(List.of("2/1/0"), counts(in));
    }

    /**
     * Opens the query with the given crk_type, searches the typed order and returns once at least
     * one line has loaded.
     */
    private ChaxunActivity query(String crkType, String order) {
        Intent open = new Intent(app, ChaxunActivity.class).putExtra("crk_type", crkType);
        ChaxunActivity a = Robolectric.buildActivity(ChaxunActivity.class, open).setup().get();
        ((EditText) a.findViewById(R.id.chaxun_dh)).setText(order);
        a.findViewById(R.id.btn_chaxun_query).performClick();
        waitFor(() -> ((ListView) a.findViewById(R.id.chaxun_lv)).getAdapter().getCount() > 0);
        return a;
    }

    /** Each line as required/actual/returned. */
    private static List<String> counts(Activity a) {
        ListView lv = a.findViewById(R.id.chaxun_lv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // Each getText() is joined by string concatenation, so a row of 2, 1 and 0 gives
            // "2/1/0".
            out.add(((TextView) row.findViewById(R.id.tv_cx_xqsl)).getText() + "/" + ((TextView) row.findViewById(R.id.tv_cx_sjsl)).getText()
                    + "/" + ((TextView) row.findViewById(R.id.tv_cx_thsl)).getText());
        }
        return out;
    }
}
