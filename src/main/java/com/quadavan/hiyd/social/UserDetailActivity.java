/*
 * Shows a user's profile: avatar, nickname, id, city, follow and fan counts, training totals, a
 * follow button and a tabbed pager of that user's pages. Once views are bound, onAfterViews fills
 * the header from a passed UserBean, or starts a nickname lookup if only userName is set, then
 * requests full details by id. Each non-null reply rebuilds userBean, redraws every view and
 * creates the pager adapter if none exists yet. The follow button posts a follow or cancel-follow
 * request, and on success flips the button and posts a FollowChangeEvent, which onEventMainThread
 * uses to shift the shown follow count. targetUid and followCount are kept across recreation as
 * instance state.
 */
package com.quadavan.hiyd.social;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.ToolbarLayout;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.social.adapter.SocialUserDetailPageAdapter;
import com.quadavan.hiyd.social.event.FollowChangeEvent;
import com.quadavan.hiyd.social.model.PersonalInfoResponse;
import com.quadavan.hiyd.social.model.UserBean;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.UIUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import de.greenrobot.event.EventBus;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

@EActivity(R.layout.social_activity_user_detail)
public class UserDetailActivity extends ToolbarBaseActivity {


    /**
     * Optional profile from the caller. When set, its id drives the first pager and the by-id
     * lookup. Each successful info reply replaces it with a new UserBean.
     */
    @Extra
    UserBean userBean;
    /**
     * Nickname used for a lookup only when userBean is null and this is non-empty.
     */
    @Extra
    String userName;
    /**
     * Id for the by-id lookup. It is overwritten by userBean.id when userBean is set, and zero
     * means no by-id request is sent.
     */
    @Extra
    @InstanceState
    long targetUid;

    /**
     * Follow count as last shown. It is seeded from each info reply and shifted by
     * FollowChangeEvent on one's own profile.
     */
    @InstanceState
    long followCount;

    @ViewById
    ToolbarLayout collapsingToolbar;

    @ViewById
    TextView nick;
    @ViewById
    TextView location;
    @ViewById
    TextView userid;
    @ViewById
    TextView follow;
    @ViewById
    TextView fans;
    /**
     * Last non-null info payload from the server.
     */
    PersonalInfoResponse.PersonalInfo personal;
    @ViewById
    ImageView headIv;

    @ViewById
    TextView trainedCalories;
    @ViewById
    TextView trainedTimesCount;
    @ViewById
    TextView trainedTotalDays;
    @ViewById
    TextView trainedTotalTime;
    @ViewById
    TextView followButton;

    RecyclerView.ItemDecoration itemDecoration;

    @ViewById
    TabLayout tabLayout;
    @ViewById
    ViewPager viewpager;


    @AfterViews
    void onAfterViews() {
        // The toolbar title is cleared because the nickname goes into customTitleName instead.
        if (toolbar != null)
            toolbar.setTitle("");
        collapsingToolbar.setListener(isExpanded ->
                customTitleName.setVisibility(isExpanded ? View.VISIBLE : View.INVISIBLE));
        // showUserInfo draws the passed bean at once, or starts the by-nickname request.
        // getUserInfoById then asks for fresh data. With no userBean but a nonzero targetUid, both
        // requests run and each reply redraws the screen.
        showUserInfo();
        getUserInfoById();

        // The pager is built here only when an id is already known. Otherwise the info reply
        // builds it, and its null-adapter check keeps this to one adapter.
        if(userBean != null) {
            viewpager.setAdapter(new SocialUserDetailPageAdapter(getSupportFragmentManager(), userBean.id, false));
            // Keeps up to three pages on each side of the current one alive, so switching tabs
            // does not rebuild them.
            viewpager.setOffscreenPageLimit(3);
            setupTabLayout();
        }
    }

    @Click
    void follow(){
        if(userBean != null){
            // followOrFans 0 opens the list of people this user follows, and the fans handler
            // below passes 1 for followers.
            FollowActivity_.intent(getActivity()).extra("title", "关注列表").extra("followOrFans", 0).extra("userId", userBean.id).start();
        }
    }

    @Click
    void fans(){
        if(userBean != null){
            FollowActivity_.intent(getActivity()).extra("title", "粉丝列表").extra("followOrFans", 1).extra("userId", userBean.id).start();
        }
    }

