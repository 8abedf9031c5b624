/*
 * Tests the RFID outbound and RFID check screens against a reader SDK whose tags are set with
 * Reader.place as TID or TID:EPC strings. epc() reads the tag back through the same SDK to see
 * what the app wrote, and server state is read under its lock because server threads change it.
 * openSpec walks from the tile through an order and a spec to the detail screen and waits for the
 * reader to connect. The check test uses a daemon timer to free a read round that is stuck on a
 * short TID.
 */
package com.telnovan.rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnovan.bean.FactoryCKBean;
import com.telnovan.pda.PdaTest;
import com.telnovan.pda.R;
import com.telnovan.utils.Tools;
import com.uhf.api.cls.Reader;

import standin.State;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RfidTest extends PdaTest {
    /**
     * The two TIDs differ only in their last byte, so the tests can tell which tag the app bound.
     */
    private static final String TID1 = "E28011602000600A0B0C0D01", TID2 = "E28011602000600A0B0C0D02";

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Each shown row of the check list as "tid|epc|ckdh|ggdm|ckrq". */
    private static List<String> rows(Activity a) {
        // laidOut forces a layout pass, since the RecyclerView only has children for rows that
        // have been laid out.
        RecyclerView rec = laidOut(a.findViewById(R.id.fac_rfidchk_rcylv));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rec.getChildCount(); i++) {
            View v = rec.getChildAt(i);
            rows.add(text(v, R.id.fac_rfidchk_tv_tid) + "|" + text(v, R.id.fac_rfidchk_tv_epc) + "|" + text(v, R.id.fac_rfidchk_tv_ckdh)
                    + "|" + text(v, R.id.fac_rfidchk_tv_ggdm) + "|" + text(v, R.id.fac_rfidchk_tv_ckrq));
        }
        return rows;
    }

    /** The EPC of the tag before the antenna, read through the reader SDK. */
    private static String epc() {
        Reader r = new Reader();
        r.InitReader_Notype("/dev/ttyMT1", 1);
        // Each call opens the reader on its own, inventories antenna 1 with a 50 ms timeout and
        // takes the first tag found.
        r.TagInventory_Raw(new int[]{1}, 1, (short) 50, new int[1]);
        Reader.TAGINFO t = r.new TAGINFO();
        r.GetNextTag(t);
        return Reader.bytes_Hexstr(t.EpcId);
    }

    /** Taps the row of the list whose bean has this order number or spec code. */
    private void tap(Activity a, int listId, String code) {
        ListView lv = a.findViewById(listId);
        // The adapter is filled by an asynchronous request, so this waits for it to hold rows.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            FactoryCKBean b = (FactoryCKBean) lv.getAdapter().getItem(i);
            // The order list matches on the order number, and any other list matches on the spec
            // code.
            if (code.equals(listId == R.id.fac_ck_lietview_ckdh ? b.getCkdcode() : b.getGgcode())) {
                // A null view is passed because the click handling goes by position.
                lv.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + code);
    }

    /** RFID出库 → order 8000000001 → spec 1000002: the detail screen, reader connected. */
    private Activity openSpec() {
        Activity ck = tile(login("DEV-GC"), "RFID出库");
        tap(ck, R.id.fac_ck_lietview_ckdh, "8000000001");
        tap(ck, R.id.fac_ck_listview_ltgg, "1000002");
        Activity a = next(ck);
        // Scanning before this toast would find the reader not yet connected.
        waitFor(() -> "连接成功！！".equals(toast()));
        return a;
    }

    @Test
    public void outboundWritesTagAndShipsWithTid() {
        Reader.place(TID1);
        Activity a = openSpec();
        // Taken before the scan, because the EPC embeds the day: barcode 1000000006, spec 1000002,
        // day and an outcome letter.
        String day = Tools.getCurrentTime06();
        scan(a, R.id.fac_rfidckxq_et_smtm, "1000000006");
        waitFor(() -> "1".equals(text(a.getWindow().getDecorView(), R.id.fac_rfidckxq_tv_cg)));
        waitFor(() -> epc().endsWith("B")); // the outcome letter is written off the main thread
        assertEquals("10000000061000002" + day + "B", epc());
        assertEquals("1", text(a.getWindow().getDecorView(), R.id.fac_rfidckxq_tv_sj));
        // Server threads change state, so reads hold its lock.
        synchronized (server.state) {
            Map<String, Object> t = server.state.tyre("1000000006");
            assertEquals("8000000001", t.get("PO_DELIVERY"));
            assertEquals(TID1, t.get("RFIDCD"));
            // The server keeps the data with letter A, while the tag itself ends in B.
            assertEquals("10000000061000002" + day + "A", t.get("RFIDDATA"));
        }

        // a tyre of another spec: the stand-in counts it as no-info and the tag says so
        Reader.place(TID2);
        scan(a, R.id.fac_rfidckxq_et_smtm, "1000000001");
        waitFor(() -> "1".equals(text(a.getWindow().getDecorView(), R.id.fac_rfidckxq_tv_th)));
        assertTrue(ShadowToast.showedToast("规格不符"));
        waitFor(() -> epc().endsWith("C"));
        assertEquals("10000000011000002" + day + "C", epc());
        // The refused tyre adds nothing to the success count, which stays at 1.
        assertEquals("1", text(a.getWindow().getDecorView(), R.id.fac_rfidckxq_tv_cg));
        synchronized (server.state) {
            // The refused tyre's stock is left unchanged.
            assertEquals("1000", server.state.tyre("1000000001").get("STOCK"));
        }
    }

    @Test
    public void outboundRefusedByServerMarksTagE() {
        Reader.place(TID1);
        Activity a = openSpec();
        synchronized (server.state) {
            // Removing the spec line after the screen has opened it makes the server refuse the
            // next outbound.
            State.list(server.state.order("8000000001"), "lines").removeIf(l -> "1000002".equals(l.get("MATRN")));
        }
        scan(a, R.id.fac_rfidckxq_et_smtm, "1000000006");
        waitFor(() -> epc().endsWith("E"));
        assertTrue(ShadowToast.showedToast("出库单无此规格"));
        // A refused outbound leaves the success count at 0.
        assertEquals("0", text(a.getWindow().getDecorView(), R.id.fac_rfidckxq_tv_cg));
    }

    @Test
    public void checkListsTagsUntilStoppedAndClears() {
        // the third tag's TID is too short to read: it is left out, the others still show
        Reader.place(TID1 + ":10000000011000001240105B", TID2 + ":300833B2DDD9014000000000", "E2801160:300833B2DDD9014000000001");
        Activity a = tile(login("DEV-GC"), "RFID校验");
        waitFor(() -> "连接成功！！".equals(toast()));
        // Robolectric ignores @Test(timeout): a round stuck on that read is freed (a readable tag placed) to fail here
        AtomicBoolean hung = new AtomicBoolean();
        // A daemon timer, so it cannot keep the JVM alive if it is never cancelled.
        Timer watchdog = new Timer(true);
        watchdog.schedule(new TimerTask() {
            @Override
            public void run() {
                hung.set(true);
                Reader.place(TID1);
            }
        }, 10000);
        a.findViewById(R.id.fac_rfidchk_btn_scan).performClick();
        idle();
        // Cancelled before the checks, so the watchdog cannot place a tag after idle has returned.
        watchdog.cancel();
        assertFalse("the read round hung on the short TID", hung.get());
        // The first EPC splits into barcode 1000000001, spec 1000001, day 240105 (shown as
        // 2024-01-05) and letter B; an EPC not in this form leaves those columns empty.
        assertEquals(List.of(TID1 + "|10000000011000001240105B|1000000001|1000001|2024-01-05",
                TID2 + "|300833B2DDD9014000000000|||"), rows(a));

        a.findViewById(R.id.fac_rfidchk_btn_stop).performClick();
        // The third tag now has a readable TID; it must not appear, because scanning has stopped.
        Reader.place(TID1 + ":10000000011000001240105B", TID2 + ":300833B2DDD9014000000000", "E28011602000600A0B0C0D03");
        // Idling for two seconds lets any pending read rounds run before the row count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, rows(a).size());
        assertTrue(a.findViewById(R.id.fac_rfidchk_btn_scan).isEnabled());

        // Clearing empties the list and disables the clear button itself.
        a.findViewById(R.id.fac_rfidchk_btn_clcs).performClick();
        assertEquals(0, rows(a).size());
        assertFalse(a.findViewById(R.id.fac_rfidchk_btn_clcs).isEnabled());
    }
}
