// Stand-in for OkGo 2.x (not served): ordered request parameters (a key may hold several values).
package com.lzy.okgo.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpParams {

    /** Parameter name to its values, in insertion order. */
    public final LinkedHashMap<String, List<String>> entries = new LinkedHashMap<>();

    public HttpParams() {
    }

    /** Adds a value; it replaces earlier values of the key unless isReplace is given as false. Null keys or values are dropped. */
    public void put(String key, String value, boolean... isReplace) {
        if (key == null || value == null) return;
        boolean replace = isReplace == null || isReplace.length == 0 || isReplace[0];
        List<String> values = entries.get(key);
        if (values == null || replace) {
            values = new ArrayList<>();
            entries.put(key, values);
        }
        values.add(value);
    }

    public void put(String key, long value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
    }

    public void put(HttpParams params) {
        if (params == null) return;
        for (Map.Entry<String, List<String>> e : params.entries.entrySet()) {
            entries.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> e : entries.entrySet()) {
            for (String v : e.getValue()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(e.getKey()).append('=').append(v);
            }
        }
        return sb.toString();
    }
}
