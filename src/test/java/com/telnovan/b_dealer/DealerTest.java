/*
 * Robolectric tests of the dealer screens. Each test sets up the dealer device state, starts a
 * screen, and drives it with clicks, scans, key events and dialogs. It then checks the view texts,
 * the toasts and the server's shared state: which code holds each tyre, the orders, and the
 * counters posted when a screen is left. The test reads and writes server.state only inside
 * synchronized blocks on that object, so its checks do not interleave with updates made while
 * requests are handled.
 */
package com.telnovan.b_dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovan.pda.AgentChaxunActivity;
import com.telnovan.pda.AgentChukuActivity;
import com.telnovan.pda.AgentChukuDetailActivity;
import com.telnovan.pda.AgentRukuActivity;
import com.telnovan.pda.PdaTest;
import com.telnovan.pda.R;
import com.telnovan.pda.common.Constants;
import com.telnovan.pda.common.Tools;
import com.telnovan.pda.db.HankooktiredbManager;
import com.telnovan.pda.db.NetHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;


/** Version B: 代理商入库, 代理商出库, 代理商统计 (the dealer device DEV-DLS, department 3000). */
public class DealerTest extends PdaTest {

    /** B's menu, logged in as the dealer, opens this screen (HankooktireActivity.onClickMenu). */
    private <T extends Activity> T menu(Class<T> c) {
        // The intent carries only the target class, with no extras.
        return start(c, new Intent(app, c));
    }

    /** The dealer logged in, this screen started with this intent. */
    private <T extends Activity> T start(Class<T> c, Intent intent) {
        // The device state is set before the activity is built, so its creation already sees the
        // dealer device.
        stateB("DEV-DLS");
        // setup() takes the activity through create, start and resume, so views exist and any load
        // started during those steps is under way when this returns.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        // Fails with a ClassCastException if the id is not a TextView, and with a
        // NullPointerException if the view is absent.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of this view id in every row of the list, joined by spaces. */
    private static String column(ListView lv, int id) {
        List<String> out = new ArrayList<>();
        ListAdapter ad = lv.getAdapter();
        // Each row is built fresh through getView with no recycled view, so the text reflects the
        // adapter's data rather than what is on screen; for example, three rows give "a b c" and
        // an empty list gives "".
        for (int i = 0; i < ad.getCount(); i++) out.add(((TextView) ad.getView(i, null, lv).findViewById(id)).getText().toString());
        return String.join(" ", out);
    }

    /** Where the stand-in holds this tyre now. */
    private String stock(String barcode) {
        synchronized (server.state) {
            // In these tests, STOCK holds either the department code 3000 after receipt or a store
            // code such as Z001 or Z002 after shipping.
            return (String) server.state.tyre(barcode).get("STOCK");
        }
    }

    /** Taps the count that opens the per-spec totals and returns the dialog's list, once it shows. */
    private ListView totals(Activity a, int id) {
        a.findViewById(id).performClick();
        // The wait also checks for the list view, so a dialog shown earlier without the totals
        // list does not end it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.agent_chuku_success_listvalue) != null);
        // Returns the list from the same latest dialog that the wait checked.
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.agent_chuku_success_listvalue);
    }

    /** Back icon, "确定要退出？" confirmed: the counters go to the stand-in and the screen closes. */
    private Map<?, ?> leave(Activity a, String ctype) {
        a.findViewById(R.id.back).performClick();
        return confirmLeave(a, ctype);
    }

    /** "确定要退出？" showing, confirmed: the counters go to the stand-in and the screen closes. */
    private Map<?, ?> confirmLeave(Activity a, String ctype) {
        // The latest AlertDialog must be the exit question; if it is not showing, the message
        // compares as null and the assertion fails.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出？", d.isShowing() ? shadowOf(d).getMessage().toString() : null);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The counters are read only after the activity starts finishing, so the post made on
        // leaving has happened.
        waitFor(a::isFinishing);
        synchronized (server.state) {
            // The last entry is read, which is the one this screen just posted.
            Map<String, Object> c = server.state.counters.get(server.state.counters.size() - 1);
            assertEquals(ctype, c.get("ctype"));
            return (Map<?, ?>) c.get("clist");
        }
    }