    @Click
    void followButton(){
        // Selected means currently following. This value picks the endpoint and is captured so the
        // callback can tell which request it answers.
        final boolean wasFollowing = followButton.isSelected();
        String url = HiApplication.DOMAIN + (wasFollowing ? "/relationship/cancelFollow.do" : "/relationship/follow.do");
        FormBody body = new FormBody.Builder()
                .add("targetUid", String.valueOf(userBean.id))
                .build();

        Request request = new Request.Builder().url(url).post(body).build();
        OKHttp okHttp = new OKHttp.Builder(this).cacheType(0).build();
        okHttp.enqueue(request, new ResponseCallback<BaseEntity>() {
            @Override
            public void onResponse(int taskId, BaseEntity result) throws Exception {
                // Only task id 0 updates the UI, and only while the button still shows the state
                // the tap saw, so the reply to a second quick tap changes nothing. The button
                // state is set from which URL was sent.
                if (taskId == 0 && followButton.isSelected() == wasFollowing) {
                    // A follow request was sent, so the button becomes selected and an event with
                    // addOrRemove +1 is posted. The else branch does the reverse with -1.
                    if (!wasFollowing) {
                        followButton.setSelected(true);
                        followButton.setText("取消关注");
                        Toast.makeText(getActivity(), "关注成功", Toast.LENGTH_SHORT).show();

                        FollowChangeEvent event = new FollowChangeEvent();
                        event.addOrRemove = 1;
                        event.id = userBean.id;
                        EventBus.getDefault().post(event);
                    } else {
                        followButton.setSelected(false);
                        followButton.setText("关注");
                        Toast.makeText(getActivity(), "取关成功", Toast.LENGTH_SHORT).show();

                        FollowChangeEvent event = new FollowChangeEvent();
                        event.addOrRemove = -1;
                        event.id = userBean.id;
                        EventBus.getDefault().post(event);
                    }
                }
            }
        });

    }
    @Pref
    UserPrefs_ userPrefs_;

    /**
     * Runs on the main thread. Only when viewing one's own profile is the follow count shifted, by
     * addOrRemove applied to the stored count. Example: followCount 10 with event -1 shows 9.
     * Repeated events add up, because followCount is updated each time. Throws a
     * NullPointerException if userBean is still null.
     */
    public void onEventMainThread(FollowChangeEvent event)//ThreadMode is main
    {
        if ((userBean.id == userPrefs_.id().get())) {
            followCount += event.addOrRemove;
            setTextViewSpannable(follow,String.valueOf(followCount),"\n关注",18);
        }
    }


