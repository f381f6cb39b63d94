/*
 * Lists one user's posts, chosen by userId, in a pull-to-refresh RecyclerView. onAfterViews sets
 * up the list and calls loadUserPosts, which creates the adapter and attaches a TimelinePtrHelper
 * with this activity as its listener. onRefresh asks for up to 20 posts, adds the timeline cursor
 * when one is given, and hands the reply to a ResponsePageCallBack tied to the helper and
 * statefulLayout. Create events trigger a refresh and delete events remove one post. The subclass
 * sets userId and the views before onAfterViews runs.
 */
package com.quadavan.hiyd.personal;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.magiepooh.recycleritemdecoration.ItemDecorations;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.social.adapter.DeleteItemImp;
import com.quadavan.hiyd.social.event.PostCreateEvent;
import com.quadavan.hiyd.social.event.PostDeleteEvent;
import com.quadavan.hiyd.social.v2.adapter.PersonalPostAdapterV2;
import com.quadavan.hiyd.social.v2.model.CirclePostResponse;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponsePageCallBack;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class MinePostActivity extends ToolbarBaseActivity implements RefreshPtrHelper.Listener{

    void onAfterViews(){
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Gives each item of decoration type 0 a transparent divider 10 dp high, so it acts only
        // as vertical spacing.
        recyclerView.addItemDecoration(ItemDecorations.vertical(this)
                .type(0, new ColorDrawable(0x00000000){
                    @Override
                    public int getIntrinsicHeight() {
                        return UIUtils.dip2px(10.0F);
                    }
                })
                .create());

        loadUserPosts();
    }

    long userId;

    PtrFrameLayout ptrFrameLayout;
    StatefulLayout statefulLayout;
    RecyclerView recyclerView;

    public void onEventMainThread(PostCreateEvent event){
        // Only a positive postId triggers a refresh; zero or negative ids are ignored.
        if(event.postId > 0) {
            ptrHelper.onRefresh();
        }
    }

    public void onEventMainThread(PostDeleteEvent event){
        // adapter is null until loadUserPosts runs, so an earlier delete event is dropped.
        if(adapter != null){
            adapter.deleteItem(event.postId);
        }
    }

    private DeleteItemImp adapter;
    private TimelinePtrHelper ptrHelper;

    private void loadUserPosts() {
        // The adapter is stored as DeleteItemImp for deleteItem and cast back to
        // PersonalPostAdapterV2 for the RecyclerView and the helper, so it must be both types.
        adapter = new PersonalPostAdapterV2();
        recyclerView.setAdapter((PersonalPostAdapterV2)adapter);

        ptrHelper = new TimelinePtrHelper(ptrFrameLayout, recyclerView, (PersonalPostAdapterV2) adapter, this);
        ptrHelper.attach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy before loadUserPosts ran. The reference is dropped
        // afterwards.
        if (ptrHelper != null) {
            ptrHelper.destroy();
        }
        ptrHelper = null;
    }

    @Override
    public void onRefresh(String timeline, boolean firstLoad) {
        // Example: userId 42 with timeline "t" gives
        // getListByUid.do?targetUid=42&timeline=t&count=20. A null or empty timeline leaves that
        // parameter out.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(HiApplication.DOMAIN + "/postV2/getListByUid.do").newBuilder()
                .addQueryParameter("targetUid", String.valueOf(userId));
        if (!TextUtils.isEmpty(timeline)) {
            urlBuilder.addQueryParameter("timeline", timeline);
        }
        urlBuilder.addQueryParameter("count", "20");
        Request request = new Request.Builder().url(urlBuilder.build()).build();

        new OKHttp.Builder(this)
                .cacheType(firstLoad ? 3 : 0)
                .build()
                .enqueue(request, new ResponsePageCallBack<CirclePostResponse, TimelinePtrHelper>(ptrHelper, statefulLayout) {
                });
    }
}
