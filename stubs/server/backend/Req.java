/*
 * Replacement of the app's backend (stubs/): not the app's code. One request: the query, form and multipart
 * parameters merged, the uploaded files, and the caller's account checked by uid + token (or, for the
 * web pages, by the app's sign-in cookies).
 */
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Req {

    /** One multipart file part. */
    public static final class Part {
        public String fileName, type;
        public byte[] data;
    }

    public final String host, path, method;
    private final Map<String, List<String>> params = new HashMap<>();
    private final Map<String, Part> files = new HashMap<>();
    private final Map<String, String> cookies = new HashMap<>();

    Req(HttpExchange ex, String host, String path) throws IOException {
        this.host = host;
        this.path = path;
        this.method = ex.getRequestMethod();
        parseQuery(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            parseQuery(new String(body, StandardCharsets.ISO_8859_1));
        }
        for (String cookie : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String pair : cookie.split(";\\s*")) {
                int eq = pair.indexOf('=');
                if (eq > 0) cookies.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }

    /** The first value of a parameter, or null. */
    public String p(String name) {
        List<String> v = params.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public String p(String name, String def) {
        String v = p(name);
        return v == null ? def : v;
    }

    /** A parameter that must be present and not empty (else code 400). */
    public String need(String name) {
        String v = p(name);
        if (v == null || v.trim().isEmpty()) throw new Backend.Fail(Backend.BAD_PARAM, "缺少参数" + name);
        return v;
    }

    public int i(String name, int def) {
        return (int) number(name, def);
    }

    public long l(String name, long def) {
        return (long) number(name, def);
    }

    public float f(String name, float def) {
        return (float) number(name, def);
    }

    private double number(String name, double def) {
        String v = p(name);
        if (v == null || v.trim().isEmpty() || "null".equals(v)) return def;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new Backend.Fail(Backend.BAD_PARAM, "参数错误: " + name);
        }
    }

    public Part file(String name) {
        return files.get(name);
    }

    /** The signed-in caller: uid (or user_id) with its current token; else code 401. */
    public JSONObject user() {
        JSONObject u = userOrNull();
        if (u == null) throw new Backend.Fail(Backend.BAD_TOKEN, "登录已失效，请重新登录");
        return u;
    }

    /** The caller when uid + token are valid, else null (not signed in). */
    public JSONObject userOrNull() {
        for (String key : new String[]{"uid", "user_id"}) {
            List<String> ids = params.get(key);
            if (ids == null) continue;
            for (String id : ids) {
                JSONObject u = id.matches("\\d+") ? State.user(Long.parseLong(id)) : null;
                List<String> tokens = params.get("token");
                if (u != null && tokens != null && u.getString("_token") != null && tokens.contains(u.getString("_token"))) return u;
            }
        }
        return null;
    }

    /** The caller by the sign-in cookies ouid + otoken that the app writes for its web pages (AuthApi.setCookie), else null. */
    public JSONObject cookieUser() {
        String id = cookies.getOrDefault("ouid", "");
        JSONObject u = id.matches("\\d+") ? State.user(Long.parseLong(id)) : null;
        return u != null && u.getString("_token") != null && u.getString("_token").equals(cookies.get("otoken")) ? u : null;
    }

    private void parseQuery(String q) throws UnsupportedEncodingException {
        if (q == null) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, sep, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = new byte[Math.max(0, next - 2 - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = header(head, "name=\"([^\"]*)\"");
            String fileName = header(head, "filename=\"([^\"]*)\"");
            if (name != null && fileName != null) {
                Part part = new Part();
                part.fileName = fileName;
                part.type = header(head, "(?i)Content-Type:\\s*([^\\r\\n]+)");
                part.data = data;
                files.put(name, part);
            } else if (name != null) {
                params.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String header(String head, String regex) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1).trim() : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        if (from < 0) return -1;
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
