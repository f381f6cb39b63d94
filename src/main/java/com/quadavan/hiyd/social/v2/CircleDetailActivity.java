/*
 * Shows one circle's header and its paged post list, and lets the user join, leave or post in it.
 * onAfterViews builds the header from circleName, logo and the counts already in fields, wraps the
 * list adapter with it and attaches a TimelinePtrHelper that calls onRefresh. A refresh loads the
 * circle detail, updating the header and the join controls, and then the first page of posts.
 * Loading more fetches the next page by timeline offset. Join and leave change the follow button,
 * post button and quit menu item when the server returns code 0, and broadcast CircleJoinEvent.
 * Results from the post screen and the profile editor trigger a refresh or a join.
 */
package com.quadavan.hiyd.social.v2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.personal.ModifyUserActivity_;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.social.PostActivity_;
import com.quadavan.hiyd.social.event.PostDataChangeEvent;
import com.quadavan.hiyd.social.v2.adapter.CirclePostListAdapter;
import com.quadavan.hiyd.social.v2.event.CircleJoinEvent;
import com.quadavan.hiyd.social.v2.model.Circle;
import com.quadavan.hiyd.social.v2.model.CircleDetailResponse;
import com.quadavan.hiyd.social.v2.model.CirclePostResponse;
import com.quadavan.hiyd.social.widget.CircleHeaderView;
import com.quadavan.hiyd.social.widget.CircleHeaderView_;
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

public class CircleDetailActivity extends ToolbarBaseActivity implements RefreshPtrHelper.Listener {

    StatefulLayout statefulLayout;

    PtrFrameLayout ptrFrameLayout;

    RecyclerView recyclerView;

    Button followButton;

    View goPost;

    CircleHeaderView headerView;

    /**
     * Sent as circleId in every request here and copied into join events and the Circle handed to
     * the post screen.
     */
    long circleId;

    String logo;

    String circleName;

    /**
     * Shown in the header only until the detail response replaces it with the server's count.
     */
    int memberCount;

    int articleCount;

    private TimelinePtrHelper ptrHelper;

    private CirclePostListAdapter adapter;

    private WrapAdapter wrapAdapter;

    @Override
    protected int getToolbarInflateMenu() {
        return R.menu.menu_circle_detail;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the quit item triggers a request, but true is returned for every item, marking the
        // click handled.
        if(item.getItemId() == R.id.action_quit){
            String quitUrl = HiApplication.DOMAIN + "/circle/leave.do";
            FormBody requestBody = new FormBody.Builder().add("circleId", String.valueOf(circleId)).build();
            Request requestQuit = new Request.Builder().url(quitUrl).post(requestBody).build();
            new OKHttp.Builder(this).cacheType(0).build().enqueue(requestQuit, new ResponseCallback<BaseEntity>() {
                @Override
                public void onResponse(int code, BaseEntity response) throws Exception {
                    // On code 0 the screen switches to the not-joined state; any other code leaves
                    // the UI unchanged with no message.
                    if(code == 0){
                        followButton.setVisibility(View.VISIBLE);
                        goPost.setVisibility(View.GONE);
                        toolbar.getMenu().findItem(R.id.action_quit).setVisible(false);
                        Toast.makeText(getActivity(), "已退出", Toast.LENGTH_SHORT).show();
                        CircleJoinEvent joinEvent = new CircleJoinEvent();
                        joinEvent.join = false;
                        joinEvent.id = circleId;
                        // Lets other screens update their view of this circle's membership.
                        EventBus.getDefault().post(joinEvent);
                    }
                }
            });
        }
        return true;
    }

