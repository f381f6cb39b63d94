/*
 * Shows one tag's detail screen, with a header (cover, name, follower count, follow button) above
 * a paged list of that tag's posts. Pull-to-refresh through TimelinePtrHelper calls onRefresh. A
 * first-page refresh loads the tag detail, and only when that request finishes, whether or not it
 * succeeded, is the first page of posts requested. Later pages go straight to getPostList with the
 * last timeline value. The follow button posts a join or leave request; on success it updates the
 * cached tagDetail and the header, then broadcasts a FollowTagChangeEvent on EventBus.
 */
package com.quadavan.hiyd.social.v2;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.personal.TagManagerActivity_;
import com.quadavan.hiyd.social.event.PostDataChangeEvent;
import com.quadavan.hiyd.social.v2.adapter.CirclePostListAdapter;
import com.quadavan.hiyd.social.v2.event.FollowTagChangeEvent;
import com.quadavan.hiyd.social.v2.model.CirclePostResponse;
import com.quadavan.hiyd.social.v2.model.TagDetailResponse;
import com.quadavan.hiyd.social.v2.view.TagDetailHeadView;
import com.quadavan.hiyd.social.v2.view.TagDetailHeadView_;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.net.extend.ResponsePageCallBack;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrFrameLayout;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class TagDetailActivity extends ToolbarBaseActivity implements RefreshPtrHelper.Listener {
    /**
     * Sent with every request; set from the launching intent's extras, and stays 0 if the extra is
     * absent.
     */
    long tagId;

    PtrFrameLayout ptrFrameLayout;
    RecyclerView recyclerView;
    private TimelinePtrHelper ptrHelper;
    WrapAdapter wrapAdapter;
    CirclePostListAdapter adapter;
    /**
     * Null until the first detail response arrives, so follow taps are ignored until then; joining
     * and userCount are later changed locally by toggleFollowing.
     */
    TagDetailResponse tagDetail;

    TagDetailHeadView header;

    StatefulLayout statefulLayout;

    @Override
    protected int getToolbarInflateMenu() {
        return R.menu.menu_tag;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_tag) {
            // Opens the tag manager with request code 1; the click still falls through to the base
            // handler below.
            TagManagerActivity_.intent(TagDetailActivity.this).startForResult(1);
        }
        return super.onMenuItemClick(item);
    }

    /**
     * Uses ptrFrameLayout and recyclerView, so it must run only after those views have been found.
     */
    void bindData() {
        header = TagDetailHeadView_.build(this, null);
        adapter = new CirclePostListAdapter();
        wrapAdapter = new WrapAdapter(adapter);
        wrapAdapter.addHeader(header);
        recyclerView.setAdapter(wrapAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every row, the header included, gets a 10dp bottom gap.
                outRect.set(0, 0, 0, UIUtils.dip2px(10f));
            }
        });
        // The helper gets the inner adapter, not the wrapper, and drives refresh and load-more
        // through onRefresh.
        ptrHelper = new TimelinePtrHelper(ptrFrameLayout, recyclerView, adapter, this);
        ptrHelper.attach();
        header.followTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollowing();
            }
        });
    }

    /**
     * EventBus calls this on the main thread by its method-name convention; the change is passed
     * to the adapter to apply.
     */
    public void onEventMainThread(final PostDataChangeEvent event) {
        adapter.sync(event);
    }

    /**
     * A null or empty timeline omits the parameter and so asks for the first page; cache=true
     * selects cache type 4, false selects 0. For example, getPostList(null, true) requests
     * count=20 and tagId only.
     */
    public void getPostList(String timeline, boolean cache) {
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/postV2/getListByTag.do").newBuilder();
        if (!TextUtils.isEmpty(timeline)) {
            builder.addQueryParameter("timeline", timeline);
        }
        builder.addQueryParameter("count", 20 + "");
        builder.addQueryParameter("tagId", String.valueOf(tagId));
        Request request = new Request.Builder().url(builder.build()).build();
        OKHttp okHttp = new OKHttp.Builder(this).cacheType(cache ? 4 : 0).build();
        okHttp.enqueue(request, new ResponsePageCallBack<CirclePostResponse, TimelinePtrHelper>(ptrHelper, statefulLayout) {
            @Override
            public void onResponse(String response) throws Exception {
                super.onResponse(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs whatever the outcome, so the layout switches to content even after a failed
                // request.
                if (statefulLayout != null) {
                    statefulLayout.showContent();
                }
            }
        });
    }

    public void getHeadData() {
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/tag/detail.do").newBuilder();
        // The user's gender is sent along with the tag id; the detail uses the same cache type 4
        // as the first post page.
        builder.addQueryParameter("tagId", String.valueOf(tagId))
                .addQueryParameter("gender", String.valueOf(HiApplication.USER_GENDER));
        Request request = new Request.Builder().url(builder.build()).build();
        OKHttp okHttp = new OKHttp.Builder(this).cacheType(4).build();
        okHttp.enqueue(request, new ResponseCallback<TagDetailResponse>() {
            @Override
            public void onResponse(int type, TagDetailResponse response) throws Exception {
                tagDetail = response;
                // A null response leaves the header and title as they were.
                if (tagDetail != null) {
                    header.setCover(tagDetail.pic);
                    setTitleName(tagDetail.name);
                    header.setTagDetail(tagDetail.name, tagDetail.userCount, tagDetail.description, tagDetail.joining);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Chained in onFinish, so the first post page is requested even if the detail
                // request fails; this is the only path that loads it.
                getPostList(null, true);
            }
        });
    }

    public void toggleFollowing() {
        // Tag details not loaded yet
        if (tagDetail == null) {
            return;
        }
        // Captured at tap time so the callback can detect a change made in the meantime.
        final int joining = tagDetail.joining;
        // joining 1 means the user already follows the tag, so the request leaves it; any other
        // value joins.
        String path = HiApplication.DOMAIN + (tagDetail.joining == 1 ? "/tag/leave.do" : "/tag/join.do");
        FormBody formBody = new FormBody.Builder()
                .add("tagId", String.valueOf(tagId))
                .build();
        Request request = new Request.Builder().url(path).post(formBody).build();
        // Uses cache type 0, the same value getPostList uses when it bypasses the cache.
        OKHttp okHttp = new OKHttp.Builder(this).cacheType(0).build();
        okHttp.enqueue(request, new ResponseCallback<BaseEntity>() {
            @Override
            public void onResponse(int type, BaseEntity response) throws Exception {
                // Local state changes only when the callback reports type 0 and joining is still
                // what the tap saw; otherwise the header is left as it was.
                if (type == 0 && tagDetail.joining == joining) {
                    if (tagDetail.joining == 1) {
                        tagDetail.joining = 0;
                        // The stored count may go below zero, but the header is clamped: a
                        // userCount of 0 becomes -1, while the header shows 0.
                        tagDetail.userCount -= 1;
                        header.setFollowCount(tagDetail.userCount >= 0 ? tagDetail.userCount : 0);
                    } else {
                        tagDetail.joining = 1;
                        // Pre-increment, so the header shows the new value: 5 becomes 6 and 6 is
                        // displayed.
                        header.setFollowCount(++tagDetail.userCount);
                    }
                    header.setFollowing(tagDetail.joining);
                    FollowTagChangeEvent event = new FollowTagChangeEvent();
                    // addOrRemove follows the new joining state: 1 after joining, 0 after leaving.
                    event.addOrRemove = tagDetail.joining;
                    event.tagId = tagId;
                    EventBus.getDefault().post(event);
                }
            }

        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ptrHelper is only assigned in bindData, so it can still be null here.
        if (ptrHelper != null) {
            ptrHelper.destroy();
        }
    }

    @Override
    public void onRefresh(String timeline, boolean refreshFirstPage) {
        // The first page reloads the header first, and its onFinish then fetches posts from the
        // cache; later pages skip the header and the cache.
        if (refreshFirstPage) {
            getHeadData();
        } else {
            getPostList(timeline, false);
        }
    }
}
