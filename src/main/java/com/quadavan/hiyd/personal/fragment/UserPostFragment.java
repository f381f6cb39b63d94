/*
 * Lists one user's posts, either as a three-column grid of covers or as a full list. A tab strip,
 * placed as the list header, switches between the two. onAfterViews builds that header and sets a
 * custom empty view when userId equals BaseApplication.APP_UID. It then selects the second tab,
 * whose listener calls loadUserPosts. For the chosen mode, loadUserPosts rebuilds the layout
 * manager, the adapter and a TimelinePtrHelper; the helper calls back with a timeline cursor, and
 * the callback sends the page request. The event handlers and onRefresh act through the current
 * ptrHelper and adapter, so they affect whichever mode is shown.
 */
package com.quadavan.hiyd.personal.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.photo.CreateActivity_;
import com.quadavan.hiyd.social.adapter.DeleteItemImp;
import com.quadavan.hiyd.social.adapter.PostGridAdapter;
import com.quadavan.hiyd.social.adapter.PostListAdapter;
import com.quadavan.hiyd.social.event.PostCreateEvent;
import com.quadavan.hiyd.social.event.PostDeleteEvent;
import com.quadavan.hiyd.social.model.PostCoverResult;
import com.quadavan.hiyd.social.model.PostResult;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponsePageCallBack;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.widget.StatefulLayout;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * 个人动态
 */
