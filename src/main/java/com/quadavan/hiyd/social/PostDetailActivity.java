/*
 * Shows one post with its comments and supporters and lets the user send a comment. Once views are
 * bound, bindData builds a preview PostBean from the intent extras, attaches the adapter and calls
 * getData. getData replaces the post, comments and supporters and stores a timeline cursor.
 * onLoadMore then sends that cursor to append later pages of comments. Sending a comment sets
 * offsetNewComment and reuses onLoadMore to fetch the new comment, then posts a
 * PostDataChangeEvent. The toolbar delete item is shown only when the post author's id equals the
 * id in UserPrefs_.
 */
package com.quadavan.hiyd.social;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.social.adapter.DiscoverAdapter;
import com.quadavan.hiyd.social.adapter.PostDetailAdapter;
import com.quadavan.hiyd.social.adapter.holder.FooterHolder;
import com.quadavan.hiyd.social.event.PostDataChangeEvent;
import com.quadavan.hiyd.social.event.PostDeleteEvent;
import com.quadavan.hiyd.social.model.Comment;
import com.quadavan.hiyd.social.model.CommentResult;
import com.quadavan.hiyd.social.model.PostBean;
import com.quadavan.hiyd.social.model.PostDetailResult;
import com.quadavan.hiyd.social.model.PostMediaInfo;
import com.quadavan.hiyd.social.model.Supporter;
import com.quadavan.hiyd.social.model.UserBean;
import com.quadavan.hiyd.social.widget.OptionListDialog;
import com.quadavan.hiyd.welcome.api.AuthApi;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.UIUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Receives footer load-more requests through OnLoadMoreListener and mention or transition requests
 * through PostDetailDelegate, since the adapter is given this activity.
 */
public class PostDetailActivity extends ToolbarBaseActivity implements FooterHolder.OnLoadMoreListener, PostDetailDelegate {

    /**
     * These fields are filled from intent extras before any view is bound, so bindData can read
     * them.
     */
    long postId;
    UserBean user;
    String photo;
    int mediaType;
    PostMediaInfo mediaInfo;
    boolean toComment;
    /**
     * Assigned in the subclass's onViewChanged; they are null until the layout is set.
     */
    RecyclerView recyclerView;
    EditText commentEt;
    TextView postCommentTv;
    View postCommentAction;
    View postProgressBar;

    private ArrayList<Comment> commentList = new ArrayList<Comment>();
    private ArrayList<Supporter> supporters = new ArrayList<Supporter>();
    /**
     * Starts as a preview built from extras and is replaced by the server's post in getData.
     */
    PostBean post;
    private PostDetailAdapter adapter;
    /**
     * Cursor from the last detail response, sent as the timeline query parameter; empty means no
     * page has been loaded yet.
     */
    private String timeline;
    /**
     * Set only after a comment is sent; the next load-more response may scroll to the new comment,
     * and every response clears it.
     */
    private boolean offsetNewComment;
    /**
     * Current paging request, cancelled before another one is started.
     */
    private Call loadMoreCall;
    private String reportSome = "";

    @Override
    protected int getToolbarInflateMenu() {
        return R.menu.menu_post_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter transition waits until onStartPostponedEnterTransition is called through the
        // delegate.
        ActivityCompat.postponeEnterTransition(this);
    }

