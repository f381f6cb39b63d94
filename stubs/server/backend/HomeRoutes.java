/*
 * Replacement of the app's backend (stubs/): not the app's code. The direct-sport page of the training tab
 * (/home/sport.do, getTodayTarget, allTargets, updateTarget, /mission/*) and the try-out workout (/other/guide.do).
 * Seeds in training.json: targets {default, configs [name, value, text, calorie]}, missions {finishedPercent, list
 * [id, cid (the card: 1 plan, 2 minutes, 3 steps, 4 social, 5 run, 6 game, 0 no card), name, title, description,
 * pic, gold (hundredths of a coin), target?]}, guide {name, description, pic, groups} and aunt {courseId, title,
 * text} (the course of the menstruation days). The user keeps targetValue and todayTarget (kcal); a mission's day is
 * kept in missionDays {id, uid, missionId, day, status (1 done), token}. A mission is done when reported
 * (submitFinished with the token of getSubmitToken) or, for 1, 2, 5 and 8, when today's stored training shows it.
 * Its gold goes through the gold shop's ledger (TradeRoutes.book/booked, goldLog), so a mission pays once a day
 * whichever page books it.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class HomeRoutes implements Backend.Routes {

    @Override
    public void register(Backend r) {
        r.on(Backend.API, "/home/sport.do", req -> sport(req.user()));
        r.on(Backend.API, "/home/getTodayTarget.do", req -> {
            JSONObject u = req.user();
            JSONObject o = new JSONObject();
            o.put("todayCalorie", todayCalorie(u));
            o.put("targetCalorie", target(u).getIntValue("calorie"));
            return TrainingRoutes.obj(o);
        });
        r.on(Backend.API, "/home/allTargets.do", req -> {
            JSONObject o = new JSONObject();
            o.put("userTarget", target(req.user()).getIntValue("value"));
            o.put("configs", targets().getJSONArray("configs"));
            return o;
        });
        r.on(Backend.API, "/user/updateTarget.do", HomeRoutes::updateTarget);
        r.on(Backend.API, "/mission/getCurrent.do", req -> missions(req.user()));
        r.on(Backend.API, "/mission/getSubmitToken.do", HomeRoutes::submitToken);
        r.on(Backend.API, "/mission/submitFinished.do", HomeRoutes::submitFinished);
        r.on(Backend.API, "/mission/received.do", HomeRoutes::received);
        r.on(Backend.API, "/other/guide.do", req -> guide());
    }

    static JSONObject targets() {
        return TrainingRoutes.doc().getJSONObject("targets");
    }

    /** The user's daily target config (the default one until chosen). */
    static JSONObject target(JSONObject u) {
        int value = u.getIntValue("targetValue") > 0 ? u.getIntValue("targetValue") : targets().getIntValue("default");
        JSONArray configs = targets().getJSONArray("configs");
        for (int i = 0; i < configs.size(); i++) if (configs.getJSONObject(i).getIntValue("value") == value) return configs.getJSONObject(i);
        return configs.getJSONObject(0);
    }

    static Object updateTarget(Req req) {
        JSONObject u = req.user();
        int value = req.i("target", 0);
        JSONArray configs = targets().getJSONArray("configs");
        for (int i = 0; i < configs.size(); i++) {
            if (configs.getJSONObject(i).getIntValue("value") == value) {
                u.put("targetValue", value);
                u.put("todayTarget", configs.getJSONObject(i).getIntValue("calorie"));
                return null;
            }
        }
        throw new Backend.Fail(Backend.BAD_PARAM, "没有这个目标");
    }

    /** kcal of today's records: workouts, extra exercises and runs. */
    static int todayCalorie(JSONObject u) {
        long today = TrainingRoutes.dayStart(System.currentTimeMillis());
        int calorie = 0;
        for (List<JSONObject> day : ReportRoutes.byDay(u, today).values()) for (JSONObject r : day) calorie += r.getIntValue("calorie");
        return calorie;
    }

    /** AuntPlan: the gentle course of the menstruation days (type 1), or rest on a day without training (type 2). */
    static JSONObject auntPlan(int type) {
        JSONObject a = TrainingRoutes.doc().getJSONObject("aunt");
        JSONObject c = TrainingRoutes.course(TrainingRoutes.course(a.getLongValue("courseId")), null);
        JSONObject o = new JSONObject();
        o.put("type", type);
        o.put("title", a.getString("title"));
        o.put("text", a.getString("text"));
        o.put("pic", TrainingRoutes.pic("restPic"));
        o.put("courseId", c.getLongValue("id"));
        o.put("courseName", c.getString("name"));
        o.put("day", 1);
        o.put("calorie", type == 1 ? c.getIntValue("calorie") : 0);
        o.put("trainingTime", type == 1 ? c.getLongValue("trainingTime") : 0);
        return o;
    }

    /** MySports: joined courses, today's plan day, the menstruation course when that mode is on, courses to try. */
    static Object sport(JSONObject u) {
        JSONObject o = new JSONObject();
        o.put("id", u.getLongValue("id"));
        List<JSONObject> joined = TrainingRoutes.joinedCourses(u);
        o.put("courses", joined);
        JSONObject plan = PlanRoutes.summaryPlan(u);
        if (plan != null) plan.remove("_loop");
        o.put("plan", plan);
        o.put("isJoin", plan == null ? 0 : 1);
        o.put("auntPlan", u.getIntValue("inMenstruation") == 1 ? auntPlan(1) : null);
        o.put("pic", TrainingRoutes.pic("customPic"));
        List<Long> joinIds = new ArrayList<>(), recommendIds = new ArrayList<>();
        for (JSONObject c : joined) joinIds.add(c.getLongValue("id"));
        for (JSONObject c : TrainingRoutes.courses()) if (!joinIds.contains(c.getLongValue("id"))) recommendIds.add(c.getLongValue("id"));
        o.put("joinIds", joinIds);
        o.put("recommendIds", recommendIds);
        return o;
    }

    // ---- daily missions

    static JSONObject mission(long id) {
        JSONArray list = TrainingRoutes.doc().getJSONObject("missions").getJSONArray("list");
        for (int i = 0; i < list.size(); i++) if (list.getJSONObject(i).getLongValue("id") == id) return list.getJSONObject(i);
        throw new Backend.Fail(Backend.NOT_FOUND, "任务不存在");
    }

    /** Today's row of a mission for the user (created when asked to). */
    static JSONObject day(JSONObject u, long missionId, boolean create) {
        long today = TrainingRoutes.dayStart(System.currentTimeMillis());
        for (JSONObject d : State.where("missionDays", "uid", u.getLongValue("id"))) {
            if (d.getLongValue("missionId") == missionId && d.getLongValue("day") == today) return d;
        }
        if (!create) return null;
        JSONObject d = new JSONObject();
        d.put("uid", u.getLongValue("id"));
        d.put("missionId", missionId);
        d.put("day", today);
        d.put("status", 0);
        return State.insert("missionDays", d);
    }

    /** Today's progress of a mission the stored training shows: minutes (2) and metres run (8); else 0. */
    static int progress(JSONObject u, long missionId) {
        long today = TrainingRoutes.dayStart(System.currentTimeMillis());
        long sum = 0;
        if (missionId == 2) {
            for (JSONObject w : State.where("workouts", "uid", u.getLongValue("id"))) if (w.getLongValue("createTime") >= today) sum += w.getLongValue("costTime");
            return (int) (sum / 60);
        }
        if (missionId == 8) {
            for (JSONObject t : State.where("tracks", "uid", u.getLongValue("id"))) if (t.getLongValue("createTime") >= today) sum += t.getIntValue("space");
        }
        return (int) sum;
    }

    /** Whether today's stored training fulfils the mission: a plan workout (1), minutes (2), a post (5), a run (8). */
    static boolean shown(JSONObject u, JSONObject m) {
        long id = m.getLongValue("id"), today = TrainingRoutes.dayStart(System.currentTimeMillis());
        if (id == 1) {
            long joinId = u.getLongValue("planJoinId");
            for (JSONObject w : State.where("workouts", "uid", u.getLongValue("id"))) {
                if (joinId > 0 && w.getLongValue("joinId") == joinId && w.getLongValue("createTime") >= today) return true;
            }
        } else if (id == 5) {
            for (JSONObject p : State.where("posts", "uid", u.getLongValue("id"))) if (p.getLongValue("createTime") >= today) return true;
        } else if (id == 2) {
            return progress(u, id) >= m.getIntValue("target");
        } else if (id == 8) {
            for (JSONObject t : State.where("tracks", "uid", u.getLongValue("id"))) if (t.getLongValue("createTime") >= today) return true;
        }
        return false;
    }

    /** 0 to do, 1 done (gold to receive), 2 gold received. */
    static int status(JSONObject u, JSONObject m) {
        if (TradeRoutes.booked(u, m.getLongValue("id"))) return 2;
        JSONObject d = day(u, m.getLongValue("id"), false);
        return d != null && d.getIntValue("status") == 1 || shown(u, m) ? 1 : 0;
    }

    /** Missions: the user's gold and today's cards (missions with a card type). */
    static Object missions(JSONObject u) {
        JSONObject doc = TrainingRoutes.doc().getJSONObject("missions");
        JSONArray list = new JSONArray();
        JSONObject planJoin = State.find("planJoins", u.getLongValue("planJoinId"));
        for (Object o : doc.getJSONArray("list")) {
            JSONObject m = (JSONObject) o;
            if (m.getIntValue("cid") == 0) continue;
            long id = m.getLongValue("id");
            JSONObject t = new JSONObject();
            for (String k : new String[]{"id", "cid", "name", "title", "description", "pic", "gold"}) t.put(k, m.get(k));
            t.put("status", status(u, m));
            t.put("multiple", 1);
            t.put("joinId", id == 1 && planJoin != null ? planJoin.getLongValue("id") : 0);
            t.put("planType", id == 1 && planJoin != null && planJoin.getIntValue("loop") == 1 ? 3 : 1);
            // minutes still to train (2), the step target (3), the metres run today (8)
            t.put("param", id == 2 ? Math.max(0, m.getIntValue("target") - progress(u, 2)) : id == 3 ? m.getIntValue("target") : id == 8 ? progress(u, 8) : 0);
            t.put("recordId", id == 6 ? u.getLongValue("id") : 0);
            list.add(t);
        }
        JSONObject o = new JSONObject();
        o.put("gold", u.getIntValue("gold"));
        o.put("mission1FinishedPercent", doc.getFloatValue("finishedPercent"));
        o.put("missions", list);
        return o;
    }

    /** TaskSubmitToken: a one-time token to report the mission; empty once it is done. */
    static Object submitToken(Req req) {
        JSONObject u = req.user();
        JSONObject m = mission(req.l("missionId", 0));
        JSONObject o = new JSONObject();
        if (status(u, m) > 0) {
            o.put("token", "");
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            day(u, m.getLongValue("id"), true).put("token", token);
            o.put("token", token);
        }
        return o;
    }

    /**
     * missionJson = Des({missionId, deviceToken, submitToken, param}): with the token last handed out, the mission
     * is done (the step mission only when param reaches its target).
     */
    static Object submitFinished(Req req) {
        JSONObject u = req.user();
        JSONObject json;
        try {
            json = JSON.parseObject(AccountRoutes.plainMobile(req.need("missionJson")));
        } catch (RuntimeException e) {
            json = null;
        }
        if (json == null) throw new Backend.Fail(Backend.BAD_PARAM, "参数错误: missionJson");
        JSONObject m = mission(json.getLongValue("missionId"));
        JSONObject d = day(u, m.getLongValue("id"), false);
        String token = json.getString("submitToken");
        if (d == null || token == null || !token.equals(d.getString("token"))) throw new Backend.Fail(Backend.BAD_PARAM, "任务提交已失效");
        d.remove("token");
        if (m.containsKey("target") && json.getIntValue("param") < m.getIntValue("target")) throw new Backend.Fail(Backend.BAD_PARAM, "任务还没有完成");
        if (d.getIntValue("status") == 0) d.put("status", 1);
        return null;
    }

    /** ReceivedGold: the mission's gold added to the user's, once, for a done mission. */
    static Object received(Req req) {
        JSONObject u = req.user();
        JSONObject m = mission(req.l("missionId", 0));
        int status = status(u, m);
        if (status == 0) throw new Backend.Fail(Backend.BAD_PARAM, "任务还没有完成");
        if (status == 2) throw new Backend.Fail(Backend.BAD_PARAM, "金币已经领过了");
        TradeRoutes.book(u, "mission", m.getLongValue("id"), m.getIntValue("gold"));
        JSONObject o = new JSONObject();
        o.put("gold", m.getIntValue("gold"));
        return o;
    }

    // ---- try-out workout

    /** TryTrainingDetail: the guide's groups as a course day; no voice files (audios, endAudios empty). */
    static Object guide() {
        JSONObject g = TrainingRoutes.doc().getJSONObject("guide");
        JSONObject course = new JSONObject();
        course.put("id", g.getLongValue("id"));
        JSONArray days = new JSONArray();
        JSONObject day = new JSONObject();
        day.put("name", g.getString("name"));
        day.put("groups", g.getJSONArray("groups"));
        days.add(day);
        course.put("days", days);
        JSONArray groups = TrainingRoutes.groups(course, 1, false);
        for (int i = 0; i < groups.size(); i++) groups.getJSONObject(i).put("audios", new JSONArray());
        JSONObject o = new JSONObject();
        o.put("id", g.getLongValue("id"));
        o.put("name", g.getString("name"));
        o.put("description", g.getString("description"));
        o.put("pic", g.getString("pic"));
        o.put("exerciseGroups", groups);
        o.put("endAudios", new JSONArray());
        return o;
    }
}
