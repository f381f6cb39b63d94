/*
 * Robolectric tests for the social circle screens: circle lists, circle detail and joining,
 * writing posts, post detail with likes, favourites, comments, reports, deletion and sharing,
 * profiles and follow lists, search, the collection and the circle header's essence and master
 * screens. A fresh Session is signed up before each test, and its uid and token authenticate the
 * direct server calls that set up or verify state. Those calls go through get or Member.call, and
 * backend.State is read directly for shares. Other users are created with Member.join to follow,
 * write or be found. Screens are started from intents built with the generated builders. waitFor
 * polls until asynchronous loads show, and captured started intents or delivered results carry the
 * flow to the next screen.
 */
package com.quadavan.hiyd.social;

import static com.quadavan.hiyd.bb.Session.texts;
import static com.quadavan.hiyd.bb.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.Session;
import com.quadavan.hiyd.common.activity.PageActivity_;
import com.quadavan.hiyd.common.social.WBShareActivity;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.social.model.UserBean;
import com.quadavan.hiyd.social.v2.CircleDetailActivity_;
import com.quadavan.hiyd.social.v2.MyCollectionActivity_;
import com.quadavan.hiyd.social.v2.PostDetailActivity_;
import com.quadavan.hiyd.social.v2.fragment.CircleFragment_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import backend.State;

