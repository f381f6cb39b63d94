/*
 * Replacement of the app's backend (stubs/): not the app's code. Body data and body shape (getMyInfo,
 * /app/shape, /app/submitShape). Measurements are kept on the user (bust, arm, waists, iliac, hips, thigh);
 * each submit stores a HealthReport row in healthReports {id, uid, createTime, report_id, baseInfo, sBody,
 * strongBody} (report(...) computes one). Figures: BMI, body fat by Deurenberg, BMR by Mifflin-St Jeor, ideal
 * measurements = config.body ratios (per gender) x height.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Keeps a user's body measurements on the user row and scores them against an ideal figure: the
 * config's per-gender ratios multiplied by height, with 170 used when height is unset. submitShape
 * first writes age, height, weight and all six body parts, then calls report(). report() reads the
 * earlier reports before the new one is inserted, so score2 is the previous score, or the same
 * score on a first report. shape() takes its date and score from the latest stored report but
 * compares the user's current measurements.
 */
public final class BodyRoutes implements Backend.Routes {

    static final String[] PARTS = {"bust", "arm", "waists", "iliac", "hips", "thigh"};
    static final String[] NAMES = {"胸围", "臂围", "腰围", "髂骨围", "臀围", "大腿围"};
    static final int DARK = 0xFF424242, GREY = 0xFF8A8A8A, RED = 0xFFE53935, GREEN = 0xFF43A047;

    @Override
    public void register(Backend r) {
        r.on(Backend.API, "/healthReport/getMyInfo.do", BodyRoutes::myInfo);
        r.on(Backend.M, "/app/shape", BodyRoutes::shape);
        r.on(Backend.M, "/app/submitShape", BodyRoutes::submitShape);
    }

    /** BodyInfo: the user's figures and measurements, the ideal ones as defaults, the pictures to measure by. */
    static Object myInfo(Req req) {
        JSONObject u = req.user();
        JSONObject o = new JSONObject();
        o.put("id", u.getLongValue("id"));
        for (String k : new String[]{"birthday", "gender", "weight", "height", "fatRate", "planJoinId"}) o.put(k, u.get(k));
        JSONObject ideal = ideal(u);
        for (String k : PARTS) {
            o.put(k, u.getFloatValue(k));
            o.put("default" + Character.toUpperCase(k.charAt(0)) + k.substring(1), ideal.getFloatValue(k));
        }
        o.put("healthInfoConfig", State.doc("config").getJSONObject("healthInfoConfig"));
        return o;
    }

    /** Stores the measurements sent and answers the HealthReport they give. */
    static Object submitShape(Req req) {
        JSONObject u = req.user();
        int age = req.i("age", 0);
        if (age > 0) {
            u.put("_age", age);
            // The birthday is set age years and half a year back, so age() would work out the same
            // age from it; _age is checked first in any case.
            u.put("birthday", System.currentTimeMillis() - (age * 365L + 182) * 24 * 3600 * 1000);
        }
        for (String k : new String[]{"height", "weight", "bust", "waists", "arm", "iliac", "hips", "thigh"}) {
            float v = req.f(k, 0);
            if (v <= 0) throw new Backend.Fail(Backend.BAD_PARAM, "请填写" + k);
            u.put(k, v);
        }
        JSONObject row = report(u);
        row.put("uid", u.getLongValue("id"));
        row.put("createTime", System.currentTimeMillis());
        State.insert("healthReports", row);
        row.put("report_id", row.getString("id"));
        return row;
    }