    void onAfterViews(){
        setTitleName(circleName);
        // Added as a WrapAdapter header so it scrolls with the posts and sits above the adapter's
        // items.
        headerView = CircleHeaderView_.build(this, null);
        headerView.setLogo(logo);
        headerView.setCircleName(circleName);
        headerView.setMemberCount(memberCount);
        headerView.setPostCount(articleCount);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new CirclePostListAdapter();
        wrapAdapter = new WrapAdapter(adapter);
        wrapAdapter.addHeader(headerView);
        recyclerView.setAdapter(wrapAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 10dp below every row, the header included.
                outRect.bottom = UIUtils.dip2px(10);
            }
        });

        // The helper gets the inner adapter, not the wrapper, and calls back into onRefresh for
        // refresh and load-more.
        ptrHelper = new TimelinePtrHelper(ptrFrameLayout, recyclerView, adapter, this);
        ptrHelper.attach();
    }

    void goPost(){
        Circle circle = new Circle();
        circle.id = circleId;
        circle.name = circleName;
        // Request code 377 is matched in onActivityResult to refresh the list when posting
        // succeeds.
        PostActivity_.intent(this).circleId(circleId).circle(circle).startForResult(377);
    }

    void followButton(){
        UserPrefs_ prefs = new UserPrefs_(this);
        // When the flag is 1, it is reset to 0 before the dialog opens, so the prompt appears once
        // per flag set. Joining then happens only after returning from the profile editor with
        // request code 200; closing the dialog another way joins nothing.
        if(prefs.defaultHead().get() == 1){
            prefs.edit().defaultHead().put(0).apply();
            tipDialog = new AlertDialog.Builder(this).setView(R.layout.social_v2_dialog_join_circle).show();
            Window window = tipDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            // Centers the dialog at a fixed width of 280dp.
            lp.width = UIUtils.dip2px(280);
            window.setAttributes(lp);
            TextView contentTextView = (TextView) tipDialog.findViewById(R.id.contentTextView);
            SpannableStringBuilder builder = new SpannableStringBuilder("设置个性头像及昵称！与圈友畅快交流分享~");
            // Colours characters 4 to 5 and 7 to 8 (end index exclusive), i.e. 头像 and 昵称; editing
            // the text needs these indices changed too.
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 4, 6, 256);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 7, 9, 256);
            contentTextView.setText(builder);
            tipDialog.findViewById(R.id.goButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener can outlive the dialog it belongs to, so a null dialog is
                    // checked first.
                    if(tipDialog == null){
                        return;
                    }
                    tipDialog.dismiss();
                    ModifyUserActivity_.intent(CircleDetailActivity.this).startForResult(200);
                }
            });
        }else{
            join();
        }
    }

    /**
     * Mirrors the leave request: code 0 switches to the joined state, shows a toast and broadcasts
     * a join event; other codes change nothing.
     */
    public void join(){
        String quitUrl = HiApplication.DOMAIN + "/circle/join.do";
        FormBody requestBody = new FormBody.Builder().add("circleId", String.valueOf(circleId)).build();
        Request requestQuit = new Request.Builder().url(quitUrl).post(requestBody).build();
        new OKHttp.Builder(this).cacheType(0).build().enqueue(requestQuit, new ResponseCallback<BaseEntity>() {
            @Override
            public void onResponse(int code, BaseEntity response) throws Exception {
                if(code == 0){
                    followButton.setVisibility(View.GONE);
                    goPost.setVisibility(View.VISIBLE);
                    toolbar.getMenu().findItem(R.id.action_quit).setVisible(true);
                    Toast.makeText(getActivity(), "加入成功", Toast.LENGTH_SHORT).show();
                    CircleJoinEvent joinEvent = new CircleJoinEvent();
                    joinEvent.join = true;
                    joinEvent.id = circleId;
                    EventBus.getDefault().post(joinEvent);
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the post screen refreshes. ptrHelper is null until
        // onAfterViews has run.
        if(resultCode == RESULT_OK && requestCode == 377){
            if(ptrHelper != null){
                ptrHelper.onRefresh();
            }
        }
        // Joins on any return from the profile editor, whatever its result code.
        if(requestCode == 200){
            join();
        }

        // Closes the join prompt after every activity result, if one exists.
        if(tipDialog != null){
            tipDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(ptrHelper != null){
            ptrHelper.destroy();
        }
    }

    /**
     * EventBus delivers PostDataChangeEvent here on the main thread; it is passed to the adapter
     * to sync the shown posts.
     */
    public void onEventMainThread(PostDataChangeEvent event){
        adapter.sync(event);
    }

    private Dialog tipDialog;

    @Override
    public void onRefresh(String offset, boolean refresh) {

        // A refresh chains detail then first page (see getDetail's onFinish); load-more fetches
        // only the next page using offset.
        if(refresh){
            getDetail(refresh);
        }else {
            getList(offset, refresh);
        }
    }

    private void getDetail(boolean refresh){
        //获取圈子详情
        String url = HiApplication.DOMAIN + "/circle/detail.do";
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
        httpBuilder.addQueryParameter("circleId", String.valueOf(circleId));
        final Request request = new Request.Builder().url(httpBuilder.build()).build();
        // getDetail is only called with refresh true, so cacheType is always 3 in practice.
        int cacheType = refresh ? 3 : 4;
        new OKHttp.Builder(this).cacheType(cacheType).build().enqueue(request, new ResponseCallback<CircleDetailResponse>() {
            @Override
            public void onResponse(int code, final CircleDetailResponse response) throws Exception {
                // Server values replace the header text, logo and counts first set from fields.
                setTitleName(response.circle.name);
                headerView.setCircleName(response.circle.name);
                headerView.setLogo(response.circle.icon);
                headerView.setMemberCount(response.circle.userCount);
                headerView.setPostCount(response.circle.articleCount);
                headerView.setEssenceAndCover(circleId, response.cover);
                headerView.setMasters(circleId, response.users);
                //圈友已加入圈子，不显示开始浮层
                if(response.joining == 1){
                    // joining 1 shows the quit item and post button and hides follow; any other
                    // value shows the reverse.
                    toolbar.getMenu().findItem(R.id.action_quit).setVisible(true);
                    followButton.setVisibility(View.GONE);
                    goPost.setVisibility(View.VISIBLE);
                }else{
                    toolbar.getMenu().findItem(R.id.action_quit).setVisible(false);
                    followButton.setVisibility(View.VISIBLE);
                    goPost.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The first page is requested only after the detail call finishes, with no offset
                // and refresh true.
                getList(null, true);
            }
        });
    }


    private void getList(String offset, boolean refresh) {
        String url = HiApplication.DOMAIN + "/postV2/getListByCircle.do";
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
        httpBuilder.addQueryParameter("circleId", String.valueOf(circleId));
        // Pages hold 20 posts. The timeline parameter is added only when an offset is given, so
        // the first page omits it.
        httpBuilder.addQueryParameter("count", String.valueOf(20));
        if(offset != null){
            httpBuilder.addQueryParameter("timeline", offset);
        }
        final Request request = new Request.Builder().url(httpBuilder.build()).build();
        // The first page uses cacheType 4 and later pages 0.
        int cacheType = refresh ? 4 : 0;
        // The page callback is given ptrHelper and statefulLayout so it can pass each page's
        // results to them.
        new OKHttp.Builder(this).cacheType(cacheType).build().enqueue(request, new ResponsePageCallBack<CirclePostResponse, RefreshPtrHelper>(ptrHelper, statefulLayout) {

            @Override
            public void onResponse(String response) throws Exception {
                super.onResponse(response);
            }


            @Override
            public void onFinish() {
                super.onFinish();
                // Shows the content view after each page request finishes, once the base handling
                // is done.
                statefulLayout.showContent();
            }
        });
    }
}
