/*
 * Replacement of the app's backend (stubs/): not the app's code. The gold shop: daily sign-in, the
 * missions that earn gold, the gold rankings, the goods, the invite link, and the mall's pages and orders.
 * Gold is counted in hundredths of a coin (TradeSign.getGoldStr). Seed: stubs/data/trade.json {signGolds (gold of
 * streak day 1..n, the last one repeating), doubleEvery (the streak length that grants a double-gold day), missions
 * [{id, name, gold, text1, kind, count}], goods [{id, goodsName, goodsImg, gold, price (fen, 0 = gold only),
 * dayStock}]}. State: signs {uid, day, keepCount, gold}, goldLog {uid, day, source (sign|mission), missionId, gold},
 * doubleDays {uid, day}, orders {id, uid, goodsId, goodsName, gold, price, payType, status, day, createTime}.
 * A mission is finished when today's state shows it (kind: workouts, shares, posts, tracks, signs; count rows); its
 * gold is booked once, when a trade call first sees it finished (twice on a double-gold day for training and runs). An order for money stays "unpaid": no payment platform here confirms a payment.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Before they report or spend gold, signDetail, missions, ranking (for every user) and createOrder
 * run settle, which books each mission finished today through book, the one step that both appends
 * a goldLog row and raises the user's gold. Days are local yyyyMMdd strings, and a streak
 * continues only from a sign row dated yesterday. signGold clamps past the list's end: with
 * signGolds [10,20,30], day 5 gives golds[min(5,3)-1], 30. coins shows hundredths, 150 as "1.5"
 * and 200 as "2". Stock left against dayStock counts all of today's orders of the goods, unpaid
 * ones included.
 */
public final class TradeRoutes implements Backend.Routes {

    /** The mall tab's own host: its pages may use the app's pay bridge (mall.IndexFragment trusts alpha.example). */
    public static final String SHOP = "shop.alpha.example";
    /** The key the app signs the mall tab's URL with (mall.IndexFragment.setUrl). */
    static final String SHOP_KEY = "YOUR_SHOP_APP_KEY";
    static final String[] DOUBLED = {"workouts", "tracks"};

    @Override
    public void register(Backend r) {
        r.on(Backend.API, "/sign/detail.do", req -> signDetail(req.user()));
        r.on(Backend.API, "/sign/sign.do", req -> sign(req.user()));
        r.on(Backend.API, "/shop/scoreGoods.do", req -> goodsList());
        r.on(Backend.API, "/mission/getInGold.do", req -> missions(req.user()));
        r.on(Backend.API, "/ranking/todayGold.do", req -> ranking(req.userOrNull(), true));
        r.on(Backend.API, "/ranking/totalGold.do", req -> ranking(req.userOrNull(), false));
        r.on(Backend.M, "/app/shareUrl2", req -> "http://" + Backend.M + "/app/invite?uid=" + req.user().getLongValue("id"));
        r.on(Backend.M, "/app/invite", TradeRoutes::invitePage);
        for (String host : new String[]{Backend.MALL, SHOP}) {
            r.on(host, "/", TradeRoutes::mallPage);
            r.on(host, "/act/sp/explain.html", req -> page("金币说明", "<p>签到、完成任务可获得金币，金币可在兑换商城兑换礼物。</p>"
                    + "<p>连续签到天数越多，每天所得金币越多；连续签到" + doc().getIntValue("doubleEvery") + "天获得一张双倍金币卡。</p>"));
            r.on(host, "/act/sp/rule.html", req -> page("兑换规则", "<p>每件商品每天限量兑换，兑完即止。</p>"
                    + "<p>金币兑换的商品兑换后即扣除金币；需付款的商品在付款完成后生效。</p>"));
            r.on(host, "/order/create", TradeRoutes::createOrder);
            r.on(host, "/order/list", req -> orders(mallUser(req)));
        }
    }

    static JSONObject doc() {
        return State.doc("trade");
    }

    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    static boolean today(JSONObject row) {
        return day(0).equals(new SimpleDateFormat("yyyyMMdd").format(new Date(row.getLongValue("createTime"))));
    }

    static JSONObject signOf(JSONObject u, String day) {
        for (JSONObject s : State.where("signs", "uid", u.getLongValue("id"))) if (day.equals(s.getString("day"))) return s;
        return null;
    }

