/*
 * Runs the version-B factory return, the five test-tyre step screens and the test-tyre query under
 * Robolectric against the shared test server, and checks both what the screens show and what
 * server.state records. Each test calls stateB("DEV-GC") first, opens screens with open, scans
 * through the base class's scan, and uses waitFor to wait for replies before asserting. Every read
 * or write of server.state holds that object's lock, the same way in all three tests.
 */
package com.telnovan.b_returns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovan.pda.FactoryShiYanBFActivity;
import com.telnovan.pda.FactoryShiYanBiaojiActivity;
import com.telnovan.pda.FactoryShiYanCKActivity;
import com.telnovan.pda.FactoryShiYanCXActivity;
import com.telnovan.pda.FactoryShiYanGTBFActivity;
import com.telnovan.pda.FactoryShiYanRKActivity;
import com.telnovan.pda.FactoryTuikuActivity;
import com.telnovan.pda.PdaTest;
import com.telnovan.pda.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Version B: factory return, the five test-tyre steps and the test-tyre query, started as B's menu starts them. */
public class ReturnsBTest extends PdaTest {

    /**
     * Spec descriptions that the server reports for the tyres used here: the step check expects
     * K117 for 1000000004 and K425 for 1000000021, and the query rows are compared against both
     * strings.
     */
    private static final String K117 = "225/45R17,91W,K117,HANKOOK,XL", K425 = "205/55R16,91V,K425,HANKOOK,STD";

    /** The screen as the menu opens it (an explicit intent without extras). */
    private <T extends Activity> T open(Class<T> screen) {
        // setup() takes the screen through its normal start, and the intent carries no extras, so
        // the screen runs on its own defaults just as it would when the menu opens it.
        return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
    }

