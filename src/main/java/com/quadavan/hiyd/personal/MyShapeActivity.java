/*
 * Shows the user's body-shape data on two tabbed pages inside a pull-to-refresh container,
 * fetching it from the server's /app/shape endpoint with the app's user id and token. onAfterViews
 * wires the refresh handler, builds the pager and starts the first load. The same loadBodyShape
 * runs again on a pull, on an OK result from another screen and on each RefreshUserEvent. A
 * response is kept in bodyShape and pushed into every attached MineData1Fragment through setData,
 * and onFinish hides the progress view and ends the refresh. Destroying the screen calls
 * AuthApi.loadLastShape.
 */
package com.quadavan.hiyd.personal;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.orhanobut.logger.Logger;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.personal.event.RefreshUserEvent;
import com.quadavan.hiyd.personal.fragment.MineData1Fragment;
import com.quadavan.hiyd.personal.fragment.MineData1Fragment_;
import com.quadavan.hiyd.personal.fragment.MineData2Fragment_;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.widget.StatefulLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class MyShapeActivity extends ToolbarBaseActivity {

    /**
     * The view fields below are assigned by the subclass's view binding before onAfterViews runs,
     * so they are null until the layout is set.
     */
    PtrFrameLayout ptrFrameLayout;

    StatefulLayout statefulLayout;

    TabLayout tabLayout;

    ViewPager viewPager;

    UserPrefs_ userPrefs;

    /**
     * Latest shape from the server, or the one restored from saved state by the subclass; null
     * before either happens.
     */
    public BodyShape bodyShape;

    /**
     * False until the first response arrives; it selects which cache type the request uses.
     */
    private boolean loaded;

    /**
     * Opens the info-fill screen with request code 400; onActivityResult reloads when that screen
     * finishes with RESULT_OK.
     */
    public void modify() {
        PersonalInfoFillActivity_
                .intent(this)
                .startForResult(400);
    }

    /**
     * Needs the bound views, so it is called only after they are looked up, right after
     * setupToolbar.
     */
    void onAfterViews() {
        // Keeps horizontal swipes between the pager's tabs from being taken as a pull-to-refresh
        // gesture.
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadBodyShape();
            }
        });

        // The pager is set up before the request is queued, so its fragments may already be
        // attached when the response arrives; fragments not yet added are skipped by the response
        // loop.
        setupViewPager();
        loadBodyShape();
    }

    protected void loadBodyShape() {
        if(getSupportFragmentManager() == null) {
            return;
        }
        // Paired with showContent in onFinish below.
        statefulLayout.showProgress();

        // For example, with APP_UID 42 the request goes to DOMAIN_M +
        // "/app/shape?user_id=42&token=…".
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN_M
                + "/app/shape")
                .newBuilder()
                .addQueryParameter("user_id", String.valueOf(HiApplication.APP_UID))
                .addQueryParameter("token", String.valueOf(HiApplication.APP_TOKEN));

        Request request = new Request
                .Builder()
                .url(builder.build())
                .build();

        // cache type 3 once data has been loaded, 4 on first load
        new OKHttp.Builder(this)
                .cacheType(loaded ? 3 : 4)
                .build()
                .enqueue(request, new ResponseCallback<BodyShape>() {
                    @Override
                    public void onResponse(int code, BodyShape _bodyShape) throws Exception {
                        // The result is stored before any fragment check, so bodyShape is kept
                        // even when no fragment gets updated.
                        bodyShape = _bodyShape;
                        loaded = true;
                        if(getSupportFragmentManager() == null) {
                           return;
                        }
                        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                        if(fragmentList == null || fragmentList.isEmpty()) {
                            return;
                        }
                        // Only MineData1Fragment instances are told to refresh; the second tab's
                        // fragment is not touched here.
                        for (Fragment fragment : fragmentList) {
                            if (fragment != null
                                    && fragment.isAdded()
                                    && fragment instanceof MineData1Fragment) {
                                ((MineData1Fragment) fragment).setData();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        statefulLayout.showContent();
                        // Also stops the indicator started by a pull; the first load does not
                        // start one.
                        ptrFrameLayout.refreshComplete();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("result: %d, requestCode: %d", resultCode, requestCode);
        // Any request code with RESULT_OK reloads, not only the 400 used by modify.
        if (resultCode == Activity.RESULT_OK) {
            loadBodyShape();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AuthApi.loadLastShape();
    }

    /**
     * Two pages: position 0 builds a MineData1Fragment_, any other position a MineData2Fragment_.
     * getItem makes a new instance on each call, so page state lives in the fragments rather than
     * in the adapter.
     */
    private void setupViewPager() {
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return MineData1Fragment_.builder().build();
                } else {
                    return MineData2Fragment_.builder().build();
                }
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Tab titles follow the same 0 versus other split as getItem.
                if (position == 0) {
                    return "目前身材";
                } else {
                    return "理想身材";
                }
            }
        });
        // The tabs take their labels from getPageTitle and stay in sync with the pager's page.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Each RefreshUserEvent delivered here starts a new load, showing progress again.
     */
    public void onEventMainThread(RefreshUserEvent event) {
        loadBodyShape();
    }
}
