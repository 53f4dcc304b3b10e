// Replacement for the app's backend, which cannot be had: the HTTP side. Every service is a POST form to "/"
// named by the field "service" (matched ignoring case); the answer is {"ret":200,"data":{...},"msg":""}.
// Stored pictures and audio are served at GET /files/<name>. Standalone (from the project directory):
//   javac -d target/server stubs/server/server/*.java && java -cp target/server:stubs/server server.Server 8080
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Server {
    interface Service {
        Object run(Req r);
    }

    private static final Map<String, Service> SERVICES = new HashMap<>();

    static {
        AccountServices.register();
        HeadlineServices.register();
        MomentServices.register();
        MineServices.register();
    }

    static void add(String name, Service s) {
        SERVICES.put(name.toLowerCase(Locale.ROOT), s);
    }

    public final Store store = new Store();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private Server(InetSocketAddress at) throws IOException {
        http = HttpServer.create(at, 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server with a fresh store on the loopback interface; port 0 takes a free port. */
    public static Server start(int port) throws IOException {
        return new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    /** e.g. "http://127.0.0.1:41234", the value for the app's api.server. */
    public String base() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Argument: port (default 8080). */
    public static void main(String[] args) throws IOException {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Replacement server at " + s.base() + " (run the app with -Dapi.server=" + s.base() + ")");
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] b;
                synchronized (store) {
                    b = store.files.get(path.substring(7));
                }
                if (b == null) send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(x, 200, Objects.toString(URLConnection.guessContentTypeFromName(path), "application/octet-stream"), b);
                return;
            }
            Map<String, String> p = new HashMap<>();
            form(x.getRequestURI().getRawQuery(), p);
            form(new String(Store.read(x.getRequestBody()), StandardCharsets.UTF_8), p);
            String host = x.getRequestHeaders().getFirst("Host");
            Req r = new Req(store, p, host != null ? "http://" + host : base());
            Map<String, Object> out;
            synchronized (store) {
                out = answer(r);
            }
            send(x, 200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(x, 200, "application/json; charset=utf-8",
                    Json.write(Json.obj("ret", 500, "data", Json.obj(), "msg", "服务器错误")).getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    private static Map<String, Object> answer(Req r) {
        Service s = SERVICES.get(r.p("service").toLowerCase(Locale.ROOT));
        try {
            if (s == null) throw new Fail(400, "未知的服务：" + r.p("service"));
            Map<String, Object> out = Json.obj("ret", 200, "data", s.run(r));
            out.putAll(r.top);
            out.put("msg", "");
            return out;
        } catch (Fail f) {
            return Json.obj("ret", f.ret, "data", f.data, "msg", f.getMessage());
        }
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8"), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(body);
        }
    }

    /** A refusal: {"ret":ret,"data":data,"msg":msg}. */
    static final class Fail extends RuntimeException {
        final int ret;
        final Object data;

        Fail(int ret, String msg) {
            this(ret, msg, Json.obj());
        }

        Fail(int ret, String msg, Object data) {
            super(msg);
            this.ret = ret;
            this.data = data;
        }
    }

    /** One request: its form fields, the store, and the base URL the client used (for absolute file URLs). */
    static final class Req {
        final Store store;
        final Map<String, String> p;
        final String base;
        /** Extra top-level fields of the answer besides ret, data and msg. */
        final Map<String, Object> top = new LinkedHashMap<>();

        Req(Store store, Map<String, String> p, String base) {
            this.store = store;
            this.p = p;
            this.base = base;
        }

        /** The field, "" when absent; a Java null sent as "null" counts as absent. */
        String p(String k) {
            String v = p.get(k);
            return v == null || v.equals("null") ? "" : v;
        }

        boolean has(String k) {
            return !p(k).trim().isEmpty();
        }

        int num(String k, int def) {
            try {
                return Integer.parseInt(p(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The page asked for by page/pageSize (page from 1). */
        <T> List<T> page(List<T> all, int defSize) {
            int size = Math.max(1, Math.min(100, num("pageSize", defSize)));
            int from = (Math.max(1, num("page", 1)) - 1) * size;
            return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
        }

        /** The caller by user_id + token, or null. */
        Map<String, Object> optUser() {
            String id = store.tokens.get(p("token"));
            return id != null && id.equals(p("user_id")) ? store.users.get(id) : null;
        }

        Map<String, Object> user() {
            Map<String, Object> u = optUser();
            if (u != null) return u;
            throw new Fail(401, has("token") ? "登录已失效，请重新登录" : "请先登录");
        }

        /** A stored "/files/.." path as an absolute URL on the host the client used; "" stays "". */
        String abs(Object v) {
            String s = v == null ? "" : v.toString();
            return s.startsWith("/") ? base + s : s;
        }
    }

    static Fail fail(String msg) {
        return new Fail(400, msg);
    }
}
