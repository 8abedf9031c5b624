// Part of the backend stand-in (not the real server): RFID ship (/ckgc/dorfidck).
package standin;

import java.util.Map;

final class RfidPaths {
    static void register(StandInServer s) {
        State st = s.state;
        // ships as /ckgc/dockdck (§2.3); a tyre shipped so keeps its tag's TID and content
        s.route("/ckgc/dorfidck", q -> {
            Object answer = s.find("/ckgc/dockdck").answer(q);
            Object data = ((Map<?, ?>) answer).get("data");
            if (data instanceof Map && "cgsl".equals(((Map<?, ?>) data).get("addnumber"))) {
                st.tyre(q.param("barcode")).put("RFIDCD", q.param("rfidcd"));
                st.tyre(q.param("barcode")).put("RFIDDATA", q.param("rfiddata"));
            }
            return answer;
        });
    }
}
