/*
 * Shows posts from followed users in a paged list with pull-to-refresh and an empty view that
 * leads to a screen for following more users. onAfterViews sets the layout manager and adapter,
 * installs the empty view and builds a TimelinePtrHelper whose pull is allowed only while the
 * parent reports the app bar at top; the helper is attached later, in onLazyLoad. The helper calls
 * onRefresh, which maps the refresh flag to a cache type and calls getData with the paging
 * timeline. Becoming visible with at most one row also asks the helper to refresh, and post delete
 * or change events update the adapter in place.
 */
package com.quadavan.hiyd.social.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.social.AddToFollowingActivity_;
import com.quadavan.hiyd.social.adapter.PostListAdapter;
import com.quadavan.hiyd.social.event.PostDataChangeEvent;
import com.quadavan.hiyd.social.event.PostDeleteEvent;
import com.quadavan.hiyd.social.model.PostResult;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponsePageCallBack;

import in.srain.cube.views.ptr.PtrFrameLayout;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class FollowingPostListFragment extends BaseListFragment implements RefreshPtrHelper.Listener, ScrollToTop {
    private PostListAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    TimelinePtrHelper ptrHelper;
    /**
     * Called by the generated subclass after the view fields are bound, so recyclerView,
     * statefulLayout and ptrFrameLayout are available here.
     */
    void onAfterViews() {
        Context context = getActivity();
        layoutManager = new LinearLayoutManager(context,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PostListAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // Inflated with no parent and handed to statefulLayout as its empty view.
        View emptyView = LayoutInflater.from(context).inflate(R.layout.social_layout_empty_post, null);
        emptyView.findViewById(R.id.go_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                // When checkGuest returns true the click stops here, so a guest never reaches the
                // add-following screen.
                if (AuthApi.checkGuest(activity)) {
                    return;
                }
                AddToFollowingActivity_.intent(activity).start();
            }
        });
        statefulLayout.setEmptyView(emptyView);
        // Same top gating as the discover list: with no parent listener, dotop stays false and a
        // pull never starts. The helper is only created here.
        ptrHelper = new TimelinePtrHelper(ptrFrameLayout,recyclerView,adapter,this){
            @Override
            protected boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                boolean dotop = false;
                if (appBarLayoutListener != null) {
                    dotop = appBarLayoutListener.isTop();
                }
                return dotop && super.checkCanDoRefresh(frame, content, header);
            }
        };
    }

    /**
     * Wired by the generated subclass to a click on the empty_layout view, if the layout has one.
     */
    void emptyLayout(){
        ptrFrameLayout.autoRefresh();
    }

    public void onEventMainThread(PostDeleteEvent event){
        if(adapter!=null) {
            adapter.deleteItem(event.postId);
        }
    }
    @Override
    protected void onLazyLoad() {
        if(ptrHelper != null){
            ptrHelper.attach();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ptrHelper is null when onAfterViews never ran, so the helper is destroyed only if it was
        // created.
        if(ptrHelper!=null){
            ptrHelper.destroy();
        }
    }

    public void onEventMainThread(PostDataChangeEvent event) {
        adapter.sync(event);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes when visible with zero or one row, e.g. count 1 refreshes and count 2 does
        // not; nothing happens before the view or helper exist.
        if(isVisibleToUser){
            if(recyclerView!=null){
                int count = 0;
                if(recyclerView.getAdapter() !=null) {
                    count = recyclerView.getAdapter().getItemCount();
                }
                if(count<=1){
                    if(ptrHelper!=null){
                        ptrHelper.onRefresh();
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh(String timeline, boolean refresh) {
        // A refresh maps to cacheType 4 and a load-more to 0.
        getData(timeline,refresh ? 4 : 0);
    }

    /**
     * A null or empty timeline omits the parameter and asks for the first page; each page asks for
     * 20 posts.
     */
    public void getData(String timeline, int cacheType){
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/post/getFollowers.do").newBuilder();
        if (!TextUtils.isEmpty(timeline)) {
            builder.addQueryParameter("timeline", timeline);
        }
        builder.addQueryParameter("count","20");
        Request request = new Request.Builder().url(builder.build()).build();
        OKHttp.Builder okhttpBuilder = new OKHttp.Builder(this).cacheType(cacheType);
        // Both overrides only delegate to ResponsePageCallBack, which receives ptrHelper and
        // statefulLayout.
        okhttpBuilder.build().enqueue(request, new ResponsePageCallBack<PostResult, TimelinePtrHelper>(ptrHelper,statefulLayout) {
            @Override
            public void onFinish() {
                super.onFinish();
            }
            @Override
            public void onResponse(String body) throws Exception {
                super.onResponse(body);
            }
        });
    }
}
