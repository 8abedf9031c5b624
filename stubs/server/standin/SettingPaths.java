// Part of the backend stand-in (not the real server): server probe, dictionary download (/bac/docheckservice, /bac/dosyncdict) and barcode-QR binding (/tmqrc/tmqrcbinding); log upload is SessionPaths' /bac/douploadlog.
package standin;

import static standin.StandInServer.error;
import static standin.StandInServer.ok;
import static standin.State.str;

import java.util.LinkedHashMap;
import java.util.Map;

final class SettingPaths {
    static void register(StandInServer s) {
        State st = s.state;
        s.route("/bac/docheckservice", q -> {
            st.probes.add(q.param("mac"));
            return ok("ok");
        });
        s.route("/bac/dosyncdict", q -> {
            if (st.caller(q) == null) return error("设备未注册");
            Map<String, Object> data = new LinkedHashMap<>();
            for (String code : q.param("codes").split(","))
                if (code.trim().equals("CKD_TYPE")) data.put("CKD_TYPE", st.dictionary);
            return ok(data);
        });
        s.route("/tmqrc/tmqrcbinding", q -> {
            String barcode = q.param("coding"), qr = q.param("QRCode");
            Map<String, Object> t = st.tyre(barcode);
            if (t == null) return error("无此条码信息");
            if (qr.isEmpty()) return error("请扫二维码");
            if (!str(t.get("QRCODE")).isEmpty()) return error("该条码已绑定");
            for (Map<String, Object> o : st.tyres.values())
                if (qr.equals(o.get("QRCODE"))) return error("该二维码已绑定");
            t.put("QRCODE", qr);
            return ok("绑定成功");
        });
    }
}