    /** The gold of the k-th day of a streak. */
    static int signGold(int k) {
        JSONArray golds = doc().getJSONArray("signGolds");
        return golds.getIntValue(Math.min(k, golds.size()) - 1);
    }

    /** The streak today's sign-in counts as (or counted as). */
    static int streakToday(JSONObject u) {
        JSONObject today = signOf(u, day(0));
        if (today != null) return today.getIntValue("keepCount");
        JSONObject yesterday = signOf(u, day(-1));
        return yesterday == null ? 1 : yesterday.getIntValue("keepCount") + 1;
    }

    /** TradeSign: the balance, today's state and the seven day cells from yesterday on. */
    static Object signDetail(JSONObject u) {
        settle(u);
        JSONObject today = signOf(u, day(0));
        int k = streakToday(u);
        JSONObject o = new JSONObject();
        o.put("id", u.getLongValue("id"));
        o.put("gold", u.getIntValue("gold"));
        o.put("signType", today != null ? 1 : 0);
        o.put("keepCount", today != null ? k : k - 1);
        o.put("goldText", "做任务赚金币");
        o.put("signText", today != null ? String.format("已连续签到%d天，明天签到可得%s金币", k, coins(signGold(k + 1)))
                : String.format("今日签到可得%s金币", coins(signGold(k))));
        JSONArray records = new JSONArray();
        for (int d = -1; d <= 5; d++) {
            JSONObject s = signOf(u, day(d));
            JSONObject r = new JSONObject();
            r.put("id", d + 2);
            r.put("signType", s == null ? 0 : 1);
            r.put("gold", s != null ? s.getIntValue("gold") : d < 0 ? 0 : signGold(k + d));
            r.put("time", d == -1 ? "昨天" : d == 0 ? "今天" : day(d).substring(4, 6).replaceAll("^0", "") + "." + day(d).substring(6).replaceAll("^0", ""));
            records.add(r);
        }
        o.put("records", records);
        return o;
    }

    /** Signs the caller in for today: once a day, the gold of the streak day; each doubleEvery-th day grants a double-gold tomorrow. */
    static Object sign(JSONObject u) {
        if (signOf(u, day(0)) != null) throw new Backend.Fail(1001, "今天已经签到过了");
        int k = streakToday(u);
        JSONObject s = new JSONObject();
        s.put("uid", u.getLongValue("id"));
        s.put("day", day(0));
        s.put("keepCount", k);
        s.put("gold", signGold(k));
        s.put("createTime", System.currentTimeMillis());
        State.insert("signs", s);
        book(u, "sign", 0, signGold(k));
        boolean grant = k % doc().getIntValue("doubleEvery") == 0;
        if (grant) {
            JSONObject d = new JSONObject();
            d.put("uid", u.getLongValue("id"));
            d.put("day", day(1));
            State.insert("doubleDays", d);
        }
        settle(u);
        JSONObject o = new JSONObject();
        o.put("id", s.getLongValue("id"));
        o.put("gold", u.getIntValue("gold"));
        o.put("keepCount", k);
        o.put("signGold", signGold(k));
        o.put("showDoubleDialog", grant ? 1 : 0);
        return o;
    }

    static void book(JSONObject u, String source, long missionId, int gold) {
        JSONObject g = new JSONObject();
        g.put("uid", u.getLongValue("id"));
        g.put("day", day(0));
        g.put("source", source);
        g.put("missionId", missionId);
        g.put("gold", gold);
        g.put("createTime", System.currentTimeMillis());
        State.insert("goldLog", g);
        u.put("gold", u.getIntValue("gold") + gold);
    }

    /** How many of today's rows of the mission's kind the user has. */
    static int progress(JSONObject u, JSONObject m) {
        String kind = m.getString("kind");
        if ("signs".equals(kind)) return signOf(u, day(0)) == null ? 0 : 1;
        int n = 0;
        if (kind == null || !kind.matches("workouts|shares|posts|tracks")) return 0;
        for (JSONObject row : State.where(kind, "uid", u.getLongValue("id"))) if (today(row)) n++;
        return n;
    }

    static boolean booked(JSONObject u, long missionId) {
        for (JSONObject g : State.where("goldLog", "uid", u.getLongValue("id"))) {
            if ("mission".equals(g.getString("source")) && g.getLongValue("missionId") == missionId && day(0).equals(g.getString("day"))) return true;
        }
        return false;
    }

