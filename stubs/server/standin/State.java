// Part of the backend stand-in (not the real server): its data, loaded from seed.json, and the scan rules.
package standin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows are the seed's own maps (all values strings, counts as integer strings), so paths can add fields freely.
 * Handlers run one at a time under this object's lock; tests reading it while the server runs lock it too.
 */
public class State {
    /** One scan rule, as applied by the live-scan paths and by /ms/domop; answers cgsl, cfsl, cwsl or xqrsl. */
    public interface Rule {
        String apply(String mac, String deptCode, String delivery, String matrn, String barcode) throws Exception;
    }

    public final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();     // by MAC
    public final Map<String, Map<String, Object>> departments = new LinkedHashMap<>(); // by CODE
    public final List<Map<String, Object>> dictionary = new ArrayList<>();             // CKD_TYPE rows
    public final Map<String, String> specs = new LinkedHashMap<>();                    // MATRN -> DESCR
    public final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();      // by DELIVERY
    public final Map<String, Map<String, Object>> tyres = new LinkedHashMap<>();       // by BARCODE
    public final Map<String, Map<String, String>> logs = new LinkedHashMap<>();        // mac -> filename -> text
    public final Map<String, Map<String, Object>> apks = new LinkedHashMap<>();        // by app (app, VER, NAME, DESCR, bytes)
    public final List<Map<String, Object>> scans = new ArrayList<>();                  // {time, mac, dcode, type, barcode, delivery, matrn, result, msg}
    public final List<Map<String, Object>> counters = new ArrayList<>();               // the 905 posts
    public final Map<String, List<Map<String, Object>>> stockCounts = new LinkedHashMap<>(); // invseq -> count scans (108)
    public final List<String> probes = new ArrayList<>();                              // macs of /bac/docheckservice probes
    public final List<List<Map<String, Object>>> offlineUploads = new ArrayList<>();   // the rows of each /lxbc/dosavecount round
    /** Scan rules by bc_fg (1011 factory out, 1021 logistics out, 1020 logistics in, 1022 import in, 1030 dealer in, 1031 dealer out). */
    public final Map<String, Rule> rules = new LinkedHashMap<>();

    public State(Map<String, Object> seed) {
        for (Map<String, Object> d : list(seed, "devices")) devices.put(str(d.get("MAC")), d);
        for (Map<String, Object> d : list(seed, "departments")) departments.put(str(d.get("CODE")), d);
        dictionary.addAll(list(seed, "dictionary"));
        for (Map<String, Object> s : list(seed, "specs")) specs.put(str(s.get("MATRN")), str(s.get("DESCR")));
        for (Map<String, Object> o : list(seed, "orders")) {
            dated(o);
            for (Map<String, Object> l : list(o, "lines")) {
                l.putIfAbsent("DESCR", str(specs.get(str(l.get("MATRN")))));
                for (String k : new String[]{"AQ", "RAQ", "TQ"}) l.putIfAbsent(k, "0");
                l.put("noinfo", new ArrayList<>(list(l, "noinfo")));
                l.put("returns", new ArrayList<>(list(l, "returns")));
            }
            orders.put(str(o.get("DELIVERY")), o);
        }
        for (Map<String, Object> t : list(seed, "tyres")) {
            dated(t);
            for (String k : new String[]{"SEQ", "BC_FG", "STOCK", "PO_DELIVERY", "PO_DT", "WI_DELIVERY", "WI_DT", "WO_DELIVERY", "WO_DT"})
                t.putIfAbsent(k, "");
            t.putIfAbsent("RETURNED", false);
            tyres.put(str(t.get("BARCODE")), t);
        }
        rules.put("1011", (m, d, o, t, b) -> ship(m, d, o, t, b, false));
        rules.put("1021", (m, d, o, t, b) -> ship(m, d, o, t, b, true));
        rules.put("1020", (m, d, o, t, b) -> receive(m, d, o, t, b, false));
        rules.put("1022", (m, d, o, t, b) -> receive(m, d, o, t, b, true));
        rules.put("1030", (m, d, o, t, b) -> dealerReceive(m, d, o, t, b));
        rules.put("1031", (m, d, o, t, b) -> dealerShip(m, d, o, b));
    }