    /**
     * Runs after views are bound and the toolbar is set up, so toolbar.getMenu() and the view
     * fields are usable here.
     */
    void bindData() {
        post = new PostBean();
        post.user = user;
        post.mediaType = mediaType;
        post.mediaInfo = mediaInfo;
        post.cover = photo;
        // When the extras carry no user, the delete item keeps its menu default until getData
        // checks again.
        if (post.user != null) {
            UserPrefs_ usp = new UserPrefs_(this);
            toolbar.getMenu().findItem(R.id.delete).setVisible(post.user.id == usp.id().get());
        }
        // The adapter keeps these same list instances, so later changes must edit them in place
        // rather than replace them.
        adapter = new PostDetailAdapter(this, post, commentList, supporters);
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);
        // Leaves a 0.5dp gap under every row.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, UIUtils.dip2px(0.5F));
            }
        });
        getData();
        commentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    postCommentAction.setVisibility(View.VISIBLE);
                    ViewCompat.animate(postCommentAction).scaleY(1).scaleX(1).setDuration(150).start();
                    // count == 1 means one character was just inserted; the check looks at the
                    // last character of the whole text, so typing '@' at the end opens the mention
                    // picker, while pasting "@a" (count 2) does not.
                    if (count == 1) {
                        if (s.charAt(s.length() - 1) == '@') {
                            PostCreateAtActivity_.intent(getActivity()).startForResult(2);
                        } else if (s.charAt(s.length() - 1) == '#') {
                            PostCreateTopicActivity_.intent(getActivity()).startForResult(3);
                        }
                    }
                }else {
                    // Empty text shrinks the send button and removes it from layout.
                    ViewCompat.animate(postCommentAction).scaleY(0).scaleX(0).setDuration(150).start();
                    postCommentAction.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Starting at zero scale lets the first non-empty text grow the button in from nothing.
        postCommentAction.setScaleX(0);
        postCommentAction.setScaleY(0);
        postCommentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests stop here; preparePostComment runs the same guest check again.
                if (AuthApi.checkGuest(v.getContext())) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
                preparePostComment(commentEt.getText().toString());
            }
        });
        // While the comment box has focus, a touch on the list only drops focus and hides the
        // keyboard; returning true consumes that touch so it does not also act on the list.
        recyclerView.setOnTouchListener(new RecyclerView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean touch = false;
                if (commentEt.isFocused()) {
                    commentEt.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
                    touch = true;
                }
                return touch;
            }
        });
    }

    /**
     * postComment runs only from checkNick's onNext callback, after the guest check passes.
     */
    public void preparePostComment(final String comment) {
        if (AuthApi.checkGuest(this)) {
            return;
        }
        AuthApi.checkNick(this, new AuthApi.FinishCheckNickCallback() {
            @Override
            public void onNext() {
                postComment(comment);
            }
        });
    }

    /**
     * Shows the progress bar in place of the send label until onFinish swaps them back; the
     * comment goes as a form POST with postId and content.
     */
    public void postComment(String comment) {
        postCommentTv.setVisibility(View.INVISIBLE);
        postProgressBar.setVisibility(View.VISIBLE);
        String postUrl = HiApplication.DOMAIN + "/post/addComment.do";
        FormBody body = new FormBody.Builder()
                .add("postId", String.valueOf(postId))
                .add("content", comment)
                .build();
        Request request = new Request.Builder().url(postUrl).post(body).build();
        final OKHttp client = new OKHttp.Builder(this).cacheType(0).build();
        client.enqueue(request, new ResponseCallback<CommentResult>() {
            @Override
            public void onResponse(int resultCode, CommentResult obj) throws Exception {
                // Only resultCode 0 with a body counts as success: the box is cleared, toComment
                // is dropped, and onLoadMore fetches the page after the current timeline.
                if (resultCode == 0 && obj != null) {
                    offsetNewComment = true;
                    commentEt.setText("");
                    toComment = false;
                    onLoadMore();
                    PostDataChangeEvent event = new PostDataChangeEvent();
                    event.postId = postId;
                    // Counts are copied from post as it stands, and the new comment is passed
                    // inside a WeakReference.
                    event.commentCount = post.commentCount;
                    event.like = post.support;
                    event.likeCount = post.supportCount;
                    event.comment = new WeakReference<Comment>(obj.obj);
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                postCommentTv.setVisibility(View.VISIBLE);
                postProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the adapter releases its hold on the list when the screen is destroyed.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    /**
     * Uses the same detail endpoint as getData, adding the timeline cursor once one exists; before
     * that, it uses the same cache type as getData.
     */
    @Override
    public void onLoadMore() {
        if (loadMoreCall != null) {
            loadMoreCall.cancel();
        }
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/post/detail.do").newBuilder()
                .addQueryParameter("postId", String.valueOf(postId));
        if (!TextUtils.isEmpty(timeline)) {
            builder.addQueryParameter("timeline", timeline);
        }
        Request request = new Request.Builder().url(builder.build()).get().build();
        final OKHttp client = new OKHttp.Builder(this).cacheType(TextUtils.isEmpty(timeline) ? 4 : 0).build();
        loadMoreCall = client.enqueue(request, new ResponseCallback<PostDetailResult>() {
            @Override
            public void onResponse(int resultCode, final PostDetailResult obj) throws Exception {
                timeline = String.valueOf(obj.timeline);
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Measured before the append: with 20 items and the last visible at position 18,
                // 20 - 18 = 2 < 3, so the user is near the end.
                boolean newDataisVisible = adapter.getItemCount() - llm.findLastVisibleItemPosition() < 3;
                // Item count before the append; the inserted range runs from here for however many
                // items the count grew by.
                int firstInsert = adapter.getItemCount();
                commentList.addAll(obj.comments);
                adapter.setHasMore(obj.next == 1);
                adapter.notifyItemRangeInserted(firstInsert, adapter.getItemCount() - firstInsert);
                // Scrolls only after a sent comment, and only when the user was already near the
                // end of the list.
                if (offsetNewComment && newDataisVisible) {
                    recyclerView.smoothScrollToPosition(firstInsert + 1);
                }
                offsetNewComment = false;
            }
        });
    }

    /**
     * Full reload: timeline, hasMore, following, post and both lists are all replaced from one
     * response.
     */
    public void getData() {
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/post/detail.do").newBuilder()
                .addQueryParameter("postId", String.valueOf(postId));
        Request request = new Request.Builder().url(builder.build()).get().build();
        final OKHttp client = new OKHttp.Builder(this).cacheType(4).build();
        client.enqueue(request, new ResponseCallback<PostDetailResult>() {
            @Override
            public void onResponse(int resultCode, final PostDetailResult obj) throws Exception {
                timeline = String.valueOf(obj.timeline);
                adapter.setHasMore(obj.next == 1);
                adapter.following = obj.following;
                // Clearing and refilling keeps the list instances the adapter was built with.
                commentList.clear();
                supporters.clear();
                commentList.addAll(obj.comments);
                supporters.addAll(obj.supporters);
                post = obj.post;
                adapter.setPostDetail(obj.post);
                adapter.notifyDataSetChanged();
                // Repeats the delete-item check with the server's post, which may differ from the
                // preview built in bindData.
                if (post != null && post.user != null) {
                    UserPrefs_ usp = new UserPrefs_(getActivity());
                    toolbar.getMenu().findItem(R.id.delete).setVisible(post.user.id == usp.id().get());
                }
                // With toComment set and media present, scrolls by the first child's height after
                // layout; getChildAt(0) is null when no row is laid out, so the try keeps that
                // case from crashing.
                if (toComment && post != null && post.mediaInfo != null) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                recyclerView.smoothScrollBy(0, recyclerView.getChildAt(0).getHeight());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }
        });
    }

    @Override
    public void reportSome(String name) {
        reportSome = String.format("@%s ", name);
        commentEt.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentEt, InputMethodManager.SHOW_FORCED);
        commentEt.setText(reportSome);
        commentEt.setSelection(reportSome.length());
    }

    @Override
    public void onStartPostponedEnterTransition() {
        ActivityCompat.startPostponedEnterTransition(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; the "type" extra tells the pickers apart, and anything
        // other than 1 or 2 is ignored.
        if (resultCode == RESULT_OK && data != null) {
            int type = data.getIntExtra("type", 0);
            if (type == 1) {
                String user = data.getStringExtra("value");
                // Appends the picked value and a space after the '@' already typed.
                commentEt.getText().append(String.format("%s ", user));
            } else if(type == 2){
                String topic = data.getStringExtra("value");
                if (!TextUtils.isEmpty(topic)) {
                    // Closes the typed '#': "#" followed by topic "run" ends as "#run# ".
                    commentEt.getText().append(topic).append("# ");
                }
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Every action needs the loaded post, and a click is always reported as handled.
        if (post != null) {
            if (itemId == R.id.share) {
                DiscoverAdapter.share(this, post);
            } else if (itemId == R.id.report) {
                OptionListDialog.report(this, post.id);
            } else if (itemId == R.id.delete) {
                OptionListDialog.delete(this, post.id, new OptionListDialog.DeleteCallBack() {
                    @Override
                    public void onDeleted(long id) {
                        // Closes the screen, then posts PostDeleteEvent with the post id.
                        finish();
                        EventBus.getDefault().post(new PostDeleteEvent(post.id));
                    }
                });
            }
        }
        return true;
    }
}
