/*
 * Sends form-encoded POST requests and returns the response body as text. httpObjectDoPost turns
 * name/value pairs into one form string and passes it to httpStringPost. httpStringPost writes the
 * string as UTF-8, reads the reply line by line, and disconnects in a finally block even when
 * writing or reading throws.
 */
package com.telnovan.pda.db;

import org.apache.http.NameValuePair;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 表单POST：返回响应内容
 */
public class NetHelper {

    // 参数已按 k=v&k=v 拼好
    public static String httpStringPost(String url, String params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setConnectTimeout(5000); // 连接超时为5秒
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            // The body is sent exactly as given, so the params string must already be URL-encoded.
            out.write(params.getBytes("UTF-8"));
            out.close();
            StringBuilder result = new StringBuilder();
            // For an HTTP error status getInputStream throws, so the caller gets the exception
            // instead of a body.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets a trailing newline, so a one-line reply "ok" comes back as
                // "ok\n".
                result.append(line).append("\n");
            }
            reader.close();
            return result.toString();
        } finally {
            conn.disconnect();
        }
    }

    public static String httpObjectDoPost(String url, List<NameValuePair> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (NameValuePair p : params) {
            // The separator goes before every pair but the first, so two pairs give k1=v1&k2=v2,
            // and an empty list posts an empty body.
            if (form.length() > 0) {
                form.append("&");
            }
            // A null value becomes an empty string, and names and values are each URL-encoded, so
            // a value "x y" is sent as x+y.
            form.append(URLEncoder.encode(p.getName(), "UTF-8")).append("=")
                    .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
        }
        return httpStringPost(url, form.toString());
    }
}
