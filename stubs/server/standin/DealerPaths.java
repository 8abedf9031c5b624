// Part of the backend stand-in (not the real server): dealer inbound, stores, outbound orders and statistics (/rkdls/*, /ckdls/*, /dls/*).
package standin;

import static standin.StandInServer.error;
import static standin.StandInServer.ok;
import static standin.State.list;
import static standin.State.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class DealerPaths {
    static void register(StandInServer s) {
        State st = s.state;
        // §7.1 receipts addressed to the dealer: by number, else by arrival day
        s.route("/rkdls/dorkdlist", q -> {
            String dept = st.callerDept(q), from = q.param("date_start"), to = q.param("date_end").isEmpty() ? from : q.param("date_end");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> o : st.orders.values()) {
                String dd = str(o.get("DD"));
                boolean match = q.param("deli").isEmpty() ? dd.compareTo(from) >= 0 && dd.compareTo(to) <= 0 : q.param("deli").equals(o.get("DELIVERY"));
                if (match && dept.equals(o.get("KUNNR"))) rows.add(receipt(st, o));
            }
            return ok(rows);
        });
        // §7.2 receive one tyre
        s.route("/rkdls/dorkdrk", q -> {
            String no = q.param("ckdcode"), barcode = q.param("barcode");
            String code = st.dealerReceive(q.param("mac"), st.callerDept(q), no, q.param("ggcode"), barcode);
            Map<String, Object> d = st.scanReply(code, barcode);
            d.put("aq", receipt(st, st.order(no)).get("AQ"));
            return ok(d);
        });
        // §7.3 per-spec totals: received on a receipt, shipped on a dealer order
        s.route("/rkdls/dodlsaq", q -> ok(totals(st, q, "RAQ")));
        s.route("/ckdls/dodlsaq", q -> ok(totals(st, q, "AQ")));
        // §7.4 the dealer's store types and stores
        s.route("/ckdls/dozmdlist", q -> {
            Map<String, Object> types = new LinkedHashMap<>();
            List<Map<String, Object>> zmds = new ArrayList<>();
            for (Map<String, Object> z : list(st.departments.get(st.callerDept(q)), "stores")) {
                types.put(str(z.get("TYPE")), Map.of("TYPECODE", str(z.get("TYPE")), "TYPENAME", str(z.get("TYPENAME"))));
                zmds.add(Map.of("TYPE", str(z.get("TYPE")), "CODE", str(z.get("CODE")), "NAME", str(z.get("NAME"))));
            }
            return ok(Map.of("types", new ArrayList<>(types.values()), "zmds", zmds));
        });
        // §7.5 a new outbound order from the dealer to one of its stores
        s.route("/ckdls/dozmdcode", q -> {
            String dept = st.callerDept(q);
            Map<String, Object> store = store(st, dept, q.param("zmdcode"));
            if (store == null) return error("专卖店不存在");
            String no = String.format("73%08d", st.orders.size() + 1);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("DELIVERY", no);
            o.put("DEPARTURE_CODE", dept);
            o.put("KUNNR", str(store.get("CODE")));
            o.put("CUSTNAME", str(store.get("NAME")));
            o.put("DD", State.today());
            o.put("ORDER_TYPE", "");
            o.put("STATUS", "0");
            o.put("lines", new ArrayList<>());
            st.orders.put(no, o);
            Map<String, Object> r = ok("ok");
            r.put("delivery", no);
            r.put("aq", "0");
            return r;
        });
        // §7.6 ship one tyre to the store; the order total is top-level
        s.route("/ckdls/dockdck", q -> {
            String no = q.param("ckdcode"), barcode = q.param("barcode");
            String code = st.dealerShip(q.param("mac"), st.callerDept(q), no, barcode);
            Map<String, Object> r = ok(st.scanReply(code, barcode));
            r.put("aq", String.valueOf(State.sum(st.order(no), "AQ")));
            return r;
        });
        // §7.7 statistics, from the dealer's scans
        s.route("/dls/dodlsquery1", q -> ok(receipts(st, q)));
        s.route("/dls/dodlsquery2", q -> ok(byStore(st, q, q.param("month"), q.param("zmdcode"))));
        s.route("/dls/dodlsquery3", q -> ok(byStore(st, q, q.param("querydate"), "")));
        s.route("/dls/dodlsquery4", q -> ok(bySpec(st, q, false)));
        s.route("/dls/dodlsquery5", q -> ok(bySpec(st, q, true)));
        s.route("/dls/dodlsquery6", q -> ok(abnormal(st, q, "1030")));
        s.route("/dls/dodlsquery7", q -> ok(abnormal(st, q, "1031")));
    }

    /** A receipt row: RQ = tyres shipped on it, AQ = tyres received. */
    private static Map<String, Object> receipt(State st, Map<String, Object> o) {
        String no = str(o.get("DELIVERY"));
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : new String[]{"DELIVERY", "DD", "KUNNR", "DEPARTURE_CODE", "CUSTNAME"}) r.put(k, str(o.get(k)));
        r.put("CKDCODE", no);
        r.put("RQ", String.valueOf(st.shippedOn(no)));
        r.put("AQ", String.valueOf(State.sum(o, "RAQ")));
        return r;
    }

    private static Map<String, Object> store(State st, String dept, String code) {
        for (Map<String, Object> z : list(st.departments.get(dept), "stores")) if (code.equals(z.get("CODE"))) return z;
        return null;
    }

    private static Object totals(State st, Req q, String aq) {
        Map<String, Object> o = st.order(q.param("delivery"));
        if (o == null) return List.of();
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, Object> l : list(o, "lines"))
            rows.add(Map.of("ggdesc", str(l.get("DESCR")), "rq", str(l.get("RQ")), "aq", str(l.getOrDefault(aq, "0"))));
        return rows;
    }

    /** The dealer's successful scans of one kind whose time starts with the period (yyyyMM or yyyyMMdd). */
    private static List<Map<String, Object>> scans(State st, Req q, String type, String period, boolean ok) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> e : st.scans)
            if (type.equals(e.get("type")) && st.callerDept(q).equals(e.get("dcode")) && str(e.get("time")).startsWith(period)
                    && ok == "cgsl".equals(e.get("result"))) r.add(e);
        return r;
    }

    private static String descr(State st, String barcode) {
        Map<String, Object> t = st.tyre(barcode);
        return t == null ? "" : str(st.specs.get(str(t.get("MATRN"))));
    }

    /** query1: per receipt and spec, ordered, received and missing counts; by receipt number, else by arrival month. */
    private static Object receipts(State st, Req q) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, Object> o : new TreeMap<>(st.orders).values()) {
            String no = str(o.get("DELIVERY")), dd = str(o.get("DD"));
            boolean match = q.param("rkdh").isEmpty() ? dd.replace("-", "").startsWith(q.param("month")) : q.param("rkdh").equals(no);
            if (!match || !st.callerDept(q).equals(o.get("KUNNR"))) continue;
            String rkrq = "";
            for (Map<String, Object> e : scans(st, q, "1030", "", true))
                if (no.equals(e.get("delivery"))) rkrq = str(e.get("time")).substring(0, 8);
            for (Map<String, Object> l : list(o, "lines")) {
                int rq = Integer.parseInt(str(l.get("RQ"))), raq = Integer.parseInt(str(l.get("RAQ")));
                rows.add(Map.of("rkdh", no, "ddl", "" + rq, "rkl", "" + raq, "cyl", "" + (rq - raq), "rkrq", rkrq,
                        "dhrq", dd.replace("-", ""), "guige", str(l.get("DESCR"))));
            }
        }
        return rows;
    }

    /** query2/3: tyres shipped to each store per spec in the period (optionally one store). */
    private static Object byStore(State st, Req q, String period, String zmdcode) {
        Map<String, Integer> n = new TreeMap<>();
        for (Map<String, Object> e : scans(st, q, "1031", period, true)) {
            String store = str(st.order(str(e.get("delivery"))).get("KUNNR"));
            if (zmdcode.isEmpty() || zmdcode.equals(store)) n.merge(store + "\t" + descr(st, str(e.get("barcode"))), 1, Integer::sum);
        }
        List<Map<String, String>> rows = new ArrayList<>();
        n.forEach((k, v) -> {
            String[] p = k.split("\t", -1);
            Map<String, Object> z = store(st, st.callerDept(q), p[0]);
            rows.add(Map.of("lsd", z == null ? "" : str(z.get("NAME")), "lsdcode", p[0], "guige", p[1], "sl", "" + v));
        });
        return rows;
    }

    /** query4 (received, shipped, difference) and query5 (stock before, received, shipped, stock after) per spec for a month. */
    private static Object bySpec(State st, Req q, boolean stock) {
        String month = q.param("month");
        Map<String, int[]> n = new TreeMap<>(); // spec -> {in before, out before, in, out}
        for (String type : new String[]{"1030", "1031"})
            for (Map<String, Object> e : scans(st, q, type, "", true)) {
                String t = str(e.get("time")).substring(0, 6);
                if (t.compareTo(month) > 0) continue;
                int i = (t.equals(month) ? 2 : 0) + (type.equals("1031") ? 1 : 0);
                n.computeIfAbsent(descr(st, str(e.get("barcode"))), k -> new int[4])[i]++;
            }
        List<Map<String, String>> rows = new ArrayList<>();
        n.forEach((g, c) -> {
            int before = c[0] - c[1];
            if (!stock && c[2] + c[3] == 0) return;
            rows.add(stock ? Map.of("guige", g, "sykcl", "" + before, "byrkl", "" + c[2], "byckl", "" + c[3], "bykcl", "" + (before + c[2] - c[3]))
                    : Map.of("guige", g, "rkl", "" + c[2], "ckl", "" + c[3], "cyl", "" + (c[2] - c[3])));
        });
        return rows;
    }

    /** query6/7: receive or ship scans of the day that did not succeed. */
    private static Object abnormal(State st, Req q, String type) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, Object> e : scans(st, q, type, q.param("querydate"), false))
            rows.add(Map.of("barcode", str(e.get("barcode")), "guige", descr(st, str(e.get("barcode"))), "scsj", str(e.get("time")), "ycqk", str(e.get("msg"))));
        return rows;
    }
}