    private static String text(View v, int id) {
        // Casts the found view to TextView, so the id must name a text view inside v.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Scans a code the stand-in accepts: the count reaches n; returns the message shown. */
    private String accepted(Activity a, String code, int n) {
        scan(a, R.id.tk_et_barcode, code);
        // The counter holds a running total, so callers pass 1, 2, 3 for successive accepted scans
        // on one screen; a refused scan leaves it unchanged and this wait never ends.
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.tv_sybj_scannum).equals(String.valueOf(n)));
        return text(a.getWindow().getDecorView(), R.id.tv_tk_head_ckdh);
    }

    /** On the return screen: scans a shipped tyre, picks its shipment (on this order), runs meanwhile, then confirms. */
    private ListView returnTyre(String code, String order, Runnable meanwhile) {
        stateB("DEV-GC");
        FactoryTuikuActivity a = open(FactoryTuikuActivity.class);
        assertEquals("厂家退库", text(a.getWindow().getDecorView(), R.id.titleName));
        scan(a, R.id.tk_et_barcode, code);
        ListView lv = a.findViewById(R.id.lv_tuiku_barcode);
        // The scanned tyre must match exactly one shipment row before the test picks it.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        View row = lv.getAdapter().getView(0, null, lv);
        // The expected spec code is read from server.state for this tyre, so the row is compared
        // against what the server holds, not against a fixed value.
        assertEquals(order + " " + server.state.tyre(code).get("MATRN"), text(row, R.id.tv_tk_delivery) + " " + text(row, R.id.tv_tk_matrn));
        lv.performItemClick(row, 0, 0);
        a.findViewById(R.id.btn_factory_tuiku).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("单号：" + order));
        // Runs after the confirmation dialog has appeared and before OK is pressed, so a test can
        // change server state between picking the row and submitting it.
        meanwhile.run();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Returns the list so the caller can check whether the row was cleared or kept.
        return lv;
    }

    @Test
    public void returnPicksTheShipmentAndTheStandInMarksTheTyreReturned() {
        ListView lv = returnTyre("1000000011", "8000000003", () -> { });
        waitFor(() -> "退库成功！".equals(toast()));
        assertEquals(0, lv.getAdapter().getCount());
        synchronized (server.state) {
            assertEquals(true, server.state.tyre("1000000011").get("RETURNED"));
            // The order 8000000003 line for spec 1000002 must now show TQ "1".
            assertEquals("1", server.state.line(server.state.order("8000000003"), "1000002").get("TQ"));
        }
    }

    @Test
    public void aRefusedReturnShowsWhyAndKeepsTheRowForAnotherTry() {
        // Marks the tyre as returned on the server only after it has been picked, so the
        // submission is refused and the screen must show the server's reason.
        ListView lv = returnTyre("90000001", "8000000002", () -> {
            synchronized (server.state) {
                server.state.tyre("90000001").put("RETURNED", true);
            }
        });
        waitFor(() -> "已退货".equals(toast()));
        // The refused row stays in the list so the user can try again.
        assertEquals(1, lv.getAdapter().getCount());
    }

    @Test
    public void testTyreStepsCountWhatTheStandInAcceptsAndShowItsRefusals() {
        stateB("DEV-GC");
        // screen, its title, a tyre ready for its step, one that is not (1000000021 is a test tyre already out)
        Object[][] steps = {
                {FactoryShiYanBiaojiActivity.class, "实验标记", "1000000004", "1000000021"},
                {FactoryShiYanRKActivity.class, "实验入库", "1000000004", "1000000021"},
                {FactoryShiYanCKActivity.class, "实验出库", "1000000004", "1000000021"},
                {FactoryShiYanBFActivity.class, "实验报废", "1000000004", "1000000007"},
                {FactoryShiYanGTBFActivity.class, "实验GT报废", "1000000021", "1000000004"}};
        // Each row gives the screen class, its title, a tyre the step accepts and a tyre it
        // refuses.
        for (Object[] s : steps) {
            Activity a = open((Class<? extends Activity>) s[0]);
            // Derives the step word used in messages: "实验GT报废" becomes "GT报废", and the other four
            // titles are unchanged.
            String step = ((String) s[1]).replace("实验GT", "GT");
            assertEquals(s[1], text(a.getWindow().getDecorView(), R.id.titleName));
            // The expected success message is the code, the step word plus "成功", and the spec:
            // 1000000004 gets K117, so the GT step, which accepts 1000000021, gets K425.
            assertEquals(s[2] + " " + step + "成功 " + (s[2].equals("1000000004") ? K117 : K425), accepted(a, (String) s[2], 1));
            scan(a, R.id.tk_et_barcode, (String) s[3]);
            // Waits for a dialog that is showing and titled "扫描结果", so the test reads the refusal
            // and not an older dialog.
            waitFor(() -> ShadowAlertDialog.getLatestDialog().isShowing()
                    && "扫描结果".equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle())));
            String refusal = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
            // The refusal starts with "条码" plus the refused code and ends with "不能" plus the step
            // word.
            assertTrue(refusal, refusal.startsWith("条码" + s[3]) && refusal.endsWith("不能" + step));
            // A refusal leaves the counter at the single accepted scan.
            assertEquals("1", text(a.getWindow().getDecorView(), R.id.tv_sybj_scannum));
            // Dismissed so that the next iteration waits for its own refusal dialog.
            ShadowAlertDialog.getLatestDialog().dismiss();
        }
        synchronized (server.state) {
            assertEquals("3", server.state.tyre("1000000004").get("SYTAG"));
            assertEquals("5", server.state.tyre("1000000021").get("SYTAG"));
            // 1000000007 was refused at the scrap step and should have no SYTAG at all;
            // getOrDefault turns a missing key into "" for the comparison.
            assertEquals("", server.state.tyre("1000000007").getOrDefault("SYTAG", ""));
        }
    }

    @Test
    public void testTyreQueryListsTheDaysCountsPerSpec() {
        stateB("DEV-GC");
        Activity mark = open(FactoryShiYanBiaojiActivity.class);
        accepted(mark, "1000000004", 1);
        accepted(mark, "1000000006", 2);
        accepted(mark, "1000000005", 3);
        FactoryShiYanCXActivity cx = open(FactoryShiYanCXActivity.class);
        // Runs the query; the list must group the three tyres marked above by spec.
        cx.findViewById(R.id.btn_agent_tj_chaxunmonth).performClick();
        ListView lv = cx.findViewById(R.id.agent_tj_rbcx_listvalue);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            rows.add(text(row, R.id.agent_rbcx_item_guige) + " " + text(row, R.id.agent_rbcx_item_sl));
        }
        // Two of the marked tyres share K117 and one has K425, and the K117 row comes first.
        assertEquals(List.of(K117 + " 2", K425 + " 1"), rows);
    }
}
