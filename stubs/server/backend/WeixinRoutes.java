/*
 * Stand-in for WeChat's sign-in web service (an outside sign-in service, not the app's backend): the two calls with
 * which common.social.SocialController trades the one-time code the WeChat app hands it. Served over HTTPS on
 * 127.0.0.1:443 (stubs/hosts points the host here) with the self-signed certificate in stubs/weixin.jks, which the
 * test JVM trusts (-Djavax.net.ssl.trustStore). It holds no accounts: the WeChat user is named by the code.
 */
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executor;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WeixinRoutes implements Backend.Routes {

    public static final String HOST = "api.weixin.qq.com";

    @Override
    public void register(Backend r) {
        r.on(HOST, "/sns/oauth2/access_token", WeixinRoutes::accessToken);
        r.on(HOST, "/sns/userinfo", WeixinRoutes::userInfo);
    }

    /** The HTTPS server for HOST on the given address, handing each call to handler. */
    static void listen(InetSocketAddress at, HttpHandler handler, Executor executor) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(State.dir(), "weixin.jks"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(at, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", handler);
        server.setExecutor(executor);
        server.start();
    }

    /** The code traded for the user's openid and a token for it; a call without a code is refused (40029). */
    static Object accessToken(Req req) {
        String code = req.p("code", "");
        // WeChat's real access_token call also requires the app's appid and secret, and accepts
        // each code only once; this stub never reads appid or secret, and gives the same openid
        // and token for the same code every time.
        if (code.isEmpty() || !"authorization_code".equals(req.p("grant_type"))) return error(40029, "invalid code");
        JSONObject o = new JSONObject();
        o.put("openid", "wx_" + code);
        o.put("unionid", "un_wx_" + code);
        o.put("access_token", token("wx_" + code));
        o.put("expires_in", 7200);
        o.put("scope", "snsapi_userinfo");
        return json(o);
    }

    /** The profile of the openid the token was given for; any other token is refused (40001). */
    static Object userInfo(Req req) {
        String openid = req.p("openid", "");
        // Real WeChat access tokens expire after expires_in seconds; here the token is a fixed
        // hash of the openid, so it never expires.
        if (openid.isEmpty() || !token(openid).equals(req.p("access_token"))) return error(40001, "invalid credential");
        JSONObject o = new JSONObject();
        o.put("openid", openid);
        o.put("unionid", "un_" + openid);
        o.put("nickname", "微信 " + openid);
        o.put("headimgurl", "");
        return json(o);
    }

    private static String token(String openid) {
        return Integer.toHexString(("token:" + openid).hashCode());
    }

    private static Backend.Reply error(int code, String msg) {
        JSONObject o = new JSONObject();
        o.put("errcode", code);
        o.put("errmsg", msg);
        return json(o);
    }

    static Backend.Reply json(JSONObject o) {
        return Backend.Reply.raw(o.toJSONString().getBytes(StandardCharsets.UTF_8), null);
    }
}
