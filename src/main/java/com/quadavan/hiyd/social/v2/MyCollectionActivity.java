/*
 * Lists one user's favourited posts in a pull-to-refresh list that loads pages by timeline.
 * onAfterViews sets up the RecyclerView and hands it, together with the adapter, to
 * TimelinePtrHelper, which calls onRefresh to fetch each page. The response callback gets the
 * helper and the StatefulLayout so it can fill the list and show loading, empty or error states.
 * Post change and delete events update the adapter in place, and coming back to the screen reloads
 * the list.
 */
package com.quadavan.hiyd.social.v2;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.social.event.PostDataChangeEvent;
import com.quadavan.hiyd.social.event.PostDeleteEvent;
import com.quadavan.hiyd.social.v2.adapter.CirclePostListAdapter;
import com.quadavan.hiyd.social.v2.model.CirclePostResponse;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponsePageCallBack;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import in.srain.cube.views.ptr.PtrFrameLayout;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * The posts a user has added to favourites, newest favourite first, 20 a page.
 */
@EActivity(R.layout.social_v2_activity_my_collection)
public class MyCollectionActivity extends ToolbarBaseActivity implements RefreshPtrHelper.Listener {

    /**
     * The user whose favourites are listed, sent as targetUid. It is filled from the userId extra
     * and stays 0 when the intent carries none.
     */
    @Extra
    long userId;
    @ViewById(R.id.refresh_ptr_layout)
    PtrFrameLayout ptrFrameLayout;
    @ViewById
    StatefulLayout statefulLayout;
    @ViewById
    RecyclerView recyclerView;

    private CirclePostListAdapter adapter;
    private TimelinePtrHelper ptrHelper;

    @AfterViews
    void onAfterViews() {
        setTitleName("我的收藏");
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Puts 10dp below every item, the last one included, to space the cards apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = UIUtils.dip2px(10);
            }
        });
        adapter = new CirclePostListAdapter();
        recyclerView.setAdapter(adapter);
        // ptrHelper and adapter are set only here, which is why the lifecycle and event methods
        // check them for null.
        ptrHelper = new TimelinePtrHelper(ptrFrameLayout, recyclerView, adapter, this);
        ptrHelper.attach();
    }

    @Override
    public void onRefresh(String timeline, boolean refresh) {
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/favorite/getList.do").newBuilder()
                .addQueryParameter("targetUid", String.valueOf(userId))
                .addQueryParameter("count", "20");
        if (!TextUtils.isEmpty(timeline)) {
            builder.addQueryParameter("timeline", timeline);
        }
        Request request = new Request.Builder().url(builder.build()).build();
        // A reload passes cache type 3 and a next-page load passes 0. The callback passes the
        // parsed page to ptrHelper and statefulLayout.
        new OKHttp.Builder(this)
                .cacheType(refresh ? 3 : 0)
                .build()
                .enqueue(request, new ResponsePageCallBack<CirclePostResponse, TimelinePtrHelper>(ptrHelper, statefulLayout) {
                });
    }

    /**
     * A favourite taken back on the post's screen leaves the list at the next refresh.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (ptrHelper != null) {
            ptrHelper.onRefresh();
        }
    }

    /**
     * EventBus delivers onEventMainThread methods on the main thread, so the adapter changes on
     * the UI thread once this activity is registered. Updating rows in place avoids a network
     * reload.
     */
    public void onEventMainThread(PostDataChangeEvent event) {
        if (adapter != null) {
            adapter.sync(event);
        }
    }

    /**
     * Removes the deleted post from the list by its id.
     */
    public void onEventMainThread(PostDeleteEvent event) {
        if (adapter != null) {
            adapter.deleteItem(event.postId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the attach call made in onAfterViews.
        if (ptrHelper != null) {
            ptrHelper.destroy();
        }
    }
}
