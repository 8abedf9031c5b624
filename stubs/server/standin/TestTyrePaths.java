// Part of the backend stand-in (not the real server): test-tyre operations and statistics (/bac/getbarcodeinfo with sytag, /ckgc/dosybjlist).
package standin;

import static standin.StandInServer.ok;
import static standin.State.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TestTyrePaths {
    /** sytag -> step name, in the order a test tyre goes through them (mark, in, out, then one of the two scraps). */
    private static final Map<String, String> STEPS = new LinkedHashMap<>();
    /** sytag -> the tyre's test state the step needs ("" = not a test tyre yet). */
    private static final Map<String, String> NEEDS = Map.of("4", "", "1", "4", "2", "1", "3", "2", "5", "2");

    static {
        STEPS.put("4", "实验标记");
        STEPS.put("1", "实验入库");
        STEPS.put("2", "实验出库");
        STEPS.put("3", "实验报废");
        STEPS.put("5", "GT报废");
    }

    static void register(StandInServer s) {
        State st = s.state;
        Route plain = s.find("/bac/getbarcodeinfo");
        // 903 with sytag: one step on the tyre's test state (SYTAG = its last step); msg carries one leading character the app drops
        s.route("/bac/getbarcodeinfo", q -> {
            if (!q.has("sytag")) return plain.answer(q);
            String sytag = q.param("sytag"), barcode = q.param("barcode"), step = STEPS.get(sytag);
            Map<String, Object> t = st.tyre(barcode);
            String now = t == null ? null : str(t.get("SYTAG")), msg;
            boolean done = false;
            if (step == null) msg = "未知操作";
            else if (t == null) msg = "条码" + barcode + "不存在";
            else if (!NEEDS.get(sytag).equals(now))
                msg = "条码" + barcode + (now.isEmpty() ? "不是实验胎" : "已" + STEPS.get(now)) + "，不能" + step;
            else {
                t.put("SYTAG", sytag);
                msg = barcode + " " + step + "成功 " + str(st.specs.get(str(t.get("MATRN"))));
                done = true;
            }
            st.scan(q.param("mac"), st.callerDept(q), "sy" + sytag, barcode, "", t == null ? "" : str(t.get("MATRN")), done ? "ok" : "error", msg);
            Map<String, Object> r = ok(Map.of("msg", (done ? "S" : "E") + msg));
            if (!done) r.put("status", "error");
            return r;
        });
        // 106: per step and spec, the test-tyre steps the caller's department did on querydate (yyyyMMdd)
        s.route("/ckgc/dosybjlist", q -> {
            String day = q.param("querydate"), dept = st.callerDept(q);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String sytag : STEPS.keySet())
                for (String matrn : st.specs.keySet()) {
                    long n = st.scans.stream().filter(e -> e.get("type").equals("sy" + sytag) && e.get("matrn").equals(matrn)
                            && e.get("result").equals("ok") && e.get("dcode").equals(dept) && str(e.get("time")).startsWith(day)).count();
                    if (n == 0) continue;
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("lsd", STEPS.get(sytag));
                    row.put("lsdcode", sytag);
                    row.put("guige", st.specs.get(matrn));
                    row.put("sl", String.valueOf(n));
                    rows.add(row);
                }
            return ok(rows);
        });
    }
}
