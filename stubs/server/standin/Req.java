// Part of the backend stand-in (not the real server): one request, query string and form body merged.
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Req {
    public final String path;
    public final String method;
    private final Map<String, String> params = new LinkedHashMap<>();

    Req(String path, String method, String query, String body) {
        this.path = path;
        this.method = method;
        parse(query);
        parse(body);
    }

    /** Lenient: empty pairs (a body may begin with '&') are skipped, a pair without '=' is a name with "". */
    private void parse(String s) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String name = decode(i < 0 ? pair : pair.substring(0, i)).trim();
            if (!name.isEmpty()) params.put(name, decode(i < 0 ? "" : pair.substring(i + 1)));
        }
    }

    /** A malformed %-escape keeps the raw text. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The trimmed value, "" when absent. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }
}