    static boolean doubleToday(JSONObject u) {
        for (JSONObject d : State.where("doubleDays", "uid", u.getLongValue("id"))) if (day(0).equals(d.getString("day"))) return true;
        return false;
    }

    /** Books the gold of every mission finished today and not yet booked. */
    static void settle(JSONObject u) {
        for (JSONObject m : rows(doc().getJSONArray("missions"))) {
            if (progress(u, m) >= m.getIntValue("count") && !booked(u, m.getLongValue("id"))) {
                boolean doubled = doubleToday(u) && java.util.Arrays.asList(DOUBLED).contains(m.getString("kind"));
                book(u, "mission", m.getLongValue("id"), m.getIntValue("gold") * (doubled ? 2 : 1));
            }
        }
    }

    static int goldToday(JSONObject u) {
        int sum = 0;
        for (JSONObject g : State.where("goldLog", "uid", u.getLongValue("id"))) if (day(0).equals(g.getString("day"))) sum += g.getIntValue("gold");
        return sum;
    }

    /** TradeMissionIndex: the balance, today's gold and the missions with their state. */
    static Object missions(JSONObject u) {
        settle(u);
        JSONObject o = new JSONObject();
        o.put("id", u.getLongValue("id"));
        o.put("gold", u.getIntValue("gold"));
        o.put("text", "今日已赚" + coins(goldToday(u)) + "金币" + (doubleToday(u) ? "（双倍金币生效中）" : ""));
        JSONArray list = new JSONArray();
        for (JSONObject m : rows(doc().getJSONArray("missions"))) {
            int done = Math.min(progress(u, m), m.getIntValue("count"));
            JSONObject r = new JSONObject();
            r.put("id", m.getLongValue("id"));
            r.put("name", m.getString("name"));
            r.put("goldText", "+" + coins(m.getIntValue("gold")) + "金币");
            r.put("text1", m.getString("text1"));
            r.put("text2", String.format("已完成%d/%d", done, m.getIntValue("count")));
            r.put("status", done >= m.getIntValue("count") ? 1 : 0);
            r.put("link", null);
            list.add(r);
        }
        o.put("missions", list);
        return o;
    }

    /** TradeRankList: users by today's gold or by their balance, the caller's own place (after all ranked if unranked) as mine. */
    static Object ranking(JSONObject me, boolean today) {
        List<JSONObject> ranked = new ArrayList<>();
        for (JSONObject u : State.rows("users")) {
            settle(u);
            int score = today ? goldToday(u) : u.getIntValue("gold");
            if (score <= 0) continue;
            JSONObject r = new JSONObject();
            r.put("id", u.getLongValue("id"));
            r.put("score", score);
            r.put("user", State.userBean(u));
            ranked.add(r);
        }
        ranked.sort(Comparator.comparingInt((JSONObject r) -> -r.getIntValue("score")).thenComparingLong(r -> r.getLongValue("id")));
        JSONObject o = new JSONObject();
        o.put("time", System.currentTimeMillis());
        o.put("rank", new ArrayList<>(ranked.subList(0, Math.min(50, ranked.size()))));
        if (me != null) {
            JSONObject mine = new JSONObject();
            mine.put("id", me.getLongValue("id"));
            mine.put("score", today ? goldToday(me) : me.getIntValue("gold"));
            mine.put("user", State.userBean(me));
            int place = ranked.size() + 1;
            for (int i = 0; i < ranked.size(); i++) if (ranked.get(i).getLongValue("id") == me.getLongValue("id")) place = i + 1;
            mine.put("_no", String.valueOf(place));
            o.put("mine", mine);
        }
        return o;
    }

    /** A goods row as TradeList.Goods, with what is left of today's stock. */
    static JSONObject goods(JSONObject g) {
        int sold = 0;
        for (JSONObject order : State.where("orders", "goodsId", g.getLongValue("id"))) {
            if (day(0).equals(order.getString("day"))) sold++;
        }
        JSONObject o = new JSONObject();
        o.put("id", g.getLongValue("id"));
        o.put("goodsId", g.getLongValue("id"));
        o.put("goodsName", g.getString("goodsName"));
        o.put("goodsImg", g.getString("goodsImg"));
        o.put("gold", g.getIntValue("gold"));
        o.put("priceText", g.getIntValue("price") == 0 ? "" : String.format("¥%.2f", g.getIntValue("price") / 100f)
                + (g.getIntValue("price") > 0 && g.getIntValue("gold") > 0 ? "+" + coins(g.getIntValue("gold")) + "金币" : ""));
        o.put("sellerDayRemain", Math.max(0, g.getIntValue("dayStock") - sold));
        return o;
    }

