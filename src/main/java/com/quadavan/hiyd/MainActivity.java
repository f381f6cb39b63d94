/*
 * Runs the app's main screen: a four-page pager driven by a radio-button bar, plus a left drawer
 * with the signed-in user's profile and counts. The routeTab method keeps several things in step:
 * the current tab id, the checked button, the pager page, the title and the saved last tab. For a
 * signed-in, non-guest user, a profile request refreshes the counts, the mall preferences and the
 * mall page URL. EventBus events update the unread badge, the follow count, the bottom bar and
 * badge popups. A clipboard code in brackets can start a share lookup that opens the mall page
 * with a share_id added.
 */
package com.quadavan.hiyd;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.bb.ListFragment_;
import com.quadavan.hiyd.common.InviteUtils;
import com.quadavan.hiyd.common.activity.PageActivity;
import com.quadavan.hiyd.common.dao.BadgeDao;
import com.quadavan.hiyd.common.entity.Badge;
import com.quadavan.hiyd.common.event.GuideEvent;
import com.quadavan.hiyd.common.event.MainBottomEvent;
import com.quadavan.hiyd.common.event.OpenBadgeNotifyEvent;
import com.quadavan.hiyd.common.social.Utils;
import com.quadavan.hiyd.common.widget.NonMotionViewPager;
import com.quadavan.hiyd.common.widget.OpenNobleNotifyView;
import com.quadavan.hiyd.mall.IndexFragment;
import com.quadavan.hiyd.mall.IndexFragment_;
import com.quadavan.hiyd.mall.ShareDialog;
import com.quadavan.hiyd.mall.ShareInfo;
import com.quadavan.hiyd.message.GroupListActivity_;
import com.quadavan.hiyd.message.MessageClient;
import com.quadavan.hiyd.message.MessageClient_;
import com.quadavan.hiyd.message.MessageListActivity_;
import com.quadavan.hiyd.message.event.MessageCountEvent;
import com.quadavan.hiyd.personal.MinePostActivity_;
import com.quadavan.hiyd.personal.ModifyUserActivity_;
import com.quadavan.hiyd.personal.MyShapeActivity_;
import com.quadavan.hiyd.personal.TagManagerActivity_;
import com.quadavan.hiyd.personal.event.RefreshUserEvent;
import com.quadavan.hiyd.personal.fragment.BadgeFragment_;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.settings.SettingActivity_;
import com.quadavan.hiyd.settings.base.SettingsUtils;
import com.quadavan.hiyd.social.FollowActivity_;
import com.quadavan.hiyd.social.SearchActivity_;
import com.quadavan.hiyd.social.event.FollowChangeEvent;
import com.quadavan.hiyd.social.model.PersonalInfoResponse;
import com.quadavan.hiyd.social.v2.MyCollectionActivity_;
import com.quadavan.hiyd.social.v2.fragment.CircleFragment_;
import com.quadavan.hiyd.trade.activity.TradeIndexActivity_;
import com.quadavan.hiyd.training.ReportFinishService_;
import com.quadavan.hiyd.training.StepsCounterTask_;
import com.quadavan.hiyd.training.activity.RunListActivity_;
import com.quadavan.hiyd.training.activity.TrainingToolsFragment_;
import com.quadavan.hiyd.training.fragment.SummarizeFragment;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.event.OnForegroundEvent;
import com.quadavan.library.module.AppVersion;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.SDCardUtils;
import com.quadavan.library.util.SerializableUtils;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity implements ClipboardManager.OnPrimaryClipChangedListener {
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * always shows the toast.
     */
    private long exitTime = 0;
    /**
     * Key under which routeTab saves the checked tab's view id. onAfterViews reads it back on the
     * next launch.
     */
    final static String PREF_TAB = "MAIN_TAB";
    private static String test = "http://test.shop-api.example/Default/UserRegister";

    @ViewById
    AppBarLayout appBarLayout;
    @ViewById
    DrawerLayout drawerLayout;

    @ViewById
    ViewGroup function;
    @ViewById
    ViewGroup leftFunction;

    @ViewById
    ImageView headIv;
    @ViewById
    TextView location;
    @ViewById
    TextView userid;
    @ViewById
    TextView customTitleNname;

    @ViewById
    TextView nickTv;

    @ViewById
    TextView social;
    @ViewById
    TextView follow;
    @ViewById
    TextView fans;

    /**
     * A stored id of 0, or a guest flag of 1, means there is no signed-in account. Several methods
     * check this before showing profile data or making profile requests.
     */
    @Pref
    UserPrefs_ userPrefs;
    @ViewById
    RadioButton tabMall;

    @ViewById
    TextView unread;

    @ViewById
    RadioGroup tabGroup;
    @ViewById
    NonMotionViewPager viewpager;
    @ViewById
    ImageView mine;
    /**
     * Holds pending badge notices. The badge popup chain reads the first one and deletes each
     * notice as its popup is dismissed.
     */
    @Bean
    BadgeDao badgeDao;
    /**
     * Registered as a clip-change listener in onAfterViews and removed in onDestroy.
     */
    @SystemService
    ClipboardManager clipboardManager;
    /**
     * Popup currently on screen. While it is non-null, no second badge popup opens. The dismiss
     * callback clears it.
     */
    private OpenNobleNotifyView nobleNotifyView;


    /**
     * View id of the current tab. routeTab sets it before calling tabGroup.check, so the
     * check-change listener sees the same id and does not route a second time.
     */
    int tabId;
    /**
     * Created by checkUpgrade. Activity results, permission results and onDestroy are forwarded to
     * it.
     */
    private AppVersion appVersion;

    /**
     * Follow count from the last profile fetch. FollowChangeEvent deltas adjust it until the next
     * fetch replaces it.
     */
    long followCount;
    /**
     * True between onResume and onPause. Badge popups that arrive while it is false are deferred.
     */
    boolean isActivated;

    @AfterViews
    void onAfterViews() {
        Window window = getWindow();
        // The platform applies setStatusBarColor only when this flag is set, so the flag must come
        // first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));


        viewpager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager()));
        // With the limit equal to the number of tab buttons (4 when all are present), every page
        // stays alive and switching tabs never rebuilds a fragment.
        viewpager.setOffscreenPageLimit(tabGroup.getChildCount());
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Window window = getWindow();
                // The last page is the mall. It hides the app bar and uses a white status bar with
                // dark icons. The other pages restore the stable layout flag and the primary
                // color.
                if (position == tabGroup.getChildCount() - 1) {
                    appBarLayout.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                    window.setStatusBarColor(Color.WHITE);
                } else {
                    appBarLayout.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    }
                    window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // routeTab calls tabGroup.check, which fires this listener again. Because tabId
                // already equals checkedId by then, that nested call returns here instead of
                // looping.
                if (tabId == checkedId) {
                    return;
                }
                routeTab(checkedId);
            }
        });
        // The mall tab is shown only above Lollipop and only when the mall preference is non-zero.
        // On older versions getCount stops at 3, so the mall page is never built.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            tabMall.setVisibility(userPrefs.mall().getOr(0) == 0 ? View.GONE : View.VISIBLE);
            tabMall.setText(userPrefs.mallName().getOr("商城"));
        }
        // Restores the last tab, or the course tab on first launch. routeTab replaces any id it
        // does not recognise with the course tab.
        routeTab(SharedPrefUtils.get(PREF_TAB, R.id.tab_course));
        // Without a real account, the drawer is locked closed so the profile cannot be swiped
        // open. Otherwise the avatar is loaded into the tab-bar icon with rounded corners.
        if (userPrefs.id().get() == 0 || userPrefs.guest().get() == 1) {
            if (drawerLayout != null) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        } else {
            Glide.with(this)
                    .load(userPrefs.head().get())
                    .placeholder(R.mipmap.icon_edit_portrait)
                    .fallback(R.mipmap.icon_edit_portrait).apply(RequestOptions.bitmapTransform(new RoundedCorners(200)))
                    .into(mine);
        }

        StepsCounterTask_.getInstance_(this).startJob(this);
        SettingsUtils.tryStartAlarmNotify(this);
        delayHandle();
        doDackground();
        // From here on, any clipboard change clears HiApplication.lastClip, so text copied again
        // is looked up again.
        clipboardManager.addPrimaryClipChangedListener(this);
    }

    public void setCustomTitleNname(String name) {
        // Null-checked because callers may reach this before views are bound.
        if (customTitleNname != null) {
            customTitleNname.setText(name);
        }
    }

    @UiThread
    void delayHandle() {
        if (getActivity() == null) {
            return;
        }
        checkUpgrade();
        try {
            long free = SDCardUtils.getFreeBytes(FileUtils.getFileDir(HiApplication.app, "").getAbsolutePath());
            // Shifting right by 20 turns bytes into MiB, so the warning appears below 20 MiB. For
            // example, 15,728,640 free bytes becomes 15, which shows the dialog. A failure while
            // reading free space is ignored, and no dialog appears.
            if ((free >> 20L) < 20L) {
                new AlertDialog.Builder(this)
                        .setMessage("当前存储空间不足，可能导致无法显示图片、视频等信息")
                        .setPositiveButton("知道了", null)
                        .show();
            }
        } catch (Exception e) {
        }
        // The profile request and the drawer fill are limited to signed-in, non-guest users.
        if (userPrefs.id().get() != 0 && userPrefs.guest().get() != 1) {

            getUserInfo();
        }

    }

    @Background
    void doDackground() {
        AppUpdateUtils.copy();
    }


    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            return;
        }

        // MainBottomEvent type 1 hides the bar. Back brings it back and reloads the mall page with
        // its base URL, dropping any share_id or in-page navigation.
        if (tabGroup.getVisibility() == View.GONE) {
            tabGroup.setVisibility(View.VISIBLE);
            IndexFragment fragment = getMallFragment();
            if (fragment != null) {
                fragment.setUrl(getMallUrl());
            }
            return;
        }

        // Example: a first press at 10,000 ms stores exitTime. A press at 11,500 ms is 1500 ms
        // later, within 2000, so the activity exits. A press at 12,500 ms would show the toast
        // again.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - exitTime) > 2000) {
            exitTime = currentTime;
            ToastUtils.showToast("再按一次退出" + getString(R.string.app_name));
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        isActivated = true;
        // Replays a badge notice that was deferred while the activity was paused.
        if (nofityBadge) {
            EventBus.getDefault().post(new OpenBadgeNotifyEvent());
        }
        if (appBarLayout != null) {
            // The clipboard check runs 500 ms after resume, through appBarLayout's handler, and
            // only once that view is bound.
            appBarLayout.postDelayed(this::checkClipboard, 500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivated = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // The "tabId" extra chooses the tab, falling back to the current one. An invalid id
            // ends up on the course tab inside routeTab.
            tabId = intent.getIntExtra("tabId", tabId);
            routeTab(tabId);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }


    }

    @Click
    void follow() {
        // The follow list passes followOrFans 0, and fans() passes 1. Both pass the signed-in
        // user's id.
        FollowActivity_.intent(getActivity()).extra("title", "关注列表").extra("followOrFans", 0).extra("userId", userPrefs.id().get()).start();
    }

    @Click
    void fans() {
        FollowActivity_.intent(getActivity()).extra("title", "粉丝列表").extra("followOrFans", 1).extra("userId", userPrefs.id().get()).start();
    }

    @Click
    void social() {
        MinePostActivity_.intent(MainActivity.this).userId(userPrefs.id().get()).start();
    }

    @Click
    void badge() {
        Bundle bundle = new Bundle();
        // Uses getOr(0L), so a missing id passes 0 to the badge page.
        bundle.putLong("userId", userPrefs.id().getOr(0L));
        PageActivity.launchActivity(this, "我的勋章", BadgeFragment_.class.getName(), bundle);
    }

    @Click
    void circle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("page", true);
        PageActivity.launchActivity(this, "我的圈子", CircleFragment_.class.getName(), bundle);
    }


    @Click
    void report() {
        MyShapeActivity_.intent(MainActivity.this).start();
    }

    @Click
    void fav() {
        MyCollectionActivity_.intent(MainActivity.this).userId(userPrefs.id().get()).start();
    }

    @Click
    void tag() {
        TagManagerActivity_.intent(MainActivity.this).start();
    }

    @Click
    void setting() {
        SettingActivity_.intent(MainActivity.this).start();
    }

    @Click
    void feedback() {
        MessageListActivity_.intent(getActivity()).extra("orgGroupId", "1").start();
    }

    @Click
    void mine() {
        showMenu();
    }

    @Click
    void message(View view) {
        // The opening animation scales up from the tapped view's bounds.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
        ActivityCompat.startActivity(getActivity(), GroupListActivity_.intent(this).get(), options.toBundle());
    }

    @Click
    void run() {
        RunListActivity_.intent(this).start();
    }


    @Click
    void search() {
        SearchActivity_.intent(MainActivity.this).start();
    }


    @Click
    void trade() {
        TradeIndexActivity_.intent(this).start();
    }
    @Click
    void invite() {
        InviteUtils.build(this);
    }


    @Click
    void modifyUser(View view) {
        ModifyUserActivity_.intent(this).start();
    }

    @Override
    public void onEventMainThread(OnForegroundEvent event) {
        Context context = getApplicationContext();
        //up foreground report first
        ReportFinishService_.intent(context).post().start();
        EventBus.getDefault().post(new OpenBadgeNotifyEvent());
        UserPrefs_ userPrefs = new UserPrefs_(context);

        //not login or guest never connect to message service
        if (userPrefs.id().getOr(0L) == 0 || userPrefs.guest().getOr(1) == 1) {
            return;
        }
        final MessageClient client = MessageClient_.getInstance_(context);
        if (client != null) {
            client.connect(context);
            client.checkMessage(context);
        }
    }

    public void onEventMainThread(final MessageCountEvent event) {
        if (event.unread > 0) {
            // Counts above 99 show "99". Zero or negative counts hide the badge.
            if (event.unread > 99) {
                unread.setText("99");
            } else {
                unread.setText(String.valueOf(event.unread));
            }
            unread.setVisibility(View.VISIBLE);
        } else {
            unread.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(final FollowChangeEvent event) {
        // addOrRemove is added as a signed delta. For example, a count of 12 and a delta of 1
        // display 13 above the follow label.
        followCount += event.addOrRemove;
        setTextViewSpannable(follow, String.valueOf(followCount), "\n关注");
    }

    public void onEventMainThread(RefreshUserEvent event) {
        getUserInfo();
    }

    /**
     * Set when a badge event arrives while the activity is paused. onResume checks it and posts
     * the event again.
     */
    boolean nofityBadge;

    public void onEventMainThread(OpenBadgeNotifyEvent event) {
        // Pops one badge at a time. Dismissing a popup deletes that badge and posts this event
        // again, which shows the next badge. The chain stops when badgeDao.find returns null or an
        // empty list.
        if (isFinishing()) {
            return;
        }
        if (((HiApplication) getApplication()).isBackground()) {
            return;
        }
        if (badgeDao == null) {
            return;
        }
        if (!isActivated) {
            nofityBadge = true;
            return;
        }
        if (nobleNotifyView != null) {
            return;
        }
        // The flag is cleared only after the paused and popup-open checks have passed, so a
        // deferred notice is not lost.
        nofityBadge = false;
        List<Badge> badges = badgeDao.find(this);
        if (badges == null || badges.isEmpty()) {
            return;
        }
        Badge badge = badges.get(0);
        nobleNotifyView = new OpenNobleNotifyView(this, badge, new OpenNobleNotifyView.DismissListener() {
            @Override
            public void close(long id) {
                badgeDao.deleteById(id);
                EventBus.getDefault().post(new OpenBadgeNotifyEvent());
                nobleNotifyView = null;
            }
        });
        nobleNotifyView.show();

    }

    public void onEventMainThread(MainBottomEvent event) {
        // Type 1 hides the bottom bar. Any other type shows it.
        if (event.type == 1) {
            tabGroup.setVisibility(View.GONE);
        } else {
            tabGroup.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(GuideEvent event) {
    }

    @Override
    protected void onDestroy() {
        // The clipboard listener is removed before super.onDestroy. The location client is stopped
        // only if it was started, then dropped.
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(this);
        }
        super.onDestroy();
        if (appVersion != null) {
            appVersion.destory();
        }
        if (null != mLocationClient) {
            if (mLocationClient.isStarted()) {
                mLocationClient.stopLocation();
            }
        }
        mLocationClient = null;
        Utils.onDestory();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.onActivityResult(requestCode, resultCode, data);
        // A result for request code 9 calls appVersion.install, whatever resultCode is.
        if (9 == requestCode) {
            if (appVersion != null) {
                appVersion.install();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,
                permissions, grantResults);
        if (appVersion != null) {
            appVersion.onRequestPermissionsResult(requestCode,
                    permissions, grantResults);
        }

    }

    public void switchTag(int tab) {
        routeTab(tab);
    }

    public void showMenu() {
        if (drawerLayout != null) {
            // Each time the drawer opens, the profile is fetched again, so the counts shown are
            // current.
            drawerLayout.openDrawer(Gravity.START);
            getUserInfo();
        }
    }

    public void scrollToTop() {
        try {
            FragmentManager manager = getSupportFragmentManager();
            if (manager == null) {
                return;
            }
            List<Fragment> fragments = manager.getFragments();
            if (fragments == null || fragments.isEmpty()) {
                return;
            }
            for (Fragment fragment : fragments) {
                // FragmentStatePagerAdapter marks only the current page's fragment as
                // menu-visible. That makes this filter pass just the page on screen, and only a
                // social IndexFragment there is scrolled.
                if (fragment == null || !fragment.isAdded() || !fragment.isMenuVisible()) {
                    continue;
                }
                if (fragment instanceof com.quadavan.hiyd.social.fragment.IndexFragment) {
                    ((com.quadavan.hiyd.social.fragment.IndexFragment) fragment).scrollToTop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void goToCircleTab() {
    }

    private void getUserInfo() {
        // Guests and users with no account send no request and leave the drawer fields unchanged.
        if (userPrefs.id().get() == 0 || userPrefs.guest().get() == 1) {
            return;
        }
        Context context = getApplicationContext();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(HiApplication.DOMAIN + "/user/personalInfo.do").newBuilder();
        urlBuilder.addQueryParameter("pid", String.valueOf(userPrefs.id().get()));
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        // The request runs asynchronously. The avatar, city, ID, nickname and gender icon below
        // are filled at once from stored preferences, not from this response.
        new OKHttp.Builder(this).cacheType(3)
                .build()
                .enqueue(request, new ResponseCallback<PersonalInfoResponse>() {
                    @Override
                    public void onResponse(int code, PersonalInfoResponse response) throws Exception {
                        if (response.obj == null) {
                            return;
                        }
                        // Read before the preferences are overwritten, so the check further down
                        // can tell whether a shop was newly assigned.
                        int oldShopId = userPrefs.mall().getOr(0);

                        // The server value replaces any local FollowChangeEvent deltas.
                        followCount = response.obj.followCount;
                        setTextViewSpannable(social, String.valueOf(response.obj.postsCount), "\n动态");
                        setTextViewSpannable(follow, String.valueOf(response.obj.followCount), "\n关注");
                        setTextViewSpannable(fans, String.valueOf(response.obj.fansCount), "\n粉丝");

                        // Mall preferences are updated under the same API rule that controls
                        // whether the mall tab exists.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                            userPrefs.edit()
                                    .mall().put(response.obj.shopId)
                                    .mallName().put(response.obj.shopName)
                                    .mallUrl().put(response.obj.shopValue)
                                    .apply();
                            tabMall.setVisibility(userPrefs.mall().getOr(0) == 0 ? View.GONE : View.VISIBLE);
                            tabMall.setText(userPrefs.mallName().getOr("商城"));
                            // getMallFragment returns a fragment only while the mall page is on
                            // screen, and that page is reloaded. Otherwise, if a mall is set, each
                            // IndexFragment is given the URL through storeUrl.
                            IndexFragment fragment = getMallFragment();
                            if (fragment != null) {
                                fragment.setUrl(getMallUrl());
                            } else if (userPrefs.mall().getOr(0) != 0) {
                                try {
                                    FragmentManager manager = getSupportFragmentManager();
                                    List<Fragment> fragments = manager.getFragments();
                                    for (Fragment f : fragments) {
                                        if (f instanceof IndexFragment) {
                                            ((IndexFragment) f).storeUrl(getMallUrl());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // True only when the shop id goes from 0 to a non-zero value. For
                            // example, 0 to 5 runs the check, but 5 to 7 does not. checkClipboard
                            // returns early while the mall is 0, so this is the first moment it
                            // can act.
                            if (oldShopId == 0 && oldShopId != response.obj.shopId) {
                                checkClipboard();
                            }
                        }
                    }
                });

        String url = userPrefs.head().get();
        Glide.with(context)
                .load(url)
                .placeholder(R.mipmap.icon_edit_portrait)
                .fallback(R.mipmap.icon_edit_portrait).apply(RequestOptions.circleCropTransform())
                .into(headIv);
        Glide.with(context)
                .load(url)
                .placeholder(R.mipmap.icon_edit_portrait)
                .fallback(R.mipmap.icon_edit_portrait).apply(RequestOptions.circleCropTransform())
                .into(mine);

        // When no city is stored, the province is shown instead. An empty result hides the
        // location view.
        String city = userPrefs.city().getOr(userPrefs.province().get());
        if (!TextUtils.isEmpty(city)) {
            location.setText(city);
            location.setVisibility(View.VISIBLE);
        } else {
            location.setVisibility(View.GONE);
        }
        // For example, id 1024 shows as "ID: 1024". The nickname falls back to the id text.
        userid.setText(String.format("ID: %d", userPrefs.id().get()));
        nickTv.setText(userPrefs.nick().getOr(String.valueOf(userPrefs.id().get())));
        // A missing gender reads as 2 and shows the female icon. Any other value shows the male
        // icon.
        if (userPrefs.gender().getOr(2) == 2) {
            nickTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_post_list_female, 0);
        } else {
            nickTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_post_list_male, 0);
        }
    }

    /**
     * Pages 0 to 3 match the course, training, tools and mall buttons in routeTab. Any other
     * position returns a list fragment.
     */
    private class TabFragmentAdapter extends FragmentStatePagerAdapter {
        public TabFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return ListFragment_.builder().build();
                case 1:
                    return SummarizeFragment.newInstance();
                case 2:
                    return TrainingToolsFragment_.builder().build();
                case 3:
                    // The mall URL is read when the fragment is created. Later changes reach it
                    // through setUrl or storeUrl, not by rebuilding the page.
                    return IndexFragment_.builder().url(getMallUrl()).build();
            }
            return ListFragment_.builder().build();
        }

        @Override
        public int getCount() {
            // Lollipop and older get 3 pages, so the mall page is never created there.
            return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ? tabGroup.getChildCount() : 3;
        }
    }

    private void setTextViewSpannable(@NonNull TextView textView, @NonNull String str1, @NonNull String str2) {
        // The number is drawn at 20 dp (the true flag makes the size dip-based), the label follows
        // at the default size, and 4 dp of extra spacing separates the two lines.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        SpannableString sPannableStr1 = new SpannableString(str1);
        sPannableStr1.setSpan(new AbsoluteSizeSpan(20, true), 0, sPannableStr1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append(sPannableStr1);
        stringBuilder.append(str2);
        //设置SpannableString
        textView.setText(stringBuilder);
        textView.setLineSpacing(UIUtils.dip2px(4), 1);
    }


    private void checkUpgrade() {
        // Each call replaces the previous AppVersion, and later callbacks go to the new one.
        appVersion = new AppVersion(this, false);
        appVersion.checkVersion();
    }

    private void routeTab(int select) {
        // Does nothing until the pager has its adapter. Negative or unknown ids fall back to the
        // course tab.
        if (viewpager != null && viewpager.getAdapter() != null) {
            if (select < 0 || (select != R.id.tab_course && select != R.id.tab_training && select != R.id.tab_tools && select != R.id.tab_mall)) {
                select = R.id.tab_course;
            }
            // Each button maps to a page index. For example, tab_tools gives page 2 and its title.
            // The mall tab gives page 3 and leaves the title as it was.
            int p = 0;
            if (select == R.id.tab_course) {
                p = 0;
                customTitleNname.setText("器械课程");
            } else if (select == R.id.tab_training) {
                p = 1;
                customTitleNname.setText("徒手运动");
            } else if (select == R.id.tab_tools) {
                p = 2;
                customTitleNname.setText("健身工具");
            } else if (select == R.id.tab_mall) {
                p = 3;
            }
            // tabId must be set before check() so the listener sees a match and returns. The page
            // switches without animation, and the choice is saved for the next launch.
            tabId = select;
            tabGroup.check(tabId);
            viewpager.setCurrentItem(p, false);
            SharedPrefUtils.put(PREF_TAB, tabId);
        }
    }

    /**
     * Created by startLocation. The listener stops it after a fix, and onDestroy stops it too.
     */
    AMapLocationClient mLocationClient = null;


    /**
     * Requests one fix that includes address fields, with mock locations allowed.
     */
    void startLocation() {
        //初始化client
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位监听

        mLocationClient.setLocationListener(new LocalAMapLocationListener());

        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(true);
        //设置是否开启模拟定位
        mLocationOption.setMockEnable(true);
        mLocationClient.setLocationOption(mLocationOption);

        mLocationClient.startLocation();

    }


    class LocalAMapLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // A null result or a non-zero error code is ignored, and the client keeps running.
            if (loc == null) {
                return;
            }
            if (loc.getErrorCode() != 0) {
                return;
            }
            String province = loc.getProvince();
            String city = loc.getCity();
            mLocationClient.stopLocation();
            String oldProvince = userPrefs.province().get();
            // Province and city are uploaded only when no province is stored yet. A success code
            // of 0 then refreshes the user.
            if (TextUtils.isEmpty(oldProvince)) {

                OKHttp.Builder builder = new OKHttp.Builder(this);
                FormBody body = AuthApi.createRequestBody()
                        .add("targetField", String.valueOf(7))
                        .add("inRegion", province)
                        .add("inCity", city)
                        .build();

                Request request = new Request
                        .Builder()
                        .url(HiApplication.DOMAIN + "/user/updateInfo.do")
                        .post(body)
                        .build();

                builder.cacheType(0)
                        .build()
                        .enqueue(request, new ResponseCallback<Void>() {
                            @Override
                            public void onResponse(int code, Void data) throws Exception {
                                if (code == 0) {
                                    AuthApi.refreshUser();
                                }
                            }
                        });
            }
            // Every successful fix overwrites the last location, both in memory and in the
            // serialized "location" entry.
            HiApplication.lastLocation = loc.toStr();

            SerializableUtils.output(getActivity(), "location", HiApplication.lastLocation);
        }
    }

    /**
     * Captures 16 ASCII letters or digits between full-width brackets. For example,
     * "x【abcd1234EFGH5678】y" gives group 1 "abcd1234EFGH5678".
     */
    final Pattern pattern = Pattern.compile("【([0-9a-zA-Z]{16})】");

    private void checkClipboard() {
        // Nothing happens while no mall is set.
        if (userPrefs.mall().getOr(0) == 0) {
            return;
        }
        if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {
            ClipDescription description = clipboardManager.getPrimaryClipDescription();
            if (description != null && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                ClipData clipData = clipboardManager.getPrimaryClip();
                if (clipData == null || clipData.getItemCount() <= 0) {
                    return;
                }
                ClipData.Item item = clipData.getItemAt(0);
                if (TextUtils.isEmpty(item.getText())) {
                    return;
                }
                String msg = item.getText().toString();
                // The same text is never looked up twice in a row. lastClip is stored before the
                // lookup, so a lookup that fails is not retried until the clipboard changes.
                if (msg.equals(HiApplication.lastClip)) {
                    return;
                }
                HiApplication.lastClip = msg;
                // Errors in testClip are swallowed so a malformed clip cannot interrupt resume.
                try {
                    testClip(msg);
                } catch (Exception e) {
                }
            }
        }
    }

    private IndexFragment getMallFragment() {
        // Returns the first IndexFragment found, and only while a mall is set and the last page is
        // on screen. Otherwise it returns null, so callers reload the mall only when it is
        // visible.
        if (userPrefs.mall().getOr(0) != 0) {
            try {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment f : fragments) {
                    if (f instanceof IndexFragment) {
                        IndexFragment fragment = (IndexFragment) f;
                        if (viewpager.getCurrentItem() == tabGroup.getChildCount() - 1) {
                            return fragment;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private String getMallUrl() {
        String url = userPrefs.mallUrl().get();
        return url;
    }

    private void testClip(String clipText) {
        Matcher matcher = pattern.matcher(clipText);
        // Only the first bracketed code in the text is used. Its share lookup is a GET request
        // with the code as "key".
        if (matcher.find()) {
            String code = matcher.group(1);
            Log.d("MALL", "find " + code);
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://shop-api.example/share/Get").newBuilder();
            urlBuilder.addQueryParameter("key", code);
            Request request = new Request.Builder()
                    .url(urlBuilder.build())
                    .build();
            new OKHttp.Builder(this).cacheType(0)
                    .build()
                    .enqueue(request, new ResponseCallback<ShareInfo>() {
                        @Override
                        public void onResponse(int code, ShareInfo data) throws Exception {
                            // A null response, an empty share_id or "0" means there is nothing to
                            // share, and no dialog appears.
                            if (data == null || TextUtils.isEmpty(data.share_id) || "0".equals(data.share_id)) {
                                return;
                            }
                            ShareDialog dialog = new ShareDialog(getActivity(), data, view -> {
                                // The dialog action does anything only when the mall preference is
                                // exactly 1.
                                if (userPrefs.mall().getOr(0) == 1) {
                                    // The route comes first so that the mall page is current when
                                    // getMallFragment checks it.
                                    routeTab(R.id.tab_mall);

                                    IndexFragment fragment = getMallFragment();
                                    if (fragment != null) {
                                        String url = getMallUrl();
                                        if (!TextUtils.isEmpty(url)) {
                                            // A "?" at index 0, or no "?" at all, counts as "no
                                            // query yet". In that case "?" is appended, so the
                                            // result reads "...?share_id=X". An existing query
                                            // gets "&" appended before "share_id=X".
                                            if (url.indexOf("?") <= 0) {
                                                url += "?";
                                            } else {
                                                url += "&";
                                            }
                                            url += "share_id=" + Uri.encode(data.share_id);
                                        }
                                        // An empty stored URL is passed through unchanged, without
                                        // a share_id.
                                        fragment.setUrl(url);
                                    }
                                }
                            });
                            // Touching outside the dialog does not close it.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    });
        }
    }

    @Override
    public void onPrimaryClipChanged() {
        // Clearing the last clip means the next check reads the clipboard again, even if the same
        // text was copied again.
        HiApplication.lastClip = null;
    }
}