    @Test
    public void dealerInbound() {
        AgentRukuActivity ruku = menu(AgentRukuActivity.class);
        ListView list = ruku.findViewById(R.id.lv_agentruku_rukudan);
        // A search with the default criteria lists three receipt numbers in this order.
        ruku.findViewById(R.id.btn_agent_ruku_search).performClick();
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("8000000002 8100000001 8100000002", column(list, R.id.tv_ckdh));

        ruku.findViewById(R.id.fangdatishi).performClick();
        ((TextView) ruku.findViewById(R.id.et_agent_ruku_ckdh)).setText("8100000002");
        ruku.findViewById(R.id.btn_agent_ruku_search).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);

        // Opening the row leads to the receipt screen, which shows that number, today's date and a
        // required quantity of 2.
        list.performItemClick(null, 0, 0);
        Activity rk = next(ruku);
        assertEquals("8100000002", text(rk, R.id.agent_rk_chukudanhao));
        assertEquals(Tools.getCurrentDate(), text(rk, R.id.agent_rk_rukuriqi));
        assertEquals("2", text(rk, R.id.agentru_tv_xqnum));
        // A known tyre counts as a success, an unknown barcode counts as abnormal with a toast,
        // and the same tyre scanned again counts as a repeat.
        scan(rk, R.id.agentrk_et_barcode, "1000000013");
        waitFor(() -> text(rk, R.id.agentru_tv_sucnum).equals("1"));
        scan(rk, R.id.agentrk_et_barcode, "1999999999");
        waitFor(() -> text(rk, R.id.agentru_tv_ycsl).equals("1"));
        assertEquals("无此条码信息", toast());
        scan(rk, R.id.agentrk_et_barcode, "1000000013");
        waitFor(() -> text(rk, R.id.agentru_tv_cfsl).equals("1"));
        // The repeat does not raise the actual count, which stays at 1.
        assertEquals("1", text(rk, R.id.agentru_tv_sjnum));
        // After receipt the tyre is held by department 3000.
        assertEquals("3000", stock("1000000013"));

        // The totals list has a single spec with quantity 1; the repeat and the unknown scan add
        // nothing.
        ListView specs = totals(rk, R.id.agentru_tv_sjnum);
        assertEquals("225/45R17,91W,K117,HANKOOK,XL", column(specs, R.id.agent_chuku_success_guige));
        assertEquals("1", column(specs, R.id.agent_chuku_success_sl));

