/*
 * Shows one user's posts as a vertical list with paged loading. It is built the same way as the
 * grid variant but uses PersonalPostAdapterV2 and CirclePostResponse pages. onAfterViews sets a
 * linear layout and a 10 dp transparent gap before loadUserPosts creates the adapter and a
 * TimelinePtrHelper, whose listener requests pages from the by-user endpoint. Create and delete
 * events reload the list or remove one post, and onDestroy releases the helper.
 */
package com.quadavan.hiyd.social.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.magiepooh.recycleritemdecoration.ItemDecorations;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.social.adapter.DeleteItemImp;
import com.quadavan.hiyd.social.event.PostCreateEvent;
import com.quadavan.hiyd.social.event.PostDeleteEvent;
import com.quadavan.hiyd.social.v2.adapter.PersonalPostAdapterV2;
import com.quadavan.hiyd.social.v2.model.CirclePostResponse;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponsePageCallBack;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * 个人主页发帖列表
 */
public class PersonalPostListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    long userId;
    StatefulLayout statefulLayout;
    RecyclerView recyclerView;
    private TimelinePtrHelper ptrHelper;
    private DeleteItemImp adapter;

    void onAfterViews() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // The drawable is transparent and only its intrinsic height matters, so rows are separated
        // by 10 dp of blank space, e.g. 30 px at a density of 3.
        recyclerView.addItemDecoration(ItemDecorations.vertical(activity).type(0, new ColorDrawable(Color.TRANSPARENT) {
            @Override
            public int getIntrinsicHeight() {
                return UIUtils.dip2px(10);
            }
        }).create());
        loadUserPosts();
    }

    public void onEventMainThread(PostCreateEvent event) {
        if (event.postId > 0) {
            ptrHelper.onRefresh();
        }
    }

    public void onEventMainThread(PostDeleteEvent event) {
        if (adapter != null) {
            adapter.deleteItem(event.postId);
        }
    }

    private void loadUserPosts() {
        // Clears any old adapter first; the activity check repeats the one in onAfterViews.
        recyclerView.setAdapter(null);
        if (getActivity() == null) {
            return;
        }
        adapter = new PersonalPostAdapterV2();
        recyclerView.setAdapter((PersonalPostAdapterV2) adapter);
        ptrHelper = new TimelinePtrHelper(null, recyclerView, (PersonalPostAdapterV2) adapter, new RefreshPtrHelper.Listener() {
            @Override
            public void onRefresh(final String t, boolean fromCache) {
                HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/postV2/getListByUid.do").newBuilder()
                        .addQueryParameter("targetUid", String.valueOf(userId));
                // The first page is requested without a timeline parameter; later pages pass the
                // cursor t supplied by the helper.
                if (!TextUtils.isEmpty(t)) {
                    builder.addQueryParameter("timeline", t);
                }
                builder.addQueryParameter("count", "20");
                Request request = (new Request.Builder()).url(builder.build()).build();
                // Each parsed CirclePostResponse page goes to ptrHelper and statefulLayout is
                // updated; fromCache selects the cache type.
                new OKHttp.Builder(this).cacheType(fromCache ? 3 : 0).build().enqueue(request, new ResponsePageCallBack<CirclePostResponse, TimelinePtrHelper>(ptrHelper, statefulLayout) {
                });
            }
        });
        ptrHelper.attach();
    }

    @Override
    public void onRefresh() {
        // Guarded because the helper exists only once views are bound and is nulled in onDestroy.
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
        ptrHelper = null;
    }
}