    static Object goodsList() {
        JSONArray list = new JSONArray();
        for (JSONObject g : rows(doc().getJSONArray("goods"))) list.add(goods(g));
        JSONObject o = new JSONObject();
        o.put("list", list);
        return o;
    }

    static JSONObject goodsRow(long id) {
        for (JSONObject g : rows(doc().getJSONArray("goods"))) if (g.getLongValue("id") == id) return g;
        throw new Backend.Fail(Backend.NOT_FOUND, "商品不存在");
    }

    /**
     * The mall's caller: uid + token, the app's sign-in cookies, or the mall tab's signed user_id (MD5 of share_id,
     * user_id, user_info as present, in that order, + the shop key).
     */
    static JSONObject mallUser(Req req) {
        JSONObject u = req.userOrNull() != null ? req.userOrNull() : req.cookieUser();
        if (u != null) return u;
        String userId = req.p("user_id");
        if (userId != null && userId.matches("\\d+") && req.p("sign") != null) {
            StringBuilder sb = new StringBuilder();
            for (String k : new String[]{"share_id", "user_id", "user_info"}) if (req.p(k) != null) sb.append('&').append(k).append('=').append(req.p(k));
            if (req.p("sign").equals(md5(sb.substring(1) + SHOP_KEY))) u = State.user(Long.parseLong(userId));
        }
        if (u == null) throw new Backend.Fail(Backend.BAD_TOKEN, "请先登录");
        return u;
    }

    /**
     * Makes an order of one goods: pay_type 0 pays with gold at once; 1 (WeChat Pay) and 2 (Alipay) leave it unpaid
     * and answer the platform's pay request for the app to start.
     */
    static Object createOrder(Req req) {
        JSONObject u = mallUser(req);
        JSONObject g = goodsRow(req.l("goods_id", 0));
        int payType = req.i("pay_type", 0);
        if (payType < 0 || payType > 2) throw new Backend.Fail(Backend.BAD_PARAM, "不支持的支付方式");
        if (g.getIntValue("price") > 0 && payType == 0) throw new Backend.Fail(Backend.BAD_PARAM, "请选择支付方式");
        if (goods(g).getIntValue("sellerDayRemain") <= 0) throw new Backend.Fail(1101, "今日已兑完");
        settle(u);
        if (u.getIntValue("gold") < g.getIntValue("gold")) throw new Backend.Fail(1102, "金币不足");
        JSONObject order = new JSONObject();
        order.put("uid", u.getLongValue("id"));
        order.put("goodsId", g.getLongValue("id"));
        order.put("goodsName", g.getString("goodsName"));
        order.put("gold", g.getIntValue("gold"));
        order.put("price", g.getIntValue("price"));
        order.put("payType", payType);
        order.put("status", g.getIntValue("price") > 0 ? "unpaid" : "done");
        order.put("day", day(0));
        order.put("createTime", System.currentTimeMillis());
        State.insert("orders", order);
        if (g.getIntValue("price") == 0) u.put("gold", u.getIntValue("gold") - g.getIntValue("gold"));
        JSONObject o = new JSONObject();
        o.put("orderInfo", order);
        String tradeNo = "HI" + order.getLongValue("id");
        if (payType == 1) {
            JSONObject wx = new JSONObject();
            wx.put("appId", "YOUR_WECHAT_APP_ID");
            wx.put("partnerId", "shop");
            wx.put("prepayId", tradeNo);
            wx.put("package", "Sign=WXPay");
            wx.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
            wx.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("sign", md5(tradeNo + wx.getString("nonceStr") + SHOP_KEY));
            o.put("platformData", wx);
        } else if (payType == 2) {
            JSONObject ali = new JSONObject();
            ali.put("url", String.format("out_trade_no=%s&subject=%s&total_amount=%.2f", tradeNo, g.getString("goodsName"), g.getIntValue("price") / 100f));
            o.put("platformData", ali);
        }
        return o;
    }

    static Object orders(JSONObject u) {
        List<JSONObject> list = State.where("orders", "uid", u.getLongValue("id"));
        list.sort(Comparator.comparingLong((JSONObject r) -> -r.getLongValue("id")));
        JSONObject o = new JSONObject();
        o.put("list", list);
        return o;
    }