    /**
     * Fills the header from the passed bean: rounded avatar if a URL exists, nickname in both the
     * body and the toolbar title, and the id. The city stays hidden until an info reply supplies
     * it. With no bean, it falls back to the nickname lookup.
     */
    private void showUserInfo() {
        if (userBean != null) {
            String url = userBean.head;
            if (!TextUtils.isEmpty(url)) {
                Glide.with(this)
                        .load(url)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(200)))
                        .into(headIv);
            }
            nick.setText(userBean.nick);
            customTitleName.setText(userBean.nick);
            // For example, an id of 42 renders as "ID: 42".
            userid.setText(String.format("ID: %d", userBean.id));
            location.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(userName)) {
            getUserInfoByName();
        }
    }

    /**
     * Tabs are linked only after the pager has an adapter. Both places that set an adapter call
     * this afterwards.
     */
    private void setupTabLayout() {
        if (viewpager != null && viewpager.getAdapter() != null) {
            tabLayout.setupWithViewPager(viewpager);
        }
    }

    @ViewById
    AppBarLayout appBarLayout;

    @Override
    protected void onDestroy() {
        // The adapter is detached before super.onDestroy, so the pager drops its pages while the
        // activity is still alive.
        if (viewpager != null) {
            viewpager.setAdapter(null);
        }
        super.onDestroy();
        userBean = null;
        itemDecoration = null;
    }

    /**
     * The first part is sized at textSize in dp (AbsoluteSizeSpan with dip true), and second is
     * appended unstyled. For example, ("12", "\n…", 18) shows 12 at 18dp with the label on the
     * next line at the view's own size.
     */
    private void setTextViewSpannable(TextView textView, String text, String second, int textSize) {
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        SpannableString toopleTvSpannableString = new SpannableString(text);
        toopleTvSpannableString.setSpan(new AbsoluteSizeSpan(textSize, true), 0, toopleTvSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.append(toopleTvSpannableString).append(second);
        textView.setText(spannable);
    }

    private void getUserInfoByName() {
        // HttpUrl encodes the nickname as a query parameter, so spaces or non-ASCII characters are
        // escaped.
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/user/personalInfoByNick.do").newBuilder();
        builder.addQueryParameter("nick", userName);
        getUserInfo(builder);
    }

    private void getUserInfoById() {
        // An id from userBean takes precedence over the targetUid extra or restored value.
        if(userBean != null){
            targetUid = userBean.id;
        }
        if (targetUid != 0) {
            HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/user/personalInfo.do").newBuilder();
            builder.addQueryParameter("pid", String.valueOf(targetUid));
            getUserInfo(builder);
        }
    }

    /**
     * Sends a GET through OKHttp and redraws from the reply. A reply whose obj is null returns
     * early and leaves every view and field as it was.
     */
    private void getUserInfo(HttpUrl.Builder builder) {
        Request request = new Request.Builder().url(builder.build()).build();
        OKHttp okHttp = new OKHttp.Builder(this).cacheType(3).build();
        okHttp.enqueue(request, new ResponseCallback<PersonalInfoResponse>() {
            @Override
            public void onResponse(int i, PersonalInfoResponse response) throws Exception {
                personal = response.obj;
                if (personal == null) {
                    return;
                }
                // Rebuilding userBean from the reply lets the follow, fans and follow-button
                // handlers and the event handler work after a by-nickname lookup too.
                targetUid = personal.uid;
                userBean = new UserBean();
                userBean.id = targetUid;
                userBean.nick = personal.nick;
                userBean.head = personal.head;

                // The server value replaces followCount, discarding any shifts made earlier by
                // follow events.
                followCount = personal.followCount;

                String url = personal.head;
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(getActivity())
                            .load(url)
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(200)))
                            .into(headIv);
                }
                nick.setText(personal.nick);
                nick.setCompoundDrawablePadding(UIUtils.dip2px(5));
                // Gender 2 puts the female icon right of the nickname, 1 the male icon, and any
                // other value clears the drawables.
                if(personal.gender == 2){
                    nick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_post_list_female, 0);
                }else if(personal.gender == 1){
                    nick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_post_list_male, 0);
                }
                else{
                    nick.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                customTitleName.setText(personal.nick);
                userid.setText(String.format("ID: %d", personal.uid));
                // Null and empty city are treated alike: both hide the location view.
                String city = TextUtils.isEmpty(personal.inCity) ? "" : personal.inCity;
                if (!TextUtils.isEmpty(city)) {
                    location.setText(city);
                    location.setVisibility(View.VISIBLE);
                } else {
                    location.setVisibility(View.GONE);
                }
                setTextViewSpannable(follow, String.valueOf(personal.followCount), "\n关注", 18);
                setTextViewSpannable(fans, String.valueOf(personal.fansCount), "\n粉丝", 18);

                // Only the last character, the unit suffix, is set to 14dp. For example, 30 days
                // gives a three-character string whose third character is small.
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(String.format("%d天", personal.trainedTotalDays));
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(14, true), spannableStringBuilder.length()-1, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                trainedTotalDays.setText(spannableStringBuilder);
                setTextViewSpannable(trainedTimesCount, String.valueOf(personal.trainedTimesCount), "次", 18);
                setTextViewSpannable(trainedTotalTime, String.valueOf(personal.trainedTotalTime / 60), "分钟", 18);
                setTextViewSpannable(trainedCalories, String.valueOf(personal.trainedCalories), "千卡", 18);

                // -1 hides the button but keeps its space (INVISIBLE). 0 and 1 show it unselected
                // or selected. Any other value leaves it as it was.
                switch (personal.following) {
                    case -1:
                        followButton.setVisibility(View.INVISIBLE);
                        break;
                    case 0:
                        followButton.setVisibility(View.VISIBLE);
                        followButton.setSelected(false);
                        followButton.setText("关注");
                        break;
                    case 1:
                        followButton.setVisibility(View.VISIBLE);
                        followButton.setSelected(true);
                        followButton.setText("取消关注");
                        break;
                    default:
                        break;
                }
                // An adapter is created only when onAfterViews had no userBean, using the id just
                // resolved from the reply.
                if(viewpager.getAdapter() == null){
                    viewpager.setAdapter(new SocialUserDetailPageAdapter(getSupportFragmentManager(), targetUid, false));
                    setupTabLayout();
                }
            }
        });
    }
}
