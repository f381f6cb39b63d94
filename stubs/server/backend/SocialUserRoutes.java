/*
 * Stand-in for QQ's and Weibo's user-info web calls (outside sign-in services, not the app's backend): the profile
 * with which common.social.SocialController completes a QQ or Weibo sign-in from the token the QQ or Weibo app
 * handed it. Served beside WeixinRoutes, over its HTTPS listener on 127.0.0.1:443 and its certificate (stubs/hosts
 * points the hosts here). It holds no accounts: the user is named by the openid or uid, and a call without a token is
 * refused.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

/**
 * Answers QQ's and Weibo's user-info calls from the request alone: any non-empty token is
 * accepted, where the real services validate it, and the avatar fields come back empty instead of
 * image URLs.
 */
public final class SocialUserRoutes implements Backend.Routes {

    @Override
    public void register(Backend r) {
        r.on("graph.qq.com", "/user/get_user_info", SocialUserRoutes::qqUserInfo);
        r.on("api.weibo.com", "/2/users/show.json", SocialUserRoutes::weiboUser);
    }

    /** The QQ user of the openid; without a token, app key or openid the call is refused (ret 100013). */
    static Object qqUserInfo(Req req) {
        JSONObject o = new JSONObject();
        String openid = req.p("openid", "");
        if (openid.isEmpty() || req.p("access_token", "").isEmpty() || req.p("oauth_consumer_key", "").isEmpty()) {
            o.put("ret", 100013);
            o.put("msg", "access token非法");
            return WeixinRoutes.json(o);
        }
        o.put("ret", 0);
        o.put("msg", "");
        o.put("nickname", "QQ " + openid);
        o.put("figureurl_qq_2", "");
        return WeixinRoutes.json(o);
    }

    /** The Weibo user of the uid; without a token or uid the call is refused (error_code 21332). */
    static Object weiboUser(Req req) {
        JSONObject o = new JSONObject();
        String uid = req.p("uid", "");
        if (uid.isEmpty() || req.p("access_token", "").isEmpty()) {
            o.put("error_code", 21332);
            o.put("error", "invalid_access_token");
            return WeixinRoutes.json(o);
        }
        o.put("idstr", uid);
        o.put("screen_name", "微博 " + uid);
        o.put("avatar_large", "");
        return WeixinRoutes.json(o);
    }
}
