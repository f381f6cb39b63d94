/*
 * Shows a paged, pull-to-refresh list of posts loaded from the server path in requestUrl,
 * optionally narrowed by topicName, with an optional ad image as the list's first row.
 * onAfterViews builds the list, wraps the adapter so the ad image becomes a header, and attaches a
 * RefreshPtrHelper that calls back onRefresh. onRefresh then runs getData and, when earlier is
 * true, getAd as well. Event-bus handlers keep the list in step with post edits, deletions, tag
 * follow changes and post creation. Returning with RESULT_OK from the posting screen or the tag
 * manager reloads the list.
 */
package com.quadavan.hiyd.social.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.RedirectUtils;
import com.quadavan.hiyd.personal.TagManagerOldActivity_;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.social.PostActivity_;
import com.quadavan.hiyd.social.event.PostCreateEvent;
import com.quadavan.hiyd.social.event.PostDataChangeEvent;
import com.quadavan.hiyd.social.event.PostDeleteEvent;
import com.quadavan.hiyd.social.model.PostTempPref_;
import com.quadavan.hiyd.social.v2.adapter.PostListAdapterV2;
import com.quadavan.hiyd.social.v2.event.FollowTagChangeEvent;
import com.quadavan.hiyd.social.v2.model.PostAdResponse;
import com.quadavan.hiyd.social.v2.model.PostListResponse;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.net.extend.ResponsePageCallBack;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.UIUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class PostListFragment extends BaseListFragment implements RefreshPtrHelper.Listener {
    /**
     * Assigned only in onAfterViews, which is why the refresh, result and destroy paths check it
     * for null first.
     */
    RefreshPtrHelper ptrHelper;
    private WrapAdapter wrapAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private PostListAdapterV2 adapter;
    UserPrefs_ userPrefs_;


    /**
     * Runs from PostListFragment_.onViewChanged, so recyclerView and ptrFrameLayout are already
     * bound; the ad header is added before setAdapter so the first layout already includes it.
     */
    void onAfterViews() {
        FragmentActivity context = getActivity();
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PostListAdapterV2();
        wrapAdapter = new WrapAdapter(adapter);
        // Starts visible at 60dp; getAd later hides it or keeps it, depending on the ad response.
        adImageView = new ImageView(getContext());
        adImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        adImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(60)));
        wrapAdapter.addHeader(adImageView);
        recyclerView.setAdapter(wrapAdapter);
        // Applies to every child, the ad header included, so each row gets a 10dp gap below it.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = UIUtils.dip2px(10);
            }
        });

        // Pull-to-refresh is allowed only when appBarLayoutListener exists and reports isTop, and
        // the helper's own check also passes; with no listener, pulling never refreshes.
        ptrHelper = new RefreshPtrHelper(ptrFrameLayout, recyclerView, adapter, this) {
            @Override
            protected boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PostListFragment.this.appBarLayoutListener != null && PostListFragment.this.appBarLayoutListener.isTop() && super.checkCanDoRefresh(frame, content, header);
            }
        };

        if (ptrHelper != null) {
            ptrHelper.attach();
        }
    }

    /**
     * Request code 377 matches the reload branch in onActivityResult.
     */
    void goPost() {
        PostActivity_.intent(this).startForResult(377);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ptrHelper != null) {
            ptrHelper.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 226 comes back from the tag manager opened in getData, and 377 from goPost; both
        // reload only on RESULT_OK, so a cancelled screen leaves the list as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 226) {
            if (ptrHelper != null) {
                ptrHelper.onRefresh();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 377) {
            if (ptrHelper != null) {
                ptrHelper.onRefresh();
            }
        }
    }


    /**
     * Updates the matching post in place rather than reloading the whole list.
     */
    public void onEventMainThread(PostDataChangeEvent event) {
        adapter.sync(event);
    }

    public void onEventMainThread(PostDeleteEvent event) {
        if (adapter != null) {
            adapter.deleteItem(event.postId);
        }
    }


    /**
     * A change in followed tags can change which posts belong in the list, so the list is reloaded
     * from the start.
     */
    public void onEventMainThread(FollowTagChangeEvent event) {
        if (ptrHelper != null) {
            ptrHelper.onRefresh();
        }
    }

    /**
     * A postId above 0 counts as success; otherwise the failure toast appends the message stored
     * in PostTempPref_, or nothing if none was stored. The application context lets the toast show
     * even without an attached activity.
     */
    public void onEventMainThread(PostCreateEvent event) {
        if (event.postId > 0) {
            Toast.makeText(HiApplication.app, "发送成功", Toast.LENGTH_LONG).show();
        } else {
            PostTempPref_ pref = new PostTempPref_(HiApplication.app);
            Toast.makeText(HiApplication.app, "发送失败, " + pref.msg().getOr(""), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onLazyLoad() {

    }

    /**
     * Callback from RefreshPtrHelper: earlier=true also refetches the ad and passes cacheType 4,
     * earlier=false passes 0, e.g. onRefresh("123", false) becomes getData("123", 0).
     */
    @Override
    public void onRefresh(String startPostId, boolean earlier) {
        if (earlier) {
            getAd();
            getData(startPostId, earlier ? 4 : 0);
        } else {
            getData(startPostId, earlier ? 4 : 0);
        }
    }


    /**
     * Path appended to HiApplication.DOMAIN; it and topicName are filled from fragment arguments
     * or saved state by PostListFragment_.
     */
    String requestUrl;
    String topicName;

    /**
     * Code of the last list response, read in onFinish and kept across recreation by
     * PostListFragment_.
     */
    int responseCode;

    /**
     * DOMAIN + requestUrl must parse as a URL. Example: requestUrl "/p", startPostId "55",
     * topicName "t" gives DOMAIN/p?timeline=55&page=55&topicName=t&count=20.
     */
    public void getData(String startPostId, int cacheType) {
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + requestUrl).newBuilder();

        if (!TextUtils.isEmpty(startPostId)) {
            builder.addQueryParameter("timeline", startPostId);
        }

        // page carries the same value as timeline and is added even when startPostId is empty,
        // unlike timeline.
        String page = startPostId;
        builder.addQueryParameter("page", page);

        if (!TextUtils.isEmpty(topicName)) {
            builder.addQueryParameter("topicName", topicName);
        }

        builder.addQueryParameter("count", "20");
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(this)
                .cacheType(cacheType)
                .build()
                .enqueue(request, new ResponsePageCallBack<PostListResponse, RefreshPtrHelper>(ptrHelper, statefulLayout) {
                    @Override
                    public void onResponse(int i, PostListResponse body) {
                        super.onResponse(i, body);
                        // Stored so onFinish, which gets no response data, can act on it.
                        responseCode = i;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Response code 226 opens the tag manager
                        if (responseCode == 226) {
                            // The tag manager's RESULT_OK return arrives in onActivityResult as
                            // 226 and reloads the list.
                            TagManagerOldActivity_.intent(PostListFragment.this).startForResult(226);
                        }
                    }
                });
    }

    /**
     * Created in onAfterViews as the wrapped adapter's header, so getAd must not run before that.
     */
    private ImageView adImageView;

    /**
     * A null body or an empty pic hides the header and sets its height to 0; a pic loads it
     * through Glide, sets the height to 60dp and routes a click to body.uri.
     */
    public void getAd() {
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/other/dongtaiAd.do").newBuilder();
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(this)
                .build()
                .enqueue(request, new ResponseCallback<PostAdResponse>() {
                    @Override
                    public void onResponse(int i, PostAdResponse body) throws Exception {
                        int layoutParamsHeight = 0;
                        if (body != null) {
                            if (TextUtils.isEmpty(body.pic)) {
                                adImageView.setVisibility(View.GONE);
                            } else {
                                adImageView.setVisibility(View.VISIBLE);
                                Glide.with(adImageView).load(body.pic).into(adImageView);
                                // Copied into a final local for the click listener; each response
                                // replaces the previous listener.
                                final String uri = body.uri;
                                adImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        RedirectUtils.routeUrl(getActivity(), uri);
                                    }
                                });
                                layoutParamsHeight = UIUtils.dip2px(60);
                            }
                        } else {
                            adImageView.setVisibility(View.GONE);
                        }
                        // The params come from onAfterViews, so a hidden ad also collapses to 0
                        // height instead of leaving an empty row.
                        if (adImageView.getLayoutParams() != null) {
                            adImageView.getLayoutParams().height = layoutParamsHeight;
                        }
                    }
                });
    }


}
