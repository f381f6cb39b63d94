/*
 * Replacement of the app's backend (stubs/): not the app's code. Bodyweight training: the home tab, the
 * course catalogue, joining and running a course, search and extra calories. The catalogue is the seed document
 * training.json {exercises, courses (each day a list of groups [main exercise, exercises to swap to, exerciseType,
 * pergroup, gap after]; an intro video on some), categories, ads, pics, hotWords, calorieCatalog, ...}. Per user state:
 * courseJoins {id, uid, cid, currentIndex, custom, showUpgrade, joinTime}, workouts {id, uid, courseId, day, costTime,
 * calorie, actionGroup, steps, joinId, isLoop, createTime, uuid} (written by ReportRoutes) and otherExercises {id, uid,
 * name, calorie, minute, createTime}.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

/**
 * Serves the training screens by mapping each request path to a handler that reads the catalogue
 * through doc() and the per-user tables through State, then returns built JSONObjects, some
 * wrapped under "obj" or "list". Course listings come from course(c, join), which takes time and
 * calories from the first day's groups via groupTime, dayCalorie and dayTime, and adds the stored
 * courseJoins rows for that course to the catalogue's pioneer count. The detail pages expand each
 * day through groups(), which numbers the actions and inserts a rest entry after any group with a
 * positive gap. days() clamps the requested day into the course's range. join inserts a
 * courseJoins row only when the user has none, while quit, setCurrentIndex, setCustom and
 * setShowUpgrade change an existing row and fail through joinOf when there is none. A missing
 * course, exercise or record raises Backend.Fail, and the home summary also draws on PlanRoutes
 * and DietRoutes.
 */
public final class TrainingRoutes implements Backend.Routes {

    static final String DETAIL = "http://" + Backend.API + "/course/getCourseById.do?courseId=";
    static final String DAY = "http://" + Backend.API + "/course/getDayInfo.do?courseId=%d&day=%d";
    /** Default daily calorie target of a user who has not chosen one. */
    static final int TODAY_TARGET = 300;

    @Override
    public void register(Backend r) {
        r.on(Backend.API, "/home/indexV3.do", req -> summarize(req.user()));
        r.on(Backend.API, "/home/index.do", req -> summarize(req.user()));
        r.on(Backend.API, "/home/indexNotRegister.do", req -> summarize(null));
        r.on(Backend.API, "/home/getLevelInfo.do", req -> obj(userTarget(req.user())));
        r.on(Backend.API, "/course/allCategoryV2.do", TrainingRoutes::allCategory);
        r.on(Backend.API, "/course/all.do", TrainingRoutes::all);
        r.on(Backend.API, "/course/newCourses.do", req -> list(newest()));
        r.on(Backend.API, "/course/joining.do", req -> list(joinedCourses(req.user())));
        r.on(Backend.API, "/course/getSimpleInfo.do", req -> simpleInfo(course(req.l("courseId", 0))));
        r.on(Backend.API, "/course/getCourseById.do", req -> detail(course(req.l("courseId", 0)), req.userOrNull(), 0));
        r.on(Backend.API, "/course/getDayInfo.do", req -> detail(course(req.l("courseId", 0)), req.userOrNull(), req.i("day", 1)));
        r.on(Backend.API, "/course/getExtInfo.do", req -> extInfo(req.user(), req.l("cid", 0)));
        r.on(Backend.API, "/course/join.do", TrainingRoutes::join);
        r.on(Backend.API, "/course/delete.do", TrainingRoutes::quit);
        r.on(Backend.API, "/course/setCurrentIndex.do", TrainingRoutes::setCurrentIndex);
        r.on(Backend.API, "/course/setCustom.do", TrainingRoutes::setCustom);
        r.on(Backend.API, "/course/setShowUpgrade.do", req -> {
            joinOf(req.user(), req.l("cid", 0), true).put("showUpgrade", req.i("showUpdate", 0));
            return null;
        });
        r.on(Backend.API, "/course/latestFinishedPeople.do", req -> finishedPeople(State.where("workouts", "courseId", req.l("cid", 0))));
        r.on(Backend.API, "/course/latestFinishedPost.do", req -> finishedPosts(req, "course", req.l("cid", 0)));
        r.on(Backend.API, "/course/search.do", TrainingRoutes::search);
        r.on(Backend.API, "/other/hotList.do", TrainingRoutes::hotList);
        r.on(Backend.API, "/other/hotWord.do", TrainingRoutes::hotWord);
        r.on(Backend.API, "/custom/allExercise.do", req -> doc().getJSONObject("calorieCatalog"));
        r.on(Backend.API, "/custom/finishOtherExercise.do", TrainingRoutes::finishOther);
        r.on(Backend.API, "/custom/delOtherExercise.do", req -> {
            JSONObject row = State.find("otherExercises", req.l("id", 0));
            if (row == null || row.getLongValue("uid") != req.user().getLongValue("id")) throw new Backend.Fail(Backend.NOT_FOUND, "记录不存在");
            State.table("otherExercises").remove(row);
            return null;
        });
    }

