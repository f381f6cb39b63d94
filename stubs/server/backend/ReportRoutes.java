/*
 * Replacement of the app's backend (stubs/): not the app's code. Finished workouts, training reports and runs
 * (report*, getReport4*, track*). A finished workout (reportJson = FinishRequest) is stored once per uuid in
 * workouts {id, uid, uuid, courseId, name, day, costTime (s), calorie, actionGroup, steps, joinId, isLoop, finished,
 * createTime} with its finish card in trainingPosts {id, uid, kind "course", bfId = courseId, bid = day, bType 1,
 * createTime}; a run in tracks {id, uid, uuid?, space (m), pace, costTime (s), calorie, startTime, endTime, state,
 * content (Track JSON array), hidden, createTime}. The reports add up, per day, the workouts (record type 1), the
 * extra exercises (type 2) and the runs (type 4) of the user; a workout that was quit (finished 0) counts too.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class ReportRoutes implements Backend.Routes {

    @Override
    public void register(Backend r) {
        r.on(Backend.API, "/report/addFinish.do", req -> addFinish(req, false));
        r.on(Backend.API, "/report/addLoopFinish.do", req -> addFinish(req, true));
        r.on(Backend.API, "/report/getDetail.do", ReportRoutes::detail);
        r.on(Backend.API, "/user/getReport4Day.do", ReportRoutes::report4Day);
        r.on(Backend.API, "/user/getReport4Summary.do", ReportRoutes::report4Summary);
        r.on(Backend.API, "/user/getReport4List.do", ReportRoutes::report4List);
        r.on(Backend.API, "/user/getReport4Total.do", ReportRoutes::report4Total);
        r.on(Backend.API, "/track/add4zip.do", req -> addTrack(req, true));
        r.on(Backend.API, "/track/add.do", req -> addTrack(req, false));
        r.on(Backend.API, "/track/list.do", ReportRoutes::trackList);
        r.on(Backend.API, "/track/detail.do", ReportRoutes::trackDetail);
        r.on(Backend.API, "/track/hidden.do", req -> {
            JSONObject t = track(req);
            t.put("hidden", 1);
            return null;
        });
    }

    // ---- workouts

    /** Stores the workout (once per uuid) and adds it to the user's totals; answers {obj:{id: finish card, reportId}}. */
    static Object addFinish(Req req, boolean loop) {
        JSONObject u = req.user();
        JSONObject f = JSON.parseObject(req.need("reportJson"));
        JSONObject workout = f.getJSONObject("workout");
        if (workout == null) throw new Backend.Fail(Backend.BAD_PARAM, "缺少训练数据");
        String uuid = f.getString("uuid");
        JSONObject w = null;
        if (uuid != null) for (JSONObject old : State.where("workouts", "uuid", uuid)) if (old.getLongValue("uid") == u.getLongValue("id")) w = old;
        if (w == null) {
            long cid = workout.getLongValue("courseId");
            JSONObject c = null;
            try {
                c = TrainingRoutes.course(cid);
            } catch (Backend.Fail e) {
                // a phase test or another workout outside the catalogue keeps its own name
            }
            w = new JSONObject();
            w.put("uid", u.getLongValue("id"));
            w.put("uuid", uuid);
            w.put("courseId", cid);
            w.put("name", c == null ? "训练" : c.getString("name"));
            w.put("day", workout.getIntValue("day"));
            w.put("costTime", workout.getLongValue("costTime"));
            w.put("calorie", workout.getIntValue("calorie"));
            w.put("actionGroup", workout.getIntValue("actionGroup"));
            w.put("steps", f.getJSONArray("steps"));
            w.put("joinId", f.getLongValue("joinId"));
            w.put("isLoop", loop);
            w.put("finished", f.getIntValue("finished"));
            // dated when it was done (a queued report is uploaded later), else now
            w.put("createTime", f.getLongValue("time") > 0 ? f.getLongValue("time") : System.currentTimeMillis());
            State.insert("workouts", w);
            addToUser(u, w);
            JSONObject card = new JSONObject();
            card.put("uid", u.getLongValue("id"));
            card.put("kind", "course");
            card.put("bfId", cid);
            card.put("bid", String.valueOf(w.getIntValue("day")));
            card.put("bType", 1);
            card.put("content", "");
            card.put("createTime", w.getLongValue("createTime"));
            State.insert("trainingPosts", card);
            w.put("postId", card.getLongValue("id"));
            // the joined course moves on to its next day
            JSONObject join = TrainingRoutes.joinOf(u, cid, false);
            if (join != null && f.getIntValue("finished") == 1 && c != null) {
                join.put("currentIndex", join.getIntValue("currentIndex") % c.getJSONArray("days").size() + 1);
            }
        }
        JSONObject o = new JSONObject();
        o.put("id", w.getLongValue("postId"));
        o.put("uid", u.getLongValue("id"));
        o.put("reportId", w.getLongValue("id"));
        return TrainingRoutes.obj(o);
    }

    /** Calories toward the level, times trained, time trained, and the days with any training. */
    static void addToUser(JSONObject u, JSONObject w) {
        long today = TrainingRoutes.dayStart(w.getLongValue("createTime"));
        boolean trainedToday = false;
        for (JSONObject old : State.where("workouts", "uid", u.getLongValue("id"))) {
            if (old != w && TrainingRoutes.dayStart(old.getLongValue("createTime")) == today) trainedToday = true;
        }
        u.put("trainedCalories", u.getIntValue("trainedCalories") + w.getIntValue("calorie"));
        u.put("trainedTimesCount", u.getIntValue("trainedTimesCount") + 1);
        u.put("trainedTotalTime", u.getLongValue("trainedTotalTime") + w.getLongValue("costTime"));
        if (!trainedToday) u.put("trainedTotalDays", u.getIntValue("trainedTotalDays") + 1);
    }

    /** ReportDetailResponse: {obj:{user, workout, steps}} of one of the user's workouts. */
    static Object detail(Req req) {
        JSONObject u = req.user();
        JSONObject w = State.find("workouts", req.l("reportId", 0));
        if (w == null || w.getLongValue("uid") != u.getLongValue("id")) throw new Backend.Fail(Backend.NOT_FOUND, "记录不存在");
        JSONObject workout = new JSONObject();
        for (String k : new String[]{"courseId", "day", "costTime", "calorie", "actionGroup", "name", "createTime"}) workout.put(k, w.get(k));
        JSONObject o = new JSONObject();
        o.put("id", w.getLongValue("id"));
        o.put("user", State.userBean(u));
        o.put("workout", workout);
        o.put("steps", w.getJSONArray("steps"));
        return TrainingRoutes.obj(o);
    }

    // ---- reports

    /** Record of a day's list: 1 workout, 2 extra exercise, 4 run. */
    static JSONObject record(JSONObject row, int type) {
        JSONObject r = new JSONObject();
        r.put("id", row.getLongValue("id"));
        r.put("type", type);
        r.put("createTime", row.getLongValue("createTime"));
        r.put("calorie", row.getLongValue("calorie"));
        if (type == 1) {
            r.put("name", row.getString("name"));
            r.put("day", row.getIntValue("day"));
            r.put("costTime", row.getLongValue("costTime"));
            r.put("minute", Math.round(row.getLongValue("costTime") / 60f));
        } else if (type == 2) {
            r.put("name", row.getString("name"));
            r.put("minute", row.getIntValue("minute"));
            r.put("costTime", row.getIntValue("minute") * 60L);
        } else {
            r.put("name", "跑步");
            r.put("space", row.getIntValue("space"));
            r.put("costTime", row.getLongValue("costTime"));
            r.put("minute", Math.round(row.getLongValue("costTime") / 60f));
        }
        return r;
    }

    /** The user's records by day start, newest day first (only the days from `from` on when given). */
    static Map<Long, List<JSONObject>> byDay(JSONObject u, Long from) {
        List<JSONObject> records = new ArrayList<>();
        long uid = u.getLongValue("id");
        for (JSONObject w : State.where("workouts", "uid", uid)) records.add(record(w, 1));
        for (JSONObject x : State.where("otherExercises", "uid", uid)) records.add(record(x, 2));
        for (JSONObject t : State.where("tracks", "uid", uid)) records.add(record(t, 4));
        records.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("createTime")).reversed());
        Map<Long, List<JSONObject>> days = new LinkedHashMap<>();
        for (JSONObject r : records) {
            long day = TrainingRoutes.dayStart(r.getLongValue("createTime"));
            if (from != null && day < from) continue;
            days.computeIfAbsent(day, k -> new ArrayList<>()).add(r);
        }
        return days;
    }

    /** StatDay: a day's records and their sums (time in s, actions = the workouts' action groups). */
    static JSONObject statDay(long day, List<JSONObject> records) {
        long calorie = 0, time = 0;
        int actions = 0;
        for (JSONObject r : records) {
            calorie += r.getLongValue("calorie");
            time += r.getLongValue("costTime");
            if (r.getIntValue("type") == 1) {
                JSONObject w = State.find("workouts", r.getLongValue("id"));
                actions += w == null ? 0 : w.getIntValue("actionGroup");
            }
        }
        JSONObject d = new JSONObject();
        d.put("createTime", day);
        d.put("calorie", calorie);
        d.put("trainedTime", time);
        d.put("actionsCount", actions);
        d.put("records", records);
        return d;
    }

    static List<JSONObject> statDays(JSONObject u, long from, long to) {
        List<JSONObject> l = new ArrayList<>();
        for (Map.Entry<Long, List<JSONObject>> e : byDay(u, null).entrySet()) {
            if (e.getKey() >= from && e.getKey() < to) l.add(statDay(e.getKey(), e.getValue()));
        }
        return l;
    }

    /** Summary of days: days with records, time (s), records, actions, calories. */
    static JSONObject summary(List<JSONObject> days) {
        JSONObject s = new JSONObject();
        long time = 0, calorie = 0;
        int times = 0, actions = 0;
        for (JSONObject d : days) {
            time += d.getLongValue("trainedTime");
            calorie += d.getLongValue("calorie");
            times += d.getJSONArray("records").size();
            actions += d.getIntValue("actionsCount");
        }
        s.put("totalDays", days.size());
        s.put("totalTime", time);
        s.put("trainedTimes", times);
        s.put("actionsCount", actions);
        s.put("calorie", calorie);
        return s;
    }

    static Object report4Day(Req req) {
        JSONObject u = req.user();
        long today = TrainingRoutes.dayStart(System.currentTimeMillis());
        List<JSONObject> days = statDays(u, today, Long.MAX_VALUE);
        JSONObject o = new JSONObject();
        o.put("id", u.getLongValue("id"));
        // a day with no training has no stat day
        o.put("userStatDay", days.isEmpty() ? null : days.get(0));
        o.put("target", TrainingRoutes.userTarget(u));
        return o;
    }

    /** The start of the week (Monday) or month holding the time, and the start of the one after. */
    static long[] period(long time, int type) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(TrainingRoutes.dayStart(time));
        if (type == 2) {
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            if (c.getTimeInMillis() > time) c.add(Calendar.WEEK_OF_YEAR, -1);
            long start = c.getTimeInMillis();
            c.add(Calendar.WEEK_OF_YEAR, 1);
            return new long[]{start, c.getTimeInMillis()};
        }
        c.set(Calendar.DAY_OF_MONTH, 1);
        long start = c.getTimeInMillis();
        c.add(Calendar.MONTH, 1);
        return new long[]{start, c.getTimeInMillis()};
    }

    /** SummarysResponse [Tl]: one column per week (type 2) or month (type 3), from the current one back to the first record. */
    static Object report4Summary(Req req) {
        JSONObject u = req.user();
        int type = req.i("type", 2);
        if (type != 2 && type != 3) throw new Backend.Fail(Backend.BAD_PARAM, "参数错误: type");
        long now = System.currentTimeMillis();
        long first = now;
        for (Long day : byDay(u, null).keySet()) first = Math.min(first, day);
        List<JSONObject> columns = new ArrayList<>();
        long[] p = period(now, type);
        SimpleDateFormat md = new SimpleDateFormat("M.d"), ym = new SimpleDateFormat("yyyy年M月");
        while (p[1] > first) {
            List<JSONObject> days = statDays(u, p[0], p[1]);
            JSONObject s = new JSONObject();
            s.put("sortTime", p[0]);
            s.put("recordTimeline", p[1]);
            s.put("recordEndTimeline", p[0]);
            s.put("isCurrent", columns.isEmpty() ? 1 : 0);
            s.put("title", columns.isEmpty() ? (type == 2 ? "本周" : "本月")
                    : type == 2 ? md.format(new Date(p[0])) + "-" + md.format(new Date(p[1] - 1)) : ym.format(new Date(p[0])));
            s.put("summary", summary(days));
            columns.add(s);
            p = period(p[0] - 1, type);
        }
        JSONObject o = Paging.timeline(req, columns, "summarys", "sortTime", 30);
        o.put("type", type);
        return o;
    }

    /** ReportStatResponse [Tl]: the days before `timeline` and from `endTimeline` on, newest first. */
    static Object report4List(Req req) {
        JSONObject u = req.user();
        long end = req.l("endTimeline", 0);
        return Paging.timeline(req, statDays(u, end, Long.MAX_VALUE), "statDays", "createTime", 30);
    }

    static Object report4Total(Req req) {
        JSONObject u = req.user();
        List<JSONObject> days = statDays(u, 0, Long.MAX_VALUE);
        JSONObject o = Paging.timeline(req, days, "statDays", "createTime", 30);
        o.put("summary", summary(days));
        return o;
    }

    // ---- runs

    static Object addTrack(Req req, boolean zip) {
        JSONObject u = req.user();
        String content;
        if (zip) {
            Req.Part part = req.file("content");
            if (part == null) throw new Backend.Fail(Backend.BAD_PARAM, "缺少轨迹");
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(part.data))) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                content = new String(out.toByteArray(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new Backend.Fail(Backend.BAD_PARAM, "轨迹格式错误");
            }
        } else {
            content = req.need("content");
        }
        JSONArray points = JSON.parseArray(content);
        JSONObject t = new JSONObject();
        t.put("uid", u.getLongValue("id"));
        for (String k : new String[]{"space", "pace", "calorie", "state"}) t.put(k, req.i(k, 0));
        for (String k : new String[]{"costTime", "startTime", "endTime"}) t.put(k, req.l(k, 0));
        t.put("content", points.toJSONString());
        t.put("hidden", 0);
        t.put("createTime", t.getLongValue("endTime") > 0 ? t.getLongValue("endTime") : System.currentTimeMillis());
        State.insert("tracks", t);
        u.put("runSpace", u.getLongValue("runSpace") + t.getIntValue("space"));
        u.put("trainedCalories", u.getIntValue("trainedCalories") + t.getIntValue("calorie"));
        JSONObject o = new JSONObject();
        o.put("id", t.getLongValue("id"));
        return o;
    }

    static JSONObject track(Req req) {
        JSONObject u = req.user();
        JSONObject t = State.find("tracks", req.l("id", 0));
        if (t == null || t.getLongValue("uid") != u.getLongValue("id")) throw new Backend.Fail(Backend.NOT_FOUND, "记录不存在");
        return t;
    }

    /** RunTrackListResponse [Tl]: the user's shown runs by month, newest first, with the totals of all of them. */
    static Object trackList(Req req) {
        JSONObject u = req.user();
        List<JSONObject> tracks = new ArrayList<>();
        for (JSONObject t : State.where("tracks", "uid", u.getLongValue("id"))) if (t.getIntValue("hidden") == 0) tracks.add(t);
        tracks.sort(Comparator.comparingLong((JSONObject t) -> t.getLongValue("createTime")).reversed());
        long totalSpace = 0, totalTime = 0;
        Map<Long, JSONObject> months = new LinkedHashMap<>();
        SimpleDateFormat year = new SimpleDateFormat("yyyy"), name = new SimpleDateFormat("M月d日 HH:mm");
        for (JSONObject t : tracks) {
            totalSpace += t.getIntValue("space");
            totalTime += t.getLongValue("costTime");
            long m = period(t.getLongValue("createTime"), 3)[0];
            JSONObject month = months.get(m);
            if (month == null) {
                month = new JSONObject();
                month.put("id", m);
                month.put("time", m);
                month.put("tracks", new JSONArray());
                months.put(m, month);
            }
            JSONObject item = new JSONObject();
            for (String k : new String[]{"id", "createTime", "costTime", "calorie", "space", "pace", "state"}) item.put(k, t.get(k));
            item.put("year", year.format(new Date(t.getLongValue("createTime"))));
            item.put("name", name.format(new Date(t.getLongValue("createTime"))));
            month.getJSONArray("tracks").add(item);
            month.put("totalCalorie", month.getIntValue("totalCalorie") + t.getIntValue("calorie"));
            month.put("totalSpace", month.getIntValue("totalSpace") + t.getIntValue("space"));
            month.put("_time", month.getLongValue("_time") + t.getLongValue("costTime"));
        }
        List<JSONObject> list = new ArrayList<>(months.values());
        for (JSONObject month : list) {
            // pace of the month over all its runs: milliseconds per km, as a run's pace
            month.put("avgPace", month.getIntValue("totalSpace") == 0 ? 0 : Math.round(month.getLongValue("_time") * 1e6 / month.getIntValue("totalSpace")));
            month.remove("_time");
        }
        JSONObject o = Paging.timeline(req, list, "list", "time", 12);
        o.put("totalSpace", totalSpace);
        o.put("totalCostTime", totalTime);
        return o;
    }

    static Object trackDetail(Req req) {
        JSONObject t = track(req);
        JSONObject d = new JSONObject();
        for (String k : new String[]{"id", "content", "createTime", "startTime", "endTime", "costTime", "space", "calorie", "pace", "state"}) d.put(k, t.get(k));
        d.put("uid", String.valueOf(t.getLongValue("uid")));
        return TrainingRoutes.obj(d);
    }
}
