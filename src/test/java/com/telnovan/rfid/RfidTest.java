package com.telnovan.rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnovan.pda.PdaTest;
import com.telnovan.pda.R;
import com.uhf.api.cls.Reader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RfidTest extends PdaTest {
    private static final String TID1 = "E28011602000600A0B0C0D01", TID2 = "E28011602000600A0B0C0D02";

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Each shown row of the check list as "tid|epc|ckdh|ggdm|ckrq". */
    private static List<String> rows(Activity a) {
        RecyclerView rec = a.findViewById(R.id.fac_rfidchk_rcylv);
        rec.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rec.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rec.getChildCount(); i++) {
            View v = rec.getChildAt(i);
            rows.add(text(v, R.id.fac_rfidchk_tv_tid) + "|" + text(v, R.id.fac_rfidchk_tv_epc) + "|" + text(v, R.id.fac_rfidchk_tv_ckdh)
                    + "|" + text(v, R.id.fac_rfidchk_tv_ggdm) + "|" + text(v, R.id.fac_rfidchk_tv_ckrq));
        }
        return rows;
    }

    @Test
    public void checkListsTagsUntilStoppedAndClears() {
        Reader.place(TID1 + ":10000000011000001240105B", TID2 + ":300833B2DDD9014000000000");
        Activity a = tile(login("DEV-GC"), "RFID校验");
        waitFor(() -> "连接成功！！".equals(toast()));
        a.findViewById(R.id.fac_rfidchk_btn_scan).performClick();
        idle();
        assertEquals(List.of(TID1 + "|10000000011000001240105B|1000000001|1000001|2024-01-05",
                TID2 + "|300833B2DDD9014000000000|||"), rows(a));

        a.findViewById(R.id.fac_rfidchk_btn_stop).performClick();
        Reader.place(TID1 + ":10000000011000001240105B", TID2 + ":300833B2DDD9014000000000", "E28011602000600A0B0C0D03");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, rows(a).size());
        assertTrue(a.findViewById(R.id.fac_rfidchk_btn_scan).isEnabled());

        a.findViewById(R.id.fac_rfidchk_btn_clcs).performClick();
        assertEquals(0, rows(a).size());
        assertFalse(a.findViewById(R.id.fac_rfidchk_btn_clcs).isEnabled());
    }
}
