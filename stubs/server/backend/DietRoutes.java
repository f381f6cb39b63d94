/*
 * Replacement of the app's backend (stubs/): not the app's code. The diet calls (/appFood/* on
 * DOMAIN_M). Seeds: foods {id, pinyin, icon, name, group_id, per 100 g: calorie, protein, fat, carbohydrate; kind = the
 * meal slot it fills; measure}, foodGroups,
 * dietOptions (the target and activity tags). Stored: dietUsers {uid, sex, age, height, weight, target, factor, plan,
 * swaps:{meal:n}}: the body data of the last calculation (/appFood/ysjsq) makes the user's meal plan; plan choice and
 * swaps change the meals getFoods returns. The food library tool's web pages (LIBRARY) are made from the same foods.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class DietRoutes implements Backend.Routes {

    /** The host of the tools tab's food library (食物库) page. */
    static final String LIBRARY = "m.food.example";
    static final int PAGE_SIZE = 10;
    static final String[] MEALS = {"breakfast", "lunch", "dinner", "teatime", "latesnack"};
    /** The slots of each meal and each slot's share of the meal's calories. */
    static final String[][] SLOTS = {
            {"staple", "dairy", "fruit"}, {"staple", "meat", "vegetables"}, {"staple", "meat", "vegetables"},
            {"fruit", "nut"}, {"dairy"}};
    static final double[][] SHARES = {{0.6, 0.25, 0.15}, {0.45, 0.35, 0.2}, {0.45, 0.35, 0.2}, {0.6, 0.4}, {1}};

    @Override
    public void register(Backend r) {
        r.on(Backend.M, "/appFood/userInfo", DietRoutes::userInfo);
        r.on(Backend.M, "/appFood/ysjsq", DietRoutes::calculate);
        r.on(Backend.M, "/appFood/getFoods", req -> foods(profile(req.user())));
        r.on(Backend.M, "/appFood/changeFoods", DietRoutes::changeFoods);
        r.on(Backend.M, "/appFood/changePlan", DietRoutes::changePlan);
        r.on(Backend.M, "/appFood/list", DietRoutes::list);
        r.on(Backend.M, "/appFood/detail", DietRoutes::detail);
        r.on(LIBRARY, "/", DietRoutes::library);
    }

    /** Whether the user has a meal plan (body data entered): the home page's isHasFoodRecommend. */
    public static boolean hasRecommend(long uid) {
        return !State.where("dietUsers", "uid", uid).isEmpty();
    }

    /** The body data for the form: the last calculation's, else the account's, with the tag choices. */
    static Object userInfo(Req req) {
        JSONObject user = req.user();
        List<JSONObject> stored = State.where("dietUsers", "uid", user.getLongValue("id"));
        JSONObject p = stored.isEmpty() ? null : stored.get(0);
        JSONObject options = State.doc("dietOptions");
        JSONObject o = new JSONObject();
        o.put("sex", p != null ? p.getIntValue("sex") : Math.max(1, user.getIntValue("gender")));
        o.put("age", p != null ? p.getIntValue("age") : age(user));
        o.put("height", p != null ? p.getFloatValue("height") : user.getFloatValue("height"));
        o.put("weight", p != null ? p.getFloatValue("weight") : user.getFloatValue("weight"));
        JSONObject target = options.getJSONObject("target").clone();
        target.put("selected", p == null ? 0 : p.getIntValue("target"));
        JSONObject factor = options.getJSONObject("factor").clone();
        factor.put("selected", p == null ? 0 : p.getFloatValue("factor"));
        o.put("target", target);
        o.put("factor", factor);
        return o;
    }

    /** The diet calculation of the body data sent; a signed-in caller keeps it as the data of the meal plan. */
    static Object calculate(Req req) {
        JSONObject p = new JSONObject();
        p.put("sex", req.i("sex", 0));
        p.put("age", req.i("age", 0));
        p.put("height", req.f("height", 0));
        p.put("weight", req.f("weight", 0));
        p.put("target", req.i("target", 0));
        p.put("factor", req.f("factor", 0));
        if (p.getIntValue("sex") != 1 && p.getIntValue("sex") != 2) throw new Backend.Fail(Backend.BAD_PARAM, "请选择性别");
        if (p.getIntValue("age") < 1 || p.getIntValue("age") > 150) throw new Backend.Fail(Backend.BAD_PARAM, "年龄只能是 1-150 岁");
        if (p.getFloatValue("height") < 50 || p.getFloatValue("height") > 250) throw new Backend.Fail(Backend.BAD_PARAM, "身高只能是 50-250 cm");
        if (p.getFloatValue("weight") < 10 || p.getFloatValue("weight") > 300) throw new Backend.Fail(Backend.BAD_PARAM, "体重只能是 10-300 kg");
        if (tag("target", p.getFloatValue("target")) == null) throw new Backend.Fail(Backend.BAD_PARAM, "请选择目标");
        if (tag("factor", p.getFloatValue("factor")) == null) throw new Backend.Fail(Backend.BAD_PARAM, "请选择活动强度");
        JSONObject user = req.userOrNull();
        if (user != null) {
            List<JSONObject> stored = State.where("dietUsers", "uid", user.getLongValue("id"));
            if (stored.isEmpty()) {
                p.put("uid", user.getLongValue("id"));
                p.put("plan", 0);
                p.put("swaps", new JSONObject());
                State.insert("dietUsers", p);
            } else {
                stored.get(0).putAll(p);
                p = stored.get(0);
            }
        }
        return foods(p);
    }

    /** Another pick of one meal's foods (time = the meal; "teatime" stands for both snacks). */
    static Object changeFoods(Req req) {
        JSONObject p = profile(req.user());
        String meal = req.need("time");
        if (!meal.matches("breakfast|lunch|dinner|teatime|latesnack")) throw new Backend.Fail(Backend.BAD_PARAM, "没有这一餐");
        JSONObject swaps = p.getJSONObject("swaps");
        swaps.put(meal, swaps.getIntValue(meal) + 1);
        return foods(p);
    }

    /** Chooses the plan: 3 adds the two snacks, 0 is three meals. */
    static Object changePlan(Req req) {
        JSONObject p = profile(req.user());
        int plan = req.i("plan", -1);
        if (plan < 0 || plan > 3) throw new Backend.Fail(Backend.BAD_PARAM, "没有这个方案");
        p.put("plan", plan);
        return foods(p);
    }

    /** The foods of one group, a [Php] page of {id, icon, name, pinyin, heat}. */
    static Object list(Req req) {
        long group = req.l("group_id", 0);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject f : State.where("foods", "group_id", group)) {
            JSONObject o = new JSONObject();
            o.put("id", f.getLongValue("id"));
            o.put("icon", f.getString("icon"));
            o.put("name", f.getString("name"));
            o.put("pinyin", f.getString("pinyin"));
            o.put("heat", Math.round(f.getDoubleValue("calorie")) + "千卡/100克");
            rows.add(o);
        }
        return Paging.php(req, rows, "foods", PAGE_SIZE);
    }

    /** FoodDetail of a food by its pinyin (or id): values per 100 g and per serving, ingredients, nutrients. */
    static Object detail(Req req) {
        String id = req.need("id");
        JSONObject f = null;
        for (JSONObject row : State.rows("foods")) {
            if (id.equals(row.getString("pinyin")) || id.equals(String.valueOf(row.getLongValue("id")))) f = row;
        }
        if (f == null) throw new Backend.Fail(Backend.NOT_FOUND, "没有这种食物");
        JSONObject group = State.find("foodGroups", f.getLongValue("group_id"));
        JSONObject o = new JSONObject();
        o.put("info_id", String.valueOf(f.getLongValue("id")));
        o.put("info_name", f.getString("name"));
        o.put("info_pinyin", f.getString("pinyin"));
        o.put("part_eat", f.getIntValue("part_eat"));
        o.put("info_icon", f.getString("icon"));
        JSONArray heat = new JSONArray();
        heat.add(heat(f, "100克", 100, null));
        heat.add(heat(f, f.getString("measure") + "(约" + f.getIntValue("measure_weight") + "克)", f.getIntValue("measure_weight"), BbRoutes.image()));
        o.put("info_heat_detail", heat);
        o.put("info_appraisal", f.getString("appraisal"));
        o.put("info_advice", f.getString("advice"));
        o.put("info_group_id", String.valueOf(f.getLongValue("group_id")));
        o.put("info_group_name", group == null ? "" : group.getString("name"));
        JSONArray introduce = new JSONArray();
        if (f.getJSONArray("ingredients") != null) {
            JSONArray foods = new JSONArray();
            for (Object i : f.getJSONArray("ingredients")) {
                JSONObject part = (JSONObject) i;
                JSONObject food = foodByPy(part.getString("pinyin"));
                JSONObject row = new JSONObject();
                row.put("f", food.getString("name"));
                row.put("p", food.getString("pinyin"));
                row.put("w", part.getIntValue("weight") + "克");
                foods.add(row);
            }
            JSONObject main = new JSONObject();
            main.put("groupName", "主要原料");
            main.put("foods", foods);
            introduce.add(main);
        }
        if (f.getString("intro") != null) {
            JSONObject intro = new JSONObject();
            intro.put("groupName", "做法");
            intro.put("intro", f.getString("intro"));
            introduce.add(intro);
        }
        o.put("info_introduce", introduce);
        JSONArray rows = new JSONArray();
        rows.add(new String[]{"热量", fmt(f.getDoubleValue("calorie")) + "千卡"});
        rows.add(new String[]{"蛋白质", fmt(f.getDoubleValue("protein")) + "克"});
        rows.add(new String[]{"脂肪", fmt(f.getDoubleValue("fat")) + "克"});
        rows.add(new String[]{"碳水化合物", fmt(f.getDoubleValue("carbohydrate")) + "克"});
        JSONObject nutrition = new JSONObject();
        nutrition.put("groupName", "营养素(每100克)");
        nutrition.put("list", rows);
        JSONArray nutritions = new JSONArray();
        nutritions.add(nutrition);
        o.put("info_nutrition", nutritions);
        return o;
    }

    /** The food library page: the foods by group, each row leading to its food's page (?id=pinyin) of detail's values. */
    static Object library(Req req) {
        StringBuilder b = new StringBuilder();
        if (req.p("id") != null) {
            JSONObject d = (JSONObject) detail(req);
            b.append("<p>").append(d.getString("info_group_name")).append("</p><table>");
            for (Object row : d.getJSONArray("info_nutrition").getJSONObject(0).getJSONArray("list")) {
                b.append("<tr><td>").append(((String[]) row)[0]).append("</td><td>").append(((String[]) row)[1]).append("</td></tr>");
            }
            b.append("</table><p>").append(d.getString("info_appraisal")).append("</p><p>").append(d.getString("info_advice")).append("</p>");
            return TradeRoutes.page(d.getString("info_name"), b.toString());
        }
        for (JSONObject g : State.rows("foodGroups")) {
            b.append("<h3>").append(g.getString("name")).append("</h3><ul>");
            for (JSONObject f : State.where("foods", "group_id", g.getLongValue("id"))) {
                b.append("<li><a href=\"?id=").append(f.getString("pinyin")).append("\">").append(f.getString("name")).append("</a> ")
                        .append(Math.round(f.getDoubleValue("calorie"))).append("千卡/100克</li>");
            }
            b.append("</ul>");
        }
        return TradeRoutes.page("食物库", b.toString());
    }

    /** The caller's stored body data; without it there is no meal plan yet. */
    static JSONObject profile(JSONObject user) {
        List<JSONObject> stored = State.where("dietUsers", "uid", user.getLongValue("id"));
        if (stored.isEmpty()) throw new Backend.Fail(Backend.NOT_FOUND, "还没有饮食方案，请先填写身体数据");
        return stored.get(0);
    }

    /** GetFoodsResponse of body data p: args, info, the cover foods of each nutrient and the meals of each plan. */
    static JSONObject foods(JSONObject p) {
        int sex = p.getIntValue("sex"), age = p.getIntValue("age"), target = p.getIntValue("target");
        double height = p.getDoubleValue("height"), weight = p.getDoubleValue("weight"), factor = p.getDoubleValue("factor");
        // Mifflin-St Jeor resting metabolism, times the activity factor
        double bmr = 10 * weight + 6.25 * height - 5 * age + (sex == 1 ? 5 : -161);
        double metabolism = bmr * factor;
        double[] adjust = {1, 1.1, 0.8, 1}; // by target: 1 gain muscle, 2 lose fat, 3 shape
        double[] proteinPerKg = {1.5, 2.0, 1.8, 1.5};
        int t = target >= 1 && target <= 3 ? target : 0;
        int calorie = (int) Math.round(metabolism * adjust[t]);
        int protein = (int) Math.round(weight * proteinPerKg[t]);
        double fat = Math.round(calorie * 0.25 / 9 * 10) / 10.0;
        int carbohydrate = (int) Math.max(0, Math.round((calorie - protein * 4 - fat * 9) / 4));
        double bmi = Math.round(weight / Math.pow(height / 100, 2) * 10) / 10.0;
        int targetWeight = (int) Math.round(22 * Math.pow(height / 100, 2));
        JSONObject targetTag = tag("target", target);

        JSONObject args = new JSONObject();
        args.put("sex", sex);
        args.put("age", age);
        args.put("height", height);
        args.put("weight", weight);
        args.put("target", target);
        args.put("targetName", targetTag == null ? "" : targetTag.getString("name"));
        args.put("target_weight", targetWeight);
        args.put("weeks", (int) Math.ceil(Math.abs(weight - targetWeight) / 0.5));
        args.put("plan", p.getIntValue("plan"));
        args.put("recommendCalorie", calorie);
        args.put("factor", factor);
        args.put("metabolism", Math.round(metabolism * 100) / 100.0);
        args.put("bmi", bmi);
        args.put("protein", protein);
        args.put("proteinCalorie", protein * 4.0);
        args.put("fat", fat);
        args.put("fatCalorie", Math.round(fat * 9 * 10) / 10.0);
        args.put("carbohydrate", carbohydrate);
        args.put("carbohydrateCalorie", carbohydrate * 4.0);

        JSONObject info = new JSONObject();
        info.put("message", String.format("你的BMI为%.1f，基础代谢约%d千卡，日常消耗约%d千卡。", bmi, Math.round(bmr), Math.round(metabolism)));
        info.put("suggest", String.format("以%s为目标，建议每天摄入%d千卡，少油少糖，三餐规律。", args.getString("targetName"), calorie));
        JSONArray detail = new JSONArray();
        detail.add(detail("热量", calorie + "千卡"));
        detail.add(detail("蛋白质", protein + "g"));
        detail.add(detail("碳水化合物", carbohydrate + "g"));
        detail.add(detail("脂肪", fmt(fat) + "g"));
        info.put("detail", detail);

        JSONObject cover = new JSONObject();
        cover.put("calorie", cover("calorie", calorie));
        cover.put("protein", cover("protein", protein));
        cover.put("fat", cover("fat", fat));
        cover.put("carbohydrate", cover("carbohydrate", carbohydrate));

        JSONArray random = new JSONArray();
        for (int plan = 0; plan < 4; plan++) random.add(meals(p, plan, calorie));

        JSONObject o = new JSONObject();
        o.put("args", args);
        o.put("info", info);
        o.put("coverFoods", cover);
        o.put("random", random);
        return o;
    }

    /** One day's meals: plan 3 moves part of the calories to the two snacks. */
    static JSONObject meals(JSONObject p, int plan, int calorie) {
        double[] split = plan == 3 ? new double[]{0.25, 0.35, 0.25, 0.08, 0.07} : new double[]{0.3, 0.4, 0.3, 0, 0};
        JSONObject swaps = p.getJSONObject("swaps") == null ? new JSONObject() : p.getJSONObject("swaps");
        JSONObject day = new JSONObject();
        for (int m = 0; m < MEALS.length; m++) {
            if (split[m] == 0) continue;
            String swapKey = m == 4 ? "teatime" : MEALS[m];
            int pick = p.getIntValue("uid") + m + swaps.getIntValue(swapKey);
            JSONObject meal = new JSONObject();
            for (int s = 0; s < SLOTS[m].length; s++) {
                List<JSONObject> kind = State.where("foods", "kind", SLOTS[m][s]);
                JSONObject f = kind.get(Math.floorMod(pick + s, kind.size()));
                meal.put(SLOTS[m][s], portion(f, calorie * split[m] * SHARES[m][s]));
            }
            day.put(MEALS[m], meal);
        }
        return day;
    }

    /** A food in the amount that gives the calories (grams rounded to 5). */
    static JSONObject portion(JSONObject f, double kcal) {
        double per100 = f.getDoubleValue("calorie");
        int grams = (int) Math.max(5, Math.round(kcal / per100 * 100 / 5) * 5);
        double measures = grams / f.getDoubleValue("measure_weight");
        String unit = f.getString("measure").replaceAll("^[0-9.]+", "");
        JSONObject o = new JSONObject();
        o.put("id", f.getLongValue("id"));
        o.put("name", f.getString("name"));
        o.put("py", f.getString("pinyin"));
        o.put("weight", grams);
        o.put("weight_unit", "克");
        o.put("calorie", Math.round(per100 * grams / 100.0));
        o.put("protein", Math.round(f.getDoubleValue("protein") * grams) / 100.0);
        o.put("fat", Math.round(f.getDoubleValue("fat") * grams) / 100.0);
        o.put("carbohydrate", Math.round(f.getDoubleValue("carbohydrate") * grams) / 100.0);
        o.put("need", Math.round(measures * 10) / 10.0);
        o.put("need_unit", fmt(Math.round(measures * 10) / 10.0) + unit);
        o.put("unit", unit);
        JSONObject d = new JSONObject();
        d.put("info_id", String.valueOf(f.getLongValue("id")));
        d.put("measure_value", "1");
        d.put("measure_unit", unit);
        d.put("measure_detail", f.getString("measure") + "约" + f.getIntValue("measure_weight") + "克");
        d.put("weight_value", String.valueOf(f.getIntValue("measure_weight")));
        d.put("weight_unit", "克");
        d.put("heat_value", (int) Math.round(per100 * f.getIntValue("measure_weight") / 100));
        d.put("img_url", BbRoutes.image());
        o.put("info_detail", d);
        return o;
    }

    /** The three meal foods (no nuts or dishes) richest in a nutrient, each in the amount that gives a third of the day's need. */
    static JSONArray cover(String nutrient, double need) {
        List<JSONObject> foods = new ArrayList<>();
        for (JSONObject f : State.rows("foods")) if (!f.getString("kind").matches("nut|dish")) foods.add(f);
        foods.sort((a, b) -> Double.compare(b.getDoubleValue(nutrient), a.getDoubleValue(nutrient)));
        JSONArray list = new JSONArray();
        for (JSONObject f : foods.subList(0, Math.min(3, foods.size()))) {
            int grams = (int) Math.round(need / 3 / f.getDoubleValue(nutrient) * 100);
            double measures = Math.round(grams / f.getDoubleValue("measure_weight") * 10) / 10.0;
            JSONObject o = new JSONObject();
            o.put("name", f.getString("name"));
            o.put("need", fmt(measures));
            o.put("need_unit", fmt(measures) + f.getString("measure").replaceAll("^[0-9.]+", ""));
            o.put("unit", "约" + grams + "克");
            o.put("img_url", BbRoutes.image());
            list.add(o);
        }
        return list;
    }

    /** HeatDetail: calories and nutrients of a food in a given number of grams. */
    static JSONObject heat(JSONObject f, String unit, int grams, String img) {
        JSONObject h = new JSONObject();
        h.put("unit", unit);
        h.put("info_heat_value", fmt(Math.round(f.getDoubleValue("calorie") * grams) / 100.0));
        h.put("info_protein", fmt(Math.round(f.getDoubleValue("protein") * grams) / 100.0));
        h.put("info_carbohydrate", fmt(Math.round(f.getDoubleValue("carbohydrate") * grams) / 100.0));
        h.put("info_fat", fmt(Math.round(f.getDoubleValue("fat") * grams) / 100.0));
        h.put("img", img);
        return h;
    }

    static JSONObject detail(String name, String value) {
        JSONObject d = new JSONObject();
        d.put("name", name);
        d.put("value", value);
        d.put("flag", "约");
        d.put("bg_url", BbRoutes.image());
        return d;
    }

    /** The tag of dietOptions.target or .factor with that value, or null. */
    static JSONObject tag(String group, float value) {
        for (Object t : State.doc("dietOptions").getJSONObject(group).getJSONArray("tags")) {
            if (Math.abs(((JSONObject) t).getFloatValue("value") - value) < 0.001) return (JSONObject) t;
        }
        return null;
    }

    static JSONObject foodByPy(String py) {
        for (JSONObject f : State.rows("foods")) if (py.equals(f.getString("pinyin"))) return f;
        throw new IllegalStateException("foods: no " + py);
    }

    static int age(JSONObject user) {
        long birthday = user.getLongValue("birthday");
        if (birthday == 0) return 25;
        Calendar born = Calendar.getInstance(), now = Calendar.getInstance();
        born.setTimeInMillis(birthday);
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) age--;
        return Math.max(1, age);
    }

    static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }
}
