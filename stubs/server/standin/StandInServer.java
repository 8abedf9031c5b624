// Part of the backend stand-in (not the real server): the HTTP server under /hankookpda, answering from State.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
    public static final String ROOT = "/hankookpda";
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final State state;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        return t;
    });

    private StandInServer(State state, int port) throws IOException {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /** Starts on the port (0 = a free one) with the seed data; every area registers its paths. */
    public static StandInServer start(int port) {
        try {
            StandInServer s = new StandInServer(new State(loadSeed()), port);
            SessionPaths.register(s);
            SettingPaths.register(s);
            OutboundPaths.register(s);
            RfidPaths.register(s);
            InboundPaths.register(s);
            ReturnQueryPaths.register(s);
            OfflinePaths.register(s);
            DealerPaths.register(s);
            TestTyrePaths.register(s);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, Object> loadSeed() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/seed.json");
        if (in == null) in = new FileInputStream("stubs/server/seed.json");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return GSON.fromJson(r, new TypeToken<Map<String, Object>>() {}.getType());
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String address() {
        return "127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Path relative to /hankookpda; a path ending in '/' also serves every path below it. */
    public void route(String path, Route r) {
        routes.put(path, r);
    }

    public static Map<String, Object> ok(Object data) {
        return envelope("success", data);
    }

    public static Map<String, Object> error(String msg) {
        return envelope("error", msg);
    }

    private static Map<String, Object> envelope(String status, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("data", data == null ? "" : data);
        return m;
    }

    Route find(String path) {
        Route r = routes.get(path);
        if (r != null) return r;
        String best = null;
        for (String p : routes.keySet())
            if (p.endsWith("/") && path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
        return best == null ? null : routes.get(best);
    }

    private void handle(HttpExchange x) throws IOException {
        Object answer;
        try {
            String path = x.getRequestURI().getPath();
            String rel = path.startsWith(ROOT + "/") ? path.substring(ROOT.length()) : "";
            Req q = new Req(rel, x.getRequestMethod(), x.getRequestURI().getRawQuery(),
                    new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Route r = rel.isEmpty() ? null : find(rel);
            if (r == null) answer = error("no such path");
            else synchronized (state) {
                answer = r.answer(q);
            }
        } catch (Exception e) {
            answer = error(e.getMessage() == null ? e.toString() : e.getMessage());
        }
        boolean raw = answer instanceof byte[];
        byte[] out = raw ? (byte[]) answer : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", raw ? "application/vnd.android.package-archive" : "application/json;charset=UTF-8");
        x.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }

    /** args[0] = port (default 8094); prints the address and serves until killed. */
    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8094);
        System.out.println(s.address());
        Thread.currentThread().join();
    }
}