    /** BodyShape: the latest report against the ideal figure. */
    static Object shape(Req req) {
        JSONObject u = req.user();
        List<JSONObject> reports = State.where("healthReports", "uid", u.getLongValue("id"));
        JSONObject last = reports.isEmpty() ? null : reports.get(reports.size() - 1);
        JSONObject ideal = ideal(u);
        JSONObject o = new JSONObject();
        JSONObject cur = new JSONObject();
        cur.put("head", u.getString("head"));
        cur.put("weight", u.getFloatValue("weight"));
        cur.put("bodyFatRadio", bodyFat(u));
        cur.put("bmr", bmr(u, u.getFloatValue("weight")));
        if (last != null) {
            o.put("id", last.getLongValue("id"));
            o.put("createDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(last.getLongValue("createTime"))));
            cur.put("score", last.getJSONObject("baseInfo").getIntValue("score"));
            JSONObject detail = new JSONObject();
            for (int i = 0; i < PARTS.length; i++) {
                JSONArray item = new JSONArray();
                item.add(segment(String.format("%s %.1fcm", NAMES[i], u.getFloatValue(PARTS[i])), DARK));
                item.add(compare(u.getFloatValue(PARTS[i]), ideal.getFloatValue(PARTS[i])));
                detail.put(PARTS[i], item);
            }
            cur.put("detail", detail);
        }
        JSONObject std = new JSONObject();
        std.put("showJoinPlan", u.getLongValue("planJoinId") == 0);
        std.put("weight", ideal.getFloatValue("weight"));
        std.put("bmr", bmr(u, ideal.getFloatValue("weight")));
        std.put("bodyFatRadio", ideal.getFloatValue("bodyFatRadio"));
        JSONObject body = new JSONObject();
        for (String k : PARTS) body.put(k, ideal.getFloatValue(k));
        std.put("body", body);
        o.put("curShape", cur);
        o.put("stdShape", std);
        return o;
    }

    /** A HealthReport {baseInfo, sBody, strongBody} of the user's current figures. */
    public static JSONObject report(JSONObject u) {
        JSONObject ideal = ideal(u);
        float bfr = bodyFat(u), idealBfr = ideal.getFloatValue("bodyFatRadio");
        float whr = u.getFloatValue("hips") > 0 ? u.getFloatValue("waists") / u.getFloatValue("hips") : 0;
        boolean male = u.getIntValue("gender") != 2;
        JSONObject score = new JSONObject();
        score.put("whr", Math.round(whr * 100) / 100f);
        score.put("bfrReduce", round(Math.min(40, Math.abs(bfr - idealBfr) * 2)));
        score.put("whrReduce", round(Math.min(20, Math.max(0, whr - (male ? 0.9f : 0.8f)) * 100)));
        score.put("bustReduce", round(Math.min(10, Math.abs(u.getFloatValue("bust") - ideal.getFloatValue("bust")) / 2)));
        score.put("weistsReduce", round(Math.min(20, Math.max(0, u.getFloatValue("waists") - ideal.getFloatValue("waists")))));
        // 100 minus four capped penalties. For a male user, body fat 5 points off the ideal costs
        // 10, a waist-hip ratio of 0.95 costs 5, a bust 4 cm off costs 2 and a waist 3 cm over
        // costs 3, giving 80.
        int total = Math.max(0, Math.round(100 - score.getFloatValue("bfrReduce") - score.getFloatValue("whrReduce")
                - score.getFloatValue("bustReduce") - score.getFloatValue("weistsReduce")));
        List<JSONObject> before = State.where("healthReports", "uid", u.getLongValue("id"));
        score.put("score", total);
        score.put("score2", before.isEmpty() ? total : before.get(before.size() - 1).getJSONObject("baseInfo").getIntValue("score"));
        JSONObject base = new JSONObject();
        for (String k : new String[]{"head", "nick", "gender", "height", "weight"}) base.put(k, u.get(k));
        for (String k : PARTS) base.put(k, u.getFloatValue(k));
        base.put("bodyFatRadio", bfr);
        base.put("bmr", bmr(u, u.getFloatValue("weight")));
        base.put("score", total);
        base.put("scoreInfo", score);
        JSONArray detail = new JSONArray(), strong = new JSONArray();
        for (int i = 0; i < PARTS.length; i++) {
            JSONObject status = compare(u.getFloatValue(PARTS[i]), ideal.getFloatValue(PARTS[i]));
            detail.add(row(segment(NAMES[i] + " ", DARK), segment(String.format("%.1fcm", u.getFloatValue(PARTS[i])), DARK), status));
            if (status.getIntValue("color") == RED) strong.add(row(segment(NAMES[i] + " ", DARK), status));
        }
        base.put("detail", detail);
        JSONArray sBody = new JSONArray();
        sBody.add(row(segment("体脂率 ", DARK), segment(String.format("%.1f%%", bfr), Math.abs(bfr - idealBfr) > 3 ? RED : GREEN)));
        sBody.add(row(segment("腰臀比 ", DARK), segment(String.format("%.2f", whr), whr > (male ? 0.9f : 0.8f) ? RED : GREEN)));
        sBody.add(row(segment("基础代谢 ", DARK), segment(bmr(u, u.getFloatValue("weight")) + "千卡", DARK)));
        JSONObject o = new JSONObject();
        o.put("baseInfo", base);
        o.put("sBody", sBody);
        o.put("strongBody", strong);
        return o;
    }

    /** The ideal figure for the user's gender and height: measurements, weight and body fat. */
    static JSONObject ideal(JSONObject u) {
        JSONObject ratios = State.doc("config").getJSONObject("body").getJSONObject(u.getIntValue("gender") == 2 ? "2" : "1");
        float h = height(u);
        JSONObject o = new JSONObject();
        for (String k : PARTS) o.put(k, round(ratios.getFloatValue(k) * h));
        o.put("weight", round(ratios.getFloatValue("bmi") * h * h / 10000));
        o.put("bodyFatRadio", ratios.getFloatValue("bodyFatRadio"));
        return o;
    }

    static float bodyFat(JSONObject u) {
        float h = height(u) / 100, bmi = u.getFloatValue("weight") / (h * h);
        return round(Math.max(3, 1.2f * bmi + 0.23f * age(u) - (u.getIntValue("gender") == 2 ? 0 : 10.8f) - 5.4f));
    }

    static int bmr(JSONObject u, float weight) {
        return Math.round(10 * weight + 6.25f * height(u) - 5 * age(u) + (u.getIntValue("gender") == 2 ? -161 : 5));
    }

    static int age(JSONObject u) {
        if (u.getIntValue("_age") > 0) return u.getIntValue("_age");
        long birthday = u.getLongValue("birthday");
        return birthday == 0 ? 25 : (int) ((System.currentTimeMillis() - birthday) / (365L * 24 * 3600 * 1000));
    }

    private static float height(JSONObject u) {
        return u.getFloatValue("height") > 0 ? u.getFloatValue("height") : 170;
    }

    /** "标准" within 3% of the ideal, else how far above or below it. */
    private static JSONObject compare(float value, float ideal) {
        float diff = value - ideal;
        if (Math.abs(diff) <= ideal * 0.03f) return segment("标准", GREEN);
        return segment(String.format("比理想%s%.1fcm", diff > 0 ? "多" : "少", Math.abs(diff)), RED);
    }

    private static JSONObject segment(String text, int color) {
        JSONObject o = new JSONObject();
        o.put("text", text);
        o.put("color", color);
        return o;
    }

    private static JSONArray row(JSONObject... segments) {
        JSONArray a = new JSONArray();
        for (JSONObject s : segments) a.add(s);
        return a;
    }

    private static float round(float v) {
        return Math.round(v * 10) / 10f;
    }
}
