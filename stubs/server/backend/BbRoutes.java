/*
 * Replacement of the app's backend (stubs/): not the app's code. The equipment courses (/BbApi/* on
 * DOMAIN_M, PHP-style string fields). Seeds: bbTypes (the filter menus), bbCourses (each course with its week plan and
 * workouts), bbExercises. Stored: bbJoins {id (= join_id), uid, bb_cid, createTime, signins:[day]}, bbComments
 * {id, uid, comment_target, content, createTime}.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves the equipment-course calls from the seeded course rows. A course's days are numbered from
 * 1 across all its phases and weeks in order, and a day whose workout key is null is a rest day.
 * For that reason index, detail, dayCount and trainingDays all walk the same nested arrays in the
 * same way. Joins and comments are the only stored changes. A user's join is the first bbJoins row
 * with their uid and that bb_cid, and its signins list holds day numbers as strings.
 */
public final class BbRoutes implements Backend.Routes {

    static final int PAGE_SIZE = 10;

    @Override
    public void register(Backend r) {
        r.on(Backend.M, "/BbApi/Types", req -> State.doc("bbTypes"));
        r.on(Backend.M, "/BbApi/List", BbRoutes::list);
        r.on(Backend.M, "/BbApi/Index", BbRoutes::index);
        r.on(Backend.M, "/BbApi/join", BbRoutes::join);
        r.on(Backend.M, "/BbApi/cancel", BbRoutes::cancel);
        r.on(Backend.M, "/BbApi/signin", BbRoutes::signin);
        r.on(Backend.M, "/BbApi/Detail", BbRoutes::detail);
        r.on(Backend.M, "/BbApi/DZDetail", BbRoutes::exercise);
        r.on(Backend.M, "/BbApi/CommentList", BbRoutes::comments);
        r.on(Backend.M, "/BbApi/Post", BbRoutes::post);
    }