    /** The seed writes "TODAY" (yyyy-MM-dd) and "NOW" (yyyyMMddHHmmss) for dates that must be current. */
    private static void dated(Map<String, Object> row) {
        row.replaceAll((k, v) -> "TODAY".equals(v) ? today() : "NOW".equals(v) ? now() : v);
    }

    public static String today() {
        return LocalDate.now().toString();
    }

    public static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
    }

    /** A row value as text, "" for null. */
    public static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    /** Adds one to an integer-string count. */
    public static void inc(Map<String, Object> row, String key) {
        String v = str(row.get(key));
        row.put(key, String.valueOf((v.isEmpty() ? 0 : Integer.parseInt(v)) + 1));
    }

    /** The list of rows under key (an empty list when absent). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> list(Map<String, Object> row, String key) {
        Object v = row == null ? null : row.get(key);
        return v == null ? new ArrayList<>() : (List<Map<String, Object>>) v;
    }

    /** The sum of an integer-string count over an order's lines (absent = 0). */
    public static int sum(Map<String, Object> order, String key) {
        int n = 0;
        for (Map<String, Object> l : list(order, "lines")) n += Integer.parseInt(str(l.getOrDefault(key, "0")));
        return n;
    }

    /** Tyres shipped on this order and not returned: what a receiving department expects of it. */
    public int shippedOn(String delivery) {
        int n = 0;
        for (Map<String, Object> t : tyres.values())
            if (!Boolean.TRUE.equals(t.get("RETURNED")) && (delivery.equals(t.get("PO_DELIVERY")) || delivery.equals(t.get("WO_DELIVERY")))) n++;
        return n;
    }

    /** data of a receive or dealer scan reply: the result, the message of the scan just recorded, and how loudly to show it. */
    public Map<String, Object> scanReply(String code, String barcode) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("addnumber", code);
        d.put("barcode", barcode);
        d.put("msg", str(scans.get(scans.size() - 1).get("msg")));
        d.put("showMsg", code.equals("cgsl") ? "0" : code.equals("cfsl") ? "2" : "3");
        return d;
    }

    public Map<String, Object> device(String mac) {
        return devices.get(mac);
    }

    public Map<String, Object> order(String no) {
        return orders.get(no);
    }

    public Map<String, Object> line(Map<String, Object> order, String matrn) {
        for (Map<String, Object> l : list(order, "lines"))
            if (str(l.get("MATRN")).equals(matrn)) return l;
        return null;
    }

    public Map<String, Object> tyre(String barcode) {
        return tyres.get(barcode);
    }

    /** The order is of this ckd_type: empty = any; A sends the dictionary NAME, B the CODE. */
    public boolean ofType(Map<String, Object> order, String type) {
        if (type.isEmpty() || type.equals(order.get("ORDER_TYPE"))) return true;
        for (Map<String, Object> d : dictionary)
            if (type.equals(d.get("NAME")) && str(d.get("CODE")).equals(order.get("ORDER_TYPE"))) return true;
        return false;
    }

    /** The calling device: by mac, else by dcode (its CODE); null when unknown. */
    public Map<String, Object> caller(Req q) {
        Map<String, Object> d = device(q.param("mac"));
        if (d == null && !q.param("dcode").isEmpty())
            for (Map<String, Object> e : devices.values()) if (q.param("dcode").equals(e.get("CODE"))) d = e;
        return d;
    }

    /** The caller's department: depart_code, else the calling device's. */
    public String callerDept(Req q) {
        Map<String, Object> d = caller(q);
        return !q.param("depart_code").isEmpty() ? q.param("depart_code") : d == null ? "" : str(d.get("DEPARTURE_CODE"));
    }

    public synchronized void registerApk(String app, String ver, String name, String descr, byte[] bytes) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains(".."))
            throw new IllegalArgumentException("bad APK name " + name);
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("app", app);
        a.put("VER", ver);
        a.put("NAME", name);
        a.put("DESCR", descr);
        a.put("bytes", bytes);
        apks.put(app, a);
    }

    /**
     * Ship one tyre from deptCode's stock on (delivery, matrn); bc_fg 1011 (factory, PO_*) or 1021 (logistics, WO_*).
     * Empty matrn = the order's line of the tyre's spec. Unknown order or line throws.
     */
    public synchronized String ship(String mac, String deptCode, String delivery, String matrn, String barcode,
                                    boolean logistics) throws Exception {
        Map<String, Object> o = order(delivery);
        if (o == null) throw new Exception("出库单不存在");
        Map<String, Object> t = tyre(barcode);
        Map<String, Object> l = line(o, matrn.isEmpty() && t != null ? str(t.get("MATRN")) : matrn);
        if (l == null && !matrn.isEmpty()) throw new Exception("出库单无此规格");
        String by = logistics ? "WO_" : "PO_", code = "cwsl", msg;
        if (t == null) msg = "无此条码信息";
        else if (l == null || !str(l.get("MATRN")).equals(str(t.get("MATRN")))) msg = "规格不符";
        else if (delivery.equals(t.get(by + "DELIVERY")) && !Boolean.TRUE.equals(t.get("RETURNED"))) {
            code = "cfsl";
            msg = "重复扫描";
        } else if (!deptCode.equals(t.get("STOCK"))) msg = "不在本库存";
        else {
            code = "cgsl";
            msg = "成功";
            inc(l, "AQ");
            t.put("STOCK", "");
            t.put(by + "DELIVERY", delivery);
            t.put(by + "DT", now());
            t.put("RETURNED", false);
            t.put("BC_FG", logistics ? "1021" : "1011");
        }
        if (code.equals("cwsl") && l != null) {
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("BARCODE", barcode);
            n.put("MSG", msg);
            n.put("UPDATIME", now());
            list(l, "noinfo").add(n);
        }
        return scan(mac, deptCode, logistics ? "1021" : "1011", barcode, delivery, matrn, code, msg);
    }

    /**
     * Receive one tyre at deptCode from an order addressed to it (KUNNR); bc_fg 1020 (logistics in) or 1022 (import in).
     * The tyre must be shipped on this order (PO_ or WO_DELIVERY; import tyres carry the import order as PO_DELIVERY)
     * and not returned; non-empty matrn = the spec it must have. Unknown order or line throws.
     */
    public synchronized String receive(String mac, String deptCode, String delivery, String matrn, String barcode,
                                       boolean imported) throws Exception {
        Map<String, Object> o = order(delivery);
        if (o == null || !deptCode.equals(o.get("KUNNR"))) throw new Exception("入库单不存在");
        if (!matrn.isEmpty() && line(o, matrn) == null) throw new Exception("入库单无此规格");
        Map<String, Object> t = tyre(barcode);
        Map<String, Object> l = t == null ? null : line(o, str(t.get("MATRN")));
        boolean onOrder = t != null && !Boolean.TRUE.equals(t.get("RETURNED"))
                && (delivery.equals(t.get("PO_DELIVERY")) || delivery.equals(t.get("WO_DELIVERY")));
        String code = "cwsl", msg;
        if (t == null) msg = "无此条码信息";
        else if (!matrn.isEmpty() && !matrn.equals(t.get("MATRN"))) msg = "规格不符";
        else if (!onOrder || l == null) {
            code = "xqrsl";
            msg = "需本部确认";
        } else if (delivery.equals(t.get("WI_DELIVERY")) || !str(t.get("STOCK")).isEmpty()) {
            code = "cfsl";
            msg = "重复扫描";
        } else {
            code = "cgsl";
            msg = "成功";
            inc(l, "RAQ");
            t.put("STOCK", deptCode);
            t.put("WI_DELIVERY", delivery);
            t.put("WI_DT", now());
            t.put("BC_FG", imported ? "1022" : "1020");
        }
        return scan(mac, deptCode, imported ? "1022" : "1020", barcode, delivery, matrn, code, msg);
    }

    /** Dealer receive (1030): the logistics receiving rule, recorded as 1030. */
    public synchronized String dealerReceive(String mac, String deptCode, String delivery, String matrn, String barcode) throws Exception {
        String code = receive(mac, deptCode, delivery, matrn, barcode, false);
        scans.get(scans.size() - 1).put("type", "1030");
        if (code.equals("cgsl")) tyre(barcode).put("BC_FG", "1030");
        return code;
    }

    /**
     * Dealer ships one tyre from its stock to the store of its own order (1031, created by /ckdls/dozmdcode): the tyre
     * moves to the store (DO_DELIVERY = the order) and the order's line of its spec (made on the first tyre) gets AQ+1.
     */
    public synchronized String dealerShip(String mac, String deptCode, String delivery, String barcode) throws Exception {
        Map<String, Object> o = order(delivery);
        if (o == null || !deptCode.equals(o.get("DEPARTURE_CODE"))) throw new Exception("出库单不存在");
        Map<String, Object> t = tyre(barcode);
        String msg = t == null ? "无此条码信息" : delivery.equals(t.get("DO_DELIVERY")) ? "重复扫描"
                : !deptCode.equals(t.get("STOCK")) ? "不在本库存" : "成功";
        String code = msg.equals("成功") ? "cgsl" : msg.equals("重复扫描") ? "cfsl" : "cwsl";
        if (code.equals("cgsl")) {
            String matrn = str(t.get("MATRN"));
            Map<String, Object> l = line(o, matrn);
            if (l == null) {
                l = new LinkedHashMap<>(Map.of("MATRN", matrn, "DESCR", str(specs.get(matrn)), "RQ", "0", "AQ", "0"));
                list(o, "lines").add(l);
            }
            inc(l, "AQ");
            t.put("STOCK", str(o.get("KUNNR")));
            t.put("DO_DELIVERY", delivery);
            t.put("BC_FG", "1031");
        }
        return scan(mac, deptCode, "1031", barcode, delivery, "", code, msg);
    }

    /**
     * Return one tyre shipped on delivery (PO_DELIVERY, or WO_DELIVERY when logistics) and not returned yet: it goes back
     * into deptCode's stock and counts on its line's TQ and returned list. Returns null when done, else the refusal.
     */
    public synchronized String returnTyre(String mac, String deptCode, String delivery, String barcode, boolean logistics) {
        Map<String, Object> t = tyre(barcode);
        if (t == null) return "条码不存在";
        if (delivery.isEmpty() || !delivery.equals(t.get((logistics ? "WO_" : "PO_") + "DELIVERY"))) return "未出库";
        if (Boolean.TRUE.equals(t.get("RETURNED"))) return "已退货";
        Map<String, Object> l = line(order(delivery), str(t.get("MATRN")));
        if (l == null) return "出库单无此规格";
        t.put("RETURNED", true);
        t.put("STOCK", deptCode);
        inc(l, "TQ");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("BARCODE", barcode);
        r.put("UPDATIME", now());
        list(l, "returns").add(r);
        scan(mac, deptCode, "904", barcode, delivery, str(t.get("MATRN")), "th", "退货成功");
        return null;
    }

    /** Offline return (handwork 1): a factory return as returnTyre; a refused one is recorded as cwsl. */
    public synchronized String giveBack(String mac, String deptCode, String delivery, String barcode) {
        return returnTyre(mac, deptCode, delivery, barcode, false) == null ? "th"
                : scan(mac, deptCode, "904", barcode, delivery, "", "cwsl", "不能退货");
    }

    /** Records one scan event and returns its result. */
    public synchronized String scan(String mac, String deptCode, String type, String barcode, String delivery,
                                    String matrn, String result, String msg) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("time", now());
        e.put("mac", mac);
        e.put("dcode", deptCode);
        e.put("type", type);
        e.put("barcode", barcode);
        e.put("delivery", delivery);
        e.put("matrn", matrn);
        e.put("result", result);
        e.put("msg", msg);
        scans.add(e);
        return result;
    }
}
