/*
 * Replacement of the app's backend (stubs/): not the app's code. Training plans (plan*, loopPlan*,
 * planV2*, finishTest): a plan is made from the options chosen (plans {id, uid, loop, baseId, targets}) and joined
 * (planJoins {id, uid, planId, loop, phaseIndex, phaseStart, inMenstruation}). Its days come from training.json plans:
 * each phase of `phases` lasts `days` days from phaseStart; the third day of a phase is a rest day, the last one the
 * phase test (a loop plan has no test and starts its phase again), the other days train the courses of the targets
 * in turn. A day's course counts as trained when a workout of that plan and course was stored that day. The current
 * phase ends only after its test (finishTest, then goNextPhase: option 1 moves on, also past a failed test, as the
 * user may choose; option 2 repeats the phase); until then the test day stays today. In menstruation
 * mode (changeMState) the home tab's day is the aunt course of HomeRoutes instead.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class PlanRoutes implements Backend.Routes {

    static final long DAY = 24L * 3600 * 1000;

    @Override
    public void register(Backend r) {
        r.on(Backend.API, "/plan/allOptions.do", req -> {
            JSONObject o = new JSONObject();
            o.put("bases", plans().getJSONArray("bases"));
            o.put("targets", plans().getJSONArray("targets"));
            return o;
        });
        r.on(Backend.API, "/loopPlan/allTargets.do", req -> TrainingRoutes.list(plans().getJSONArray("loopTargets")));
        r.on(Backend.API, "/planV2/select.do", req -> select(req, false));
        r.on(Backend.API, "/loopPlan/select.do", req -> select(req, true));
        r.on(Backend.API, "/planV2/join.do", req -> join(req, false));
        r.on(Backend.API, "/loopPlan/join.do", req -> join(req, true));
        r.on(Backend.API, "/planV2/myPlan.do", req -> myPlan(req.user(), false));
        r.on(Backend.API, "/loopPlan/myPlan.do", req -> myPlan(req.user(), true));
        r.on(Backend.API, "/plan/quit.do", PlanRoutes::quit);
        r.on(Backend.API, "/loopPlan/quit.do", PlanRoutes::quit);
        r.on(Backend.API, "/planV2/getTest.do", PlanRoutes::getTest);
        r.on(Backend.API, "/report/finishTest.do", PlanRoutes::finishTest);
        r.on(Backend.API, "/planV2/goNextPhase.do", PlanRoutes::goNextPhase);
        r.on(Backend.API, "/user/changeMState.do", PlanRoutes::changeMState);
    }

    static JSONObject plans() {
        return TrainingRoutes.doc().getJSONObject("plans");
    }

    static Object select(Req req, boolean loop) {
        JSONObject u = req.user();
        JSONObject option = JSON.parseObject(req.need("optionJson"));
        JSONArray targets = option.getJSONArray("targets");
        if (targets == null || targets.isEmpty()) throw new Backend.Fail(Backend.BAD_PARAM, "请选择目标");
        JSONObject map = plans().getJSONObject("targetCourses");
        for (Object t : targets) if (!map.containsKey(String.valueOf(t))) throw new Backend.Fail(Backend.BAD_PARAM, "没有这个目标");
        if (!loop && option.getIntValue("baseId") == 0) throw new Backend.Fail(Backend.BAD_PARAM, "请选择基础");
        JSONObject p = new JSONObject();
        p.put("uid", u.getLongValue("id"));
        p.put("loop", loop ? 1 : 0);
        p.put("baseId", option.getIntValue("baseId"));
        p.put("targets", targets);
        State.insert("plans", p);
        return plan(u, p, null);
    }

    /** The user's plan join of that kind, or null. */
    static JSONObject joinOf(JSONObject u, boolean loop) {
        for (JSONObject j : State.where("planJoins", "uid", u.getLongValue("id"))) if (j.getIntValue("loop") == (loop ? 1 : 0)) return j;
        return null;
    }

    static Object join(Req req, boolean loop) {
        JSONObject u = req.user();
        JSONObject p = State.find("plans", req.l("planId", 0));
        if (p == null || p.getLongValue("uid") != u.getLongValue("id")) throw new Backend.Fail(Backend.NOT_FOUND, "计划不存在");
        // one plan at a time: joining a plan ends the one before
        for (boolean kind : new boolean[]{false, true}) {
            JSONObject old = joinOf(u, kind);
            if (old != null) State.table("planJoins").remove(old);
        }
        JSONObject j = new JSONObject();
        j.put("uid", u.getLongValue("id"));
        j.put("planId", p.getLongValue("id"));
        j.put("loop", loop ? 1 : 0);
        j.put("phaseIndex", 0);
        j.put("phaseStart", TrainingRoutes.dayStart(System.currentTimeMillis()));
        j.put("inMenstruation", u.getIntValue("inMenstruation"));
        State.insert("planJoins", j);
        u.put("planJoinId", j.getLongValue("id"));
        JSONObject o = new JSONObject();
        o.put("joinId", j.getLongValue("id"));
        return o;
    }

    static Object myPlan(JSONObject u, boolean loop) {
        JSONObject j = joinOf(u, loop);
        if (j == null) throw new Backend.Fail(Backend.NOT_FOUND, "还没有加入计划");
        return plan(u, State.find("plans", j.getLongValue("planId")), j);
    }

    static Object quit(Req req) {
        JSONObject u = req.user();
        JSONObject j = State.find("planJoins", req.l("joinId", 0));
        if (j == null || j.getLongValue("uid") != u.getLongValue("id")) throw new Backend.Fail(Backend.NOT_FOUND, "计划不存在");
        State.table("planJoins").remove(j);
        u.put("planJoinId", 0);
        return null;
    }

    /** The day index (0-based) of today in the current phase: never past the phase's last day. */
    static int today(JSONObject j, int days) {
        long d = (TrainingRoutes.dayStart(System.currentTimeMillis()) - j.getLongValue("phaseStart")) / DAY;
        return (int) Math.max(0, Math.min(days - 1, d));
    }

    /** Plan: phases of days for the plan row; with a join, dated from its phase and marked with what was trained. */
    static JSONObject plan(JSONObject u, JSONObject p, JSONObject join) {
        JSONArray phases = plans().getJSONArray("phases");
        boolean loop = p.getIntValue("loop") == 1;
        List<Long> courses = new ArrayList<>();
        for (Object t : p.getJSONArray("targets")) for (Object c : plans().getJSONObject("targetCourses").getJSONArray(String.valueOf(t))) {
            if (!courses.contains(((Number) c).longValue())) courses.add(((Number) c).longValue());
        }
        int phaseIndex = join == null ? 0 : join.getIntValue("phaseIndex");
        long start = join == null ? TrainingRoutes.dayStart(System.currentTimeMillis()) : join.getLongValue("phaseStart");
        JSONArray phaseList = new JSONArray();
        int planDay = 0, totalKcal = 0, trainDays = 0;
        for (int pi = 0; pi < phases.size(); pi++) {
            JSONObject ph = phases.getJSONObject(pi);
            int days = ph.getIntValue("days");
            long phaseStart = start + (long) (pi - phaseIndex) * days * DAY;
            int today = join != null && pi == phaseIndex ? today(join, days) : -1;
            JSONObject phase = new JSONObject();
            phase.put("id", pi + 1);
            phase.put("sortNum", pi + 1);
            phase.put("name", ph.getString("name"));
            phase.put("text", ph.getString("text"));
            JSONArray items = new JSONArray();
            for (int d = 0; d < days; d++, planDay++) {
                JSONObject item = new JSONObject();
                item.put("id", planDay + 1);
                item.put("phaseDay", d + 1);
                item.put("planDay", planDay + 1);
                item.put("day", phaseStart + d * DAY);
                JSONArray cs = new JSONArray();
                if (d == days - 1 && !loop) {
                    item.put("type", 3);
                    item.put("name", "阶段测试");
                    item.put("testId", pi + 1);
                } else if (d == 2) {
                    item.put("type", 2);
                    item.put("name", "休息");
                } else {
                    item.put("type", 1);
                    long cid = courses.get(planDay % courses.size());
                    JSONObject c = TrainingRoutes.course(cid);
                    int cday = planDay % c.getJSONArray("days").size() + 1;
                    JSONObject day = TrainingRoutes.days(c, cday);
                    JSONObject course = new JSONObject();
                    course.put("id", cid);
                    course.put("courseId", cid);
                    course.put("name", c.getString("name"));
                    course.put("cday", cday);
                    course.put("kcal", TrainingRoutes.dayCalorie(day));
                    course.put("trainingTime", TrainingRoutes.dayTime(day));
                    course.put("dayUrl", String.format(TrainingRoutes.DAY, cid, cday));
                    course.put("phase", pi + 1);
                    course.put("state", join != null && trained(u, join, cid, item.getLongValue("day")) ? 1 : 0);
                    cs.add(course);
                    item.put("name", c.getString("name"));
                    item.put("kcal", course.getIntValue("kcal"));
                    item.put("trainingTime", course.getLongValue("trainingTime"));
                    totalKcal += course.getIntValue("kcal");
                    trainDays++;
                }
                item.put("courses", cs);
                boolean done = !cs.isEmpty() && cs.getJSONObject(0).getIntValue("state") == 1;
                int icon = 0;
                if (join != null && (pi < phaseIndex || (pi == phaseIndex && d < today))) icon = 1;
                else if (join != null && pi == phaseIndex && d == today) icon = done ? 3 : 2;
                item.put("iconState", icon);
                items.add(item);
            }
            phase.put("items", items);
            phaseList.add(phase);
        }
        JSONObject o = new JSONObject();
        o.put("id", p.getLongValue("id"));
        o.put("planId", p.getLongValue("id"));
        o.put("planType", loop ? 3 : 1);
        o.put("name", loop ? "循环训练计划" : "定制训练计划");
        o.put("pic", TrainingRoutes.pic("defaultPlanPic"));
        o.put("description", "根据你的目标定制的训练安排");
        o.put("now", System.currentTimeMillis());
        o.put("totalDays", planDay);
        o.put("totalKcal", totalKcal);
        o.put("avgKcal", trainDays == 0 ? 0 : totalKcal / trainDays);
        o.put("phaseList", phaseList);
        o.put("phaseIndex", phaseIndex);
        o.put("joinId", join == null ? 0 : join.getLongValue("id"));
        o.put("inMenstruation", join == null ? 0 : join.getIntValue("inMenstruation"));
        // in menstruation mode the calendar offers the gentle course of HomeRoutes (text, pic, courseId)
        if (join != null && join.getIntValue("inMenstruation") == 1) o.put("mDayInfo", HomeRoutes.auntPlan(1));
        return o;
    }

    static boolean trained(JSONObject u, JSONObject join, long cid, long day) {
        for (JSONObject w : State.where("workouts", "uid", u.getLongValue("id"))) {
            if (w.getLongValue("joinId") == join.getLongValue("id") && w.getLongValue("courseId") == cid
                    && TrainingRoutes.dayStart(w.getLongValue("createTime")) == day) return true;
        }
        return false;
    }

    /** Summarize.Plan of the home tab: today's day of the user's plan (null without one); _loop marks a loop plan. */
    static JSONObject summaryPlan(JSONObject u) {
        JSONObject join = joinOf(u, false);
        if (join == null) join = joinOf(u, true);
        if (join == null) return null;
        JSONObject plan = plan(u, State.find("plans", join.getLongValue("planId")), join);
        JSONObject phase = plan.getJSONArray("phaseList").getJSONObject(join.getIntValue("phaseIndex"));
        JSONObject item = null;
        for (Object o : phase.getJSONArray("items")) if (((JSONObject) o).getIntValue("iconState") >= 2) item = (JSONObject) o;
        JSONObject s = new JSONObject();
        s.put("_loop", join.getIntValue("loop"));
        s.put("planName", plan.getString("name"));
        s.put("planPic", plan.getString("pic"));
        s.put("restPic", TrainingRoutes.pic("restPic"));
        s.put("testPic", TrainingRoutes.pic("testPic"));
        s.put("totalDays", plan.getIntValue("totalDays"));
        s.put("phase", join.getIntValue("phaseIndex") + 1);
        s.put("joinId", join.getLongValue("id"));
        s.put("planId", plan.getLongValue("planId"));
        s.put("currentIndex", item.getIntValue("planDay"));
        s.put("dayName", item.getString("name"));
        s.put("dayText", String.format("第%d天", item.getIntValue("planDay")));
        int type = item.getIntValue("type");
        s.put("type", type == 3 ? 4 : type);
        // menstruation mode: the gentle course on a training day, rest on the other days
        if (join.getIntValue("inMenstruation") == 1) {
            s.put("type", 3);
            s.put("auntPlan", HomeRoutes.auntPlan(type == 1 ? 1 : 2));
        }
        s.put("testId", item.getLongValue("testId"));
        JSONArray subs = new JSONArray();
        for (Object o : item.getJSONArray("courses")) {
            JSONObject c = (JSONObject) o;
            JSONObject sub = new JSONObject();
            sub.put("joinId", join.getLongValue("id"));
            sub.put("courseId", c.getLongValue("courseId"));
            sub.put("courseDay", c.getIntValue("cday"));
            sub.put("name", c.getString("name"));
            sub.put("pic", TrainingRoutes.pic("customPic"));
            sub.put("fpic", TrainingRoutes.pic("customPic"));
            sub.put("status", c.getIntValue("state"));
            sub.put("calorie", c.getIntValue("kcal"));
            sub.put("trainingTime", c.getLongValue("trainingTime"));
            subs.add(sub);
        }
        s.put("items", subs);
        return s;
    }

    /** NewStepTest: the phase test's exercises and the answers the finish screen offers. */
    static Object getTest(Req req) {
        req.user();
        JSONObject t = plans().getJSONObject("test");
        JSONObject fake = new JSONObject();
        fake.put("id", 0);
        JSONArray days = new JSONArray();
        JSONObject day = new JSONObject();
        day.put("name", t.getString("name"));
        day.put("groups", t.getJSONArray("groups"));
        days.add(day);
        fake.put("days", days);
        JSONObject o = new JSONObject();
        o.put("id", req.l("testId", 0));
        o.put("name", t.getString("name"));
        o.put("point", t.getString("point"));
        o.put("description", t.getString("description"));
        o.put("exerciseGroups", TrainingRoutes.groups(fake, 1, false));
        o.put("feelConfig", t.getJSONObject("feelConfig"));
        o.put("statusConfig", t.getJSONObject("statusConfig"));
        return o;
    }

    /** FinishTest: passed when every exercise was done (status 1) without feeling very tired (feel 1 or 2). */
    static Object finishTest(Req req) {
        JSONObject u = req.user();
        JSONObject join = null;
        // the test screens send the join's id; a plan's id is taken too
        long id = req.l("planId", 0);
        for (JSONObject j : State.where("planJoins", "uid", u.getLongValue("id"))) if (j.getLongValue("planId") == id || j.getLongValue("id") == id) join = j;
        if (join == null) throw new Backend.Fail(Backend.NOT_FOUND, "计划不存在");
        int status = req.i("status", 0), feel = req.i("feel", 0);
        if (status < 1 || feel < 1) throw new Backend.Fail(Backend.BAD_PARAM, "请选择完成情况和感受");
        boolean pass = status == 1 && feel <= 2;
        JSONObject r = new JSONObject();
        r.put("uid", u.getLongValue("id"));
        r.put("joinId", join.getLongValue("id"));
        r.put("phase", req.i("phase", 0));
        r.put("testId", req.l("testId", 0));
        r.put("status", status);
        r.put("feel", feel);
        r.put("result", pass ? 1 : 0);
        r.put("createTime", System.currentTimeMillis());
        State.insert("planTests", r);
        JSONArray phases = plans().getJSONArray("phases");
        int next = Math.min(phases.size() - 1, join.getIntValue("phaseIndex") + 1);
        JSONObject o = new JSONObject();
        o.put("result", pass ? 1 : 0);
        o.put("reportId", r.getLongValue("id"));
        o.put("nextPhase", phases.getJSONObject(next).getString("name"));
        return TrainingRoutes.obj(o);
    }

    /** Option 1 moves a passed test's plan to the next phase, option 2 repeats the phase; either starts today. */
    static Object goNextPhase(Req req) {
        JSONObject u = req.user();
        JSONObject r = State.find("planTests", req.l("reportId", 0));
        if (r == null || r.getLongValue("uid") != u.getLongValue("id")) throw new Backend.Fail(Backend.NOT_FOUND, "测试不存在");
        JSONObject join = State.find("planJoins", r.getLongValue("joinId"));
        if (join == null) throw new Backend.Fail(Backend.NOT_FOUND, "计划不存在");
        int option = req.i("option", 0);
        int last = plans().getJSONArray("phases").size() - 1;
        if (option == 1 && join.getIntValue("phaseIndex") < last) join.put("phaseIndex", join.getIntValue("phaseIndex") + 1);
        join.put("phaseStart", TrainingRoutes.dayStart(System.currentTimeMillis()));
        JSONObject o = new JSONObject();
        o.put("result", r.getIntValue("result"));
        o.put("reportId", r.getLongValue("id"));
        return TrainingRoutes.obj(o);
    }

    /** Menstruation mode of the user's plan (1 on, 0 off); answers the plan as it is now. */
    static Object changeMState(Req req) {
        JSONObject u = req.user();
        int open = req.i("openMDay", -1);
        if (open != 0 && open != 1) throw new Backend.Fail(Backend.BAD_PARAM, "参数错误");
        u.put("inMenstruation", open);
        JSONObject join = joinOf(u, false);
        if (join == null) join = joinOf(u, true);
        if (join == null) return null;
        join.put("inMenstruation", open);
        return plan(u, State.find("plans", join.getLongValue("planId")), join);
    }
}