    static JSONObject doc() {
        return State.doc("training");
    }

    static JSONObject obj(Object o) {
        JSONObject w = new JSONObject();
        w.put("obj", o);
        return w;
    }

    static JSONObject list(List<?> l) {
        JSONObject o = new JSONObject();
        o.put("list", l);
        return o;
    }

    static String pic(String name) {
        return doc().getJSONObject("pics").getString(name);
    }

    // ---- catalogue

    static List<JSONObject> courses() {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = doc().getJSONArray("courses");
        for (int i = 0; i < a.size(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static JSONObject course(long id) {
        for (JSONObject c : courses()) if (c.getLongValue("id") == id) return c;
        throw new Backend.Fail(Backend.NOT_FOUND, "课程不存在");
    }

    static JSONObject exercise(long id) {
        JSONArray a = doc().getJSONArray("exercises");
        for (int i = 0; i < a.size(); i++) if (a.getJSONObject(i).getLongValue("id") == id) return a.getJSONObject(i);
        throw new Backend.Fail(Backend.NOT_FOUND, "动作不存在");
    }

    /** Newest first: the courses of the highest ids. */
    static List<JSONObject> newest() {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : courses()) l.add(course(c, null));
        l.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("id")).reversed());
        return l.subList(0, Math.min(3, l.size()));
    }

    /** Milliseconds one group takes: a count group plays the 2 s video per count, a timed group lasts pergroup s. */
    static long groupTime(JSONArray g) {
        JSONObject e = exercise(g.getLongValue(0));
        return g.getIntValue(2) == 1 ? (long) g.getIntValue(3) * e.getJSONObject("mVideoFile").getIntValue("length") : g.getIntValue(3) * 1000L;
    }

    /** kcal of a day for a 60 kg user: weight x difficulty x hours, as the app's TrainingReport.calCalorie. */
    static int dayCalorie(JSONObject day) {
        float cal = 0;
        JSONArray groups = day.getJSONArray("groups");
        for (int i = 0; i < groups.size(); i++) {
            JSONArray g = groups.getJSONArray(i);
            cal += 60f * exercise(g.getLongValue(0)).getIntValue("difficulty") * groupTime(g) / 3.6e6f;
        }
        return Math.round(cal);
    }

    static long dayTime(JSONObject day) {
        long t = 0;
        JSONArray groups = day.getJSONArray("groups");
        for (int i = 0; i < groups.size(); i++) t += groupTime(groups.getJSONArray(i)) + groups.getJSONArray(i).getIntValue(4) * 1000L;
        return t;
    }