    // ---- pages

    /** The mall's pages by ?page=: the goods (default), shop-detail (goods_id) and order-list. */
    static Object mallPage(Req req) {
        String p = req.p("page", "");
        String auth = authQuery(req);
        if ("shop-detail".equals(p)) {
            JSONObject g = goods(goodsRow(req.l("goods_id", 0)));
            boolean money = !g.getString("priceText").isEmpty();
            String price = money ? g.getString("priceText") : coins(g.getIntValue("gold")) + "金币";
            StringBuilder b = new StringBuilder();
            b.append("<img src=\"").append(g.getString("goodsImg")).append("\" width=\"100%\">");
            b.append("<h3>").append(esc(g.getString("goodsName"))).append("</h3><p>").append(esc(price))
                    .append("</p><p>今日剩余").append(g.getIntValue("sellerDayRemain")).append("件</p>");
            if (money) {
                b.append("<button onclick=\"buy(1)\">微信支付</button> <button onclick=\"buy(2)\">支付宝</button>");
            } else {
                b.append("<button onclick=\"buy(0)\">立即兑换</button>");
            }
            b.append("<p id=\"msg\"></p><script>")
                    .append("function onPay(ok,msg){document.getElementById('msg').innerText=msg;}")
                    .append("function buy(t){var x=new XMLHttpRequest();x.open('GET','/order/create?goods_id=").append(g.getLongValue("goodsId"))
                    .append("&pay_type='+t+'").append(auth).append("');x.onload=function(){var r=JSON.parse(x.responseText);")
                    .append("if(r.code!=0){onPay(false,r.msg);return;}")
                    .append("if(t==0){onPay(true,'兑换成功');}")
                    .append("else if(!window.Hiyd){onPay(false,'请在Hi运动中付款');}")
                    .append("else if(t==1){Hiyd.wxPay(JSON.stringify(r.data.platformData),'onPay');}")
                    .append("else{Hiyd.aliPay(r.data.platformData.url,'onPay');}};x.send();}</script>");
            return page("商品详情", b.toString());
        }
        if ("order-list".equals(p)) {
            JSONObject u;
            try {
                u = mallUser(req);
            } catch (Backend.Fail e) {
                return page("订单记录", "<p>" + e.getMessage() + "</p>");
            }
            StringBuilder b = new StringBuilder("<ul>");
            for (JSONObject o : rows(((JSONObject) orders(u)).getJSONArray("list"))) {
                b.append("<li>").append(esc(o.getString("goodsName"))).append(" ").append("done".equals(o.getString("status")) ? "已兑换" : "待付款").append("</li>");
            }
            return page("订单记录", b.append("</ul>").toString());
        }
        StringBuilder b = new StringBuilder("<ul>");
        for (Object g : ((JSONObject) goodsList()).getJSONArray("list")) {
            JSONObject goods = (JSONObject) g;
            b.append("<li><a href=\"/?page=shop-detail&goods_id=").append(goods.getLongValue("goodsId")).append(auth).append("\">")
                    .append(esc(goods.getString("goodsName"))).append("</a></li>");
        }
        b.append("</ul><a href=\"/?page=order-list").append(auth).append("\">我的订单</a>");
        return page("Hi商城", b.toString());
    }

    /** The caller's identity passed on to the next page or call. */
    static String authQuery(Req req) {
        StringBuilder sb = new StringBuilder();
        for (String k : new String[]{"uid", "token", "share_id", "user_id", "user_info", "sign"}) {
            if (req.p(k) != null) sb.append('&').append(k).append('=').append(urlEncode(req.p(k)));
        }
        return sb.toString();
    }

    static Object invitePage(Req req) {
        JSONObject u = State.user(req.l("uid", 0));
        if (u == null) throw new Backend.Fail(Backend.NOT_FOUND, "邀请不存在");
        return page("邀请", "<p>" + esc(u.getString("nick")) + " 邀请你一起来Hi运动，燃烧脂肪赚金币！</p>");
    }

    static Backend.Reply page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body>" + body + "</body></html>";
        return Backend.Reply.raw(html.getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
    }

    static String coins(int gold) {
        String s = String.format("%.1f", gold / 100f);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String urlEncode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static List<JSONObject> rows(JSONArray a) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.size(); i++) list.add(a.getJSONObject(i));
        return list;
    }
}
