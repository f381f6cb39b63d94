/*
 * Replacement of the app's backend (stubs/): not the app's code. The HTTP server on 127.0.0.1:80, answering
 * the app's hosts by the Host header; the push socket (Push) beside it. Each area adds its endpoints in a class of its
 * own named *Routes in this package (found at start, nothing else to touch).
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Routes each HTTP request by its Host header (port removed, lower-cased) and raw path to a
 * Handler registered through on(). It tries the exact host and path first, then the wildcard host,
 * then prefix routes. The handler's return value, or a thrown Fail, is wrapped in a JSON envelope.
 * start() must run before any request: it loads every *Routes class, binds the HTTP server, the
 * port-443 listener and the push socket, and publishes the reset and vCode hooks. Every handler
 * runs while holding the State class lock, so two calls never interleave.
 */
public final class Backend {

    /** The app's host names (HiApplication); stubs/hosts maps each to this machine. */
    public static final String API = "sns.api.fitness-site.example";
    public static final String M = "fitness.vendor.example";
    public static final String MALL = "m.shop.fitness-site.example";
    public static final String SHARE = "shop-api.example";
    public static final String PUSH = "push.fitness-site.example";
    /** Host wildcard for routes answered on every host (media, uploads). */
    public static final String ANY = "*";

    /** The API's result codes and the replacement's own failure codes (any non-zero code carries a msg). */
    public static final int OK = 0, NEW_ACCOUNT = 215, SET_PASSWORD = 213, NO_TAGS = 226, REJECTED = -1007;
    public static final int BAD_PARAM = 400, BAD_TOKEN = 401, NOT_FOUND = 404;

    /** An endpoint: returns the envelope's data (or a Reply); throws Fail for a non-zero code. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** One area's endpoints; every public class named *Routes in this package is registered at start. */
    public interface Routes {
        void register(Backend router);
    }

    /** A non-zero code with its message (and data, for 213/215-like replies). */
    public static class Fail extends RuntimeException {
        public final int code;
        public final Object data;

        public Fail(int code, String msg) {
            this(code, msg, null);
        }

