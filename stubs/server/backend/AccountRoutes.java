/*
 * Replacement of the app's backend (stubs/): not the app's code. Sign-up, login and the account.
 * Mobiles and passwords arrive Des-encoded (Des.encode in the app); they are stored and compared as that text; only
 * the user object answered carries the mobile decoded, in plain text. User fields of the server's own: _mobile, _pwd, _token,
 * _infoDone (base info given: login answers 0, else 215), _tags (checked interest tag ids), _badges {id: time},
 * _pushToken, _age. Seeds: config (newUser, levels), tags, badges.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class AccountRoutes implements Backend.Routes {

    static final String[] TAG_GROUPS = {"base", "target", "information", "exerciseType", "userType", "favoritSport"};

    @Override
    public void register(Backend r) {
        String api = Backend.API;
        r.on(api, "/auth/registSimple.do", AccountRoutes::regist);
        r.on(api, "/auth/login.do", AccountRoutes::login);
        r.on(api, "/auth/guest.do", AccountRoutes::guest);
        r.on(api, "/auth/loginThrift.do", AccountRoutes::loginThrift);
        r.on(api, "/auth/getAccount.do", req -> account(req.user()));
        r.on(api, "/user/bindPushToken.do", AccountRoutes::bindPushToken);
        r.on(api, "/user/updateNick.do", AccountRoutes::updateNick);
        r.on(api, "/user/updateBaseInfo.do", AccountRoutes::updateBaseInfo);
        r.on(api, "/user/updateInfo.do", AccountRoutes::updateInfo);
        r.on(api, "/user/allTagOptions.do", req -> tagOptions(req.userOrNull()));
        r.on(api, "/user/manageTag.do", req -> tagOptions(req.user()));
        r.on(api, "/user/manageTag4Old.do", req -> tagOptions(req.user()));
        r.on(api, "/user/updateTags.do", AccountRoutes::updateTags);
        r.on(api, "/user/updateTags4Old.do", AccountRoutes::updateTags);
        r.on(api, "/user/personalInfo.do", req -> personalInfo(req, target(req, "pid")));
        r.on(api, "/user/personalInfoByNick.do", req -> personalInfo(req, byNick(req.need("nick"))));
        r.on(api, "/badge/detail.do", AccountRoutes::badges);
        r.on(api, "/auth/sendVCode.do", AccountRoutes::sendVCode);
        r.on(api, "/auth/sendVCodeWithCheckMobile.do", AccountRoutes::sendVCodeWithCheckMobile);
        r.on(api, "/auth/validateMobile.do", AccountRoutes::validateMobile);
        r.on(api, "/auth/checkVCodeOnly.do", AccountRoutes::checkVCodeOnly);
        r.on(api, "/auth/bindMobile.do", AccountRoutes::bindMobile);
        r.on(api, "/auth/rebindMobile.do", AccountRoutes::rebindMobile);
        r.on(api, "/auth/resetPwd.do", AccountRoutes::resetPwd);
        r.on(api, "/auth/resetPwdByOld.do", AccountRoutes::resetPwdByOld);
        r.on(api, "/auth/bindThrift.do", AccountRoutes::bindThrift);
        r.on(Backend.M, "/app/achievement", AccountRoutes::achievement);
    }

    /** UserResponse {user, token}; user.mobile in plain text. */
    static JSONObject account(JSONObject u) {
        JSONObject o = new JSONObject();
        JSONObject user = State.publicUser(u);
        user.put("mobile", plainMobile(u.getString("_mobile")));
        o.put("user", user);
        o.put("token", u.getString("_token"));
        return o;
    }

    /** The mobile from its Des text (DES/ECB/PKCS5 under the key the app shares, Base64): "" when none or unreadable. */
    static String plainMobile(String cipherText) {
        if (cipherText == null || cipherText.isEmpty()) return "";
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, javax.crypto.SecretKeyFactory.getInstance("DES")
                    .generateSecret(new javax.crypto.spec.DESKeySpec("hiyd2019".getBytes(StandardCharsets.UTF_8))));
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    static JSONObject byMobile(String mobile) {
        List<JSONObject> found = State.where("users", "_mobile", mobile);
        return found.isEmpty() ? null : found.get(0);
    }

    static JSONObject byNick(String nick) {
        List<JSONObject> found = State.where("users", "nick", nick);
        if (found.isEmpty()) throw new Backend.Fail(Backend.NOT_FOUND, "用户不存在");
        return found.get(0);
    }

    /** A new account by mobile and password: 215 with the account, which then goes through onboarding. */
    static Object regist(Req req) {
        String mobile = req.need("mobile"), pwd = req.need("pwd");
        if (byMobile(mobile) != null) throw new Backend.Fail(203, "该手机号已注册，请直接登录");
        JSONObject u = State.newUser();
        u.put("_mobile", mobile);
        u.put("_pwd", pwd);
        throw new Backend.Fail(Backend.NEW_ACCOUNT, "注册成功", account(u));
    }

    /** 0 for a complete account, 215 while its base info is missing, 213 when it has no password yet. */
    static Object login(Req req) {
        String mobile = req.need("mobile"), pwd = req.need("pwd");
        JSONObject u = byMobile(mobile);
        if (u == null) throw new Backend.Fail(201, "该手机号未注册");
        if (u.getString("_pwd") == null) {
            State.newToken(u);
            throw new Backend.Fail(Backend.SET_PASSWORD, "请先设置密码", account(u));
        }
        if (!pwd.equals(u.getString("_pwd"))) throw new Backend.Fail(202, "密码错误");
        return signedIn(u);
    }

    private static Object signedIn(JSONObject u) {
        State.newToken(u);
        if (u.getIntValue("_infoDone") == 0) throw new Backend.Fail(Backend.NEW_ACCOUNT, "请完善资料", account(u));
        return account(u);
    }

    static Object guest(Req req) {
        JSONObject u = State.newUser();
        u.put("guest", 1);
        u.put("gender", req.i("gender", 1));
        u.put("_infoDone", 1);
        return account(u);
    }

    /** Sign-in with WeChat (1), QQ (2) or Weibo (3): the account bound to that id, or a new one. */
    static Object loginThrift(Req req) {
        String[] field = thirdField(req.need("thirdType"));
        String thirdUid = req.need("thirdUid");
        List<JSONObject> found = State.where("users", field[0], thirdUid);
        if (!found.isEmpty()) return signedIn(found.get(0));
        JSONObject u = State.newUser();
        u.put(field[0], thirdUid);
        u.put(field[1], req.p("nick", ""));
        u.put("nick", uniqueNick(req.p("nick", "")));
        if (!req.p("head", "").isEmpty()) {
            u.put("head", req.p("head"));
            u.put("defaultHead", 0);
        }
        throw new Backend.Fail(Backend.NEW_ACCOUNT, "登录成功", account(u));
    }

    private static String[] thirdField(String thirdType) {
        switch (thirdType) {
            case "1": return new String[]{"weixinId", "weixinNick"};
            case "2": return new String[]{"qqId", "qqNick"};
            case "3": return new String[]{"weiboId", "weiboNick"};
            default: throw new Backend.Fail(Backend.BAD_PARAM, "不支持的登录方式");
        }
    }

    private static String uniqueNick(String nick) {
        if (nick.isEmpty() || State.where("users", "nick", nick).isEmpty()) return nick;
        for (int i = 2; ; i++) if (State.where("users", "nick", nick + i).isEmpty()) return nick + i;
    }

    static Object bindPushToken(Req req) {
        JSONObject u = req.user();
        u.put("_pushToken", req.need("pushToken"));
        return account(u);
    }

    static Object updateNick(Req req) {
        JSONObject u = req.user();
        String nick = req.need("nick").trim();
        if (nick.length() > 20) throw new Backend.Fail(Backend.BAD_PARAM, "昵称最多20个字");
        for (JSONObject other : State.where("users", "nick", nick)) {
            if (other != u) throw new Backend.Fail(205, "昵称已被使用");
        }
        u.put("nick", nick);
        return null;
    }

    /** Age, weight, height, fat rate (and gender) from onboarding or the plan wizard; age becomes the birthday. */
    static Object updateBaseInfo(Req req) {
        JSONObject u = req.user();
        int age = req.i("age", 0);
        if (age > 0) {
            u.put("_age", age);
            u.put("birthday", System.currentTimeMillis() - (age * 365L + 182) * 24 * 3600 * 1000);
        }
        if (req.f("weight", 0) > 0) u.put("weight", req.f("weight", 0));
        if (req.f("height", 0) > 0) u.put("height", req.f("height", 0));
        if (req.i("fatRate", 0) > 0) u.put("fatRate", req.i("fatRate", 0));
        int gender = req.i("gender", 0);
        if (gender == 1 || gender == 2) u.put("gender", gender);
        u.put("_infoDone", 1);
        return null;
    }

    /** targetField 1 = head, 6 = introduction, 7 = inRegion + inCity. */
    static Object updateInfo(Req req) {
        JSONObject u = req.user();
        switch (req.i("targetField", 0)) {
            case 1:
                u.put("head", req.need("head"));
                u.put("defaultHead", 0);
                break;
            case 6:
                u.put("introduction", req.p("introduction", "").trim());
                break;
            case 7:
                u.put("inRegion", req.need("inRegion"));
                u.put("inCity", req.p("inCity", ""));
                break;
            default:
                throw new Backend.Fail(Backend.BAD_PARAM, "不支持的资料项");
        }
        return null;
    }

    /** AllTagOptionsResponse: the tag groups with the user's tags checked. */
    static JSONObject tagOptions(JSONObject u) {
        JSONArray mine = u == null ? new JSONArray() : tags(u);
        JSONObject o = new JSONObject();
        for (String g : TAG_GROUPS) {
            JSONObject group = State.doc("tags").getJSONObject(g).clone();
            JSONArray tags = new JSONArray();
            for (Object t : group.getJSONArray("tags")) {
                JSONObject tag = new JSONObject();
                for (String k : new String[]{"id", "name", "gender"}) tag.put(k, ((JSONObject) t).get(k));
                tag.put("checked", mine.contains(tag.getLongValue("id")) ? 1 : 0);
                tags.add(tag);
            }
            group.put("tags", tags);
            o.put(g, group);
        }
        return o;
    }

    static JSONArray tags(JSONObject u) {
        JSONArray t = u.getJSONArray("_tags");
        if (t == null) u.put("_tags", t = new JSONArray());
        return t;
    }

    /**
     * optionJson {groupTag: TagGroup with tags[].checked}: the sent groups' checked tags replace the user's tags of
     * those groups (a required group left empty is refused). UpdateTagsResponse.list = courses of the checked tags.
     */
    static Object updateTags(Req req) {
        JSONObject u = req.user();
        JSONObject options = JSON.parseObject(req.need("optionJson"));
        JSONArray mine = tags(u);
        Set<Long> courseIds = new LinkedHashSet<>();
        for (String g : TAG_GROUPS) {
            JSONObject sent = options.getJSONObject(g);
            if (sent == null) continue;
            JSONObject group = State.doc("tags").getJSONObject(g);
            List<Long> checked = new ArrayList<>();
            for (Object t : sent.getJSONArray("tags")) {
                if (((JSONObject) t).getIntValue("checked") == 1) checked.add(((JSONObject) t).getLongValue("id"));
            }
            if (checked.isEmpty() && group.getIntValue("must") == 1) throw new Backend.Fail(Backend.BAD_PARAM, "请选择" + group.getString("name"));
            for (Object t : group.getJSONArray("tags")) {
                JSONObject tag = (JSONObject) t;
                mine.remove(tag.getLong("id"));
                if (checked.contains(tag.getLongValue("id"))) {
                    mine.add(tag.getLongValue("id"));
                    for (Object id : tag.getJSONArray("courseIds")) courseIds.add(((Number) id).longValue());
                }
            }
        }
        JSONArray list = new JSONArray();
        for (Long id : courseIds) {
            JSONObject c = State.find("courses", id);
            if (c == null) continue;
            JSONObject o = new JSONObject();
            for (String k : new String[]{"id", "name", "fname"}) o.put(k, c.get(k));
            list.add(o);
        }
        JSONObject o = new JSONObject();
        o.put("list", list);
        return o;
    }

    /** The user a parameter names, else the caller. */
    static JSONObject target(Req req, String param) {
        if (req.p(param, "").isEmpty()) return req.user();
        JSONObject u = State.user(req.l(param, 0));
        if (u == null) throw new Backend.Fail(Backend.NOT_FOUND, "用户不存在");
        return u;
    }

    /** PersonalInfoResponse {obj}: counts from follows and posts, the caller's following flag. */
    static Object personalInfo(Req req, JSONObject u) {
        long uid = u.getLongValue("id");
        JSONObject me = req.userOrNull();
        JSONObject p = new JSONObject();
        for (String k : new String[]{"gender", "head", "nick", "trainedTotalDays", "trainedTimesCount", "trainedCalories",
                "trainedTotalTime", "shopId", "shopName", "shopValue", "inRegion", "inCity"}) {
            p.put(k, u.get(k));
        }
        p.put("uid", uid);
        p.put("followCount", State.where("follows", "uid", uid).size());
        p.put("fansCount", State.where("follows", "targetUid", uid).size());
        p.put("postsCount", State.where("posts", "uid", uid).size());
        boolean following = false;
        if (me != null) {
            for (JSONObject f : State.where("follows", "uid", me.getLongValue("id"))) following |= f.getLongValue("targetUid") == uid;
        }
        p.put("following", following ? 1 : 0);
        JSONObject o = new JSONObject();
        o.put("obj", p);
        return o;
    }

    /** BadgeResult: level by calories; badges got once the trained days reach their days (time kept from then). */
    static Object badges(Req req) {
        JSONObject u = target(req, "targetUid");
        JSONObject got = u.getJSONObject("_badges");
        if (got == null) u.put("_badges", got = new JSONObject());
        JSONArray gotList = new JSONArray(), otherList = new JSONArray();
        for (JSONObject b : State.rows("badges")) {
            JSONObject badge = new JSONObject();
            for (String k : new String[]{"id", "type", "name", "icon", "conditionText"}) badge.put(k, b.get(k));
            String id = b.getString("id");
            if (!got.containsKey(id) && u.getIntValue("trainedTotalDays") >= b.getIntValue("days")) got.put(id, System.currentTimeMillis());
            badge.put("time", got.getLongValue(id));
            (got.containsKey(id) ? gotList : otherList).add(badge);
        }
        JSONObject o = new JSONObject();
        o.put("level", State.level(u));
        o.put("trainedTotalDays", u.getLongValue("trainedTotalDays"));
        o.put("gotBadgeList", gotList);
        o.put("otherBadgeList", otherList);
        return o;
    }

    /** A code to a registered mobile (login help, the bound phone). */
    static Object sendVCode(Req req) {
        String mobile = req.need("mobile");
        if (byMobile(mobile) == null) throw new Backend.Fail(201, "该手机号未注册");
        State.sendVCode(mobile);
        return null;
    }

    /** A code to a mobile no account holds yet (binding a new phone). */
    static Object sendVCodeWithCheckMobile(Req req) {
        String mobile = req.need("mobile");
        if (byMobile(mobile) != null) throw new Backend.Fail(203, "该手机号已被其他帐号使用");
        State.sendVCode(mobile);
        return null;
    }

    private static void checkCode(String mobile, String code, boolean consume) {
        if (!State.checkVCode(mobile, code, consume)) throw new Backend.Fail(204, "验证码错误");
    }

    static Object validateMobile(Req req) {
        JSONObject u = req.user();
        checkCode(u.getString("_mobile"), req.need("vCode"), true);
        u.put("mobileType", 1);
        return null;
    }

    /** The old phone's code checked and kept: it is sent again with the new phone (rebindMobile). */
    static Object checkVCodeOnly(Req req) {
        checkCode(req.need("mobile"), req.need("vCode"), false);
        return null;
    }

    static Object bindMobile(Req req) {
        JSONObject u = req.user();
        String mobile = req.need("mobile");
        JSONObject holder = byMobile(mobile);
        if (holder != null && holder != u) throw new Backend.Fail(203, "该手机号已被其他帐号使用");
        checkCode(mobile, req.need("vCode"), true);
        u.put("_mobile", mobile);
        u.put("mobileType", 1);
        return null;
    }

    static Object rebindMobile(Req req) {
        JSONObject u = req.user();
        String mobile = req.need("newMobile");
        if (byMobile(mobile) != null) throw new Backend.Fail(203, "该手机号已被其他帐号使用");
        checkCode(u.getString("_mobile"), req.need("oldMobileVCode"), false);
        checkCode(mobile, req.need("newMobileVCode"), true);
        State.checkVCode(u.getString("_mobile"), req.p("oldMobileVCode"), true);
        u.put("_mobile", mobile);
        u.put("mobileType", 1);
        return null;
    }

    static Object resetPwd(Req req) {
        String mobile = req.need("mobile");
        JSONObject u = byMobile(mobile);
        if (u == null) throw new Backend.Fail(201, "该手机号未注册");
        checkCode(mobile, req.need("vCode"), true);
        u.put("_pwd", req.need("newPwd"));
        u.put("mobileType", 1);
        return null;
    }

    static Object resetPwdByOld(Req req) {
        JSONObject u = req.user();
        if (!req.need("oldPwd").equals(u.getString("_pwd"))) throw new Backend.Fail(202, "原密码错误");
        u.put("_pwd", req.need("newPwd"));
        return null;
    }

    static Object bindThrift(Req req) {
        JSONObject u = req.user();
        String[] field = thirdField(req.need("thirdType"));
        String thirdUid = req.need("thirdUid");
        for (JSONObject other : State.where("users", field[0], thirdUid)) {
            if (other != u) throw new Backend.Fail(207, "该帐号已绑定其他用户");
        }
        u.put(field[0], thirdUid);
        u.put(field[1], req.p("nick", ""));
        return null;
    }

    /** The share card's figures (InviteUtils). */
    static Object achievement(Req req) {
        JSONObject u = req.user();
        JSONObject o = new JSONObject();
        o.put("head", u.getString("head"));
        o.put("nick", u.getString("nick"));
        o.put("qrcode", State.doc("config").getString("qrcode"));
        o.put("trained_calories", u.getIntValue("trainedCalories"));
        o.put("gold", u.getIntValue("gold"));
        o.put("trained_total_time", u.getLongValue("trainedTotalTime"));
        o.put("walk_steps", u.getLongValue("walkSteps"));
        o.put("run_space", u.getDoubleValue("runSpace"));
        return o;
    }
}
