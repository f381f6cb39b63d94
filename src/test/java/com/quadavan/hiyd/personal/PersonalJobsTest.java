/*
 * Drives the personal-profile screens under Robolectric against the in-process Backend. setUp
 * registers a fresh phone account and signs the app in through AuthApi. Each test opens screens
 * with start, which records their controllers so tearDown can destroy them newest first. It then
 * clicks views or toolbar menu items and waits on background work with Session.waitFor. Finally it
 * checks what the screen shows and what the backend stored, reading the backend through call with
 * the account's uid and token.
 */
package com.quadavan.hiyd.personal;

import static com.quadavan.hiyd.bb.Session.texts;
import static com.quadavan.hiyd.bb.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.Session;
import com.quadavan.hiyd.common.activity.PageActivity_;
import com.quadavan.hiyd.personal.fragment.BadgeFragment_;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.settings.SettingActivity_;
import com.quadavan.hiyd.social.Member;
import com.quadavan.hiyd.welcome.LoginActivity_;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.hiyd.welcome.model.UserResponse;
import com.quadavan.hiyd.wxapi.WXEntryActivity;
import com.quadavan.library.util.Des;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/**
 * The personal jobs through their screens against the backend replacement,
 * for an account registered by phone (its mobile and password sent Des-encoded).
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {

    /**
     * The phone number registered in setUp. Screens show it whole or masked, and its Des cipher is
     * the key under which Backend.vCode looks up the SMS code sent to it.
     */
    private static final String MOBILE = "13800001234";

    private Application app;
    /**
     * uid and token come from the registration answer in setUp and are appended to every call, so
     * the backend sees the same signed-in user as the app.
     */
    private long uid;
    private String token;
    /**
     * Controllers of every screen opened with start, in opening order. tearDown walks them
     * backwards.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Cleared first so that users, codes or posts left by an earlier test cannot show up in
        // this one.
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
        // Both fields are Des-encoded and then URL-encoded, so the cipher text travels unchanged
        // inside the form body.
        String form = "mobile=" + URLEncoder.encode(Des.encode(MOBILE), "UTF-8") + "&pwd=" + URLEncoder.encode(Des.encode("secret1"), "UTF-8");
        JSONObject data = Member.call("/auth/registSimple.do", form).getJSONObject("data");
        // The registration answer is handed to AuthApi.login, so the app itself holds this user,
        // not only the test.
        AuthApi.login(JSON.toJavaObject(data, UserResponse.class));
        uid = data.getJSONObject("user").getLongValue("id");
        token = data.getString("token");
    }

    private JSONObject call(String pathAndQuery, String form) throws Exception {
        // Appends uid and token with ? or &, depending on whether the path already has a query.
        // For example "/a.do?x=1" becomes "/a.do?x=1&uid=5&token=t", and "/a.do" becomes
        // "/a.do?uid=5&token=t".
        return Member.call(pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + "uid=" + uid + "&token=" + token, form);
    }

    /** The screens are closed: a screen left open would answer the next test's events (WeChat's answer). */
    @After
    public void tearDown() {
        // Newest first, so a screen opened from another is destroyed before the screen that opened
        // it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs the screen through create, start and resume before its controller is recorded
        // for tearDown.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private static String text(Activity screen, int id) {
        // Fails with a ClassCastException if the id is not a TextView, which shows up as a test
        // error.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Runs the toolbar's menu item by id as if tapped, reaching the screen's menu handling without
     * opening the menu.
     */
    private static void menu(Activity screen, int item) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void accountShowsThePhoneThenVerifiesItBySmsCode() throws Exception {
        // Built here rather than with start, so this controller can be kept to pause and resume
        // the account screen after verification.
        org.robolectric.android.controller.ActivityController<AccountActivity_> controller =
                Robolectric.buildActivity(AccountActivity_.class, AccountActivity_.intent(app).get()).setup();
        AccountActivity_ account = controller.get();
        assertEquals(MOBILE, text(account, R.id.mobileNo));
        // A freshly registered phone is unverified, so the state row offers to verify it.
        assertEquals("去验证", text(account, R.id.validState));

        account.findViewById(R.id.validateMobile).performClick();
        // Robolectric only records the started intent, so the next screen is built from that
        // intent by hand.
        Intent next = shadowOf(account).getNextStartedActivity();
        ModifySendCodeActivity_ sendCode = start(ModifySendCodeActivity_.class, next);
        // The send-code screen masks the middle four digits: 13800001234 shows as 138****1234.
        assertEquals("138****1234", text(sendCode, R.id.mobileNo));
        sendCode.findViewById(R.id.getCode).performClick();
        String cipher = Des.encode(MOBILE);
        // The code is requested in the background. The test waits until Backend holds a code for
        // this cipher and then types that same code.
        waitFor(() -> Backend.vCode(cipher) != null);
        ((EditText) sendCode.findViewById(R.id.code)).setText(Backend.vCode(cipher));
        menu(sendCode, R.id.action_next);
        waitFor(sendCode::isFinishing);
        // The verification is recorded in the local preferences as mobileType 1 once the send-code
        // screen closes.
        assertEquals(1, new UserPrefs_(app).mobileType().get().intValue());

        // Pausing and resuming runs the account screen's resume path again, and the label is
        // checked after it.
        controller.pause().resume();
        assertEquals("已验证", text(account, R.id.validState));
        assertTrue(account.findViewById(R.id.validState).isShown());
        // The server holds the same state: the account's mobileType is 1 there too.
        assertEquals(1, call("/auth/getAccount.do", "").getJSONObject("data").getJSONObject("user").getIntValue("mobileType"));
    }

    @Test
    public void passwordChangedWithTheOldOne() throws Exception {
        ModifyPwdOldActivity_ screen = start(ModifyPwdOldActivity_.class, ModifyPwdOldActivity_.intent(app).get());
        EditText old = screen.findViewById(R.id.old), new1 = screen.findViewById(R.id.new1), new2 = screen.findViewById(R.id.new2);
        old.setText("secret1");
        new1.setText("better22");
        new2.setText("better23");
        menu(screen, R.id.action_finish);
        // Mismatched new passwords are caught on the screen itself, so the field error is checked
        // at once without waiting.
        assertEquals("再次输入的密码不一样", new2.getError().toString());

        old.setText("wrong00");
        new2.setText("better22");
        menu(screen, R.id.action_finish);
        // A wrong old password does reach the server. Its refusal comes back as a toast and the
        // screen stays open.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        old.setText("secret1");
        menu(screen, R.id.action_finish);
        waitFor(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        String login = "mobile=" + URLEncoder.encode(Des.encode(MOBILE), "UTF-8") + "&pwd=" + URLEncoder.encode(Des.encode("better22"), "UTF-8");
        // After the change, logging in with the old password must give code 202. The form is built
        // with the new password and then has its encoded value swapped for the old one's.
        assertEquals(202, Member.call("/auth/login.do", login.replace(URLEncoder.encode(Des.encode("better22"), "UTF-8"),
                URLEncoder.encode(Des.encode("secret1"), "UTF-8"))).getIntValue("code"));
        // The new password must now log in with some other code.
        assertTrue(Member.call("/auth/login.do", login).getIntValue("code") != 202);
    }

    @Test
    public void passwordChangedWithAnSmsCode() throws Exception {
        ModifyPwdActivity_ pwd = start(ModifyPwdActivity_.class, ModifyPwdActivity_.intent(app).get());
        ((View) pwd.findViewById(R.id.validState).getParent()).performClick();
        ModifySendCodeActivity_ sendCode = start(ModifySendCodeActivity_.class, shadowOf(pwd).getNextStartedActivity());
        sendCode.findViewById(R.id.getCode).performClick();
        String cipher = Des.encode(MOBILE);
        waitFor(() -> Backend.vCode(cipher) != null);
        ((EditText) sendCode.findViewById(R.id.code)).setText(Backend.vCode(cipher));
        menu(sendCode, R.id.action_next);

        // Here the next action on the send-code screen opens the reset screen instead of only
        // closing, so that screen's intent is taken from sendCode.
        ModifyPwdResetActivity_ reset = start(ModifyPwdResetActivity_.class, shadowOf(sendCode).getNextStartedActivity());
        ((EditText) reset.findViewById(R.id.new1)).setText("better22");
        ((EditText) reset.findViewById(R.id.new2)).setText("better22");
        menu(reset, R.id.action_finish);
        waitFor(reset::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The form prefix is shared by both logins below, so only the encoded password differs
        // between them.
        String login = "mobile=" + URLEncoder.encode(cipher, "UTF-8") + "&pwd=";
        assertEquals(202, Member.call("/auth/login.do", login + URLEncoder.encode(Des.encode("secret1"), "UTF-8")).getIntValue("code"));
        assertTrue(Member.call("/auth/login.do", login + URLEncoder.encode(Des.encode("better22"), "UTF-8")).getIntValue("code") != 202);
    }

    @Test
    public void accountDeletedFromSettingsIsSignedOutAndBarredHere() throws Exception {
        SettingActivity_ settings = start(SettingActivity_.class, SettingActivity_.intent(app).get());
        settings.findViewById(R.id.accountManagerTv).performClick();
        AccountActivity_ account = start(AccountActivity_.class, shadowOf(settings).getNextStartedActivity());
        // The delete-account row is reached as the last child of the container that holds the
        // modifyPwd row.
        ViewGroup rows = (ViewGroup) account.findViewById(R.id.modifyPwd).getParent();
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        // Taken before the security manager is installed: the delete click opened this
        // confirmation dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        // the screen ends the process after the logout: the exit is stopped here and seen
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so only the process exit is stopped.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception carrying its status, which the catch below
                // checks.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the queued main-thread work, where the logout and exit happen. Reaching fail
            // means no exit was called.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally, so later tests run without it even when an assertion above
            // fails.
            System.setSecurityManager(null);
        }
        // Signed out locally: the stored user id is back to 0.
        assertEquals(0L, new UserPrefs_(app).id().get().longValue());
        // The app was asked to start a screen carrying the logout extra set to true.
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("logout", false));

        // the account is barred from signing in again on this phone
        LoginActivity_ login = start(LoginActivity_.class, new Intent(app, LoginActivity_.class));
        ((EditText) login.findViewById(R.id.mobile)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        // The refusal comes as a dialog. Its message view can be absent while no such dialog
        // exists yet, hence the null check.
        waitFor(() -> {
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return message != null && "已注销登录帐号，暂不提供登录功能".contentEquals(message.getText());
        });
        // The refused login did not store a user again.
        assertEquals(0L, new UserPrefs_(app).id().get().longValue());
    }

    /** Settings' 社交帐号绑定 screen, on a phone with the given outside apps. */
    private AccountSocialActivity_ socialAccounts(String... apps) {
        // Each package is registered as installed, so the screen finds that outside app on the
        // phone.
        for (String pkg : apps) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(installed);
        }
        SettingActivity_ settings = start(SettingActivity_.class, SettingActivity_.intent(app).get());
        // The binding screen is opened from settings, as a user would reach it, instead of being
        // started directly.
        settings.findViewById(R.id.accountBindTv).performClick();
        return start(AccountSocialActivity_.class, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void weiboLinkedFromSettings() throws Exception {
        AccountSocialActivity_ social = socialAccounts("com.sina.weibo");
        View row = social.findViewById(R.id.socialWeico);
        row.performClick();

        // the Weibo app's sign-in screen answers with the account it signed in
        Intent signIn = shadowOf(social).getNextStartedActivityForResult().intent;
        shadowOf(social).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("uid", "wb-77").putExtra("access_token", "wb-token"));
        // The row's tag is set once the binding is done, and that is what the test waits on.
        waitFor(() -> row.getTag() != null);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // A linked row hides its call-to-action state label.
        assertEquals(View.GONE, row.findViewById(R.id.validState).getVisibility());
        JSONObject user = call("/auth/getAccount.do", "").getJSONObject("data").getJSONObject("user");
        assertEquals("wb-77", user.getString("weiboId"));
        // the nickname asked of Weibo with its token
        assertEquals("微博 wb-77", user.getString("weiboNick"));
        assertEquals("微博 wb-77", text(social, R.id.weico_nick));
    }

    @Test
    public void weChatAndQqLinkedFromSettingsEachShowingItsOwnNick() throws Exception {
        // linked to Weibo before, under another nick
        call("/auth/bindThrift.do", "thirdType=3&thirdUid=wb-1&nick=" + URLEncoder.encode("微博的名字", "UTF-8"));
        // Both outside apps are made present, so each row takes its app sign-in path.
        AccountSocialActivity_ social = socialAccounts("com.tencent.mm", "com.tencent.mobileqq");

        // WeChat answers with a code, which the app trades at WeChat for the user
        View weixin = social.findViewById(R.id.socialWeixin);
        weixin.performClick();
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "c9";
        // Builds WeChat's answer with a code and a state made of login_ and the package name.
        // Session.weChatAnswers delivers it to WXEntryActivity.
        answer.state = "login_" + app.getPackageName();
        Session.weChatAnswers(WXEntryActivity.class, answer);
        // Waiting for WeChat's binding to finish before QQ starts keeps the two sign-ins from
        // overlapping.
        waitFor(() -> weixin.getTag() != null);
        // the QQ app's sign-in screen answers with the account it signed in
        View qq = social.findViewById(R.id.socialQq);
        qq.performClick();
        Intent signIn = shadowOf(social).getNextStartedActivityForResult().intent;
        shadowOf(social).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("openid", "qq-9").putExtra("access_token", "t"));
        waitFor(() -> qq.getTag() != null);

        JSONObject user = call("/auth/getAccount.do", "").getJSONObject("data").getJSONObject("user");
        assertEquals("qq-9", user.getString("qqId"));
        // The WeChat nick comes from trading the code, so the test requires only that it is set
        // and that the screen shows the same text.
        assertFalse(user.getString("weixinNick").isEmpty());
        assertEquals(user.getString("weixinNick"), text(social, R.id.weixin_nick));
        // QQ's nick is expected as "QQ " followed by the openid, not the Weibo nick stored
        // earlier.
        assertEquals("QQ qq-9", user.getString("qqNick"));
        assertEquals("QQ qq-9", text(social, R.id.qq_nick));
    }

    @Test
    public void introductionEditedAndStored() throws Exception {
        ModifyUserActivity_ profile = start(ModifyUserActivity_.class, ModifyUserActivity_.intent(app).get());
        profile.findViewById(R.id.intro).performClick();
        // Clicking the intro field opens an edit dialog. Typing into it and pressing the positive
        // button saves the text.
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText("每周跑三次");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen updates only after the save answers, so the test waits on the shown text.
        waitFor(() -> "每周跑三次".equals(text(profile, R.id.intro)));
        assertEquals("每周跑三次", call("/auth/getAccount.do", "").getJSONObject("data").getJSONObject("user").getString("introduction"));
    }

    /** The camera choice hands the camera a content address of the app's provider for the photo. */
    @Test
    public void avatarCameraGetsAContentUri() throws Exception {
        // Storage and camera permissions are granted first, so the screen goes straight to the
        // camera without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        ModifyUserActivity_ profile = start(ModifyUserActivity_.class, ModifyUserActivity_.intent(app).get());
        profile.findViewById(R.id.head).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The camera is started from queued main-thread work, which idle runs before the started
        // intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // EXTRA_OUTPUT holds where the camera should write the photo. Its scheme and authority
        // must be content and the app's fileprovider.
        Uri photo = shadowOf(profile).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://" + app.getPackageName() + ".fileprovider", photo.getScheme() + "://" + photo.getAuthority());
    }

    @Test
    public void myPostsListed() throws Exception {
        for (String title : new String[]{"第一篇", "第二篇"}) {
            // Two posts are added through the API, the second after the first, each with an empty
            // media list.
            call("/postV2/add.do", "postJson=" + URLEncoder.encode("{\"circleId\":\"2\",\"title\":\"" + title + "\",\"content\":\"练习\\n\",\"medias\":[]}", "UTF-8"));
        }
        MinePostActivity_ mine = start(MinePostActivity_.class, MinePostActivity_.intent(app).userId(uid).get());
        RecyclerView list = mine.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 2);
        // Newest first: the second post is listed above the first.
        assertEquals("[第二篇, 第一篇]", texts(list, R.id.titleTextView).toString());
    }

    @Test
    public void interestTagsSavedOnlyWithEveryRequiredGroup() throws Exception {
        TagManagerActivity_ tags = start(TagManagerActivity_.class, TagManagerActivity_.intent(app).get());
        RecyclerView groups = tags.findViewById(R.id.recyclerView);
        // At least two group rows must be bound before tags in rows 0 and 1 can be clicked.
        waitFor(() -> groups.getChildCount() >= 2);
        tag(groups, 0, "经常锻炼");
        menu(tags, R.id.action_save);
        // With only the first group chosen, saving is refused at once with a toast asking for an
        // exercise goal.
        assertEquals("请选择锻炼目标", ShadowToast.getTextOfLatestToast());

        tag(groups, 1, "减脂");
        menu(tags, R.id.action_save);
        // once saved the screen closes, or first offers the courses of the tags chosen
        waitFor(() -> tags.isFinishing() || org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.course_list) != null);
        JSONObject saved = call("/user/manageTag.do", null).getJSONObject("data");
        // The stored choice is read back: only index 2 of base and index 0 of target are checked,
        // the two tags clicked.
        assertEquals("[2]", checked(saved, "base").toString());
        assertEquals("[0]", checked(saved, "target").toString());
    }

    /** The tag's text in the given group row, clicked. */
    private static void tag(RecyclerView groups, int row, String name) {
        // Each group row holds a tagGroup whose first child is the list of that group's tags.
        ViewGroup tagGroup = groups.getChildAt(row).findViewById(R.id.tagGroup);
        RecyclerView tagList = (RecyclerView) tagGroup.getChildAt(0);
        for (int i = 0; i < tagList.getChildCount(); i++) {
            View v = tagList.getChildAt(i);
            // A tag view is either the TextView itself or holds one with id textView. Rows without
            // one are skipped.
            TextView t = v instanceof TextView ? (TextView) v : v.findViewById(R.id.textView);
            if (t != null && name.contentEquals(t.getText())) {
                t.performClick();
                return;
            }
        }
        // Only tags in bound rows are searched, so a name scrolled out of view also ends here.
        throw new AssertionError("no tag " + name);
    }

    /** The indexes of the checked tags of a group. */
    private static List<Integer> checked(JSONObject options, String group) {
        List<Integer> list = new ArrayList<>();
        com.alibaba.fastjson.JSONArray tags = options.getJSONObject(group).getJSONArray("tags");
        // A checked value of 1 marks a chosen tag, and indexes keep server order. For example,
        // checked values 0,0,1 give [2].
        for (int i = 0; i < tags.size(); i++) if (tags.getJSONObject(i).getIntValue("checked") == 1) list.add(i);
        return list;
    }

    @Test
    public void badgesShownGotAndNotYet() throws Exception {
        Bundle args = new Bundle();
        args.putLong("userId", uid);
        // BadgeFragment_ is hosted in the generic page screen by class name, with the userId
        // passed in its arguments.
        PageActivity_ page = start(PageActivity_.class, PageActivity_.intent(app)
                .title("我的勋章").fragmentName(BadgeFragment_.class.getName()).args(args).get());
        RecyclerView list = page.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals("我的勋章", text(page, R.id.custom_title_name));
        // The first row is the heading for badges not yet earned, which counts five for a new
        // account.
        assertEquals("未获得勋章(5枚)", ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void measurementsEnteredOnTheRulersAndStored() throws Exception {
        PersonalInfoFillActivity_ fill = start(PersonalInfoFillActivity_.class, PersonalInfoFillActivity_.intent(app).get());
        int[] rulers = {R.id.bustRv, R.id.armRv, R.id.waistsRv, R.id.hipsRv, R.id.thighRv, R.id.iliacRv};
        // the last measurements are asked for 300 ms after the screen opens
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // Waits until the bust ruler holds a value, meaning the last measurements were applied.
        waitFor(() -> ((com.quadavan.hiyd.welcome.view.RulerWheel) fill.findViewById(R.id.bustRv)).getSelectedValue() != null);
        menu(fill, R.id.action_send);
        // Before any drag, sending is refused with a toast saying the bust must be filled in.
        assertEquals("胸围必须填写", ShadowToast.getTextOfLatestToast());

        for (int id : rulers) {
            View ruler = fill.findViewById(id);
            // Each ruler is dragged 60 px left over ten 100 ms moves, which sets a value on all
            // six.
            drag(ruler, -60, 100);
        }
        String bust = text(fill, R.id.bustTv);
        // The shown value carries its unit, so the numbers below are parsed after removing cm.
        assertTrue(bust, bust.endsWith("cm"));
        // a quick flick, stopped by the finger: the next drag moves the value by itself alone
        View bustRuler = fill.findViewById(R.id.bustRv);
        drag(bustRuler, 100, 20);
        bust = text(fill, R.id.bustTv);
        drag(bustRuler, -60, 100);
        // A slow 60 px drag should move the value by about 0.6, give or take 0.15. For example,
        // 90.0cm should become 90.6cm. A flick still coasting would add to that.
        float moved = Float.parseFloat(text(fill, R.id.bustTv).replace("cm", "")) - Float.parseFloat(bust.replace("cm", ""));
        assertEquals(bust + " dragged 60 px", 0.6, moved, 0.15);
        bust = text(fill, R.id.bustTv);
        menu(fill, R.id.action_send);
        waitFor(fill::isFinishing);
        // Sending closes the screen with RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(fill).getResultCode());
        JSONObject stored = call("/healthReport/getMyInfo.do", null).getJSONObject("data");
        // The value shown last is what the server stored, to within 0.01.
        assertEquals(Float.parseFloat(bust.replace("cm", "")), stored.getFloatValue("bust"), 0.01);
    }

    /** A finger drag across a ruler, step ms between its ten moves, the screen drawn in between. */
    private static void drag(View ruler, int dx, int step) {
        // All events share the down time t, and each move is stamped t + i*step.
        long t = android.os.SystemClock.uptimeMillis();
        float y = ruler.getHeight() / 2f, x = ruler.getWidth() / 2f;
        View screen = ruler.getRootView();
        // An offscreen bitmap the size of the root view lets draw run between moves, so any work
        // the ruler does while drawing happens during the drag.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        ruler.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // The main looper's clock advances by step before each move, so the ruler sees time
            // pass between events.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(step));
            screen.draw(canvas);
            // x advances dx/10 per move. With dx -60, the finger steps 6 px left each time.
            ruler.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * step, android.view.MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
        }
        // The lift comes one step after the last move, at the final x.
        ruler.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 11 * step, android.view.MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void bodyShapeShowsTheLastMeasurements() throws Exception {
        // The shape is submitted straight to the Backend.M service, with user_id and token in the
        // query, so the screen only has to read it.
        Member.call(Backend.M, "/app/submitShape?age=30&height=170&weight=65&bust=90&waists=78&arm=30&iliac=88&hips=95&thigh=55&user_id=" + uid + "&token=" + token, null);
        MyShapeActivity_ shape = start(MyShapeActivity_.class, MyShapeActivity_.intent(app).get());
        // The screen's loaded shape is awaited first, then the labels drawn from it.
        waitFor(() -> shape.bodyShape != null);
        ViewGroup labels = shape.findViewById(R.id.labelLayout);
        waitFor(() -> labels.getChildCount() > 0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < labels.getChildCount(); i++) shown.add(((TextView) labels.getChildAt(i)).getText().toString());
        // Bust 90 must appear in one of the labels.
        assertTrue(shown.toString(), shown.toString().contains("90"));
    }
}