public class UserPostFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
    long userId;

    StatefulLayout statefulLayout;
    RecyclerView recyclerView;
    TabLayout tabLayout;
    View tabView;
    /**
     * Kept in a field so the grid spacing can be removed on the next mode switch.
     */
    RecyclerView.ItemDecoration itemDecoration;
    private TimelinePtrHelper ptrHelper;
    /**
     * Holds either a PostGridAdapter or a PostListAdapter, depending on the last mode loaded; the
     * delete event goes through this field.
     */
    private DeleteItemImp adapter;

    void onAfterViews(){
        // The tab header is inflated once and added as the header of each new WrapAdapter on every
        // mode switch.
        tabView = LayoutInflater.from(getActivity()).inflate(R.layout.social_item_user_detail_post_mode, null);
        tabLayout = tabView.findViewById(R.id.modeTab);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                loadUserPosts(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // userId is turned into a string so it can be compared with the app's uid string; only on
        // a match does the empty state offer the post button.
        if(BaseApplication.APP_UID.equals(String.valueOf(userId))){
            View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.personal_layout_empty_post, null);
            emptyView.findViewById(R.id.go_post).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Activity activity = getActivity();
                    if(activity==null) return;
                    // The create screen opens only from AuthApi's onNext callback, after the
                    // nickname check.
                    AuthApi.checkNick(activity, new AuthApi.FinishCheckNickCallback() {
                        @Override
                        public void onNext() {
                            CreateActivity_.intent(activity).start();
                        }
                    });
                }
            });
            statefulLayout.setEmptyView(emptyView);
        }

        // Selecting the tab at index 1 runs loadUserPosts(1) through the listener above, so the
        // list mode is shown first; index 0 is the grid.
        tabLayout.getTabAt(1).select();
    }

    public void onEventMainThread(PostCreateEvent event){
        // Only a positive post id reloads the current mode from its first page.
        if(event.postId>0) ptrHelper.onRefresh();
    }

    public void onEventMainThread(PostDeleteEvent event){
        // Removes the deleted post from whichever adapter is current; nothing happens before the
        // first mode is loaded.
        if(adapter!=null) adapter.deleteItem(event.postId);
    }

    private void loadUserPosts(int mode){
        // The old adapter is detached first; if the activity is gone, the list stays empty and
        // nothing else changes.
        recyclerView.setAdapter(null);
        FragmentActivity activity = getActivity();
        if(activity==null) return;
        // Removing the previous decoration keeps grid spacing from stacking on repeated grid loads
        // or carrying over into list mode.
        if(itemDecoration!=null) recyclerView.removeItemDecoration(itemDecoration);
        if(mode==0){
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false));
            // Two scaled pixels; for example, at a scaled density of 3 the margin is 6 px.
            final int margin = (int) (2*getResources().getDisplayMetrics().scaledDensity);
            itemDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int position = parent.getChildAdapterPosition(view);
                    // Positions 0, 3, 6 and so on get no right offset, the others get the margin
                    // on the right, and every item gets the margin below. The position is the one
                    // reported by the attached adapter, which is the WrapAdapter carrying the
                    // header.
                    outRect.set(0, 0,  position%3==0? 0 : margin, margin);
                }
            };
            recyclerView.addItemDecoration(itemDecoration);
            adapter = new PostGridAdapter(getActivity());
            WrapAdapter wrapAdapter = new WrapAdapter((PostGridAdapter) adapter);
            wrapAdapter.addHeader(tabView);
            ((PostGridAdapter) adapter).setHeaderViewsCount(wrapAdapter.getHeaderCount());
            recyclerView.setAdapter(wrapAdapter);

            ptrHelper = new TimelinePtrHelper(null,  recyclerView, (PostGridAdapter) adapter, new RefreshPtrHelper.Listener() {
                @Override
                public void onRefresh(String timeline, boolean refresh) {
                    HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/post/getCoverListByUid.do").newBuilder();
                    builder.addQueryParameter("targetUid", String.valueOf(userId));
                    if(!TextUtils.isEmpty(timeline)) builder.addQueryParameter("timeline", timeline);
                    // A page of 27 covers fills nine full rows of three.
                    builder.addQueryParameter("count", "27");
                    Request request = new Request.Builder().url(builder.build()).build();
                    // The cache type depends on whether this call is a refresh. Handling of the
                    // response goes to ResponsePageCallBack, which is given the helper and the
                    // stateful layout.
                    new OKHttp.Builder(this).cacheType(refresh? 3 : 0).build().enqueue(request, new ResponsePageCallBack<PostCoverResult, TimelinePtrHelper>(ptrHelper, statefulLayout) {
                    });
                }
            });
            ptrHelper.attach();
        }else {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            // List mode uses a single vertical column and PostListAdapter.
            adapter = new PostListAdapter(activity);
            WrapAdapter wrapAdapter = new WrapAdapter((PostListAdapter) adapter);
            wrapAdapter.addHeader(tabView);
            ((PostListAdapter) adapter).setHeaderViewsCount(wrapAdapter.getHeaderCount());
            recyclerView.setAdapter(wrapAdapter);

            ptrHelper = new TimelinePtrHelper(null,  recyclerView, (PostListAdapter) adapter, new RefreshPtrHelper.Listener() {
                @Override
                public void onRefresh(String timeline, boolean refresh) {
                    HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/post/getListByUid.do").newBuilder();
                    builder.addQueryParameter("targetUid", String.valueOf(userId));
                    if(!TextUtils.isEmpty(timeline)) builder.addQueryParameter("timeline", timeline);
                    // List pages ask for 20 posts instead of the grid's 27.
                    builder.addQueryParameter("count", "20");
                    Request request = new Request.Builder().url(builder.build()).build();
                    new OKHttp.Builder(this).cacheType(refresh? 3 : 0).build().enqueue(request, new ResponsePageCallBack<PostResult, TimelinePtrHelper>(ptrHelper, statefulLayout) {
                    });
                }
            });
            ptrHelper.attach();
        }
    }

    @Override
    public void onRefresh() {
        // A swipe refresh goes to the helper of the mode currently shown; before any mode has
        // loaded it does nothing.
        if(ptrHelper!=null) ptrHelper.onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is destroyed and dropped together with the fragment.
        if(ptrHelper!=null) ptrHelper.destroy();
        ptrHelper = null;
    }

    @Override
    protected boolean willRetainInstance() {
        return false;
    }
}
