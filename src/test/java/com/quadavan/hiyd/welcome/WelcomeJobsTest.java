/*
 * Drives sign-up, login, password reset, QQ and WeChat sign-in, onboarding and logout through the
 * real screens. Several start from SplashActivity, where the launcher enters the app, and all run
 * against Backend, which is reset before each test. Server-side setup and checks go straight to
 * the API host through post, a plain form POST that returns the parsed envelope. Phone numbers and
 * passwords in these posts are DES-encoded, then URL-encoded. next follows one screen to the one
 * it started, and waitFor holds until a toast, dialog, started intent or stored pref shows the
 * asynchronous result. account makes a registered, onboarded phone account, install makes an
 * outside app look present, and startedIntro finds the intro among the started screens.
 */
package com.quadavan.hiyd.welcome;

import static com.quadavan.hiyd.bb.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quadavan.hiyd.IntroActivity_;
import com.quadavan.hiyd.MainActivity_;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.Session;
import com.quadavan.hiyd.main.SplashActivity;
import com.quadavan.hiyd.message.MessageClient_;
import com.quadavan.hiyd.personal.ModifyPwdResetActivity_;
import com.quadavan.hiyd.personal.prefs.LoginPrefs_;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.settings.SettingActivity_;
import com.quadavan.hiyd.social.PostDetailActivity_;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.hiyd.welcome.model.UserResponse;
import com.quadavan.hiyd.welcome.v2.CustomActivity_;
import com.quadavan.hiyd.welcome.v2.fragment.SelectTagFragment;
import com.quadavan.hiyd.wxapi.WXEntryActivity;
import com.quadavan.library.util.Des;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import backend.Backend;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The sign-up, login and logout jobs through their screens, from the launcher where
 * they start there, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeJobsTest {

    /**
     * The phone number that every phone-based test registers or logs in with.
     */
    private static final String MOBILE = "13800138000";

    private Application app;

    @Before
    public void setUp() {
        // Runs before every test, since each one registers MOBILE or other accounts again on the
        // same server.
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void phoneLoginFromTheLauncherRemembersTheNumber() throws Exception {
        long uid = account(MOBILE, "secret1");
        // Login type "0" with the number is the remembered phone login that the login screen
        // reads.
        new LoginPrefs_(app).edit().type().put("0").value().put(MOBILE).apply();

        // The splash screen must start the intro first, and the intro's go button the login
        // screen.
        IntroActivity_ intro = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), IntroActivity_.class);
        intro.findViewById(R.id.go).performClick();
        LoginActivity_ login = next(intro, LoginActivity_.class);
        // the remembered number is shown masked and used when the field stays empty
        assertEquals("1380***8000", ((EditText) login.findViewById(R.id.mobile)).getHint().toString());
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        // The mobile field stays empty, so the login has to use the remembered number.
        login.findViewById(R.id.login).performClick();

        // peek leaves the intent queued, so the next line can still take it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity_.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The account's id is stored in UserPrefs_ on success.
        assertEquals(uid, new UserPrefs_(app).id().get().longValue());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        account(MOBILE, "secret1");
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.password)).setText("secret2");
        login.findViewById(R.id.login).performClick();

        // The toast must carry the server's own text for a wrong password.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // No id is stored, and 0 is what the pref reads without a signed-in user.
        assertEquals(0L, new UserPrefs_(app).id().get().longValue());
    }

    @Test
    public void loginChecksThePhoneAndPasswordBeforeSending() {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        EditText mobile = login.findViewById(R.id.mobile);
        EditText password = login.findViewById(R.id.password);
        password.setText("secret1");

        login.findViewById(R.id.login).performClick();
        // With the number left empty, the error set on the field equals the field's hint.
        assertEquals(mobile.getHint().toString(), String.valueOf(mobile.getError()));

        // Ten digits starting with 2, which the phone check refuses.
        mobile.setText("2380013800");
        login.findViewById(R.id.login).performClick();
        assertEquals("无效的手机号码", String.valueOf(mobile.getError()));

        mobile.setText(MOBILE);
        // Five characters, one below the range that the error text names.
        password.setText("12345");
        login.findViewById(R.id.login).performClick();
        assertEquals("无效的密码(6-20位)", String.valueOf(password.getError()));
    }

    @Test
    public void accountWithoutPasswordIsSentToSetOne() throws Exception {
        // signed up through QQ, then bound to a phone: no password yet (213)
        JSONObject qq = post("/auth/loginThrift.do", "thirdType=2&thirdUid=qq-1&nick=q").getJSONObject("data");
        // The QQ account's uid and token, as the query for calls made as that account.
        String auth = "?&uid=" + qq.getJSONObject("user").getLongValue("id") + "&token=" + qq.getString("token");
        // The number travels DES-encoded, and Backend.vCode looks the texted code up by that same
        // cipher.
        String cipher = Des.encode(MOBILE);
        post("/auth/sendVCodeWithCheckMobile.do", "mobile=" + enc(cipher) + "&type=1");
        // Binding with the texted code leaves a phone account that has no password.
        post("/auth/bindMobile.do" + auth, "mobile=" + enc(cipher) + "&vCode=" + Backend.vCode(cipher));

        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.password)).setText("anything");
        login.findViewById(R.id.login).performClick();

        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent reset = shadowOf(login).getNextStartedActivity();
        assertEquals(ModifyPwdResetActivity_.class.getName(), reset.getComponent().getClassName());
        // The reset intent carries redirectFlag 1. A missing extra would read as 0.
        assertEquals(1, reset.getIntExtra("redirectFlag", 0));
    }

    @Test
    public void registerFromTheIntroLeadsToOnboarding() throws Exception {
        IntroActivity_ intro = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), IntroActivity_.class);
        intro.findViewById(R.id.go).performClick();
        RegisterActivity_ register = next(intro, RegisterActivity_.class);
        ((EditText) register.findViewById(R.id.mobile)).setText(MOBILE);
        ((EditText) register.findViewById(R.id.password)).setText("secret1");
        ((EditText) register.findViewById(R.id.repassword)).setText("secret1");
        register.findViewById(R.id.register).performClick();

        // a new account (215): the welcome dialog, then the onboarding
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.submit) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.submit).performClick();
        // Submit leads on to onboarding. An id above 0 shows the new account was stored locally.
        assertEquals(CustomActivity_.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new UserPrefs_(app).id().get() > 0);
        // stored: the number is taken now
        assertEquals(203, post("/auth/registSimple.do", "mobile=" + enc(Des.encode(MOBILE)) + "&pwd=x").getIntValue("code"));
    }

    /** After a WeChat sign-in the intro offers the phone row, which opens the register screen. */
    @Test
    public void introPhoneRowOpensRegister() {
        // Login type "1" stands for an earlier WeChat sign-in, the case in which the intro offers
        // the phone row.
        new LoginPrefs_(app).edit().type().put("1").apply();
        IntroActivity_ intro = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), IntroActivity_.class);
        intro.findViewById(R.id.phone).performClick();
        next(intro, RegisterActivity_.class);
    }

    @Test
    public void registerNeedsTheSamePasswordTwice() {
        RegisterActivity_ register = Robolectric.buildActivity(RegisterActivity_.class).setup().get();
        ((EditText) register.findViewById(R.id.mobile)).setText(MOBILE);
        ((EditText) register.findViewById(R.id.password)).setText("secret1");
        EditText repassword = register.findViewById(R.id.repassword);
        repassword.setText("secret2");
        register.findViewById(R.id.register).performClick();
        // The mismatch error is set on the repeat field, not on the first password field.
        assertEquals("两次输入的密码不一样", String.valueOf(repassword.getError()));
    }

    @Test
    public void forgottenPasswordIsResetWithTheTextedCode() throws Exception {
        account(MOBILE, "secret1");
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        login.findViewById(R.id.forget).performClick();
        ForgetActivity_ forget = next(login, ForgetActivity_.class);
        ((EditText) forget.findViewById(R.id.mobile)).setText(MOBILE);
        // Asking for a code makes the server keep one under the number's DES cipher. It is sent in
        // the background, hence the wait.
        forget.findViewById(R.id.getCode).performClick();
        String cipher = Des.encode(MOBILE);
        waitFor(() -> Backend.vCode(cipher) != null);

        ((EditText) forget.findViewById(R.id.code)).setText(Backend.vCode(cipher));
        ((EditText) forget.findViewById(R.id.password)).setText("secret9");
        forget.findViewById(R.id.submit).performClick();
        // The reset screen finishes once the reset has succeeded.
        waitFor(forget::isFinishing);

        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Code 0 from a login with the new password shows the reset reached the server.
        assertEquals(0, post("/auth/login.do", "mobile=" + enc(cipher) + "&pwd=" + enc(Des.encode("secret9"))).getIntValue("code"));
    }

    @Test
    public void qqSignInFromTheIntroMakesANewAccount() throws Exception {
        IntroActivity_ intro = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), IntroActivity_.class);
        intro.findViewById(R.id.sns_qq).performClick();
        // Without the QQ package, pressing the button only shows this toast.
        assertEquals("您没有安装腾讯QQ客户端", ShadowToast.getTextOfLatestToast());

        // with the QQ app present its sign-in screen answers with the account it signed in
        install("com.tencent.mobileqq");
        intro.findViewById(R.id.sns_qq).performClick();
        // QQ's sign-in screen answers the intro through the request this click started.
        Intent signIn = shadowOf(intro).getNextStartedActivityForResult().intent;
        // an answer without a token: QQ refuses the user's profile, so the sign-in fails
        shadowOf(intro).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("openid", "qq-7").putExtra("access_token", ""));
        // String.valueOf copes with there being no toast yet, which reads as null.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录失败"));
        intro.findViewById(R.id.sns_qq).performClick();
        signIn = shadowOf(intro).getNextStartedActivityForResult().intent;
        shadowOf(intro).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("openid", "qq-7").putExtra("access_token", "t"));
        // a new account (215) under the QQ nickname: the welcome dialog
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.submit) != null);
        // The QQ openid is kept in the prefs as qqId.
        assertEquals("qq-7", new UserPrefs_(app).qqId().get());
        // A second third-party login with the same uid returns the account the app made, so its
        // stored nickname can be read.
        assertEquals("QQ qq-7", post("/auth/loginThrift.do", "thirdType=2&thirdUid=qq-7").getJSONObject("data").getJSONObject("user").getString("qqNick"));
    }

    @Test
    public void weChatSignInFromTheIntroTradesWeChatsCode() throws Exception {
        // WeChat must look installed before the intro's WeChat button is pressed.
        install("com.tencent.mm");
        IntroActivity_ intro = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), IntroActivity_.class);
        intro.findViewById(R.id.sns_wechat).performClick();
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "c7";
        // The answer is built as WeChat returns it for this app's login request: a code to trade
        // and the request's state.
        answer.state = "login_" + app.getPackageName();
        Session.weChatAnswers(WXEntryActivity.class, answer);

        // the code traded at WeChat for the user, then a new account (215): the welcome dialog
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.submit) != null);
        // Both the WeChat id and the WeChat nickname are stored and non-empty after the trade.
        assertFalse(new UserPrefs_(app).weixinId().get().isEmpty());
        assertFalse(new UserPrefs_(app).weixinNick().get().isEmpty());
    }

    @Test
    public void onboardingStoresTheBodyDataAndTheTags() throws Exception {
        // The account is signed in, because onboarding saves its choices to the server as this
        // user.
        Session session = Session.signUp();
        CustomActivity_ custom = Robolectric.buildActivity(CustomActivity_.class).setup().get();
        custom.findViewById(R.id.next).performClick();
        // Pressing next without a gender shows a toast and stays on the first step.
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        custom.findViewById(R.id.gender2).performClick();
        custom.findViewById(R.id.next).performClick();

        // The tag step is found among the attached fragments. If several matched, the last one
        // would win.
        SelectTagFragment tags = null;
        for (Fragment f : custom.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelectTagFragment) tags = (SelectTagFragment) f;
        }
        // Copied to an effectively final local so that the lambdas can use it.
        SelectTagFragment selectTag = tags;
        // The tags load asynchronously, so the wait holds until getExtra has entries.
        waitFor(() -> selectTag.getExtra() != null && !selectTag.getExtra().isEmpty());
        custom.findViewById(R.id.next).performClick();
        // Pressing next with no fitness base chosen gives this toast, and the step does not move
        // on.
        assertEquals("请选择健身基础", ShadowToast.getTextOfLatestToast());

        // Lets 100 ms of delayed main-thread work run before the tag views are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // find returns the first TextView with exactly that text. A missing text yields null,
        // which throws here.
        find(selectTag.getView(), "零基础").performClick();
        find(selectTag.getView(), "塑形").performClick();
        custom.findViewById(R.id.next).performClick();

        waitFor(() -> shadowOf(custom).peekNextStartedActivity() != null);
        assertEquals(MainActivity_.class.getName(), shadowOf(custom).getNextStartedActivity().getComponent().getClassName());
        String auth = "?&uid=" + session.uid + "&token=" + session.token;
        // The second gender button is stored on the server as gender 2.
        assertEquals(2, post("/auth/getAccount.do" + auth, "").getJSONObject("data").getJSONObject("user").getIntValue("gender"));
        JSONObject target = post("/user/manageTag.do" + auth, "").getJSONObject("data").getJSONObject("target");
        for (Object t : target.getJSONArray("tags")) {
            JSONObject tag = (JSONObject) t;
            // Only the tag chosen here may be checked (1), and every other tag must read 0. The
            // tag's name is the failure message.
            assertEquals(tag.getString("name"), "塑形".equals(tag.getString("name")) ? 1 : 0, tag.getIntValue("checked"));
        }
    }

    @Test
    public void guestIsSentToLogInBeforeCommenting() throws Exception {
        // The device starts signed in as a guest account made through guest.do.
        AuthApi.login(JSON.toJavaObject(post("/auth/guest.do", "gender=1").getJSONObject("data"), UserResponse.class));
        // The phone account is made on the server only, while the device stays signed in as the
        // guest.
        long uid = account(MOBILE, "secret1");
        PostDetailActivity_ detail = Robolectric.buildActivity(PostDetailActivity_.class,
                PostDetailActivity_.intent(app).postId(1).get()).setup().get();
        detail.findViewById(R.id.postCommentTv).performClick();

        // Commenting as a guest opens LoginInterceptActivity_ instead of the comment box.
        LoginInterceptActivity_ login = next(detail, LoginInterceptActivity_.class);
        ((EditText) login.findViewById(R.id.mobile)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity_.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(uid, new UserPrefs_(app).id().get().longValue());
        // The guest flag reads 0 after the login.
        assertEquals(0, new UserPrefs_(app).guest().get().intValue());
    }

    @Test
    public void logoutInSettingsReturnsToTheIntro() throws Exception {
        Session.signUp();
        SettingActivity_ settings = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        settings.findViewById(R.id.logout).performClick();

        // The logout may start other screens too, so startedIntro looks for the intro among them.
        Intent intro = startedIntro();
        assertTrue(intro.getBooleanExtra("logout", false));
        assertEquals(0L, new UserPrefs_(app).id().get().longValue());
    }

    @Test
    public void signingInOnAnotherDeviceLogsThisOneOut() throws Exception {
        account(MOBILE, "secret1");
        String form = "mobile=" + enc(Des.encode(MOBILE)) + "&pwd=" + enc(Des.encode("secret1"));
        // Signs this device in directly with the server's login data, without going through the
        // screens.
        AuthApi.login(JSON.toJavaObject(post("/auth/login.do", form).getJSONObject("data"), UserResponse.class));
        // home connects the push socket
        Robolectric.buildActivity(MainActivity_.class).setup();
        // The push client must be connected before the other device signs in.
        waitFor(() -> MessageClient_.getInstance_(app).isConnected());

        // The same account logs in again, as it would from another device.
        JSONObject other = post("/auth/login.do", form).getJSONObject("data");
        // The other device opens its own push socket with the new token. Its listener does
        // nothing.
        WebSocket socket = new OkHttpClient().newWebSocket(new Request.Builder().url("ws://" + Backend.PUSH + "/connet?appId=hiyd&osType=adr&uid="
                + other.getJSONObject("user").getLongValue("id") + "&token=" + other.getString("token") + "&v=1").build(), new WebSocketListener() {
        });
        // This device must be logged out: the intro opens with the logout flag set, and the stored
        // id is cleared.
        assertTrue(startedIntro().getBooleanExtra("logout", false));
        assertEquals(0L, new UserPrefs_(app).id().get().longValue());
        // Close code 1000 is the normal closure for the second socket.
        socket.close(1000, null);
    }

    /** An outside app played as installed. */
    private void install(String packageName) {
        // A bare PackageInfo carrying only the package name.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The intro among the screens started (waits for it). */
    private Intent startedIntro() throws InterruptedException {
        Intent[] intro = new Intent[1];
        waitFor(() -> {
            // Takes started intents one by one until an IntroActivity_ intent turns up, dropping
            // the others. When the queue runs dry, the loop ends and the wait polls again later.
            for (Intent i; intro[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (IntroActivity_.class.getName().equals(i.getComponent().getClassName())) intro[0] = i;
            }
            return intro[0] != null;
        });
        return intro[0];
    }

    /** The view showing the text, in the tree under root. */
    static View find(View root, String text) {
        // Depth-first: returns the first matching TextView in child order, or null when none
        // matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The screen the activity started last, brought up. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A complete account on the server (signed up and onboarded); returns its id. */
    static long account(String mobile, String pwd) throws Exception {
        // Both values are DES-encoded, then URL-encoded for the form body.
        String form = "mobile=" + enc(Des.encode(mobile)) + "&pwd=" + enc(Des.encode(pwd));
        JSONObject data = post("/auth/registSimple.do", form).getJSONObject("data");
        long uid = data.getJSONObject("user").getLongValue("id");
        // Sends age, weight, height and gender as the new account, so that it is onboarded and not
        // only registered.
        post("/user/updateBaseInfo.do?&uid=" + uid + "&token=" + data.getString("token"), "age=30&weight=60&height=170&gender=1");
        return uid;
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    static JSONObject post(String path, String form) throws Exception {
        // Talks to Backend.API directly, outside the app's own client and session.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + Backend.API + path).openConnection();
        // setDoOutput turns the request into a POST carrying the form as its body. An empty form
        // still posts.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // Reads the whole body as UTF-8 and parses it. getInputStream throws on an HTTP error
            // status, so the test fails there.
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
