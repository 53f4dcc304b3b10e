// Replacement for the app's backend, which cannot be had: the one in-memory store behind every host,
// filled at start from seed.json (boards, works, point values, pay merchant, pictures).
package server;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;

public final class Store {
    /** Rows are ordered maps; their keys are the field names the app reads. */
    public final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> boards = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> works = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> moments = new LinkedHashMap<>();
    public final List<Map<String, Object>> comments = new ArrayList<>(), momentComments = new ArrayList<>(),
            votes = new ArrayList<>(), collects = new ArrayList<>(), records = new ArrayList<>(),
            withdrawals = new ArrayList<>(), orders = new ArrayList<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Object> points, wechat;
    final SecureRandom random = new SecureRandom();
    /** Seconds before Getsmscode sends another code to the same phone. */
    public long smsGap = 60;
    private long seq = 1000;

    @SuppressWarnings("unchecked")
    Store() {
        Map<String, Object> seed;
        try (InputStream in = seed()) {
            seed = (Map<String, Object>) Json.parse(new String(read(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("seed.json", e);
        }
        points = (Map<String, Object>) seed.get("points");
        wechat = (Map<String, Object>) seed.get("wechat");
        for (Map.Entry<String, Object> f : ((Map<String, Object>) seed.get("files")).entrySet())
            files.put(f.getKey(), Base64.getDecoder().decode((String) f.getValue()));
        for (Object o : (List<Object>) seed.get("boards")) {
            Map<String, Object> b = (Map<String, Object>) o;
            boards.put(s(b, "sid"), b);
        }
        for (Object o : (List<Object>) seed.get("works")) {
            Map<String, Object> w = (Map<String, Object>) o;
            w.put("createtime", now() - n(w, "ago") * 3600L);
            w.remove("ago");
            works.put(s(w, "id"), w);
        }
    }

    /** seed.json sits next to these sources: on the classpath when run standalone, else under the working (project) directory. */
    private static InputStream seed() throws IOException {
        InputStream in = Store.class.getResourceAsStream("seed.json");
        return in != null ? in : new FileInputStream("stubs/server/server/seed.json");
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        for (int k; (k = in.read(buf)) > 0; ) out.write(buf, 0, k);
        return out.toByteArray();
    }

    // ---- what tests use

    /** The last code Getsmscode issued for this phone, or null. */
    public synchronized String lastCode(String phone) {
        String[] c = codes.get(phone);
        return c == null ? null : c[0];
    }

    /** Creates an account as Register does (no code needed) and answers its user_id. */
    public synchronized String addUser(String phone, String password) {
        String id = id();
        Map<String, Object> u = Json.obj("user_id", id, "username", phone, "nickname", "", "avatar", "",
                "email", "", "sex", "0", "credit1", 0, "credit3", 0L, "is_information", 0, "openid", "");
        u.put("password", hash(id, password));
        users.put(id, u);
        return id;
    }

    /** Issues a new token for the user, as Login does. */
    public synchronized String login(String userId) {
        String t = hex(16);
        tokens.put(t, userId);
        return t;
    }

    /** Awards points: credit1 counts them, credit3 (the withdrawable balance, in fen) gains 1 yuan each; a history line (answered). */
    public synchronized Map<String, Object> addCredit(String userId, int num, String type, String remark) {
        Map<String, Object> u = users.get(userId);
        u.put("credit1", n(u, "credit1") + num);
        u.put("credit3", l(u, "credit3") + num * 100L);
        Map<String, Object> x = Json.obj("id", id(), "user_id", userId, "type", type, "num", num, "remark", remark,
                "createtime", now(), "day", today());
        records.add(x);
        return x;
    }

    // ---- helpers for the services

    String id() {
        return String.valueOf(++seq);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static String s(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : v.toString();
    }

    static int n(Map<String, Object> m, String k) {
        return (int) l(m, k);
    }

    static long l(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v instanceof Number ? ((Number) v).longValue() : v == null || v.toString().isEmpty() ? 0 : Long.parseLong(v.toString());
    }

    static void inc(Map<String, Object> m, String k) {
        m.put(k, n(m, k) + 1);
    }

    static String hash(String salt, String password) {
        return digest("SHA-256", salt + ":" + password);
    }

    static String digest(String algorithm, String text) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x));
        return t.toString();
    }

    Map<String, Object> userByPhone(String phone) {
        for (Map<String, Object> u : users.values()) if (phone.equals(u.get("username"))) return u;
        return null;
    }

    /** Stores base64 (raw or a data URI); answers "/files/<n>.<ext>", or null when it is not base64 of that kind. */
    String saveBase64(String value, boolean imageOnly) {
        String ext = "png";
        int comma = value.indexOf(',');
        if (value.startsWith("data:") && comma > 0) {
            String mime = value.substring(5, comma).split(";")[0];
            ext = mime.substring(mime.indexOf('/') + 1).replaceAll("[^A-Za-z0-9]", "").toLowerCase();
            if (ext.equals("jpeg")) ext = "jpg";
            value = value.substring(comma + 1);
        }
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(value.replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            return null;
        }
        String image = imageType(b);
        if (b.length == 0 || imageOnly && image == null) return null;
        if (image != null) ext = image;
        String name = id() + "." + (ext.isEmpty() ? "bin" : ext);
        files.put(name, b);
        return "/files/" + name;
    }

    private static String imageType(byte[] b) {
        String h = new String(b, 0, Math.min(12, b.length), StandardCharsets.ISO_8859_1);
        if (h.startsWith("\u0089PNG")) return "png";
        if (h.startsWith("\u00ff\u00d8\u00ff")) return "jpg";
        if (h.startsWith("GIF8")) return "gif";
        if (h.startsWith("RIFF") && h.startsWith("WEBP", 8)) return "webp";
        if (h.startsWith("BM")) return "bmp";
        return null;
    }

    /** An absolute URL to one of this server's files becomes "/files/<n>" again, so it follows the asking host. */
    String local(String url) {
        int k = url.indexOf("/files/");
        return url.matches("https?://[^/]+/files/[^/?#]+") && files.containsKey(url.substring(k + 7)) ? url.substring(k) : url;
    }
}