    /** Courses matching the three filter ids (0 = any), as a [Php] page of bb Course. */
    static Object list(Req req) {
        int tpoint = req.i("tpoint", 0), difficulty = req.i("course_difficulty", 0), target = req.i("target", 0);
        JSONObject user = req.userOrNull();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : State.rows("bbCourses")) {
            if (tpoint != 0 && !c.getJSONArray("tpoint_ids").contains(tpoint)) continue;
            if (difficulty != 0 && c.getIntValue("difficulty") != difficulty) continue;
            if (target != 0 && c.getIntValue("target_id") != target) continue;
            rows.add(course(c, user));
        }
        return Paging.php(req, rows, "list", PAGE_SIZE);
    }

    /** CourseInfo: the course, its phases of weeks of days (signed-in days marked), and the caller's join. */
    static Object index(Req req) {
        JSONObject c = courseRow(req.need("id"));
        JSONObject user = req.userOrNull();
        JSONObject join = user == null ? null : activeJoin(user, c.getString("bb_cid"));
        JSONArray phases = new JSONArray();
        int day = 0, week = 0;
        for (Object p : c.getJSONArray("phases")) {
            JSONArray weeks = new JSONArray();
            for (Object w : ((JSONObject) p).getJSONArray("weeks")) {
                JSONArray days = new JSONArray();
                week++;
                for (Object key : (JSONArray) w) {
                    JSONObject d = day(c, ++day, week, (String) key);
                    d.put("is_Signin", join != null && join.getJSONArray("signins").contains(d.getString("day")) ? 1 : 0);
                    days.add(d);
                }
                JSONObject weekBean = new JSONObject();
                weekBean.put("weekIdx", week);
                weekBean.put("days", days);
                weeks.add(weekBean);
            }
            JSONObject phase = new JSONObject();
            phase.put("weeks", weeks);
            phases.add(phase);
        }
        JSONObject o = new JSONObject();
        o.put("course", course(c, user));
        o.put("infos", phases);
        o.put("join_id", join == null ? 0 : join.getLongValue("id"));
        o.put("isJoin", join != null);
        return o;
    }

    /** Joins the course (the caller's open join is kept when there is one). */
    static Object join(Req req) {
        JSONObject user = req.user();
        JSONObject c = courseRow(req.need("id"));
        JSONObject join = activeJoin(user, c.getString("bb_cid"));
        if (join == null) {
            join = new JSONObject();
            join.put("uid", user.getLongValue("id"));
            join.put("bb_cid", c.getString("bb_cid"));
            join.put("createTime", System.currentTimeMillis());
            join.put("signins", new JSONArray());
            State.insert("bbJoins", join);
        }
        JSONObject o = new JSONObject();
        o.put("join_id", join.getLongValue("id"));
        return o;
    }

    /** Quits a join of the caller's: it and its sign-ins are dropped. */
    static Object cancel(Req req) {
        JSONObject join = ownJoin(req);
        State.table("bbJoins").remove(join);
        return null;
    }

    /** Marks one day of a join as done. */
    static Object signin(Req req) {
        JSONObject join = ownJoin(req);
        String day = req.need("day");
        JSONObject c = courseRow(join.getString("bb_cid"));
        int d = Integer.parseInt(day.trim());
        if (d < 1 || d > dayCount(c)) throw new Backend.Fail(Backend.BAD_PARAM, "没有这一天");
        JSONArray signins = join.getJSONArray("signins");
        // Signing in twice for the same day stores that day once. In course(), join_currentIndex
        // is the sign-in count plus 1, capped at the day count: 3 sign-ins in a 28-day course give
        // 4.
        if (!signins.contains(String.valueOf(d))) signins.add(String.valueOf(d));
        return null;
    }

    /** Workout: one day's info and its workouts (none on a rest day) with their exercises by group. */
    static Object detail(Req req) {
        JSONObject c = courseRow(req.need("id"));
        int wanted = req.i("day", 0), day = 0, week = 0;
        JSONObject dayInfo = null;
        String key = null;
        for (Object p : c.getJSONArray("phases")) {
            for (Object w : ((JSONObject) p).getJSONArray("weeks")) {
                week++;
                for (Object k : (JSONArray) w) {
                    // The loop visits every day even after a match. With day 0, or a day past the
                    // end, nothing matches and the call fails with NOT_FOUND. A matching rest day
                    // leaves key null, so the reply carries its dayInfo and an empty workouts
                    // list.
                    if (++day == wanted) {
                        dayInfo = day(c, day, week, (String) k);
                        key = (String) k;
                    }
                }
            }
        }
        if (dayInfo == null) throw new Backend.Fail(Backend.NOT_FOUND, "没有这一天");
        JSONArray workouts = new JSONArray();
        if (key != null) {
            JSONObject plan = c.getJSONObject("workouts").getJSONObject(key);
            JSONObject workout = new JSONObject();
            workout.put("day", dayInfo.getString("day"));
            workout.put("bb_cid", c.getString("bb_cid"));
            workout.put("workout_id", c.getString("bb_cid") + key);
            workout.put("workout_name", plan.getString("name"));
            workout.put("workout_type", "1");
            workout.put("poster_img", image());
            workout.put("vedio_url", video());
            JSONArray exercises = new JSONArray();
            JSONObject formatted = new JSONObject(true);
            int sequence = 0;
            for (Object g : plan.getJSONArray("groups")) {
                JSONObject group = (JSONObject) g;
                JSONArray groupExercises = new JSONArray();
                for (Object id : group.getJSONArray("exercises")) {
                    JSONObject e = exercise(c, dayInfo.getString("day"), State.find("bbExercises", ((Number) id).longValue()), ++sequence);
                    exercises.add(e);
                    groupExercises.add(e);
                }
                JSONObject desc = new JSONObject();
                desc.put("desc_name", group.getString("desc"));
                desc.put("group_sequence", String.valueOf(formatted.size() + 1));
                desc.put("bb_cid", c.getString("bb_cid"));
                desc.put("day", dayInfo.getString("day"));
                JSONObject f = new JSONObject();
                f.put("desc", desc);
                f.put("sequence", String.valueOf(formatted.size() + 1));
                f.put("exercises", groupExercises);
                f.put("group", new JSONArray());
                // formatted keeps insertion order and is keyed "1", "2" and so on, one key per
                // group. sequence, by contrast, counts exercises across all groups: if the first
                // group has three exercises, the second group's first exercise gets sequence 4
                // under key "2".
                formatted.put(String.valueOf(formatted.size() + 1), f);
            }
            workout.put("exercises", exercises);
            workout.put("formatExercises", formatted);
            workouts.add(workout);
        }
        JSONObject o = new JSONObject();
        o.put("dayInfo", dayInfo);
        o.put("course", course(c, req.userOrNull()));
        o.put("workouts", workouts);
        return o;
    }

    /** ExerciseInfo of one exercise: its demo video, muscles, equipment and explanation pictures. */
    static Object exercise(Req req) {
        JSONObject e = State.find("bbExercises", req.l("id", 0));
        if (e == null) throw new Backend.Fail(Backend.NOT_FOUND, "动作不存在");
        JSONObject o = new JSONObject();
        o.put("id", e.getLongValue("id"));
        o.put("name", e.getString("name"));
        o.put("eng_name", e.getString("eng_name"));
        o.put("category_name", e.getString("category_name"));
        o.put("difficulty_name", e.getString("difficulty_name"));
        o.put("muscle_name", e.getString("muscle_name"));
        o.put("description", e.getString("description"));
        o.put("video_url", video());
        o.put("pic", image());
        o.put("muscle_pic", image());
        JSONArray points = new JSONArray();
        for (Object name : e.getJSONArray("tpoints")) {
            JSONObject p = new JSONObject();
            p.put("name", name);
            points.add(p);
        }
        o.put("trainingPoints", points);
        o.put("tpoints", e.getJSONArray("tpoints"));
        JSONArray equipments = new JSONArray();
        for (Object name : e.getJSONArray("equipments")) {
            JSONObject q = new JSONObject();
            q.put("name", name);
            q.put("pic", image());
            equipments.add(q);
        }
        o.put("equipments", equipments);
        JSONArray explain = new JSONArray();
        for (Object step : e.getJSONArray("steps")) {
            JSONObject s = new JSONObject();
            s.put("name", step);
            s.put("desc", step);
            s.put("url", image());
            explain.add(s);
        }
        o.put("exe_explain_pic", explain);
        return o;
    }

    /** Comments on a target, newest first, as a [Php] page. */
    static Object comments(Req req) {
        String target = req.need("comment_target");
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> stored = State.where("bbComments", "comment_target", target);
        for (int i = stored.size() - 1; i >= 0; i--) rows.add(comment(stored.get(i)));
        return Paging.php(req, rows, "list", PAGE_SIZE);
    }

    static Object post(Req req) {
        JSONObject user = req.user();
        String target = req.need("comment_target");
        if (!target.startsWith("bb_")) throw new Backend.Fail(Backend.BAD_PARAM, "评论对象错误");
        courseRow(target.substring(3));
        JSONObject row = new JSONObject();
        row.put("uid", user.getLongValue("id"));
        row.put("app_id", req.p("app_id", "2"));
        row.put("comment_target", target);
        row.put("content", req.need("content"));
        row.put("createTime", System.currentTimeMillis());
        State.insert("bbComments", row);
        return comment(row);
    }

    /**
     * bb Course as sent: seed fields as strings (the seed's difficulty, 1-5, as its code H1-H5), plus the join count and
     * the caller's progress.
     */
    static JSONObject course(JSONObject c, JSONObject user) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"tid", "bb_cid", "name", "overview", "description", "targets", "equipments",
                "trainingPoints", "difficulty_name", "rating"}) {
            o.put(k, c.getString(k));
        }
        o.put("id", c.getLongValue("id"));
        o.put("difficulty", "H" + c.getIntValue("difficulty"));
        o.put("target_id", String.valueOf(c.getIntValue("target_id")));
        o.put("tpoints", join(c.getJSONArray("tpoint_ids")));
        o.put("bg_img", image());
        o.put("bg_img_m", image());
        o.put("cover", image());
        int weeks = 0;
        for (Object p : c.getJSONArray("phases")) weeks += ((JSONObject) p).getJSONArray("weeks").size();
        int days = dayCount(c);
        o.put("weeks", String.valueOf(weeks));
        o.put("days", String.valueOf(days));
        // 10 training days over 4 weeks give 2.5, which rounds to 3.
        int weekDays = weeks == 0 ? 0 : Math.round(trainingDays(c) / (float) weeks);
        o.put("avg_day", weekDays);
        o.put("week_days", String.valueOf(weekDays));
        o.put("status", "1");
        o.put("join_num", String.valueOf(c.getIntValue("join_base") + State.where("bbJoins", "bb_cid", c.getString("bb_cid")).size()));
        JSONObject join = user == null ? null : activeJoin(user, c.getString("bb_cid"));
        o.put("join_status", join == null ? 0 : 1);
        o.put("join_currentIndex", join == null ? 0 : Math.min(days, join.getJSONArray("signins").size() + 1));
        return o;
    }

    /** Day n (1-based over the course) of week w; key names the day's workout, null for a rest day. */
    static JSONObject day(JSONObject c, int n, int week, String key) {
        JSONObject d = new JSONObject();
        d.put("bb_cid", c.getString("bb_cid"));
        d.put("day", String.valueOf(n));
        d.put("week", String.valueOf(week));
        d.put("phase", "1");
        d.put("status", key == null ? "1" : "0");
        if (key == null) {
            d.put("name", "休息");
            d.put("day_summery", "休息日");
            d.put("day_desc", "放松身体，为下次训练恢复体力");
        } else {
            JSONObject plan = c.getJSONObject("workouts").getJSONObject(key);
            d.put("name", plan.getString("name"));
            d.put("day_summery", plan.getString("name"));
            d.put("day_desc", plan.getString("desc"));
            d.put("video_url", video());
            d.put("video_poster", image());
        }
        return d;
    }

    static JSONObject exercise(JSONObject c, String day, JSONObject e, int sequence) {
        JSONObject info = new JSONObject();
        info.put("id", String.valueOf(e.getLongValue("id")));
        info.put("name", e.getString("name"));
        info.put("eng_name", e.getString("eng_name"));
        info.put("description", e.getString("description"));
        JSONObject o = new JSONObject();
        o.put("id", e.getLongValue("id"));
        o.put("bb_cid", c.getString("bb_cid"));
        o.put("day", day);
        o.put("sequence", String.valueOf(sequence));
        o.put("exercise_id", String.valueOf(e.getLongValue("id")));
        o.put("exercise_name", e.getString("eng_name"));
        o.put("name", e.getString("name"));
        o.put("cn_name", e.getString("name"));
        o.put("beginning_img", image());
        o.put("ending_img", image());
        o.put("exercise_video", video());
        o.put("info", info.toJSONString());
        return o;
    }

    static JSONObject comment(JSONObject row) {
        JSONObject u = State.user(row.getLongValue("uid"));
        JSONObject o = new JSONObject();
        o.put("id", row.getLongValue("id"));
        o.put("comment_id", String.valueOf(row.getLongValue("id")));
        o.put("app_id", row.getString("app_id"));
        o.put("uid", String.valueOf(row.getLongValue("uid")));
        o.put("content", row.getString("content"));
        o.put("comment_target", row.getString("comment_target"));
        o.put("nick", u == null ? "" : u.getString("nick"));
        o.put("head", u == null ? "" : u.getString("head"));
        // support_num and reply_num are always "0" and replies is always empty, because this stub
        // stores no likes or replies.
        o.put("support_num", "0");
        o.put("reply_num", "0");
        o.put("createTimestamp", String.valueOf(row.getLongValue("createTime") / 1000));
        o.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(row.getLongValue("createTime"))));
        o.put("replies", new JSONArray());
        return o;
    }

    static JSONObject courseRow(String bbCid) {
        for (JSONObject c : State.rows("bbCourses")) if (c.getString("bb_cid").equals(bbCid)) return c;
        throw new Backend.Fail(Backend.NOT_FOUND, "课程不存在");
    }

    static JSONObject activeJoin(JSONObject user, String bbCid) {
        for (JSONObject j : State.where("bbJoins", "uid", user.getLongValue("id"))) {
            if (bbCid.equals(j.getString("bb_cid"))) return j;
        }
        return null;
    }

    static JSONObject ownJoin(Req req) {
        JSONObject user = req.user();
        JSONObject join = State.find("bbJoins", req.l("join_id", 0));
        if (join == null || join.getLongValue("uid") != user.getLongValue("id")) {
            throw new Backend.Fail(Backend.NOT_FOUND, "没有加入这个课程");
        }
        return join;
    }

    static int dayCount(JSONObject c) {
        int n = 0;
        for (Object p : c.getJSONArray("phases")) for (Object w : ((JSONObject) p).getJSONArray("weeks")) n += ((JSONArray) w).size();
        return n;
    }

    static int trainingDays(JSONObject c) {
        int n = 0;
        for (Object p : c.getJSONArray("phases")) {
            for (Object w : ((JSONObject) p).getJSONArray("weeks")) for (Object k : (JSONArray) w) if (k != null) n++;
        }
        return n;
    }

    static String join(JSONArray ids) {
        StringBuilder b = new StringBuilder();
        for (Object id : ids) b.append(b.length() == 0 ? "" : ",").append(id);
        return b.toString();
    }

    /** The served placeholder image and demo clip (stubs/media). */
    static String image() {
        return "http://" + Backend.API + "/media/placeholder.png";
    }

    static String video() {
        return "http://" + Backend.API + "/media/clip.mp4";
    }
}