/**
 * The social circle jobs through their screens, started the way the drawer and the
 * other screens start them, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    /**
     * The user signed up for the current test; its uid and token go on every authenticated call.
     */
    private Session me;
    private Application app;

    /**
     * Runs before each test, so no test sees another's follows, posts or favourites made as this
     * user.
     */
    @Before
    public void setUp() throws Exception {
        me = Session.signUp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Adds uid and token with "&" when a query already exists and "?" otherwise. For example,
     * "/circle/detail.do?circleId=1" becomes "/circle/detail.do?circleId=1&uid=…&token=…". Passes
     * null as the second argument to Member.call and returns only the "data" object.
     */
    private JSONObject get(String pathAndQuery) throws Exception {
        return Member.call(pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + "uid=" + me.uid + "&token=" + me.token, null)
                .getJSONObject("data");
    }

    static Toolbar toolbar(Activity screen) {
        return screen.findViewById(R.id.toolbar);
    }

    /**
     * setup() runs create, start and resume and makes the screen visible, so views can be clicked
     * at once.
     */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void circlePageListsMyCirclesThenTheRecommended() throws Exception {
        // Joins circle 3 through the API before the page opens, so it shows up among the user's
        // own circles. The form body carries the circle id.
        Member.call("/circle/join.do?&uid=" + me.uid + "&token=" + me.token, "circleId=3");
        Bundle args = new Bundle();
        // The "page" flag is passed to CircleFragment_ through the page activity's args.
        args.putBoolean("page", true);
        PageActivity_ page = start(PageActivity_.class, PageActivity_.intent(app)
                .title("我的圈子").fragmentName(CircleFragment_.class.getName()).args(args).get());
        RecyclerView list = page.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 3);
        List<String> names = texts(list, R.id.nameTextView);
        // The joined circle comes first and the recommended circles follow it.
        assertEquals("跑步爱好者", names.get(0));
        assertTrue(names.toString(), names.contains("减脂打卡"));
    }

    @Test
    public void circleJoinedThenAPostWrittenIntoItIsListed() throws Exception {
        new UserPrefs_(app).edit().defaultHead().put(0).apply();
        CircleDetailActivity_ circle = start(CircleDetailActivity_.class,
                CircleDetailActivity_.intent(app).circleId(1).circleName("减脂打卡").get());
        RecyclerView list = circle.findViewById(R.id.recyclerView);
        // the header, then the circle's 4 posts
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        View goPost = circle.findViewById(R.id.go_post);
        // The write-post button stays hidden until the user has joined the circle.
        assertEquals(View.GONE, goPost.getVisibility());

        circle.findViewById(R.id.followButton).performClick();
        waitFor(() -> goPost.getVisibility() == View.VISIBLE);
        // The server confirms the join the button made.
        assertEquals(1, get("/circle/detail.do?circleId=1").getIntValue("joining"));

        goPost.performClick();
        // The composer is started for a result; its intent is kept so the result can be delivered
        // back to the circle screen later.
        Intent toPost = shadowOf(circle).getNextStartedActivityForResult().intent;
        PostActivity_ post = start(PostActivity_.class, toPost);
        ((EditText) post.findViewById(R.id.title)).setText("第一次打卡");
        RecyclerView editor = post.findViewById(R.id.recyclerView);
        // The editor starts with a single EditText child that holds the body text.
        waitFor(() -> editor.getChildCount() == 1);
        ((EditText) editor.getChildAt(0)).setText("今天跑了五公里");
        post.findViewById(R.id.post).performClick();
        waitFor(post::isFinishing);
        // A successful post closes the composer with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());

        // Robolectric does not route results between screens, so the result is handed back by
        // hand. The circle then reloads with one more item: the header plus five posts.
        shadowOf(circle).receiveResult(toPost, Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        // Scrolling brings the new post's row into layout so its title can be read.
        list.scrollToPosition(1);
        waitFor(() -> texts(list, R.id.titleTextView).contains("第一次打卡"));
        JSONArray mine = get("/postV2/getListByUid.do?targetUid=" + me.uid).getJSONArray("posts");
        // The server stores the body with a trailing newline.
        assertEquals("今天跑了五公里\n", mine.getJSONObject(0).getString("content"));
    }

    @Test
    public void postTextTheServerRefusesKeepsTheScreenOpen() throws Exception {
        PostActivity_ post = start(PostActivity_.class,
                PostActivity_.intent(app).circleId(1).get());
        View send = post.findViewById(R.id.post);
        send.performClick();
        // An empty post is refused on the device with a toast.
        assertEquals("内容为空不能发布", ShadowToast.getTextOfLatestToast());

        RecyclerView editor = post.findViewById(R.id.recyclerView);
        waitFor(() -> editor.getChildCount() == 1);
        ((EditText) editor.getChildAt(0)).setText("找我代购运动鞋");
        // The server refuses this text: the button is enabled again, the screen stays open, the
        // toast asks for the text to be edited and nothing is stored.
        send.performClick();
        waitFor(send::isEnabled);
        assertFalse(post.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("编辑文字"));
        assertEquals(0, get("/postV2/getListByUid.do?targetUid=" + me.uid).getJSONArray("posts").size());

        // a picked picture whose file is gone cannot be uploaded: the post button comes back
        post.findViewById(R.id.photo).performClick();
        Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
        // Points at a file in the temp directory that is never created.
        File gone = new File(app.getExternalFilesDir("temp"), "1700000000000.jpg");
        // The picker's answer carries the picture's path under the "file" extra.
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("file", gone.getPath()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(send::isEnabled);
        send.performClick();
        // Once the failed upload gives up, the button is enabled and shows its label "发布" again.
        waitFor(() -> send.isEnabled() && "发布".contentEquals(((TextView) send).getText()));
        assertFalse(post.isFinishing());
        assertEquals(0, get("/postV2/getListByUid.do?targetUid=" + me.uid).getJSONArray("posts").size());
    }

    /** The list scrolled to its end, as a reader on a phone does to reach the comments below the post. */
    private static RecyclerView end(RecyclerView list) {
        // Scrolls only when there is an adapter with at least one item. It returns the same list,
        // so it can be passed straight into texts.
        if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return list;
    }

    @Test
    public void postLikedFavouredAndCommented() throws Exception {
        PostDetailActivity_ detail = start(PostDetailActivity_.class, PostDetailActivity_.intent(app).postId(1).get());
        TextView like = detail.findViewById(R.id.like);
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        // the post's 2 comments come after its text
        waitFor(() -> texts(end(list), R.id.text).size() == 2);
        // The post starts with two likes; a successful like activates the view and bumps the count
        // to 3.
        assertEquals("2", like.getText().toString());
        assertEquals("教练阿杰", ((TextView) detail.findViewById(R.id.name)).getText().toString());

        like.performClick();
        waitFor(like::isActivated);
        assertEquals("3", like.getText().toString());
        // The favourite control is the menu item's action view, not the item itself, so the view
        // is clicked.
        View fav = toolbar(detail).getMenu().findItem(R.id.action_fav).getActionView();
        fav.performClick();
        waitFor(fav::isActivated);

        ((EditText) detail.findViewById(R.id.commentEt)).setText("学到了");
        // Sends the text typed into commentEt as a new comment.
        detail.findViewById(R.id.postCommentTv).performClick();
        waitFor(() -> texts(end(list), R.id.text).contains("学到了"));

        JSONObject after = get("/postV2/detail.do?postId=1");
        // supporting and favoring are the current user's own like and favourite flags;
        // supportCount and commentCount are the post's totals.
        assertEquals(1, after.getIntValue("supporting"));
        assertEquals(1, after.getIntValue("favoring"));
        assertEquals(3, after.getJSONObject("post").getIntValue("supportCount"));
        assertEquals(3, after.getJSONObject("post").getIntValue("commentCount"));
    }

    /** Tapping a commenter's head opens that commenter's profile. */
    @Test
    public void commenterHeadOpensTheirProfile() throws Exception {
        PostDetailActivity_ detail = start(PostDetailActivity_.class, PostDetailActivity_.intent(app).postId(1).get());
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        waitFor(() -> texts(end(list), R.id.text).contains("热量缺口怎么算？"));
        // Clicks the head of every row whose comment text matches; the profile intent checked
        // below is the next one started.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.text);
            if (text != null && "热量缺口怎么算？".contentEquals(text.getText())) row.findViewById(R.id.head).performClick();
        }
        Intent profile = shadowOf(detail).getNextStartedActivity();
        assertEquals(UserDetailActivity_.class.getName(), profile.getComponent().getClassName());
        // The intent carries the commenter as a UserBean; the fixture's commenter is user 4.
        assertEquals(4, ((UserBean) profile.getSerializableExtra("userBean")).id);
    }

    @Test
    public void profileFollowedThenListedAmongMyFollowing() throws Exception {
        UserDetailActivity_ profile = start(UserDetailActivity_.class, UserDetailActivity_.intent(app).targetUid(2).get());
        TextView follow = profile.findViewById(R.id.followButton);
        waitFor(() -> "教练阿杰".contentEquals(((TextView) profile.findViewById(R.id.nick)).getText()));
        follow.performClick();
        // A followed profile's button turns selected and reads "取消关注".
        waitFor(follow::isSelected);
        assertEquals("取消关注", follow.getText().toString());

        Intent intent = FollowActivity_.intent(app)
                .extra("title", "关注列表").extra("followOrFans", 0).extra("userId", Long.valueOf(me.uid)).get();
        FollowActivity_ following = start(FollowActivity_.class, intent);
        RecyclerView list = following.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("[教练阿杰]", texts(list, R.id.nickTv).toString());
    }

    @Test
    public void fansListShowsWhoFollowedMe() throws Exception {
        Member wang = Member.join("小王");
        // Another user follows the current one, so the current user gains exactly one fan.
        wang.post("/relationship/follow.do", "targetUid=" + me.uid);

        Intent intent = FollowActivity_.intent(app)
                .extra("title", "粉丝列表").extra("followOrFans", 1).extra("userId", Long.valueOf(me.uid)).get();
        FollowActivity_ fans = start(FollowActivity_.class, intent);
        RecyclerView list = fans.findViewById(R.id.recyclerView);
        // Waits both for the adapter's single item and for the row to be laid out, so its nickname
        // can be read.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("[小王]", texts(list, R.id.nickTv).toString());
        assertEquals("粉丝列表", ((TextView) fans.findViewById(R.id.custom_title_name)).getText().toString());
    }

    /** The search screen after searching the word. */
    private SearchActivity_ search(String word) {
        // Types the word and submits; callers wait for the results themselves.
        SearchActivity_ search = start(SearchActivity_.class, SearchActivity_.intent(app).get());
        ((EditText) search.findViewById(R.id.search)).setText(word);
        search.findViewById(R.id.submit).performClick();
        return search;
    }

    /** The result list of the pager that comes to show the text in the view of that id. */
    private static RecyclerView results(ViewPager pager, int id, String text) throws InterruptedException {
        RecyclerView[] found = new RecyclerView[1];
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                RecyclerView l = pager.getChildAt(i).findViewById(R.id.recyclerView);
                if (texts(l, id).contains(text)) found[0] = l;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void searchFindsPostsThenCircles() throws Exception {
        ViewPager pager = search("减脂").findViewById(R.id.view_pager);
        // The first pager child is the posts tab, with three matching posts.
        RecyclerView posts = pager.getChildAt(0).findViewById(R.id.recyclerView);
        waitFor(() -> posts.getChildCount() == 3);
        assertTrue(texts(posts, R.id.textView).contains("减脂期怎么吃"));

        // Tab 2 is the circles tab.
        pager.setCurrentItem(2);
        results(pager, R.id.textView, "减脂打卡");
    }

    /** The screen turned before searching: the tab in sight still shows the results. */
    @Test
    public void searchAfterTheScreenTurnedShowsResults() throws Exception {
        org.robolectric.android.controller.ActivityController<SearchActivity_> controller =
                Robolectric.buildActivity(SearchActivity_.class, SearchActivity_.intent(app).get()).setup();
        // recreate() rebuilds the activity as on a configuration change; controller.get() then
        // returns the new instance.
        controller.recreate();
        SearchActivity_ search = controller.get();
        ((EditText) search.findViewById(R.id.search)).setText("减脂");
        search.findViewById(R.id.submit).performClick();
        results(search.findViewById(R.id.view_pager), R.id.textView, "减脂期怎么吃");
    }

    /** The search screen left before its tabs' (empty) histories are read back: it closes without failing. */
    @Test
    public void searchLeftBeforeItsHistoryIsReadCloses() throws Exception {
        List<Runnable> reads = new java.util.ArrayList<>();
        // While the executor is swapped, background tasks the screen starts during setup are only
        // queued, not run.
        org.androidannotations.api.BackgroundExecutor.setExecutor(reads::add);
        org.robolectric.android.controller.ActivityController<SearchActivity_> controller;
        try {
            controller = Robolectric.buildActivity(SearchActivity_.class, SearchActivity_.intent(app).get()).setup();
        } finally {
            // Restored in finally so that later code, and other tests, get the default executor
            // even if setup throws.
            org.androidannotations.api.BackgroundExecutor.setExecutor(org.androidannotations.api.BackgroundExecutor.DEFAULT_EXECUTOR);
        }
        // At least one background read must have been queued during setup.
        assertFalse(reads.isEmpty());
        // the histories read, their answers not yet shown when the screen is left
        for (Runnable read : reads) read.run();
        // The screen is taken down to destroyed before the main looper runs the answers the reads
        // posted. The test passes if nothing throws.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user found by search opens their profile. */
    @Test
    public void userFoundBySearchOpensTheirProfile() throws Exception {
        SearchActivity_ search = search("阿杰");
        ViewPager pager = search.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        // Tab 1 lists users; the first result row is clicked.
        results(pager, R.id.nickTv, "教练阿杰").getChildAt(0).performClick();
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(UserDetailActivity_.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the found user as a UserBean with id 2.
        assertEquals(2, ((UserBean) profile.getSerializableExtra("userBean")).id);
    }

    @Test
    public void favouriteIsListedInMyCollection() throws Exception {
        // Favourites post 5 through the API, then checks that the collection screen lists it.
        Member.call("/favorite/add.do?&uid=" + me.uid + "&token=" + me.token, "postId=5");
        MyCollectionActivity_ mine = start(MyCollectionActivity_.class, MyCollectionActivity_.intent(app).userId(me.uid).get());
        RecyclerView list = mine.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("[下犬式要点]", texts(list, R.id.titleTextView).toString());
    }

    @Test
    public void circlePostsPagedToTheirEnd() throws Exception {
        Member writer = Member.join("跑团团长");
        // Twenty-five posts in circle 3, more than one page of 20.
        for (int i = 1; i <= 25; i++) writer.write(3, "第" + i + "次晨跑", "配速五分");
        CircleDetailActivity_ circle = start(CircleDetailActivity_.class, CircleDetailActivity_.intent(app).circleId(3).get());
        RecyclerView list = circle.findViewById(R.id.recyclerView);
        // the header and the first page of 20
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        // Scrolls to the bottom up to 20 times, stopping once all 27 items are in. Idling the
        // looper and sleeping give each next-page request time to return. The count is the header
        // plus 26 posts: the 25 new ones and the circle's own one.
        for (int i = 0; i < 20 && list.getAdapter().getItemCount() < 27; i++) {
            list.scrollBy(0, 100000);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // 25 new posts and the circle's own one
        assertEquals(27, list.getAdapter().getItemCount());
    }

    @Test
    public void myPostDeletedFromItsShareSheetAndOthersReported() throws Exception {
        Member writer = Member.join("小李");
        // write returns the new post's id.
        long theirs = writer.write(1, "别人的帖子", "内容");
        // The current user's post is created through the raw add.do call, with the post JSON
        // URL-encoded into the postJson form field.
        long mine = Member.call("/postV2/add.do?&uid=" + me.uid + "&token=" + me.token,
                "postJson=" + java.net.URLEncoder.encode("{\"circleId\":\"1\",\"title\":\"我的帖子\",\"content\":\"内容\\n\",\"medias\":[]}", "UTF-8"))
                .getJSONObject("data").getLongValue("postId");

        PostDetailActivity_ other = start(PostDetailActivity_.class, PostDetailActivity_.intent(app).postId(theirs).get());
        waitFor(() -> "小李".contentEquals(((TextView) other.findViewById(R.id.name)).getText()));
        // The "more" action opens the share sheet. The same report view reads "举报" on another
        // user's post and "删除" on the user's own post.
        toolbar(other).getMenu().performIdentifierAction(R.id.action_more, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("举报", ((TextView) sheet.findViewById(R.id.report)).getText().toString());
        sheet.findViewById(R.id.report).performClick();
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

        PostDetailActivity_ own = start(PostDetailActivity_.class, PostDetailActivity_.intent(app).postId(mine).get());
        // The like view's tag being set is the sign that the post has loaded.
        waitFor(() -> own.findViewById(R.id.like).getTag() != null);
        toolbar(own).getMenu().performIdentifierAction(R.id.action_more, 0);
        TextView delete = ShadowDialog.getLatestDialog().findViewById(R.id.report);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        // the deleted post's screen closes on the PostDeleteEvent
        waitFor(own::isFinishing);
        // The post is gone on the server as well.
        assertEquals(0, get("/postV2/getListByUid.do?targetUid=" + me.uid).getJSONArray("posts").size());
    }

    @Test
    public void postSharedToQqAndWeiboIsCountedOnceWeChatAsksForItsApp() throws Exception {
        PostDetailActivity_ detail = start(PostDetailActivity_.class, PostDetailActivity_.intent(app).postId(1).get());
        waitFor(() -> detail.findViewById(R.id.like).getTag() != null);
        toolbar(detail).getMenu().performIdentifierAction(R.id.action_more, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.weixin).performClick();
        // With no WeChat client installed, the share stops at a toast.
        assertEquals("请安装客户端才能继续分享", ShadowToast.getTextOfLatestToast());

        // with the QQ app present the post and its picture go to QQ's share screen, whose answer counts the share
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering the package makes the QQ client visible to the package manager, so the QQ
        // share path is taken.
        shadowOf(app.getPackageManager()).installPackage(qq);
        toolbar(detail).getMenu().performIdentifierAction(R.id.action_more, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.qq).performClick();
        // The sheet closes as soon as a channel is picked.
        assertFalse(sheet.isShowing());
        // peek waits without taking the intent off the list; the following get takes it.
        waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        Intent share = shadowOf(detail).getNextStartedActivityForResult().intent;
        // the post's picture, fetched to a local file for QQ
        assertEquals(1, detail.getExternalFilesDir("temp").list().length);
        // An answer with ret 0 counts the share once, recorded with channel "2".
        shadowOf(detail).receiveResult(share, Activity.RESULT_OK, new Intent().putExtra("ret", 0));
        waitFor(() -> State.where("shares", "postId", 1).size() == 1);
        assertEquals("2", State.where("shares", "postId", 1).get(0).getString("channel"));

        // so is one to Weibo, whose app answers through the app's WBShareActivity
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(app.getPackageManager()).installPackage(weibo);
        toolbar(detail).getMenu().performIdentifierAction(R.id.action_more, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.weibo).performClick();
        // (QQ's share screen, started for a result, is still on the list of started screens)
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null
                && "com.sina.weibo".equals(shadowOf(detail).peekNextStartedActivity().getPackage()));
        assertEquals("com.sina.weibo", shadowOf(detail).getNextStartedActivity().getPackage());
        // Starting WBShareActivity with errCode 0 stands for the app's answer, which records the
        // second share.
        start(WBShareActivity.class, new Intent(app, WBShareActivity.class).putExtra("errCode", 0));
        waitFor(() -> State.where("shares", "postId", 1).size() == 2);

        // a long post goes to Weibo under its title, its text cut so that with the link it fits 140
        String title = "我的半年减脂经历：从八十公斤到六十五公斤";
        long id = Member.join("老周").write(1, title,
                "每天早上六点起床慢跑五公里，晚上再做半小时力量训练。每天早上六点起床慢跑五公里，晚上再做半小时力量训练。每天早上六点起床慢跑五公里，晚上再做半小时力量训练。每天早上六点起床慢跑五公里，晚上再做半小时力量训练。每天早上六点起床慢跑五公里，晚上再做半小时力量训练。");
        PostDetailActivity_ longPost = start(PostDetailActivity_.class, PostDetailActivity_.intent(app).postId(id).get());
        waitFor(() -> longPost.findViewById(R.id.like).getTag() != null);
        toolbar(longPost).getMenu().performIdentifierAction(R.id.action_more, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.weibo).performClick();
        waitFor(() -> shadowOf(longPost).peekNextStartedActivity() != null
                && "com.sina.weibo".equals(shadowOf(longPost).peekNextStartedActivity().getPackage()));
        String text = shadowOf(longPost).getNextStartedActivity().getStringExtra("text");
        // The post's link as the share text should carry it, built from DOMAIN_M and the post id.
        String link = HiApplication.DOMAIN_M + "/sns/post2?id=" + id;
        assertTrue(text, text.startsWith(title + " "));
        assertTrue(text, text.contains(link) && text.indexOf(link) == text.lastIndexOf(link));
        // Apart from the space and the link, the text may be at most 140 characters long.
        assertTrue(text, text.replace(" " + link, "").length() <= 140);
    }

    @Test
    public void circleHeaderOpensItsEssenceAndItsMasters() throws Exception {
        CircleDetailActivity_ circle = start(CircleDetailActivity_.class, CircleDetailActivity_.intent(app).circleId(1).get());
        View cover = circle.findViewById(R.id.coverImageView);
        // The header is ready when the cover's parent is visible and the first essence title has
        // been filled.
        waitFor(() -> ((View) cover.getParent()).getVisibility() == View.VISIBLE
                && "减脂新手先看这篇".contentEquals(((TextView) circle.findViewById(R.id.essenceOne)).getText()));
        cover.performClick();
        com.quadavan.hiyd.social.v2.EssencePostActivity_ essence = start(com.quadavan.hiyd.social.v2.EssencePostActivity_.class,
                shadowOf(circle).getNextStartedActivity());
        RecyclerView catalogs = essence.findViewById(R.id.recyclerView);
        waitFor(() -> catalogs.getChildCount() == 6);
        // Catalog headings and their posts are listed in one sequence, each heading followed by
        // its posts.
        assertEquals("[入门必读, 减脂新手先看这篇, 一周训练安排, 我的三十天打卡, 饮食, 减脂期怎么吃]", texts(catalogs, R.id.titleTextView).toString());

        circle.findViewById(R.id.masterLayout).performClick();
        com.quadavan.hiyd.social.v2.CircleMasterActivity_ masters = start(com.quadavan.hiyd.social.v2.CircleMasterActivity_.class,
                shadowOf(circle).getNextStartedActivity());
        RecyclerView rank = masters.findViewById(R.id.recyclerView);
        // The circle has two masters, ranked by activity score.
        waitFor(() -> rank.getChildCount() == 2);
        // 10 a post in the circle and 1 a like on them
        assertEquals("[教练阿杰, 瑜伽小美]", texts(rank, R.id.nickTextView).toString());
        assertEquals("活跃度 22", ((TextView) rank.getChildAt(0).findViewById(R.id.scoreTextView)).getText().toString());
    }
}