    /** Course as listed: the catalogue fields, totals of its first day, and the user's current day when joined. */
    static JSONObject course(JSONObject c, JSONObject join) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "name", "fname", "description", "difficulty", "pioneer", "equipments", "trainingPoints"}) o.put(k, c.get(k));
        JSONObject first = c.getJSONArray("days").getJSONObject(0);
        int days = c.getJSONArray("days").size();
        o.put("pic", pic("customPic"));
        o.put("fpic", pic("customPic"));
        o.put("mDays", days);
        o.put("fDays", days);
        o.put("trainingTime", dayTime(first));
        o.put("dayMinute", Math.round(dayTime(first) / 60000f));
        o.put("calorie", dayCalorie(first));
        o.put("pioneer", c.getIntValue("pioneer") + State.where("courseJoins", "cid", c.getLongValue("id")).size());
        o.put("detailUrl", DETAIL + c.getLongValue("id"));
        o.put("currentIndex", join == null ? 0 : join.getIntValue("currentIndex"));
        return o;
    }

    static List<JSONObject> joinedCourses(JSONObject u) {
        List<JSONObject> l = new ArrayList<>();
        if (u == null) return l;
        for (JSONObject j : State.where("courseJoins", "uid", u.getLongValue("id"))) l.add(course(course(j.getLongValue("cid")), j));
        return l;
    }

    static JSONObject joinOf(JSONObject u, long cid, boolean need) {
        for (JSONObject j : State.where("courseJoins", "uid", u.getLongValue("id"))) if (j.getLongValue("cid") == cid) return j;
        if (need) throw new Backend.Fail(Backend.NOT_FOUND, "未加入该课程");
        return null;
    }

    // ---- home

    /** Summarize: the user's level and today's calories, plans, joined courses and today's workouts (guest: null user). */
    static Object summarize(JSONObject u) {
        JSONObject o = new JSONObject();
        o.put("courses", joinedCourses(u));
        o.put("userTarget", u == null ? null : userTarget(u));
        o.put("customPic", pic("customPic"));
        o.put("defaultPlanPic", pic("defaultPlanPic"));
        List<JSONObject> items = u == null ? new ArrayList<>() : todayItems(u);
        int calorie = 0;
        for (JSONObject i : items) calorie += i.getIntValue("calorie");
        o.put("userTakeExecriseItems", items);
        o.put("calorie", calorie);
        o.put("trainedTotalDays", u == null ? 0 : u.getIntValue("trainedTotalDays"));
        if (u != null) {
            JSONObject plan = PlanRoutes.summaryPlan(u);
            if (plan != null) o.put(plan.getIntValue("_loop") == 1 ? "loopPlan" : "plan", plan);
            if (plan != null) plan.remove("_loop");
        }
        // the loop plans open to a user who has trained at least once
        o.put("loopPlanUnlock", u != null && u.getIntValue("trainedTimesCount") > 0 ? 1 : 0);
        o.put("addMeal", 0);
        o.put("isHasFoodRecommend", u != null && DietRoutes.hasRecommend(u.getLongValue("id")) ? 1 : 0);
        JSONObject red = new JSONObject();
        red.put("course", newest().get(0).getLongValue("id"));
        red.put("tool", doc().getJSONArray("tools").size());
        o.put("redPoint", red);
        return o;
    }

    /** UserTarget from the user's trained calories (State.level) and daily target. */
    static JSONObject userTarget(JSONObject u) {
        JSONObject lv = State.level(u);
        JSONObject t = new JSONObject();
        t.put("level", lv.getIntValue("lv"));
        t.put("currentCalorie", lv.getIntValue("current"));
        t.put("quantityCalorie", lv.getIntValue("min"));
        t.put("nextLevelCalorie", lv.getIntValue("next"));
        t.put("todayTarget", u.getIntValue("todayTarget") > 0 ? u.getIntValue("todayTarget") : TODAY_TARGET);
        t.put("trainedTotalDays", u.getIntValue("trainedTotalDays"));
        t.put("text", lv.getIntValue("next") > 0 ? String.format("距离Lv%d还差%d千卡", lv.getIntValue("lv") + 1, lv.getIntValue("next") - lv.getIntValue("current")) : "已达到最高等级");
        return t;
    }

    static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Today's UserTakeExecriseItems: the workouts done (type 1) and the extra exercises logged (type 2). */
    static List<JSONObject> todayItems(JSONObject u) {
        long today = dayStart(System.currentTimeMillis());
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject w : State.where("workouts", "uid", u.getLongValue("id"))) {
            if (w.getLongValue("createTime") < today) continue;
            JSONObject i = new JSONObject();
            i.put("id", w.getLongValue("id"));
            i.put("type", 1);
            i.put("name", w.getString("name"));
            i.put("day", w.getIntValue("day"));
            i.put("minute", Math.round(w.getLongValue("costTime") / 60f));
            i.put("calorie", w.getIntValue("calorie"));
            l.add(i);
        }
        for (JSONObject x : State.where("otherExercises", "uid", u.getLongValue("id"))) {
            if (x.getLongValue("createTime") < today) continue;
            JSONObject i = new JSONObject();
            i.put("id", x.getLongValue("id"));
            i.put("type", 2);
            i.put("name", x.getString("name"));
            i.put("minute", x.getIntValue("minute"));
            i.put("calorie", x.getIntValue("calorie"));
            l.add(i);
        }
        return l;
    }

    /** Logs an extra exercise of today; its calories count toward the user's level. */
    static Object finishOther(Req req) {
        JSONObject u = req.user();
        int calorie = req.i("calorie", 0), minute = Math.max(0, req.i("minute", 0));
        // an exercise the user names himself has calories but no time
        if (calorie <= 0) throw new Backend.Fail(Backend.BAD_PARAM, "请正确填写卡路里");
        JSONObject row = new JSONObject();
        row.put("uid", u.getLongValue("id"));
        row.put("name", req.need("exercise"));
        row.put("calorie", calorie);
        row.put("minute", minute);
        row.put("createTime", System.currentTimeMillis());
        State.insert("otherExercises", row);
        u.put("trainedCalories", u.getIntValue("trainedCalories") + calorie);
        return null;
    }

    // ---- catalogue screens

    static Object allCategory(Req req) {
        JSONObject u = req.userOrNull();
        JSONObject o = new JSONObject();
        List<JSONObject> cats = new ArrayList<>();
        JSONArray a = doc().getJSONArray("categories");
        for (int i = 0; i < a.size(); i++) {
            JSONObject c = a.getJSONObject(i);
            JSONObject s = sub(c.getLongValue("id"), c.getString("name"), c.getString("title"), inCategory(c.getLongValue("id")));
            cats.add(s);
        }
        o.put("list", cats);
        List<JSONObject> newest = newest();
        o.put("newCourses", sub(-1, "最新课程", "新上线的课程", newest));
        // the course most people joined
        JSONObject top = null;
        for (JSONObject c : courses()) if (top == null || course(c, null).getIntValue("pioneer") > course(top, null).getIntValue("pioneer")) top = c;
        List<JSONObject> one = new ArrayList<>();
        one.add(course(top, null));
        o.put("recommend", sub(-2, "热门推荐", top.getString("name"), one));
        o.put("ads", doc().getJSONArray("ads"));
        JSONObject health = new JSONObject();
        health.put("text", "测测你的身材");
        health.put("pic", pic("healthPic"));
        health.put("status", u != null && !State.where("healthReports", "uid", u.getLongValue("id")).isEmpty() ? 1 : 0);
        o.put("healthReport", health);
        List<Long> ids = new ArrayList<>();
        for (JSONObject c : joinedCourses(u)) ids.add(c.getLongValue("id"));
        o.put("joiningIds", ids);
        o.put("isJoinPhysicalFitness", u != null && u.getIntValue("pfJoin") == 1 ? 1 : 0);
        return o;
    }

    /** AllCategorySub: a category (or list) of courses; a list of one course carries that course. */
    static JSONObject sub(long id, String name, String title, List<JSONObject> list) {
        JSONObject s = new JSONObject();
        s.put("id", id);
        s.put("name", name);
        s.put("fname", name);
        s.put("title", title);
        s.put("pic", pic("customPic"));
        s.put("fpic", pic("customPic"));
        s.put("courseSize", list.size());
        if (list.size() == 1) {
            s.put("courseId", list.get(0).getLongValue("id"));
            s.put("detailUrl", list.get(0).getString("detailUrl"));
        }
        return s;
    }

    static List<JSONObject> inCategory(long categoryId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : courses()) if (categoryId < 0 || c.getLongValue("categoryId") == categoryId) l.add(course(c, null));
        return l;
    }

    static Object all(Req req) {
        JSONObject o = list(inCategory(req.l("categoryId", -1)));
        JSONObject u = req.userOrNull();
        o.put("isJoinPhysicalFitness", u != null && u.getIntValue("pfJoin") == 1 ? 1 : 0);
        return o;
    }

    // ---- one course

    static JSONObject days(JSONObject c, int day) {
        JSONArray days = c.getJSONArray("days");
        return days.getJSONObject(Math.max(0, Math.min(days.size() - 1, day - 1)));
    }

    /** The ExerciseGroups of a day: each action followed by its rest (type 2, gap s) when it has one. */
    static JSONArray groups(JSONObject c, int day, boolean simple) {
        JSONArray out = new JSONArray();
        JSONArray groups = days(c, day).getJSONArray("groups");
        int action = 0;
        for (int i = 0; i < groups.size(); i++) {
            JSONArray g = groups.getJSONArray(i);
            JSONObject eg = new JSONObject();
            eg.put("id", c.getLongValue("id") + "-" + day + "-" + i);
            eg.put("type", 1);
            eg.put("exerciseType", g.getIntValue(2));
            eg.put("pergroup", g.getIntValue(3));
            eg.put("mainExerciseId", g.getLongValue(0));
            eg.put("exerciseIds", g.getJSONArray(1));
            eg.put("actionIndex", action++);
            JSONObject main = exercise(g.getLongValue(0));
            eg.put("name", main.getString("name"));
            JSONArray exercises = new JSONArray();
            for (Object id : g.getJSONArray(1)) exercises.add(simple ? simpleExercise(exercise(((Number) id).longValue())) : exercise(((Number) id).longValue()));
            eg.put("exercises", exercises);
            out.add(eg);
            if (g.getIntValue(4) > 0) {
                JSONObject rest = new JSONObject();
                rest.put("id", c.getLongValue("id") + "-" + day + "-" + i + "r");
                rest.put("type", 2);
                rest.put("gap", g.getIntValue(4));
                rest.put("name", "休息");
                rest.put("actionIndex", action - 1);
                out.add(rest);
            }
        }
        return out;
    }

    static JSONObject simpleExercise(JSONObject e) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "name", "mpic", "fpic", "difficulty", "splitType"}) o.put(k, e.get(k));
        o.put("mvideo", e.getJSONObject("mVideoFile").getString("url"));
        o.put("fvideo", e.getJSONObject("fVideoFile").getString("url"));
        return o;
    }

    static JSONObject dayInfo(JSONObject c, int day) {
        JSONObject d = days(c, day);
        JSONObject o = new JSONObject();
        o.put("day", day);
        o.put("name", d.getString("name"));
        o.put("exercisesNumber", d.getJSONArray("groups").size());
        o.put("calorie", dayCalorie(d));
        o.put("trainingTime", dayTime(d));
        return o;
    }

    /** CourseDetailSimple: the outline of every day, for the introduction page. */
    static Object simpleInfo(JSONObject c) {
        JSONObject o = course(c, null);
        o.put("days", c.getJSONArray("days").size());
        JSONArray days = new JSONArray();
        for (int d = 1; d <= c.getJSONArray("days").size(); d++) {
            JSONObject day = new JSONObject();
            day.put("dayInfo", dayInfo(c, d));
            day.put("exerciseGroups", groups(c, d, true));
            days.add(day);
        }
        o.put("courseDays", days);
        return o;
    }

    /** CourseDetail (the raw course JSON): every day, or only the given one (1-based) for getDayInfo. */
    static Object detail(JSONObject c, JSONObject u, int onlyDay) {
        JSONObject o = course(c, null);
        int n = c.getJSONArray("days").size();
        o.put("special", c.getIntValue("special"));
        o.put("mDayMinute", o.getIntValue("dayMinute"));
        o.put("fDayMinute", o.getIntValue("dayMinute"));
        o.put("mCalorie", o.getIntValue("calorie"));
        o.put("fCalorie", o.getIntValue("calorie"));
        o.put("bgms", "");
        o.put("gender", 0);
        o.put("audioFiles", new JSONArray());
        o.put("inVideo", c.get("inVideo"));
        JSONArray days = new JSONArray();
        long size = 0;
        for (int d = 1; d <= n; d++) {
            if (onlyDay > 0 && d != onlyDay) continue;
            JSONArray groups = groups(c, d, false);
            long daySize = 0;
            for (int i = 0; i < groups.size(); i++) if (groups.getJSONObject(i).getIntValue("type") == 1) daySize += 39860;
            JSONObject day = new JSONObject();
            day.put("exerciseGroups", groups);
            day.put("dayInfo", dayInfo(c, d));
            day.put("totalSize", daySize);
            day.put("mTotalSize", daySize);
            day.put("fTotalSize", daySize);
            size += daySize;
            days.add(day);
        }
        o.put("mCourseDays", days);
        o.put("fCourseDays", days);
        o.put("mTotalFileSize", size);
        o.put("fTotalFileSize", size);
        JSONObject join = u == null ? null : joinOf(u, c.getLongValue("id"), false);
        if (join != null) {
            o.put("courseExtInfo", extInfo(u, c.getLongValue("id")));
            o.put("joinId", join.getLongValue("id"));
        }
        return o;
    }

    /** CourseExtInfo: the user's day in the course (1-based), swaps, and how often it was finished. */
    static JSONObject extInfo(JSONObject u, long cid) {
        JSONObject c = course(cid);
        JSONObject j = joinOf(u, cid, false);
        JSONObject o = new JSONObject();
        o.put("id", cid);
        o.put("joinState", j == null ? 0 : 1);
        o.put("currentIndex", j == null ? 1 : j.getIntValue("currentIndex"));
        o.put("joinCount", course(c, null).getIntValue("pioneer"));
        int finished = 0;
        for (JSONObject w : State.where("workouts", "uid", u.getLongValue("id"))) if (w.getLongValue("courseId") == cid) finished++;
        o.put("finishedTimes", finished);
        o.put("dayUrl", String.format(DAY, cid, o.getIntValue("currentIndex")));
        o.put("currentCustom", j == null ? null : j.getJSONArray("custom" + o.getIntValue("currentIndex")));
        o.put("showUpgrade", j == null ? 0 : j.getIntValue("showUpgrade"));
        return o;
    }

    static Object join(Req req) {
        JSONObject u = req.user();
        long cid = req.l("cid", 0);
        course(cid);
        if (joinOf(u, cid, false) == null) {
            JSONObject j = new JSONObject();
            j.put("uid", u.getLongValue("id"));
            j.put("cid", cid);
            j.put("currentIndex", 1);
            j.put("showUpgrade", 0);
            j.put("joinTime", System.currentTimeMillis());
            State.insert("courseJoins", j);
        }
        return extInfo(u, cid);
    }

    static Object quit(Req req) {
        JSONObject u = req.user();
        long cid = req.l("cid", 0);
        JSONObject j = joinOf(u, cid, true);
        State.table("courseJoins").remove(j);
        return extInfo(u, cid);
    }

    static Object setCurrentIndex(Req req) {
        JSONObject u = req.user();
        long cid = req.l("cid", 0);
        int day = req.i("courseDay", 0);
        if (day < 1 || day > course(cid).getJSONArray("days").size()) throw new Backend.Fail(Backend.BAD_PARAM, "没有这一天");
        joinOf(u, cid, true).put("currentIndex", day);
        return null;
    }

    /** Keeps the exercise chosen for each group of a day, one id per ExerciseGroup of that day (rests included). */
    static Object setCustom(Req req) {
        JSONObject u = req.user();
        long cid = req.l("cid", 0);
        int day = req.i("courseDay", 0);
        JSONObject j = joinOf(u, cid, true);
        JSONArray groups = groups(course(cid), day, false);
        String[] ids = req.need("custom").split(",");
        if (ids.length != groups.size()) throw new Backend.Fail(Backend.BAD_PARAM, "动作数量不符");
        JSONArray custom = new JSONArray();
        for (String id : ids) custom.add(Long.parseLong(id.trim()));
        j.put("custom" + day, custom);
        return null;
    }

    /** TrainingJoinPeople: the latest distinct users of the given workouts, newest first. */
    static Object finishedPeople(List<JSONObject> rows) {
        rows.sort(Comparator.comparingLong((JSONObject w) -> w.getLongValue("createTime")).reversed());
        List<JSONObject> users = new ArrayList<>();
        List<Long> seen = new ArrayList<>();
        for (JSONObject w : rows) {
            long uid = w.getLongValue("uid");
            if (seen.contains(uid) || State.user(uid) == null) continue;
            seen.add(uid);
            if (users.size() < 10) users.add(State.userBean(State.user(uid)));
        }
        JSONObject o = new JSONObject();
        o.put("users", users);
        o.put("totalCard", seen.size());
        o.put("next", 0);
        o.put("timeline", 0);
        return o;
    }

    /** TrainingPosts [Tl]: the posts written after finishing this course (posts carrying bType/bid), newest first. */
    static Object finishedPosts(Req req, String type, long id) {
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject p : State.rows("trainingPosts")) {
            if (!type.equals(p.getString("kind")) || p.getLongValue("bfId") != id) continue;
            JSONObject o = p.clone();
            o.remove("kind");
            JSONObject u = State.user(p.getLongValue("uid"));
            o.put("user", u == null ? null : State.userBean(u));
            posts.add(o);
        }
        posts.sort(Comparator.comparingLong((JSONObject p) -> p.getLongValue("id")).reversed());
        return Paging.timeline(req, posts, "posts", "id", 20);
    }

    // ---- search

    static boolean matches(JSONObject c, String key) {
        return c.getString("name").contains(key) || (c.getString("fname") != null && c.getString("fname").contains(key))
                || c.getString("description").contains(key) || c.getJSONArray("trainingPoints").toJSONString().contains(key);
    }

    /** SearchCourseResponse: courses, foods (diet table foods) and circles (social table circles) matching the keyword. */
    static Object search(Req req) {
        String key = req.need("keyword").trim();
        List<JSONObject> courses = new ArrayList<>();
        for (JSONObject c : courses()) if (matches(c, key)) courses.add(course(c, null));
        List<JSONObject> foods = new ArrayList<>();
        for (JSONObject f : State.rows("foods")) {
            if (String.valueOf(f.get("name")).contains(key)) {
                JSONObject o = new JSONObject();
                for (String k : new String[]{"id", "name", "pinyin", "unit", "icon"}) o.put(k, f.get(k));
                foods.add(o);
            }
        }
        List<JSONObject> circles = new ArrayList<>();
        for (JSONObject c : State.rows("circles")) if (String.valueOf(c.get("name")).contains(key)) circles.add(c);
        JSONObject o = Paging.page(req, courses, "courses", 80);
        o.put("foods", foods);
        o.put("circles", circles);
        return o;
    }

    /** The courses most joined and the first foods, for the search page before typing. */
    static Object hotList(Req req) {
        List<JSONObject> courses = new ArrayList<>();
        for (JSONObject c : courses()) courses.add(course(c, null));
        courses.sort(Comparator.comparingInt((JSONObject c) -> c.getIntValue("pioneer")).reversed());
        List<JSONObject> foods = new ArrayList<>();
        for (JSONObject f : State.rows("foods")) {
            if (foods.size() >= 6) break;
            JSONObject o = new JSONObject();
            for (String k : new String[]{"id", "name", "pinyin", "unit", "icon"}) o.put(k, f.get(k));
            foods.add(o);
        }
        JSONObject o = new JSONObject();
        o.put("courses", courses.subList(0, Math.min(6, courses.size())));
        o.put("foods", foods);
        return o;
    }

    /** SearchResponse: the hot words and course names that contain what was typed. */
    static Object hotWord(Req req) {
        String key = req.p("keyword", "").trim();
        JSONArray words = new JSONArray();
        List<String> all = new ArrayList<>();
        for (Object w : doc().getJSONArray("hotWords")) all.add(String.valueOf(w));
        for (JSONObject c : courses()) all.add(c.getString("name"));
        for (String w : all) {
            if (!key.isEmpty() && !w.contains(key)) continue;
            JSONObject o = new JSONObject();
            o.put("name", w);
            words.add(o);
        }
        JSONObject o = new JSONObject();
        o.put("words", words);
        return o;
    }
}
