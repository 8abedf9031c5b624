// Part of the backend stand-in (not the real server): logistics and import inbound orders, lines and receive (/rkwl/*, /jkrkwl/*).
package standin;

import static standin.StandInServer.error;
import static standin.StandInServer.ok;
import static standin.State.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class InboundPaths {
    static void register(StandInServer s) {
        State st = s.state;
        s.route("/rkwl/dorkdlist", q -> ok(orders(st, q, false)));
        s.route("/jkrkwl/dojkrkdlist", q -> ok(orders(st, q, true)));
        s.route("/jkrkwl/dojkrkdgglist", q -> {
            Map<String, Object> o = st.order(q.param("ckdcode"));
            if (o == null || !st.callerDept(q).equals(o.get("KUNNR"))) return error("入库单不存在");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> l : State.list(o, "lines")) {
                Map<String, Object> r = header(st, o);
                r.put("AQ", str(l.get("RAQ")));
                r.put("RQ", str(l.get("RQ")));
                r.put("TQ", str(l.get("TQ")));
                r.put("MATRN", str(l.get("MATRN")));
                r.put("DESCR", str(l.get("DESCR")));
                rows.add(r);
            }
            return ok(rows);
        });
        s.route("/rkwl/dorkdrk", q -> receive(st, q, false));
        s.route("/jkrkwl/dojkrkdrk", q -> receive(st, q, true));
    }

    /** Orders addressed to the caller; import orders come from no department of ours. By number, else by day and type. */
    private static List<Map<String, Object>> orders(State st, Req q, boolean imported) {
        String dept = st.callerDept(q), from = q.param("date_start"), to = q.param("date_end").isEmpty() ? from : q.param("date_end");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : st.orders.values()) {
            String dd = str(o.get("DD"));
            boolean match = q.param("deli").isEmpty()
                    ? dd.compareTo(from) >= 0 && dd.compareTo(to) <= 0 && st.ofType(o, q.param("ckd_type"))
                    : q.param("deli").equals(o.get("DELIVERY"));
            if (match && dept.equals(o.get("KUNNR")) && str(o.get("DEPARTURE_CODE")).isEmpty() == imported) rows.add(header(st, o));
        }
        return rows;
    }

    /** An order's row: RQ = tyres shipped on it, AQ = tyres received. */
    private static Map<String, Object> header(State st, Map<String, Object> o) {
        String no = str(o.get("DELIVERY"));
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : new String[]{"KUNNR", "DEPARTURE_CODE", "CUSTNAME", "DD", "ORDER_TYPE", "STATUS", "DELIVERY"}) r.put(k, str(o.get(k)));
        r.put("CKDCODE", no);
        r.put("RQ", String.valueOf(st.shippedOn(no)));
        r.put("AQ", String.valueOf(State.sum(o, "RAQ")));
        return r;
    }

    /** Receives one tyre (213 / 223): aq is the order's received count, or the line's when ggcode is sent. */
    private static Object receive(State st, Req q, boolean imported) throws Exception {
        String no = q.param("ckdcode"), matrn = q.param("ggcode"), barcode = q.param("barcode");
        String code = st.receive(q.param("mac"), st.callerDept(q), no, matrn, barcode, imported);
        Map<String, Object> o = st.order(no), d = new LinkedHashMap<>();
        d.put("aq", matrn.isEmpty() ? String.valueOf(State.sum(o, "RAQ")) : str(st.line(o, matrn).get("RAQ")));
        d.putAll(st.scanReply(code, barcode));
        return ok(d);
    }
}
