/*
 * Shows a feed with a header row (ads, users and a mode tab bar) above a post list. bindData
 * builds the header, the wrapped adapter, the item spacing and a TimelinePtrHelper whose pull is
 * allowed only while the parent reports the app bar at top. The helper calls back into onRefresh:
 * a full refresh first reloads the header data, and that request's onFinish then loads the first
 * page of posts; a load-more goes straight to getPostListFromServer with the paging timeline.
 * Switching tabs clears the adapter and resets the helper before loading the new mode from its
 * first page.
 */
package com.quadavan.hiyd.social.fragment;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.event.PostDataChangeEvent;
import com.quadavan.hiyd.social.event.PostDeleteEvent;
import com.quadavan.hiyd.social.model.DiscoverResult;
import com.quadavan.hiyd.social.v2.adapter.DiscoverAdapter;
import com.quadavan.hiyd.social.v2.model.CirclePostResponse;
import com.quadavan.hiyd.social.v2.model.DiscoverPostResponse;
import com.quadavan.hiyd.training.view.DiscoverHeaderView;
import com.quadavan.hiyd.training.view.DiscoverHeaderView_;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.net.extend.ResponsePageCallBack;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.UIUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class DiscoverFragment extends BaseListFragment implements ScrollToTop, RefreshPtrHelper.Listener{
    DiscoverHeaderView header;
    DiscoverAdapter discoverAdapter;
    private TimelinePtrHelper ptrHelper;
    WrapAdapter wrapAdapter;
    /**
     * Must run after the three view fields are set; the tab listener reads discoverAdapter and
     * ptrHelper only when a tab is selected, and both are assigned further down this method.
     */
    void bindData() {
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setBackgroundColor(getResources().getColor(R.color.background));
        statefulLayout.showContent();
        header = DiscoverHeaderView_.build(getActivity(), null);
        header.setPtrFrameLayout(ptrFrameLayout);
        header.setModeTab(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (discoverAdapter != null) {
                    discoverAdapter.setMode(tab.getPosition());
                }
                // Clearing the items and resetting the helper before requesting with a null
                // timeline and refresh true makes the new mode start from its first page.
                discoverAdapter.clear();
                discoverAdapter.notifyDataSetChanged();
                ptrHelper.reset();
                getPostListFromServer(null, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        discoverAdapter = new DiscoverAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        wrapAdapter = new WrapAdapter(discoverAdapter);
        wrapAdapter.addHeader(header);
        recyclerView.setAdapter(wrapAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Position 0 is the header added to wrapAdapter, so it gets no gap; every post row
                // below it gets a 10dp bottom offset converted to pixels.
                int position = parent.getChildLayoutPosition(view);
                if (position > 0) {
                    outRect.bottom = UIUtils.dip2px(10);
                }
            }
        });
        // Pull-to-refresh needs both the parent's isTop() and the helper's own check; with no
        // parent listener, dotop stays false and a pull never starts.
        ptrHelper = new TimelinePtrHelper(ptrFrameLayout,recyclerView,discoverAdapter,this){
            @Override
            protected boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                boolean dotop = false;
                if (appBarLayoutListener != null) {
                    dotop = appBarLayoutListener.isTop();
                }
                return dotop && super.checkCanDoRefresh(frame, content, header);
            }
        };
        // The first load is started by onLazyLoad rather than by the helper.
        ptrHelper.setAutoRefresh(false);
        ptrHelper.attach();
    }

    /**
     * Removes the post with the event's id from the list when a delete is posted elsewhere.
     */
    public void onEventMainThread(PostDeleteEvent event){
        if(discoverAdapter !=null) {
            discoverAdapter.deleteItem(event.postId);
        }
    }

    /**
     * Applies a changed post from the event to the adapter's items.
     */
    public void onEventMainThread(PostDataChangeEvent event) {
        discoverAdapter.sync(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter lets the RecyclerView drop its reference to the adapter and the
        // header view.
        if(recyclerView!=null){
            recyclerView.setAdapter(null);
        }
    }

    /**
     * timeline is the paging cursor; a null or empty value omits the parameter and asks for the
     * first page. refresh selects cacheType 4, otherwise 0, e.g. load-more with timeline "t" sends
     * timeline=t&count=20 with cacheType 0.
     */
    public void getPostListFromServer( String timeline, boolean refresh) {
        // Mode 0 uses the recommend endpoint; any other mode uses the new-list endpoint. Both ask
        // for 20 posts per page.
        if (header.getMode() == 0) {//推荐
            HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/postV2/getRecommendList.do").newBuilder();
            if (!TextUtils.isEmpty(timeline)) {
                builder.addQueryParameter("timeline", timeline);
            }
            builder.addQueryParameter("count","20");
            Request request = new Request.Builder().url(builder.build()).build();
            OKHttp.Builder okhttpBuilder = new OKHttp.Builder(this).cacheType(refresh ? 4 : 0);
            // The page callback gets ptrHelper and statefulLayout; the response type differs per
            // endpoint, DiscoverPostResponse here and CirclePostResponse in the other branch.
            okhttpBuilder.build().enqueue(request,new ResponsePageCallBack<DiscoverPostResponse, TimelinePtrHelper>(ptrHelper, statefulLayout) {
                @Override
                public void onResponse(String body) throws Exception {
                    super.onResponse(body);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Any state other than 0 left by the base callback is replaced by
                    // showContent().
                    if (statefulLayout.getState() != 0) {
                        statefulLayout.showContent();
                    }
                }
            });
        } else {//最新
            HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/postV2/getNewList.do").newBuilder();
            if (!TextUtils.isEmpty(timeline)) {
                builder.addQueryParameter("timeline", timeline);
            }
            builder.addQueryParameter("count","20");
            Request request = new Request.Builder().url(builder.build()).build();
            OKHttp.Builder okhttpBuilder = new OKHttp.Builder(this).cacheType(refresh ? 4 : 0);
            okhttpBuilder.build().enqueue(request,new ResponsePageCallBack<CirclePostResponse, TimelinePtrHelper>(ptrHelper, statefulLayout) {
                @Override
                public void onResponse(String body) throws Exception {
                    super.onResponse(body);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (statefulLayout.getState() != 0) {
                        statefulLayout.showContent();
                    }
                }
            });
        }
    }

    /**
     * Loads the header's ads and users with cacheType 4. The first page of posts is requested from
     * onFinish, not onResponse, so it is chained to the end of the header request.
     */
    public void getHeaderData() {
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/other/discover.do").newBuilder();
        Request request = new Request.Builder().url(builder.build()).build();
        OKHttp.Builder okhttpBuilder = new OKHttp.Builder(this).cacheType(4);
        okhttpBuilder.build().enqueue(request,new ResponseCallback<DiscoverResult>(){
            @Override
            public void onResponse(int reqId, DiscoverResult result) throws Exception {
                header.setAds(result.ads);
                header.setMaster(result.users);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                getPostListFromServer(null,true);
            }
        });
    }

    /**
     * Starts the first load through the helper once bindData has created it.
     */
    @Override
    protected void onLazyLoad() {
        if (ptrHelper != null) {
            ptrHelper.onRefresh();
        }
    }

    /**
     * refresh true reloads the header and then, from its onFinish, the first page; refresh false
     * loads the next page for the given timeline with cacheType 0.
     */
    @Override
    public void onRefresh(String timeline, boolean refresh) {
        if (refresh) {
            getHeaderData();
        } else {
            getPostListFromServer(timeline, refresh);
        }
    }

    @Override
    protected boolean willRetainInstance() {
        return false;
    }
}