        public Fail(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    /** A reply other than a success envelope: any code with data, a raw body, or a bare HTTP status. */
    public static class Reply {
        int status = 200;
        String type = "application/json;charset=utf-8";
        byte[] body;

        public static Reply envelope(int code, String msg, Object data) {
            JSONObject o = new JSONObject();
            // result: 1 when the call was handled and carries data (0, 213, 215), 0 for a failure
            o.put("result", code == OK || data != null ? 1 : 0);
            o.put("code", code);
            o.put("msg", msg == null ? "" : msg);
            o.put("data", data);
            return raw(JSON.toJSONString(o, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect)
                    .getBytes(StandardCharsets.UTF_8), null);
        }

        public static Reply raw(byte[] body, String type) {
            Reply r = new Reply();
            r.body = body;
            if (type != null) r.type = type;
            return r;
        }

        public static Reply status(int status) {
            Reply r = new Reply();
            r.status = status;
            r.body = new byte[0];
            return r;
        }
    }

    private static final Map<String, Handler> routes = new HashMap<>();
    private static final Map<String, Handler> prefixRoutes = new HashMap<>();
    private static HttpServer server;
    private static Backend router;

    private Backend() {
    }

    /** Registers an endpoint for host+path; a path ending in "*" matches every path it starts. */
    public void on(String host, String path, Handler handler) {
        if (path.endsWith("*")) prefixRoutes.put(host + path.substring(0, path.length() - 1), handler);
        else routes.put(host + path, handler);
    }

    /**
     * Brings the backend up once per JVM: HTTP server and push socket. Robolectric loads this class again in each
     * sandbox class loader, so the running instance is marked in the system properties; a later call reuses it.
     */
    public static synchronized void start() {
        if (server != null || System.getProperties().get("backend.reset") != null) return;
        State.reset();
        router = new Backend();
        for (Routes area : areas()) area.register(router);
        InetSocketAddress at = new InetSocketAddress(address(API, "127.0.0.1"), 80);
        try {
            server = HttpServer.create(at, 0);
        } catch (BindException e) {
            throw new IllegalStateException("backend: " + at + " is taken by another process", e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", Backend::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        try {
            WeixinRoutes.listen(new InetSocketAddress(address(WeixinRoutes.HOST, "127.0.0.1"), 443), Backend::serve, server.getExecutor());
        } catch (Exception e) {
            throw new IllegalStateException("backend: " + WeixinRoutes.HOST + ":443", e);
        }
        Push.start(new InetSocketAddress(address(PUSH, "127.0.0.2"), 80));
        // hooks reachable from the other sandboxes' copies of this class (java.* types only)
        Runnable reset = State::reset;
        Function<String, String> vCode = State::vCode;
        System.getProperties().put("backend.reset", reset);
        System.getProperties().put("backend.vCode", vCode);
        log("up: http %s, push %s, data %s", at, address(PUSH, "127.0.0.2"), State.dir());
    }

    /** Clears the state back to the seed files (for tests). */
    public static void reset() {
        start();
        ((Runnable) System.getProperties().get("backend.reset")).run();
    }

    /** The last verification code sent to a (Des-encoded) mobile: the SMS the tests can't receive. */
    @SuppressWarnings("unchecked")
    public static String vCode(String mobileCipher) {
        start();
        return ((Function<String, String>) System.getProperties().get("backend.vCode")).apply(mobileCipher);
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    static void log(String format, Object... args) {
        System.out.println("[backend] " + String.format(format, args));
    }

    /** The address a host name resolves to through the hosts file (-Djdk.net.hosts.file=stubs/hosts). */
    private static InetAddress address(String host, String fallback) {
        try {
            return InetAddress.getByName(host);
        } catch (IOException e) {
            try {
                return InetAddress.getByName(fallback);
            } catch (IOException e2) {
                throw new IllegalStateException(e2);
            }
        }
    }

    /** Every *Routes class beside this one. */
    private static List<Routes> areas() {
        List<Routes> list = new ArrayList<>();
        try {
            URL url = Backend.class.getClassLoader().getResource("backend/Backend.class");
            File[] files = new File(URLDecoder.decode(url.getPath(), "UTF-8")).getParentFile().listFiles();
            for (File f : files) {
                String name = f.getName();
                if (name.endsWith("Routes.class") && !name.contains("$")) {
                    Class<?> c = Class.forName("backend." + name.substring(0, name.length() - 6), true, Backend.class.getClassLoader());
                    if (Routes.class.isAssignableFrom(c)) list.add((Routes) c.getDeclaredConstructor().newInstance());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private static void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getRawPath();
            Handler h = routes.get(host + path);
            if (h == null) h = routes.get(ANY + path);
            if (h == null) h = prefix(host, path);
            if (h == null) {
                reply = Reply.envelope(NOT_FOUND, "no such call: " + host + path, null);
                reply.status = 404;
            } else {
                Req req = new Req(ex, host, path);
                synchronized (State.class) {
                    reply = run(h, req);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.envelope(500, String.valueOf(e), null);
            reply.status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        // A length of -1 tells HttpServer there is no body, so a Reply.status answer sends only
        // the status line and headers.
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Handler prefix(String host, String path) {
        for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
            // Prefix routes are tried in HashMap order, so when two prefixes both match a path,
            // which one answers is not fixed.
            if ((host + path).startsWith(e.getKey()) || (ANY + path).startsWith(e.getKey())) return e.getValue();
        }
        return null;
    }

    private static Reply run(Handler h, Req req) throws Exception {
        try {
            Object data = h.handle(req);
            return data instanceof Reply ? (Reply) data : Reply.envelope(OK, "", data);
        } catch (Fail f) {
            return Reply.envelope(f.code, f.getMessage(), f.data);
        }
    }
}
