/*
 * Shows the signed-in user's profile page: a collapsing header filled from stored user
 * preferences, post, follow and fan counts fetched from the server, and a tabbed pager of child
 * pages. onAfterViews wires the header collapse, pull-to-refresh and status bar padding, then
 * shows the cached profile fields and requests fresh counts. The handlers named onEventMainThread
 * patch the follow count, post count, unread badge and header in place, without a new request.
 * followCount is kept apart from personal so that follow changes add up between fetches.
 * Pull-to-refresh reloads the counts and asks the matching child page to refresh.
 */
package com.quadavan.hiyd.personal.fragment;

import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.NonMotionViewPager;
import com.quadavan.hiyd.message.GroupListActivity_;
import com.quadavan.hiyd.message.event.MessageCountEvent;
import com.quadavan.hiyd.personal.ModifyUserActivity_;
import com.quadavan.hiyd.personal.adapter.UserDetailPageAdapter;
import com.quadavan.hiyd.personal.event.RefreshUserEvent;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.settings.SettingActivity_;
import com.quadavan.hiyd.social.FollowActivity_;
import com.quadavan.hiyd.social.event.FollowChangeEvent;
import com.quadavan.hiyd.social.event.PostDeleteEvent;
import com.quadavan.hiyd.social.model.PersonalInfoResponse;
import com.quadavan.library.BaseLazyFragment;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.UIUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * 我的 首页
 */
public class IndexFragment extends BaseLazyFragment {

	/**
	 * View references bound by IndexFragment_ in onViewChanged and set to null in its
	 * onDestroyView, so they are only usable between those two calls.
	 */
	Toolbar toolbar;
    TextView customTitleName;
    ImageView headIv;
    TextView nick;
    TextView location;
    TextView userid;
    TextView social;
    TextView follow;
    TextView fans;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;
    TextView unread;
    TabLayout tabLayout;
    NonMotionViewPager viewpager;
    PtrFrameLayout ptrFrameLayout;

    UserPrefs_ userPrefs;

    /**
     * Running follow count: reset from each server response, shifted by FollowChangeEvent, and
     * saved across recreation by IndexFragment_.
     */
    long followCount;

    /**
     * True only while the app bar is fully expanded; it gates pull-to-refresh so pulling down
     * while collapsed scrolls the header instead.
     */
    private boolean isTop;
    /**
     * Last profile from the server; null before the first response or when a response carried no
     * profile.
     */
    PersonalInfoResponse.PersonalInfo personal;

