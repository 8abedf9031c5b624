// Part of the backend stand-in (not the real server): offline upload (/lxbc/dosavecount).
package standin;

import static standin.StandInServer.error;
import static standin.StandInServer.ok;
import static standin.State.str;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

final class OfflinePaths {
    static void register(StandInServer s) {
        State st = s.state;
        // clist = {"data":[{barcode,delivery,matrn,…,handwork}],mac,dcode,departcode}: handwork 0 ships, 1 returns
        s.route("/lxbc/dosavecount", q -> {
            Map<String, Object> clist = StandInServer.GSON.fromJson(q.param("clist"), new TypeToken<Map<String, Object>>() {}.getType());
            if (clist == null) return error("没有数据");
            String mac = str(clist.get("mac")), dept = str(clist.get("departcode"));
            for (Map<String, Object> row : State.list(clist, "data")) {
                String barcode = str(row.get("barcode")).trim(), delivery = str(row.get("delivery")).trim();
                if ("1".equals(str(row.get("handwork")))) st.giveBack(mac, dept, delivery, barcode);
                else try {
                    st.ship(mac, dept, delivery, str(row.get("matrn")).trim(), barcode, false);
                } catch (Exception e) {
                    st.scan(mac, dept, "1011", barcode, delivery, str(row.get("matrn")), "cwsl", e.getMessage());
                }
            }
            st.offlineUploads.add(State.list(clist, "data"));
            return ok("ok");
        });
    }
}
