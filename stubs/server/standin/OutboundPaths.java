// Part of the backend stand-in (not the real server): outbound orders, lines, ship, AQ/TQ refresh, no-info and returned lists, counters (/ckgc/*, /ckwl/*, /bac/doaq, /bac/dosavecount).
package standin;

import static standin.StandInServer.error;
import static standin.StandInServer.ok;
import static standin.State.list;
import static standin.State.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class OutboundPaths {
    static void register(StandInServer s) {
        State st = s.state;
        for (String area : new String[]{"/ckgc", "/ckwl"}) {
            boolean logistics = area.equals("/ckwl");
            s.route(area + "/dockdlist", q -> orders(st, q));
            s.route(area + "/dockdgglist", q -> {
                Map<String, Object> o = st.order(q.param("ckdcode"));
                if (o == null) return error("出库单不存在");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> l : list(o, "lines")) {
                    Map<String, Object> r = head(o);
                    for (String k : new String[]{"MATRN", "DESCR", "RQ", "AQ", "TQ"}) r.put(k, str(l.get(k)));
                    rows.add(r);
                }
                return ok(rows);
            });
            s.route(area + "/dockdck", q -> {
                String delivery = q.param("ckdcode"), matrn = q.param("ggcode"), barcode = q.param("barcode");
                String code = st.ship(q.param("mac"), st.callerDept(q), delivery, matrn, barcode, logistics);
                Map<String, Object> l = st.line(st.order(delivery), matrn);
                Map<String, Object> scan = st.scans.get(st.scans.size() - 1);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("aq", str(l.get("AQ")));
                data.put("tq", str(l.get("TQ")));
                data.put("addnumber", code);
                data.put("barcode", barcode);
                data.put("msg", scan.get("msg"));
                // success silent, repeat as a toast, no-info as an alert the user confirms
                data.put("showMsg", code.equals("cgsl") ? "0" : code.equals("cfsl") ? "1" : "3");
                return ok(data);
            });
        }
        s.route("/bac/doaq", q -> {
            Map<String, Object> o = st.order(q.param("ckdcode"));
            if (o == null) return error("出库单不存在");
            // a receiving department (the order's KUNNR) sees its received count
            String aq = st.callerDept(q).equals(o.get("KUNNR")) ? "RAQ" : "AQ";
            int a = 0, t = 0;
            for (Map<String, Object> l : lines(st, o, q.param("ggcode"))) {
                a += Integer.parseInt(str(l.get(aq)));
                t += Integer.parseInt(str(l.get("TQ")));
            }
            return ok(List.of(Map.of("AQ", String.valueOf(a), "TQ", String.valueOf(t))));
        });
        s.route("/ckgc/dogcwqbsl", q -> {
            Map<String, Object> l = st.line(st.order(q.param("delivery")), q.param("ggcode"));
            return l == null ? error("出库单无此规格") : ok(list(l, "noinfo"));
        });
        s.route("/ckgc/dockdthlist", q -> {
            Map<String, Object> l = st.line(st.order(q.param("ckdcode")), q.param("ggcode"));
            if (l == null) return error("出库单无此规格");
            return list(l, "returns").isEmpty() ? ok("0") : ok(list(l, "returns"));
        });
        s.route("/bac/dosavecount", q -> {
            Map<String, Object> c = new LinkedHashMap<>();
            for (String k : new String[]{"mac", "ckdcode", "ggcode", "ctype"}) c.put(k, q.param(k));
            st.counters.removeIf(e -> e.keySet().containsAll(c.keySet()) && e.entrySet().containsAll(c.entrySet()));
            Map<?, ?> clist = (Map<?, ?>) StandInServer.GSON.fromJson(q.param("clist"), Map.class).get("clist");
            c.put("clist", clist);
            st.counters.add(c);
            // a demand raised on the device raises the line's RQ
            Map<String, Object> l = st.line(st.order(q.param("ckdcode")), q.param("ggcode"));
            String rq = str(clist.get("rq"));
            if (l != null && rq.matches("\\d+") && Integer.parseInt(rq) > Integer.parseInt(str(l.get("RQ")))) l.put("RQ", rq);
            return ok("ok");
        });
    }

    /** §2.1: the caller's orders, by number (deli) or by delivery date and order type. */
    private static Object orders(State st, Req q) {
        String dept = st.callerDept(q), deli = q.param("deli"), from = q.param("date_start"), type = q.param("ckd_type");
        String to = q.param("date_end").isEmpty() ? from : q.param("date_end");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : st.orders.values()) {
            if (!dept.equals(o.get("DEPARTURE_CODE"))) continue;
            String dd = str(o.get("DD"));
            if (!deli.isEmpty() ? !deli.equals(o.get("DELIVERY"))
                    : !from.isEmpty() && (dd.compareTo(from) < 0 || dd.compareTo(to) > 0) || !st.ofType(o, type))
                continue;
            Map<String, Object> r = head(o);
            for (String k : new String[]{"RQ", "AQ", "TQ"}) r.put(k, String.valueOf(State.sum(o, k)));
            r.put("DD", dd);
            r.put("CKDCODE", str(o.get("DELIVERY")));
            rows.add(r);
        }
        return ok(rows);
    }

    private static Map<String, Object> head(Map<String, Object> o) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : new String[]{"DELIVERY", "DEPARTURE_CODE", "KUNNR", "CUSTNAME", "ORDER_TYPE", "STATUS"}) r.put(k, str(o.get(k)));
        return r;
    }

    /** The order's lines, or its line of spec matrn when matrn is given. */
    private static List<Map<String, Object>> lines(State st, Map<String, Object> o, String matrn) {
        if (matrn.isEmpty()) return list(o, "lines");
        Map<String, Object> l = st.line(o, matrn);
        return l == null ? List.of() : List.of(l);
    }
}
