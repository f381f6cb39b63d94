/*
 * Replacement of the app's backend (stubs/): not the app's code. The physical-fitness test, the tools tab, the health
 * report list and the plan share page (physicalFitness*, getPhysicalFitness, /app/tools, /app/share,
 * /app/shareUrl, /app/healthData, /healthReport/viewMyList). The test is training.json pf: four counted parts and
 * the sit-and-reach levels. A part scores number / top standard x 100 (at most 100), the reach scores by its level;
 * the total is the mean of the five. Results are kept in pfRecords {id, uid, upper, leg, abdomen,
 * cardiorespiratoryEndurance, flexibility (cm), totalScore, createTime} with a finish card in trainingPosts (kind
 * "pf", bfId = test id, totalScore). A share page is kept in shares {id, uid, cover, content, planId, type}.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

public final class FitnessRoutes implements Backend.Routes {

    static final String[] PARTS = {"upper", "leg", "abdomen", "cardiorespiratoryEndurance"};
    static final String[] NAMES = {"上肢力量", "下肢力量", "腹背力量", "心肺耐力"};

    @Override
    public void register(Backend r) {
        r.on(Backend.API, "/home/getPhysicalFitness.do", FitnessRoutes::enter);
        r.on(Backend.API, "/physicalFitness/detail.do", FitnessRoutes::detail);
        r.on(Backend.API, "/physicalFitness/finish.do", FitnessRoutes::finish);
        r.on(Backend.API, "/physicalFitness/recordDetail.do", req -> {
            JSONObject rec = State.find("pfRecords", req.l("recordId", 0));
            if (rec == null) throw new Backend.Fail(Backend.NOT_FOUND, "记录不存在");
            return result(rec);
        });
        r.on(Backend.API, "/physicalFitness/myRecords.do", req -> records(req, req.user().getLongValue("id")));
        r.on(Backend.API, "/physicalFitness/otherRecords.do", req -> records(req, req.l("otherId", 0)));
        r.on(Backend.API, "/physicalFitness/latestFinishedPeople.do", req -> TrainingRoutes.finishedPeople(State.rows("pfRecords")));
        r.on(Backend.API, "/physicalFitness/latestFinishedPost.do", req -> TrainingRoutes.finishedPosts(req, "pf", req.l("cid", 0)));
        r.on(Backend.API, "/physicalFitness/updateUserStatus.do", req -> {
            int status = req.i("status", -1);
            if (status != 0 && status != 1) throw new Backend.Fail(Backend.BAD_PARAM, "参数错误");
            req.user().put("pfJoin", status);
            return null;
        });
        r.on(Backend.M, "/app/tools", req -> TrainingRoutes.doc().getJSONArray("tools"));
        r.on(Backend.M, "/app/share", FitnessRoutes::share);
        r.on(Backend.M, "/app/shareUrl", req -> "http://" + Backend.M + "/app/sharePage?recordId=" + req.l("recordId", 0));
        r.on(Backend.M, "/app/healthData", FitnessRoutes::healthData);
        r.on(Backend.API, "/healthReport/viewMyList.do", FitnessRoutes::healthList);
    }

    static JSONObject pf() {
        return TrainingRoutes.doc().getJSONObject("pf");
    }

    static Object enter(Req req) {
        JSONObject p = pf();
        JSONObject o = new JSONObject();
        o.put("id", p.getLongValue("id"));
        o.put("name", p.getString("name"));
        o.put("pic", p.getString("pic"));
        o.put("modelId", p.getIntValue("modelId"));
        o.put("pioneer", State.rows("pfRecords").size());
        return TrainingRoutes.obj(o);
    }

    /** One test group of an exercise: count-based, the number of counts being what the user reaches. */
    static JSONObject group(long exerciseId, int index) {
        JSONObject eg = new JSONObject();
        eg.put("id", "pf-" + exerciseId + "-" + index);
        eg.put("type", 1);
        eg.put("exerciseType", 2);
        eg.put("pergroup", 60);
        eg.put("mainExerciseId", exerciseId);
        JSONArray es = new JSONArray();
        es.add(TrainingRoutes.exercise(exerciseId));
        eg.put("exercises", es);
        eg.put("name", TrainingRoutes.exercise(exerciseId).getString("name"));
        return eg;
    }

    static Object detail(Req req) {
        JSONObject u = req.user();
        JSONObject p = pf();
        JSONObject o = new JSONObject();
        o.put("id", p.getLongValue("id"));
        o.put("name", p.getString("name"));
        o.put("pic", p.getString("pic"));
        o.put("description", p.getString("description"));
        o.put("calorie", p.getIntValue("calorie"));
        o.put("pioneer", State.rows("pfRecords").size());
        o.put("userRecordNum", State.where("pfRecords", "uid", u.getLongValue("id")).size());
        for (int i = 0; i < PARTS.length; i++) {
            JSONObject sub = new JSONObject();
            JSONArray groups = new JSONArray(), relax = new JSONArray();
            for (Object id : p.getJSONObject("parts").getJSONArray(PARTS[i])) groups.add(group(((Number) id).longValue(), i));
            for (Object id : p.getJSONArray("relax")) relax.add(group(((Number) id).longValue(), i));
            sub.put("exerciseGroups", groups);
            sub.put("relaxGroups", relax);
            o.put(PARTS[i], sub);
        }
        o.put("flexibilitys", p.getJSONObject("flexibility"));
        return o;
    }

    /** Score of a count against the part's standards: number / top standard x 100, at most 100, one decimal. */
    static float score(int number, JSONArray standards) {
        float top = standards.getFloatValue(standards.size() - 1);
        return Math.round(Math.min(1f, Math.max(0, number) / top) * 1000) / 10f;
    }

    /** The sit-and-reach levels in cm, e.g. "-5cm" gives -5; its index in the test's list gives the score. */
    static int cm(String level) {
        try {
            return Integer.parseInt(level.replace("cm", "").trim());
        } catch (NumberFormatException e) {
            throw new Backend.Fail(Backend.BAD_PARAM, "参数错误: flexibility");
        }
    }

    static float reachScore(int cm) {
        JSONArray list = pf().getJSONObject("flexibility").getJSONArray("list");
        int index = -1;
        for (int i = 0; i < list.size(); i++) if (cm(list.getJSONObject(i).getString("level")) <= cm) index = i;
        return Math.round((index + 1) * 1000f / list.size()) / 10f;
    }

    static Object finish(Req req) {
        JSONObject u = req.user();
        JSONObject standards = pf().getJSONObject("standards");
        JSONObject rec = new JSONObject();
        rec.put("uid", u.getLongValue("id"));
        float total = 0;
        for (String part : PARTS) {
            int n = req.i(part + "Num", -1);
            if (n < 0) throw new Backend.Fail(Backend.BAD_PARAM, "请填写测试结果");
            rec.put(part, n);
            total += score(n, standards.getJSONArray(part));
        }
        int cm = cm(req.need("flexibility"));
        rec.put("flexibility", cm);
        total += reachScore(cm);
        rec.put("totalScore", Math.round(total / 5 * 10) / 10f);
        rec.put("createTime", System.currentTimeMillis());
        State.insert("pfRecords", rec);
        u.put("pfJoin", 1);
        JSONObject card = new JSONObject();
        card.put("uid", u.getLongValue("id"));
        card.put("kind", "pf");
        card.put("bfId", req.l("cid", pf().getLongValue("id")));
        card.put("bid", String.valueOf(rec.getLongValue("id")));
        card.put("bType", 2);
        card.put("totalScore", rec.getFloatValue("totalScore"));
        card.put("content", "");
        card.put("createTime", rec.getLongValue("createTime"));
        State.insert("trainingPosts", card);
        return result(rec);
    }

    /** PFResultTotal of a stored test. */
    static JSONObject result(JSONObject rec) {
        JSONObject standards = pf().getJSONObject("standards");
        JSONObject o = new JSONObject();
        o.put("id", rec.getLongValue("id"));
        for (int i = 0; i < PARTS.length; i++) {
            JSONArray s = standards.getJSONArray(PARTS[i]);
            o.put(PARTS[i], part(NAMES[i], rec.getIntValue(PARTS[i]), score(rec.getIntValue(PARTS[i]), s), s));
        }
        o.put("flexibility", part("柔韧素质", rec.getIntValue("flexibility"), reachScore(rec.getIntValue("flexibility")), standards.getJSONArray("flexibility")));
        float total = rec.getFloatValue("totalScore");
        o.put("totalScore", total);
        JSONObject u = State.user(rec.getLongValue("uid"));
        List<JSONObject> reports = State.where("healthReports", "uid", rec.getLongValue("uid"));
        o.put("bodyScore", reports.isEmpty() ? 0 : reports.get(reports.size() - 1).getJSONObject("baseInfo").getIntValue("score"));
        long birthday = u == null ? 0 : u.getLongValue("birthday");
        o.put("age", birthday <= 0 ? 0 : Calendar.getInstance().get(Calendar.YEAR) - year(birthday));
        o.put("pic", pf().getString("pic"));
        o.put("sharePic", pf().getString("pic"));
        o.put("text", total > 80 ? "你的身体素质优秀，继续保持" : total > 60 ? "你的身体素质正常，还可以更好" : "你的身体素质偏弱，坚持训练会有提升");
        o.put("user", u == null ? null : State.userBean(u));
        return o;
    }

    static int year(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR);
    }

    /** PFResult: the bands are the second and third standards (偏弱 up to the first, 正常 up to the second, else 优秀). */
    static JSONObject part(String name, int number, float score, JSONArray standards) {
        JSONObject o = new JSONObject();
        o.put("name", name);
        o.put("number", number);
        o.put("score", score);
        o.put("configs", new int[]{standards.getIntValue(1), standards.getIntValue(2)});
        return o;
    }

    static Object records(Req req, long uid) {
        req.user();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject rec : State.where("pfRecords", "uid", uid)) {
            JSONObject o = new JSONObject();
            o.put("id", rec.getLongValue("id"));
            o.put("totalScore", rec.getFloatValue("totalScore"));
            o.put("time", rec.getLongValue("createTime"));
            list.add(o);
        }
        list.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("id")).reversed());
        JSONObject o = Paging.timeline(req, list, "records", "id", 20);
        o.put("pic", pf().getString("pic"));
        return o;
    }

    /** Stores the share of a plan with its uploaded cover, if any; data {url} = the share page. */
    static Object share(Req req) {
        JSONObject u = req.user();
        JSONObject s = new JSONObject();
        s.put("uid", u.getLongValue("id"));
        s.put("cover", req.p("cover", ""));
        s.put("content", req.p("content", ""));
        s.put("planId", req.l("plan_id", 0));
        s.put("type", req.i("type", 0));
        s.put("createTime", System.currentTimeMillis());
        State.insert("shares", s);
        JSONObject o = new JSONObject();
        o.put("url", "http://" + Backend.M + "/app/sharePage?id=" + s.getLongValue("id"));
        return o;
    }

    static Object healthData(Req req) {
        JSONObject u = req.user();
        JSONObject rep = State.find("healthReports", req.l("report_id", 0));
        if (rep == null || rep.getLongValue("uid") != u.getLongValue("id")) throw new Backend.Fail(Backend.NOT_FOUND, "报告不存在");
        JSONObject o = rep.clone();
        o.put("report_id", String.valueOf(rep.getLongValue("id")));
        return o;
    }

    /** HealthReportMyList [Tl]: the user's body reports, newest first, with the figures of each. */
    static Object healthList(Req req) {
        JSONObject u = req.user();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject rep : State.where("healthReports", "uid", u.getLongValue("id"))) {
            JSONObject info = rep.getJSONObject("baseInfo");
            JSONObject o = new JSONObject();
            o.put("id", rep.getLongValue("id"));
            o.put("createTime", rep.getLongValue("createTime"));
            o.put("score", info == null ? 0 : info.getIntValue("score"));
            for (String k : BodyRoutes.PARTS) o.put(k, info == null ? 0 : info.getFloatValue(k));
            list.add(o);
        }
        list.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("id")).reversed());
        return Paging.timeline(req, list, "list", "id", 80);
    }
}
