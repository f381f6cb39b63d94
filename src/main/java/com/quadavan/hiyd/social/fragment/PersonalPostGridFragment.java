/*
 * Shows one user's posts as a three-column grid of covers with paged loading. Once views are
 * bound, onAfterViews calls loadUserPosts, which sets up the grid, its spacing and a
 * PostGridAdapter. It then hands paging to a TimelinePtrHelper whose listener builds each request
 * from userId and the timeline cursor, and responses reach the helper and the stateful layout
 * through ResponsePageCallBack. Post create and delete events reload the list or drop one item,
 * and onDestroy releases the helper.
 */
package com.quadavan.hiyd.social.fragment;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.social.adapter.DeleteItemImp;
import com.quadavan.hiyd.social.adapter.PostGridAdapter;
import com.quadavan.hiyd.social.event.PostCreateEvent;
import com.quadavan.hiyd.social.event.PostDeleteEvent;
import com.quadavan.hiyd.social.model.PostCoverResult;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponsePageCallBack;
import com.quadavan.library.widget.StatefulLayout;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * 个人主页发帖列表，宫格形式
 */
public class PersonalPostGridFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    long userId;
    StatefulLayout statefulLayout;
    RecyclerView recyclerView;

    private TimelinePtrHelper ptrHelper;
    private DeleteItemImp adapter;
    RecyclerView.ItemDecoration itemDecoration;

    void onAfterViews() {
        loadUserPosts();
    }

    public void onEventMainThread(PostCreateEvent event) {
        if (event.postId > 0) {
            // Only a created post with a positive id triggers a reload through the helper.
            ptrHelper.onRefresh();
        }
    }

    public void onEventMainThread(PostDeleteEvent event) {
        if (adapter != null) {
            adapter.deleteItem(event.postId);
        }
    }

    private void loadUserPosts() {
        // Detaches any previous adapter before the activity check, so a missing activity leaves an
        // empty grid.
        recyclerView.setAdapter(null);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3, LinearLayoutManager.VERTICAL, false));
        // The gap in pixels is 2 scaled-density units, e.g. 6 px at a scaledDensity of 3.0.
        final int offset = (int) (2 * this.getResources().getDisplayMetrics().scaledDensity);
        itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                final int layoutPosition = parent.getChildAdapterPosition(view);
                // Positions 0, 3 and 6 start a row and get no left gap. Position 4 (4 % 3 = 1)
                // gets offset on its left, and every cell gets offset below it.
                if (layoutPosition % 3 == 0) {
                    outRect.set(0, 0, 0, offset);
                } else {
                    outRect.set(offset, 0, 0, offset);
                }
            }
        };
        recyclerView.addItemDecoration(itemDecoration);

        adapter = new PostGridAdapter(getActivity());
        recyclerView.setAdapter((PostGridAdapter) adapter);
        ptrHelper = new TimelinePtrHelper(null, recyclerView, (PostGridAdapter) adapter, new RefreshPtrHelper.Listener() {
            @Override
            public void onRefresh(final String t, boolean fromCache) {
                // With an empty cursor no timeline parameter is sent; otherwise t is passed so the
                // server continues from it.
                HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/post/getCoverListByUid.do").newBuilder()
                        .addQueryParameter("targetUid", String.valueOf(userId));
                if (!TextUtils.isEmpty(t)) {
                    builder.addQueryParameter("timeline", t);
                }
                // 27 covers fill nine rows of the three-column grid.
                builder.addQueryParameter("count", "27");
                Request request = (new Request.Builder()).url(builder.build()).build();
                // The callback delivers each parsed PostCoverResult page to ptrHelper and updates
                // statefulLayout. The cache type depends on whether the helper asked for cached
                // data.
                new OKHttp.Builder(this).cacheType(fromCache ? 3 : 0).build().enqueue(request, new ResponsePageCallBack<PostCoverResult, TimelinePtrHelper>(ptrHelper, statefulLayout) {
                });
            }
        });
        ptrHelper.attach();
    }

    @Override
    public void onRefresh() {
        if (ptrHelper != null) {
            ptrHelper.onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ptrHelper != null) {
            ptrHelper.destroy();
        }
        // Nulling the helper makes onRefresh a no-op afterwards.
        ptrHelper = null;
    }
}