        // Each counter is 1, one for each kind of scan above.
        Map<?, ?> clist = leave(rk, "dlsrk");
        assertEquals("1", clist.get("cgsl"));
        assertEquals("1", clist.get("cwsl"));
        assertEquals("1", clist.get("cfsl"));
    }

    @Test
    public void dealerOutbound() {
        AgentChukuActivity chuku = menu(AgentChukuActivity.class);
        // The download fills the store dictionary that the type list and store search use; the
        // toast 已更新 marks it done.
        chuku.findViewById(R.id.btn_agent_download).performClick();
        waitFor(() -> "已更新".equals(toast()));

        chuku.findViewById(R.id.spinner_zmdtype).performClick();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        List<String> names = new ArrayList<>();
        // The type labels are collected so the click finds 专卖店 by label, independent of its
        // position.
        for (int i = 0; i < types.getListView().getCount(); i++) names.add(types.getListView().getItemAtPosition(i).toString());
        shadowOf(types).clickOnItem(names.indexOf("专卖店"));
        AutoCompleteTextView store = chuku.findViewById(R.id.spinner_zmdname);
        // Typing filters the suggestions: 号店 matches two stores, 二号 only one.
        store.setText("号店");
        waitFor(() -> store.getAdapter().getCount() == 2);
        store.setText("二号");
        waitFor(() -> store.getAdapter().getCount() == 1);
        store.showDropDown();
        idle();
        // Selecting and completing the only suggestion opens the outbound detail screen for that
        // store.
        store.setListSelection(0);
        store.performCompletion();

        Activity ck = next(chuku);
        assertEquals("二号店", text(ck, R.id.tv_zmdname));
        // The screen obtains a new order number after opening; once it appears, the server must
        // list that order under store Z002.
        waitFor(() -> text(ck, R.id.tv_agent_ckdh).length() > 0);
        String no = text(ck, R.id.tv_agent_ckdh);
        synchronized (server.state) {
            assertEquals("Z002", server.state.order(no).get("KUNNR"));
        }
        // A tyre the dealer holds succeeds; 1000000001 is rejected with 不在本库存 and counts as
        // abnormal.
        scan(ck, R.id.agent_ck_barcode, "1000000015");
        waitFor(() -> text(ck, R.id.agentck_tv_sucnum).equals("1"));
        scan(ck, R.id.agent_ck_barcode, "1000000001");
        waitFor(() -> text(ck, R.id.agentck_tv_ycsl).equals("1"));
        assertEquals("不在本库存", toast());
        // The actual count shows only the successful scan.
        assertEquals("1", text(ck, R.id.tv_agent_number));
        // After shipping, the tyre is held by the store code.
        assertEquals("Z002", stock("1000000015"));

        // One spec, that of the shipped tyre, appears in the totals.
        ListView specs = totals(ck, R.id.tv_agent_number);
        assertEquals("205/55R16,91V,K425,HANKOOK,STD", column(specs, R.id.agent_chuku_success_guige));

        // Leaving posts one success and one abnormal scan.
        Map<?, ?> clist = leave(ck, "dlsck");
        assertEquals("1", clist.get("cgsl"));
        assertEquals("1", clist.get("cwsl"));
    }

    /** A dealer-outbound scan made without network is queued (bc_fg 1031) and the unsubmitted list uploads it through /ms/domop. */
    @Test
    public void queuedDealerScan() {
        // The detail screen is opened directly with a store code and name as extras, skipping
        // store selection.
        Activity ck = start(AgentChukuDetailActivity.class, new Intent(app, AgentChukuDetailActivity.class).putExtra("zmdcode", "Z001").putExtra("zmdname", "一号店"));
        waitFor(() -> text(ck, R.id.tv_agent_ckdh).length() > 0);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network, the scan is counted as unsubmitted. The network is restored
        // right after, so the later upload can reach the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        scan(ck, R.id.agent_ck_barcode, "1000000016");
        shadowOf(cm).setActiveNetworkInfo(net);
        assertEquals("1", text(ck, R.id.agentck_tv_wtj));
        // The server has not seen the queued scan, so the tyre is still held by 3000.
        assertEquals("3000", stock("1000000016"));

        // The unsubmitted count opens the unsubmitted list, whose submit button uploads the queued
        // scan.
        ck.findViewById(R.id.agentck_tv_wtj).performClick();
        Activity wtj = next(ck);
        wtj.findViewById(R.id.wtj_btn_submit).performClick();
        // After the upload the tyre's holder becomes Z001, and the toast reports one success.
        waitFor(() -> "Z001".equals(stock("1000000016")));
        waitFor(() -> toast().startsWith("成功1条"));
    }

    /** The hardware Back key asks like the back icon: the screen stays until confirmed, then posts its counters. */
    @Test
    public void dealerOutboundBackKey() {
        // Same direct start as the queued test, so only the Back handling differs.
        Activity ck = start(AgentChukuDetailActivity.class, new Intent(app, AgentChukuDetailActivity.class).putExtra("zmdcode", "Z001").putExtra("zmdname", "一号店"));
        waitFor(() -> text(ck, R.id.tv_agent_ckdh).length() > 0);
        scan(ck, R.id.agent_ck_barcode, "1000000016");
        waitFor(() -> text(ck, R.id.agentck_tv_sucnum).equals("1"));
        // A full key press is sent, down then up, because the framework acts on Back when the key
        // is released.
        ck.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ck.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // After idle the screen must still be open, showing the exit question rather than closing.
        idle();
        assertFalse(ck.isFinishing());
        assertEquals("1", confirmLeave(ck, "dlsck").get("cgsl"));
    }

    @Test
    public void statistics() throws Exception {
        AgentChaxunActivity menu = menu(AgentChaxunActivity.class);
        // Two tyres, one per store; the second shipment on each order is expected in the abnormal
        // outbound list.
        String[] tyres = {"1000000013", "1000000014"};
        synchronized (server.state) {
            // Receipts go straight into the server state: both tyres and one unknown barcode
            // against receipt 8100000002, giving inbound 2 and one abnormal inbound row.
            for (String t : tyres) server.state.dealerReceive("DEV-DLS", "3000", "8100000002", "", t);
            server.state.dealerReceive("DEV-DLS", "3000", "8100000002", "", "1999999999");
        }
        for (int i = 0; i < 2; i++) {
            // Each pass asks the server, through the same HTTP helper the app uses, for a new
            // order number for store Z001 and then Z002.
            String no = new JSONObject(NetHelper.httpStringPost(Constants.URL_AGENT_Chuku_NewCkdh, "mac=DEV-DLS&zmdcode=Z00" + (i + 1))).getString("delivery");
            synchronized (server.state) {
                server.state.dealerShip("DEV-DLS", "3000", no, tyres[i]);
                // 1000000002 is shipped on both orders and appears twice as 不在本库存 in the abnormal
                // outbound list.
                server.state.dealerShip("DEV-DLS", "3000", no, "1000000002");
            }
        }
        // store names as 代理商出库's download leaves them
        HankooktiredbManager db = new HankooktiredbManager(app);
        // Store type 01 and its two stores, so the outbound query can show the names 一号店 and 二号店
        // for Z001 and Z002.
        db.addDictionaryCode("专卖店类别", "", "01", "专卖店", "");
        db.addDictionaryCode("专卖店_01", "", "Z001", "一号店", "");
        db.addDictionaryCode("专卖店_01", "", "Z002", "二号店", "");
        // The database is closed before the query screens open it.
        db.closeDatabase();

        // Each row gives the menu button, list id, column view id and expected joined column text.
        // For example, the daily report shows 1 for each store, and the in/out query shows a
        // single row with outbound 2.
        Object[][] screens = {
                {R.id.btn_agent_tjcx_rkcx, R.id.agent_tj_rkcx_listvalue, R.id.agent_rkcx_item_rkdh, "8000000002 8100000001 8100000002"},
                {R.id.btn_agent_tjcx_ckcx, R.id.agent_tj_ckcx_listvalue, R.id.agent_ckcx_item_lsd, "一号店 二号店"},
                {R.id.btn_agent_tjcx_rbcx, R.id.agent_tj_rbcx_listvalue, R.id.agent_rbcx_item_sl, "1 1"},
                {R.id.btn_agent_tjcx_crkcx, R.id.agent_tj_crkcx_listvalue, R.id.agent_crkcx_item_ckl, "2"},
                {R.id.btn_agent_tjcx_kccx, R.id.agent_tj_kccx_listvalue, R.id.agent_kccx_item_byrkl, "2"},
                {R.id.btn_agent_tjcx_ycrkcx, R.id.agent_tj_ycrkcx_listvalue, R.id.agent_ycrkcx_item_ycqk, "无此条码信息"},
                {R.id.btn_agent_tjcx_ycckcx, R.id.agent_tj_ycckcx_listvalue, R.id.agent_ycckcx_item_ycqk, "不在本库存 不在本库存"},
        };
        for (Object[] s : screens) {
            menu.findViewById((int) s[0]).performClick();
            Activity q = next(menu);
            ListView lv = q.findViewById((int) s[1]);
            // The list is awaited before comparing, because each screen loads its rows after
            // opening.
            waitFor(() -> lv.getAdapter().getCount() > 0);
            assertEquals(s[3], column(lv, (int) s[2]));
            if (s[0].equals(R.id.btn_agent_tjcx_rkcx)) {
                // to receipt-number mode and back: the month is queried again
                q.findViewById(R.id.fangdatishi).performClick();
                // Switching to receipt-number mode empties the list at once, and switching back
                // queries the month again.
                assertEquals(0, lv.getAdapter().getCount());
                q.findViewById(R.id.fangdatishi).performClick();
                waitFor(() -> column(lv, (int) s[2]).equals(s[3]));
            }
            if (s[0].equals(R.id.btn_agent_tjcx_ckcx)) {
                // the store picked in the list narrows the query
                q.findViewById(R.id.spinner_zmdtype).performClick();
                // The first store type is chosen, then the store name is typed and its first
                // suggestion clicked directly, so the query uses that store.
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
                AutoCompleteTextView store = q.findViewById(R.id.spinner_zmdname);
                store.setText("二号店");
                store.getOnItemClickListener().onItemClick(null, null, 0, 0);
                q.findViewById(R.id.btn_agent_tj_chaxunmonth).performClick();
                // After the month query, only the chosen store's row remains.
                waitFor(() -> column(lv, R.id.agent_ckcx_item_lsd).equals("二号店"));
            }
        }
    }
}
