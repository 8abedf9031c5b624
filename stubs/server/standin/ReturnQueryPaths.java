// Part of the backend stand-in (not the real server): barcode lookup, returns, order query and stock count (/bac/getbarcodeinfo, /ms/dobackbarcode, /bac/getdeliveryinfo, /ckwl/dokcpd*).
package standin;

import static standin.StandInServer.error;
import static standin.StandInServer.ok;
import static standin.State.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ReturnQueryPaths {
    static void register(StandInServer s) {
        State st = s.state;
        // 903 plain lookup: one row for the tyre's live shipment (factory PO_*, logistics WO_*), [] when none
        s.route("/bac/getbarcodeinfo", q -> {
            Map<String, Object> t = st.tyre(q.param("barcode"));
            if (t == null) return error("条码不存在");
            List<Map<String, Object>> rows = new ArrayList<>();
            boolean shipped = !str(t.get("PO_DELIVERY")).isEmpty() || !str(t.get("WO_DELIVERY")).isEmpty();
            if (shipped && !Boolean.TRUE.equals(t.get("RETURNED"))) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (String k : new String[]{"BARCODE", "SEQ", "MATRN", "BC_FG", "PO_DT", "PO_DELIVERY", "WI_DT", "WI_DELIVERY", "WO_DT", "WO_DELIVERY"})
                    row.put(k, str(t.get(k)));
                row.put("DESCR", str(st.specs.get(str(t.get("MATRN")))));
                rows.add(row);
            }
            return ok(rows);
        });
        // 904: the tyre must be shipped on ckdcode (gcck: PO_DELIVERY, wlck: WO_DELIVERY) and not returned yet
        s.route("/ms/dobackbarcode", q -> {
            String why = st.returnTyre(q.param("mac"), st.callerDept(q), q.param("ckdcode"), q.param("barcode"),
                    "wlck".equals(q.param("ctype")));
            return why == null ? ok("退货成功") : error(why);
        });
        // 906: lines of an order the caller ships (ckdtype 1) or receives (ckdtype 2, AQ = received)
        s.route("/bac/getdeliveryinfo", q -> {
            Map<String, Object> o = st.order(q.param("ckdcode"));
            boolean in = "2".equals(q.param("ckdtype"));
            List<Map<String, Object>> rows = new ArrayList<>();
            if (o != null && st.callerDept(q).equals(o.get(in ? "KUNNR" : "DEPARTURE_CODE")))
                for (Map<String, Object> l : State.list(o, "lines")) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("DELIVERY", str(o.get("DELIVERY")));
                    for (String k : new String[]{"MATRN", "DESCR", "RQ", "TQ"}) row.put(k, str(l.get(k)));
                    row.put("AQ", str(l.get(in ? "RAQ" : "AQ")));
                    for (String k : new String[]{"KUNNR", "STATUS", "ORDER_TYPE"}) row.put(k, str(o.get(k)));
                    rows.add(row);
                }
            return ok(rows);
        });
        // 107: spec lookup, opens a count batch (invseq at the top level)
        s.route("/ckwl/dokcpdggchk", q -> {
            String descr = st.specs.get(q.param("ggcode"));
            if (descr == null) return error("没有查到规格");
            String invseq = "PD" + State.now() + (st.stockCounts.size() + 1);
            st.stockCounts.put(invseq, new ArrayList<>());
            Map<String, Object> m = ok(Map.of("DESCR", descr));
            m.put("invseq", invseq);
            return m;
        });
        // 108: Y iff the tyre is in the caller's stock and of the counted spec ("0" = any)
        s.route("/ckwl/dokcpdchk", q -> {
            Map<String, Object> t = st.tyre(q.param("barcode"));
            String ggcode = q.param("ggcode"), msg;
            if (t == null) msg = "条码不存在";
            else if (!st.callerDept(q).equals(t.get("STOCK"))) msg = "不在本库存";
            else if (!"0".equals(ggcode) && !ggcode.equals(t.get("MATRN"))) msg = "规格不符";
            else msg = "盘点正确";
            boolean y = msg.equals("盘点正确");
            String matrn = t == null ? "" : str(t.get("MATRN"));
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("O_R_TYPE", y ? "Y" : "N");
            d.put("O_R_RESULT", y ? "正确" : "错误");
            d.put("O_R_MATNR", matrn);
            d.put("O_R_DESCR", str(st.specs.get(matrn)));
            d.put("O_R_MSG", msg);
            Map<String, Object> c = new LinkedHashMap<>(d);
            c.put("BARCODE", q.param("barcode"));
            c.put("GGCODE", ggcode);
            c.put("DEVTIME", q.param("devtime"));
            st.stockCounts.computeIfAbsent(q.param("invseq"), k -> new ArrayList<>()).add(c);
            return ok(d);
        });
    }
}
