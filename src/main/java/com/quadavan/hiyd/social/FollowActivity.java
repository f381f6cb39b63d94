/*
 * Shows a paged user list for userId, fetched from the followers or fans endpoint depending on
 * whether followOrFans equals FOLLOWING. bindData sets the title and builds the FollowAdapter
 * list, then hands pull-to-refresh and paging to a RefreshPtrHelper. The helper's listener issues
 * a GET for each page, and a ResponsePageCallBack feeds each reply back to the helper and
 * statefulLayout. onDestroy releases the helper.
 */
package com.quadavan.hiyd.social;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.social.adapter.FollowAdapter;
import com.quadavan.hiyd.social.model.UserSearchResult;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponsePageCallBack;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class FollowActivity extends ToolbarBaseActivity {

    RecyclerView recyclerView;

    StatefulLayout statefulLayout;

    PtrFrameLayout ptrFrameLayout;

    private FollowAdapter adapter;

    private RefreshPtrHelper ptrHelper;

    public static final int FOLLOWING = 0;
    public static final int FANS = 1;


    /**
     * Target user sent as targetUid; it and the next two fields must be set before bindData runs.
     */
    long userId;

    /**
     * Any value other than FOLLOWING, not only FANS, selects fans.do.
     */
    int followOrFans;

    String title;

    void bindData() {
        setTitleName(title);
        adapter = new FollowAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, UIUtils.dip2px(1));
            }
        });
        // The helper passes the page as a string plus whether to read the cache; useCache picks
        // cache type 4, otherwise 0.
        ptrHelper = new RefreshPtrHelper<>(ptrFrameLayout, recyclerView, adapter, new RefreshPtrHelper.Listener() {
            @Override
            public void onRefresh(String page, boolean useCache) {
                // Page size is fixed at 20 through the count parameter.
                HttpUrl httpUrl = HttpUrl.parse(HiApplication.DOMAIN + (followOrFans == FOLLOWING ? "/relationship/followers.do" : "/relationship/fans.do"));
                httpUrl = httpUrl.newBuilder()
                        .addQueryParameter("targetUid", String.valueOf(userId))
                        .addQueryParameter("count", "20")
                        .addQueryParameter("page", page)
                        .build();
                Request request = new Request.Builder()
                        .url(httpUrl)
                        .build();
                OKHttp okHttp = new OKHttp.Builder(this)
                        .cacheType(useCache ? 4 : 0)
                        .build();
                // The empty braces create an anonymous subclass, which records UserSearchResult as
                // a type argument that reflection on the class can read.
                okHttp.enqueue(request, new ResponsePageCallBack<UserSearchResult, RefreshPtrHelper>(ptrHelper, statefulLayout) {
                });
            }
        });
        // ptrHelper must be assigned before attach, because onRefresh reads that field when it
        // builds the callback.
        ptrHelper.attach();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if bindData never ran.
        if (ptrHelper != null) {
            ptrHelper.destroy();
        }
    }

}