    /**
     * Called by IndexFragment_ once views are bound; appBarLayout, customTitleName and
     * ptrFrameLayout must be non-null here.
     */
    void onAfterViews(){
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                //折叠到1/2向上滑
                if(Math.abs(i) > (appBarLayout.getHeight() / 2)){
                    customTitleName.setVisibility(View.VISIBLE);
                }else {
                    customTitleName.setVisibility(View.INVISIBLE);
                }
                // The offset is 0 when fully expanded and negative while collapsing, so only full
                // expansion counts as top.
                isTop = i >= 0;
            }
        });

        customTitleName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the collapsed title scrolls the header back open with animation.
                appBarLayout.setExpanded(true, true);
            }
        });

        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //刷新我的主页的数据
                getUserInfo();
                //刷新当前显示的子页面
                FragmentManager fragmentManager = getChildFragmentManager();
                // Only child fragments that are menu-visible and implement OnRefreshListener get
                // onRefresh; null entries and other pages are skipped.
                if(fragmentManager != null){
                    List<Fragment> fragments = fragmentManager.getFragments();
                    if (fragments != null && !fragments.isEmpty()) {
                        for (int i = 0, size = fragments.size(); i < size; i++) {
                            Fragment f = fragments.get(i);
                            if (f != null && f.isMenuVisible() && f instanceof SwipeRefreshLayout.OnRefreshListener) {
                                ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
                            }
                        }
                    }
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                //在顶部的时候才可以下拉刷新
                return isTop && super.checkCanDoRefresh(frame, content, header);
            }
        });

        //顶部padding一个statusBar高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Stays 0 if the system dimension is not found, leaving the toolbar unpadded.
            int statusBarHeight = 0;
            final int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            if (toolbar != null) {
                // Pushes toolbar content below the status bar on API 21 and above.
                toolbar.setPadding(0, statusBarHeight, 0, 0);
            }
        }

        // Cached preference values appear first; the request then fills in the counts.
        showUserInfo();
        getUserInfo();
    }

    public void onEventMainThread(FollowChangeEvent event){
        // Adds the event's value, e.g. a count of 10 and addOrRemove of 1 shows "11" over the
        // label.
        followCount += event.addOrRemove;
        setTextViewSpannable(follow, String.valueOf(followCount), "\n关注");
    }

    public void onEventMainThread(MessageCountEvent event){
        // Zero or negative counts hide the badge; anything above 99 is capped at the text "99".
        if(event.unread > 0){
            if(event.unread > 99){
                unread.setText("99");
            }else {
                unread.setText(String.valueOf(event.unread));
            }
            unread.setVisibility(View.VISIBLE);
        } else {
            unread.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(PostDeleteEvent event){
        // Decrements the local post count without a refetch; events arriving before the first
        // profile load are ignored.
        if(personal != null){
            personal.postsCount -= 1;
            setTextViewSpannable(social, String.valueOf(personal.postsCount), "\n动态");
        }
    }

    @Override
    protected void onLazyLoad() {
        // Keeps up to three pages on each side of the current one alive instead of recreating them
        // on swipe.
        viewpager.setOffscreenPageLimit(3);
        // Child pages are built for the stored user id.
        viewpager.setAdapter(new UserDetailPageAdapter(getChildFragmentManager(), userPrefs.id().get()));
        tabLayout.setupWithViewPager(viewpager);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refetches the counts each time the page becomes visible to the user.
        if(isVisibleToUser) {
            getUserInfo();
        }
    }


    /**
     * Opens the follow list; fans() opens the same screen with followOrFans 1 for the fan list.
     */
    void follow(){
        FollowActivity_.intent(getActivity())
                .extra("title", "关注列表")
                .extra("followOrFans", 0)
                .extra("userId", userPrefs.id().get())
                .start();
    }

    void fans(){
        FollowActivity_.intent(getActivity())
                .extra("title", "粉丝列表")
                .extra("followOrFans", 1)
                .extra("userId", userPrefs.id().get())
                .start();
    }

    void social(){
        // Jumps to the first tab and collapses the header so that tab's content fills the screen.
        viewpager.setCurrentItem(0);
        appBarLayout.setExpanded(false, true);
    }

    void message(View view){
        // Nothing happens once the fragment is detached from its activity.
        if(getActivity() == null){
            return;
        }
        // The new screen scales up from the tapped view's bounds.
        ActivityOptionsCompat compat = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
        ActivityCompat.startActivity(getActivity(), GroupListActivity_.intent(this).get(), compat.toBundle());
    }

    void setting(View view){
        SettingActivity_.intent(this).start();
    }

    void modifyUser(View view){
        ModifyUserActivity_.intent(this).start();
    }

    public void onEventMainThread(RefreshUserEvent event){
        showUserInfo();
    }

    /**
     * Reads only local preferences, so it can run before any network result, and again on
     * RefreshUserEvent after the profile is edited.
     */
    private void showUserInfo(){
        {
            String url =userPrefs.head().get();
            // The default portrait image shows while loading and when the stored URL is null;
            // corners are rounded with a 200-pixel radius.
            Glide.with(this).load(url)
                    .placeholder(R.mipmap.icon_edit_portrait)
                    .fallback(R.mipmap.icon_edit_portrait)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(200)))
                    .into(headIv);
        }

        nick.setText(userPrefs.nick().get());
        userid.setText(String.format("ID: %d", userPrefs.id().get()));
        // A missing city reads as empty, which hides the location label.
        String city = userPrefs.city().getOr("");
        if(!TextUtils.isEmpty(city)) {
            location.setText(city);
            location.setVisibility(View.VISIBLE);
        } else {
            location.setVisibility(View.GONE);
        }
        customTitleName.setText(userPrefs.nick().get());
    }

    /**
     * Builds two-line text: the number at 20dp (the true flag means dip units) followed by the
     * label, e.g. "12" then "动态", with 4dp extra line spacing.
     */
    private void setTextViewSpannable(TextView textView, String number, String text){
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        SpannableString numberString = new SpannableString(number);
        numberString.setSpan(new AbsoluteSizeSpan(20, true), 0, numberString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append(numberString).append(text);
        textView.setText(stringBuilder);
        textView.setLineSpacing(UIUtils.dip2px(4.0F), 1.0F);
    }

    private void getUserInfo(){
        // No request is made for an unset id (0) or a guest account.
        if(userPrefs.id().get() == 0 || userPrefs.guest().get() == 1) {
            return;
        }
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/user/personalInfo.do").newBuilder()
                .addQueryParameter("pid", String.valueOf(userPrefs.id().get()));
        Request request = new Request.Builder().url(builder.build()).build();
        // The callback is built with this fragment passed to OKHttp.Builder.
        new OKHttp.Builder(this).cacheType(3).build().enqueue(request, new ResponseCallback<PersonalInfoResponse>() {
            @Override
            public void onResponse(int code, PersonalInfoResponse response) throws Exception {
                // Overwritten even when the response has no profile, so a null result clears it
                // and leaves the shown counts unchanged.
                personal = response.obj;
                if(personal == null){
                    return;
                }

                // The server value replaces any adjustments made by follow events since the last
                // fetch.
                followCount = personal.followCount;
                setTextViewSpannable(social, String.valueOf(personal.postsCount), "\n动态");
                setTextViewSpannable(follow, String.valueOf(personal.followCount), "\n关注");
                setTextViewSpannable(fans, String.valueOf(personal.fansCount), "\n粉丝");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the pull-to-refresh indicator when the request's callback finishes.
                ptrFrameLayout.refreshComplete();
            }
        });
    }
}
