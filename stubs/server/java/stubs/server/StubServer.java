// Stand-in for the app's backends (stubs/server): one small HTTP (port 80) and HTTPS (port 443)
// server that answers the app's endpoints from stubs/server/data.json and keeps per-account state for a run.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** Data file (stubs/server/data.json); -Dstubserver.data=... overrides. */
    static final String DATA = System.getProperty("stubserver.data", "stubs/server/data.json");
    /** TLS key store made by stubs/server/tls.sh. */
    static final String KEYSTORE = System.getProperty("stubserver.keystore", "target/stub-tls/keystore.p12");
    static final String STOREPASS = "changeit";

    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    static final Map<String, Handler> routes = new HashMap<>();
    static final Map<String, Account> accounts = new HashMap<>();
    static final Map<String, JSONObject> orders = new LinkedHashMap<>();
    static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    static JSONObject data;
    private static HttpServer http;
    private static HttpsServer https;

    private StubServer() {
    }

    /**
     * Robolectric loads test classes again in each sandbox: every copy of this class hands its public calls
     * to the copy of the system class loader, which alone serves (or to itself where that has none).
     */
    private static final Class<?> OWNER = owner();

    private static Class<?> owner() {
        try {
            return Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            return StubServer.class;
        }
    }

    private static Object forward(String name, Object... args) {
        try {
            for (Method m : OWNER.getMethods()) {
                if (m.getName().equals(name)) {
                    return m.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server once per JVM (http on port 80, https on 443, at the address the hosts file gives its hosts). */
    public static synchronized void start() {
        if (OWNER != StubServer.class) {
            forward("start");
            return;
        }
        if (http != null) {
            return;
        }
        try {
            load();
            Learning.register();
            Billing.register();
            Accounts.register();
            Media.register();
            // Servers made on a daemon thread get daemon dispatcher threads, so they never keep the JVM alive.
            IOException[] failed = new IOException[1];
            Thread t = new Thread(() -> {
                try {
                    InetAddress address = InetAddress.getByName("api.example");
                    http = HttpServer.create(new InetSocketAddress(address, 80), 50);
                    http.createContext("/", StubServer::serve);
                    http.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
                    http.start();
                    if (new File(KEYSTORE).isFile()) {
                        https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
                        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                        https.createContext("/", StubServer::serve);
                        https.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
                        https.start();
                    } else {
                        System.err.println("StubServer: no " + KEYSTORE + " (run stubs/server/tls.sh), https is off");
                    }
                } catch (IOException e) {
                    failed[0] = e;
                } catch (Exception e) {
                    failed[0] = new IOException(e);
                }
            });
            t.setDaemon(true);
            t.start();
            t.join();
            if (failed[0] != null) {
                throw failed[0];
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Marks an order paid (the order code of a QR pay or brand pay order, or an SDK order's appOrderCode). */
    public static synchronized boolean markOrderPaid(String orderCode) {
        return OWNER != StubServer.class ? (Boolean) forward("markOrderPaid", orderCode) : Billing.markPaid(orderCode);
    }

    /** The codes of the orders made so far, oldest first (what a user reads from a QR code's pay URL). */
    @SuppressWarnings("unchecked")
    public static synchronized List<String> orderCodes() {
        return OWNER != StubServer.class ? (List<String>) forward("orderCodes") : new ArrayList<>(orders.keySet());
    }

    /** Forgets the state of the run (accounts, orders, sign-in accounts and codes) and reloads the data. */
    public static synchronized void reset() {
        if (OWNER != StubServer.class) {
            forward("reset");
            return;
        }
        accounts.clear();
        orders.clear();
        requests.clear();
        try {
            load();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Accounts.clear();
    }

    private static void load() throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
    }

    /** The live data of the server (JSON objects are Maps): a test may change it, e.g. the upgrade's verCode. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> data() {
        return OWNER != StubServer.class ? (Map<String, Object>) forward("data") : data;
    }

    /** Every request served so far, as "METHOD host path?query". */
    @SuppressWarnings("unchecked")
    public static List<String> requests() {
        if (OWNER != StubServer.class) {
            return (List<String>) forward("requests");
        }
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** How many of the requests served so far contain part. */
    public static int count(String part) {
        int n = 0;
        for (String request : requests()) {
            n += request.contains(part) ? 1 : 0;
        }
        return n;
    }

    public static boolean requested(String part) {
        return count(part) > 0;
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, STOREPASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STOREPASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req(ex);
            requests.add(r.method + " " + r.host + r.path + (r.query == null ? "" : "?" + r.query));
            Handler h = find(r.host, r.path);
            if (h == null) {
                reply = Reply.fail(404, "no such endpoint: " + r.host + r.path);
                reply.status = 404;
            } else if (h instanceof Media.Unlocked) {
                reply = h.handle(r);
            } else {
                synchronized (StubServer.class) {
                    reply = h.handle(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.fail(500, String.valueOf(e));
            reply.status = 500;
        }
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head ? -1 : reply.length > 0 ? reply.length : reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(reply.body);
            }
        }
    }

    /** Routes: "host/path", "/path", "host/*", then the longest "host/prefix/*" or "/prefix/*". */
    private static Handler find(String host, String path) {
        Handler h = routes.get(host + path);
        if (h == null) {
            h = routes.get(path);
        }
        if (h == null) {
            h = routes.get(host + "/*");
        }
        for (String p = path; h == null && p.lastIndexOf('/') >= 0; p = p.substring(0, p.lastIndexOf('/'))) {
            h = routes.getOrDefault(host + p + "/*", routes.get(p + "/*"));
        }
        return h;
    }

    static void route(Handler h, String... keys) {
        for (String k : keys) {
            routes.put(k, h);
        }
    }

    static Account account(Req r) {
        String id = r.p("account_id");
        if (id == null || id.isEmpty()) {
            id = "visitor";
        }
        return accounts.computeIfAbsent(id, k -> new Account(data.getJSONObject("account").getIntValue("initialStars")));
    }

    /** Per-account state of a run. */
    static final class Account {
        int stars;
        int testTimes;
        final Set<String> unlocked = new HashSet<>();
        final Map<String, Integer> bestStars = new HashMap<>();
        final Set<String> tickets = new HashSet<>();
        final Map<String, Long> opened = new HashMap<>();

        Account(int stars) {
            this.stars = stars;
        }
    }

    /** A request: method, host, path, query and form/JSON body parameters. */
    static final class Req {
        final String method;
        final String host;
        final String path;
        final String query;
        final String body;
        final JSONObject json;
        final Map<String, String> params = new LinkedHashMap<>();
        final HttpExchange ex;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
            path = ex.getRequestURI().getRawPath();
            query = ex.getRequestURI().getRawQuery();
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            parseForm(query);
            JSONObject j = null;
            if (body.trim().startsWith("{")) {
                j = JSON.parseObject(body);
                j.forEach((k, v) -> params.put(k, v == null ? null : String.valueOf(v)));
            } else {
                parseForm(body);
            }
            json = j;
        }

        private void parseForm(String s) {
            if (s == null) {
                return;
            }
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    params.put(kv.substring(0, i), decode(kv.substring(i + 1)));
                } else if (!kv.isEmpty()) {
                    params.put(kv, "");
                }
            }
        }

        private static String decode(String v) {
            try {
                return URLDecoder.decode(v, "UTF-8");
            } catch (Exception e) {
                return v;
            }
        }

        String p(String name) {
            return params.get(name);
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }
    }

    /** A reply: status, content type, body and extra headers. */
    static final class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        final Map<String, String> headers = new HashMap<>();
        /** The declared length when it is more than the body: the connection breaks after the body. */
        long length = -1;

        static Reply text(String s, String type) {
            Reply r = new Reply();
            r.body = s.getBytes(StandardCharsets.UTF_8);
            r.type = type;
            return r;
        }

        static Reply bytes(byte[] b, String type) {
            Reply r = new Reply();
            r.body = b;
            r.type = type;
            return r;
        }

        static Reply json(Object o) {
            return text(JSON.toJSONString(o), "application/json; charset=utf-8");
        }

        /** {retCode:200, retMsg:"ok", data}. */
        static Reply ok(Object data) {
            JSONObject o = new JSONObject(true);
            o.put("retCode", 200);
            o.put("retMsg", "ok");
            o.put("data", data);
            return json(o);
        }

        /** {retCode, retMsg}: the app's error answer (HTTP 200, as the app reads the body). */
        static Reply fail(int code, String msg) {
            JSONObject o = new JSONObject(true);
            o.put("retCode", code);
            o.put("retMsg", msg);
            return json(o);
        }
    }
}
