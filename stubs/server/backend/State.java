/*
 * Replacement of the app's backend (stubs/): not the app's code. The state, in memory: named tables (JSON arrays of
 * objects with an id) and documents (JSON objects) seeded from stubs/data/<name>.json, plus the uploads and the
 * verification codes sent. Keys starting with "_" are the server's own (password, token, ...) and never sent.
 *
 * Tables shared between areas: users (the app's User fields plus lv, gold, trainedCalories, ...),
 * follows {uid, targetUid, createTime}, posts {id, uid, ...}, healthReports {id, uid, createTime, ...}.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * All state lives in static maps, so it lasts as long as the process; reset reloads only the seed
 * files and also empties uploads, codes and Push. table and doc create a missing name on first
 * use, and insert numbers a row with no id as the table's highest id plus one. An upload is named
 * by the count so far plus one, a random hex part and the lower-cased extension, "photo.PNG"
 * giving ".png" and a name without one ".jpg". level climbs while the calories reach the next
 * floor: levels [0,100,300] with 150 calories give lv 2, min 100, next 300; past the last floor
 * next is 0.
 */
public final class State {

    private static final Map<String, Object> data = new HashMap<>();
    private static final Map<String, Req.Part> uploads = new HashMap<>();
    private static final Map<String, String> vCodes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private State() {
    }

    /** stubs/ (the system property backend.dir, else ./stubs, else beside target/test-classes). */
    static File dir() {
        File d = new File(System.getProperty("backend.dir", "stubs"));
        if (new File(d, "data").isDirectory()) return d;
        try {
            String classes = URLDecoder.decode(Backend.class.getClassLoader().getResource("backend/Backend.class").getPath(), "UTF-8");
            return new File(new File(classes).getParentFile().getParentFile().getParentFile().getParentFile(), "stubs");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Back to the seed files: every stubs/data/*.json is read again. */
    static synchronized void reset() {
        data.clear();
        uploads.clear();
        vCodes.clear();
        Push.clear();
        File[] files = new File(dir(), "data").listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) throw new IllegalStateException("backend: no data in " + dir());
        for (File f : files) {
            try {
                data.put(f.getName().replace(".json", ""), JSON.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A table (created empty when no seed file holds it). */
    public static JSONArray table(String name) {
        Object t = data.get(name);
        if (t == null) data.put(name, t = new JSONArray());
        return (JSONArray) t;
    }

    /** A document (a seed file holding one JSON object). */
    public static JSONObject doc(String name) {
        Object d = data.get(name);
        if (d == null) data.put(name, d = new JSONObject());
        return (JSONObject) d;
    }

    /** Adds a row, giving it the next id of its table when it has none. */
    public static JSONObject insert(String table, JSONObject row) {
        JSONArray t = table(table);
        if (row.getLongValue("id") == 0) {
            long max = 0;
            for (int i = 0; i < t.size(); i++) max = Math.max(max, t.getJSONObject(i).getLongValue("id"));
            row.put("id", max + 1);
        }
        t.add(row);
        return row;
    }

    public static JSONObject find(String table, long id) {
        for (JSONObject row : rows(table)) if (row.getLongValue("id") == id) return row;
        return null;
    }

    /** The rows whose field equals the value (compared as text). */
    public static List<JSONObject> where(String table, String field, Object value) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : rows(table)) if (String.valueOf(value).equals(String.valueOf(row.get(field)))) list.add(row);
        return list;
    }

    public static List<JSONObject> rows(String table) {
        JSONArray t = table(table);
        List<JSONObject> list = new ArrayList<>(t.size());
        for (int i = 0; i < t.size(); i++) list.add(t.getJSONObject(i));
        return list;
    }

    public static JSONObject user(long id) {
        return find("users", id);
    }

    /** A new account from config.newUser, with its first token. */
    static JSONObject newUser() {
        JSONObject u = doc("config").getJSONObject("newUser").clone();
        u.put("createTime", System.currentTimeMillis());
        insert("users", u);
        newToken(u);
        return u;
    }

    /** A new session token: the one before it stops working. Hex only (no character a URL would change). */
    static String newToken(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        user.put("_token", token);
        return token;
    }

    /** The user as sent: every field but the server's own. */
    public static JSONObject publicUser(JSONObject u) {
        JSONObject o = new JSONObject();
        for (Map.Entry<String, Object> e : u.entrySet()) if (!e.getKey().startsWith("_")) o.put(e.getKey(), e.getValue());
        o.put("lv", level(u).getIntValue("lv"));
        return o;
    }

    /** The app's UserBean: {id, nick, head, lv, gender}. */
    public static JSONObject userBean(JSONObject u) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "nick", "head", "gender"}) o.put(k, u.get(k));
        o.put("lv", level(u).getIntValue("lv"));
        return o;
    }

    /** {lv, min, current, next} from the user's trained calories and config.levels (calorie floor of each level). */
    public static JSONObject level(JSONObject u) {
        JSONArray floors = doc("config").getJSONArray("levels");
        int current = u.getIntValue("trainedCalories"), lv = 1;
        while (lv < floors.size() && current >= floors.getIntValue(lv)) lv++;
        JSONObject o = new JSONObject();
        o.put("lv", lv);
        o.put("min", floors.getIntValue(lv - 1));
        o.put("current", current);
        o.put("next", lv < floors.size() ? floors.getIntValue(lv) : 0);
        return o;
    }

    /** Stores an upload and returns the URL it is served back from. */
    static String upload(Req.Part part) {
        String name = fileName(part);
        uploads.put(name, part);
        return "http://" + Backend.API + "/upload/" + name;
    }

    static Req.Part upload(String name) {
        return uploads.get(name);
    }

    private static String fileName(Req.Part part) {
        String ext = part.fileName != null && part.fileName.matches(".*\\.[A-Za-z0-9]{1,5}") ? part.fileName.replaceAll(".*\\.", ".") : ".jpg";
        return (uploads.size() + 1) + "-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + ext.toLowerCase();
    }

    /** A new 6-digit code for a (Des-encoded) mobile, "sent" to the log. */
    static String sendVCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        vCodes.put(mobile, code);
        Backend.log("verification code for %s: %s", mobile, code);
        return code;
    }

    static synchronized String vCode(String mobile) {
        return vCodes.get(mobile);
    }

    /** Whether the code is the one last sent to the mobile; consume drops it once used. */
    static boolean checkVCode(String mobile, String code, boolean consume) {
        boolean ok = code != null && code.equals(vCodes.get(mobile));
        if (ok && consume) vCodes.remove(mobile);
        return ok;
    }
}
