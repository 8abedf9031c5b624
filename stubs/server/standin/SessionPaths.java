// Part of the backend stand-in (not the real server): login, password, log upload, self update (§1) and the scan batch (/ms/domop).
package standin;

import static standin.StandInServer.error;
import static standin.StandInServer.ok;
import static standin.State.str;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SessionPaths {
    /** Result of a scan rule -> the /ms/domop list that names the barcode. */
    private static final Map<String, String> LISTS = Map.of("cgsl", "oks", "cfsl", "repeats", "cwsl", "errs", "xqrsl", "bads");

    static void register(StandInServer s) {
        State st = s.state;
        s.route("/bac/docheckmac", q -> {
            Map<String, Object> d = st.device(q.param("mac"));
            if (d == null) return error("设备未注册");
            Map<String, Object> data = new LinkedHashMap<>();
            for (String k : new String[]{"DEPARTURE_CODE", "DESTINATION", "CODE", "DEPART_TYPE", "SGSR_FG", "MAX_TH_NUM", "MAC"})
                data.put(k, k.equals("DESTINATION") ? str(st.departments.getOrDefault(str(d.get("DEPARTURE_CODE")), Map.of()).get("NAME")) : str(d.get(k)));
            List<Map<String, String>> menus = new ArrayList<>();
            for (Object m : (List<?>) d.getOrDefault("menus", List.of())) menus.add(Map.of("MENU", str(m)));
            data.put("menus", menus);
            return ok(data);
        });
        s.route("/bac/docheckpwd", q -> {
            Map<String, Object> d = st.caller(q);
            if (d == null) return error("设备未注册");
            return q.param("password").equals(d.get("PASSWORD")) ? ok("ok") : error("密码错误");
        });
        s.route("/bac/douploadlog", q -> {
            st.logs.computeIfAbsent(q.param("mac"), k -> new LinkedHashMap<>()).put(q.param("filename"), q.params().getOrDefault("data", ""));
            return ok("ok");
        });
        s.route("/bac/getapkversion", q -> {
            Map<String, Object> a = st.apks.get(q.param("app"));
            if (a == null) return error("没有可用的新版本");
            return ok(Map.of("NAME", a.get("NAME"), "VER", a.get("VER"), "DESCR", a.get("DESCR")));
        });
        s.route("/apkserver/version/apk/", q -> {
            String name = q.path.substring("/apkserver/version/apk/".length());
            for (Map<String, Object> a : st.apks.values()) if (name.equals(a.get("NAME"))) return a.get("bytes");
            return error("文件不存在");
        });
        s.route("/ms/domop", q -> {
            Map<String, Object> bl = StandInServer.GSON.fromJson(q.param("bl"), new TypeToken<Map<String, Object>>() {}.getType());
            if (bl == null) return error("没有数据");
            String dept = st.callerDept(q);
            Map<String, List<String>> lists = new LinkedHashMap<>();
            for (String k : new String[]{"oks", "errs", "repeats", "bads", "onlyinserts"}) lists.put(k, new ArrayList<>());
            for (Map<String, Object> row : State.list(bl, "datalist")) {
                String barcode = str(row.get("barcode")).trim(), result;
                State.Rule rule = st.rules.get(str(row.get("bc_fg")));
                try {
                    result = rule == null ? "cwsl" : rule.apply(q.param("mac"), dept, str(row.get("delivery")).trim(), str(row.get("matrn")).trim(), barcode);
                } catch (Exception e) {
                    result = "cwsl";
                }
                // offline rows (status 9) are cleared by the client only when named in onlyinserts
                lists.get("9".equals(str(row.get("status"))) ? "onlyinserts" : LISTS.getOrDefault(result, "errs")).add(barcode);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            lists.forEach((k, v) -> data.put(k, String.join(",", v)));
            for (String k : new String[]{"ok", "err", "repeat", "bad"}) data.put(k + "Count", String.valueOf(lists.get(k + "s").size()));
            data.put("msg", String.format("成功%s条，无情报%s条，重复%s条，需确认%s条",
                    data.get("okCount"), data.get("errCount"), data.get("repeatCount"), data.get("badCount")));
            return ok(data);
        });
    }
}
