/*
 * Shows one course's detail screen and drives joining, leaving, signing in and starting its
 * training videos. After views are injected, the Index request loads the course info into the
 * shared courseInfo field. The reply is turned into a single mixed list: header, weeks, the days
 * of the current week, a trailing week marker, a comment-input row and then paged comments.
 * itemsState sets the shared weekIndex/dayIndex cursor to the first day not yet signed in, and
 * later clicks and EventBus events read that cursor. The Join, Cancel, Sign-in and comment list
 * requests all go through the library's OKHttp builder with asynchronous callbacks.
 */
package com.quadavan.hiyd.bb;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.magiepooh.recycleritemdecoration.ItemDecorations;
import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.event.DayEvent;
import com.quadavan.hiyd.bb.event.JoinEvent;
import com.quadavan.hiyd.bb.event.PostCreateEvent;
import com.quadavan.hiyd.bb.event.StartEvent;
import com.quadavan.hiyd.bb.event.StateEvent;
import com.quadavan.hiyd.bb.event.WeekEvent;
import com.quadavan.hiyd.bb.holder.CommentCreateItemBinder;
import com.quadavan.hiyd.bb.holder.CommentItemBinder;
import com.quadavan.hiyd.bb.holder.DayItemBinder;
import com.quadavan.hiyd.bb.holder.WeekItemBinder;
import com.quadavan.hiyd.bb.resp.Comment;
import com.quadavan.hiyd.bb.resp.Comments;
import com.quadavan.hiyd.bb.resp.Course;
import com.quadavan.hiyd.bb.resp.CourseInfo;
import com.quadavan.hiyd.bb.resp.Day;
import com.quadavan.hiyd.bb.resp.Phase.WeeksBean;
import com.quadavan.hiyd.common.social.Utils;
import com.quadavan.hiyd.diet.base.PagePhpPtrHelper;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.training.support.widget.TrainingOptionsDialog;
import com.quadavan.hiyd.training.view.DifficultyView;
import com.quadavan.hiyd.training.view.TrainingProgressView;
import com.quadavan.hiyd.welcome.model.User;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.net.extend.ResponsePageCallBack;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.CollectionUtils;
import com.quadavan.library.util.NumberUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

import okhttp3.HttpUrl;
import okhttp3.Request;

@EActivity(R.layout.training_detail_act)
public class DetailActivity extends BaseActivity {
    /**
     * Latest Index reply for this course. It is null until the first response arrives and again
     * after onDestroy, so every user action checks it first.
     */
    private CourseInfo courseInfo;
    @ViewById(R.id.customTitleName)
    TextView customTitleName;
    /**
     * Initially the injected header view, but the Course row binder replaces it with a freshly
     * built DetailHeaderView each time it creates a holder.
     */
    @ViewById(R.id.headerView)
    DetailHeaderView headerView;


    //header
    @ViewById(R.id.background)
    ImageView background;
    @ViewById(R.id.name)
    TextView name;
    @ViewById(R.id.level)
    TextView level;
    @ViewById(R.id.equipment)
    TextView equipment;
    @ViewById(R.id.fire)
    TextView fire;
    @ViewById(R.id.duration)
    TextView duration;
    @ViewById(R.id.duration_desc)
    TextView duration_desc;
    @ViewById(R.id.cover_layout)
    FrameLayout cover_layout;
    @ViewById(R.id.body_part)
    TextView body_part;
    @ViewById(R.id.start_layout)
    View start_layout;
    @ViewById(R.id.short_desc)
    TextView short_desc;
    @ViewById(R.id.short_desc_more)
    TextView short_desc_more;
    @ViewById(R.id.avg)
    TextView avg;
    @ViewById(R.id.progressView)
    TrainingProgressView progressView;
    @ViewById(R.id.start_text)
    TextView start_text;
    @ViewById(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @ViewById(R.id.joinCnt)
    TextView joinCnt;
    @ViewById(R.id.difficultyView)
    DifficultyView difficultyView;
    @ViewById(R.id.statefulLayout)
    StatefulLayout statefulLayout;

    @ViewById(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @ViewById(R.id.collapsing_toolbar)
    ToolbarLayout collapsing_toolbar;

    @Pref
    UserPrefs_ userPrefs;

    /**
     * Course passed in through the launching intent; its getBb_cid is the id sent with the Join,
     * Index and comment requests.
     */
    @Extra
    Course course;

    /**
     * Multi-type adapter behind the RecyclerView; its item list is edited in place by the event
     * handlers, which then notify the wrapping adapter.
     */
    private TypeAdapter typeAdapter;

    /**
     * Paging helper for the comment section; it starts loading only when getData finishes, because
     * auto refresh is turned off.
     */
    private PagePhpPtrHelper ptrHelper;


    @Override
    public void onBackPressed() {
        // Lets the video player use the back press to leave full-screen mode; the activity is
        // closed only when the player did not consume it.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter so the RecyclerView no longer holds the item list or the binders
        // after the activity is gone.
        if (recyclerView != null) {
            typeAdapter = null;
            recyclerView.setAdapter(null);
        }
        courseInfo = null;
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
        // Every pause posts a StateEvent(true) for other EventBus subscribers, including when a
        // video activity is opened on top.
        EventBus.getDefault().post(new StateEvent(true));
    }

    @Click(R.id.start_text)
    void start_text(View v) {
        // Joins the course. v is null when itemsStateFinishAll calls this to restart a finished
        // course, and that suppresses the success toast.
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN_M + "/BbApi/join").newBuilder()
                .addQueryParameter("id", course.getBb_cid());
        Request request = new Request.Builder().url(builder.build()).build();
        OKHttp.Builder requestBuilder = new OKHttp.Builder(DetailActivity.this).cacheType(0);
        requestBuilder.build().enqueue(request, new ResponseCallback<BaseResponse>() {
            @Override
            public void onResponse(int requestTag, BaseResponse response) throws Exception {
                if (v != null) {
                    ToastUtils.showToast("加入成功");
                }
                // Switches the header to the joined layout, broadcasts the joined state for this
                // course id, then reloads the course info so join_id and the toolbar menu become
                // current.
                joinState();
                if (course != null)
                    EventBus.getDefault().post(new JoinEvent(course.getBb_cid(), true));
                refreshCourse();
            }

            @Override
            public void onResponseError(int requestTag, String errorMsg) throws Exception {
                super.onResponseError(requestTag, errorMsg);
                ToastUtils.showToast("加入失败: " + errorMsg);
            }
        });
    }

    /**
     * Reloads the course info only to refresh courseInfo and the toolbar menu; unlike getData it
     * does not rebuild the list items.
     */
    private void refreshCourse() {
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN_M + "/BbApi/Index").newBuilder()
                .addQueryParameter("id", course.getBb_cid());
        Request request = new Request.Builder().url(builder.build()).build();
        OKHttp.Builder requestBuilder = new OKHttp.Builder(DetailActivity.this).cacheType(3);
        requestBuilder.build().enqueue(request, new ResponseCallback<CourseInfo>() {

            @Override
            public void onResponse(int requestTag, CourseInfo response) throws Exception {
                courseInfo = response;
                setupToolbar();
            }
        });
    }

    /**
     * Starts the next workout. The user must have joined first (join_id 0 means not joined), and
     * any rest days in front of the next training day are signed in automatically.
     */
    @Click(R.id.start_layout)
    void start_layout(View view) {
        if (courseInfo == null) return;
        if (courseInfo.join_id == 0) {
            ToastUtils.showToast("请先加入课程！");
            return;
        } else {
            // sign in every leading non-training day before starting the video
            while (true) {
                // getDay reads the weekIndex/dayIndex cursor, which itemsState moves to the first
                // day whose is_Signin is 0.
                Day day = getDay();
                // The loop stops at a training day, at a day already signed in, or when the cursor
                // points past the data; only leading non-training days get signed in here.
                if (day == null || day.isTraining() || day.is_Signin != 0) {
                    break;
                }
                try {
                    HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN_M + "/BbApi/signin").newBuilder()
                            .addQueryParameter("join_id", String.valueOf(courseInfo.join_id))
                            .addQueryParameter("day", day.getDay());
                    Request request = new Request.Builder().url(builder.build()).build();
                    OKHttp.Builder requestBuilder = new OKHttp.Builder(DetailActivity.this).cacheType(0);
                    requestBuilder.build().enqueue(request, new ResponseCallback<BaseResponse>() {
                        @Override
                        public void onResponse(int requestTag, BaseResponse response) throws Exception {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The local flag is set right away without waiting for the reply. Otherwise
                // itemsState would return the same day again and the loop would never end.
                day.is_Signin = 1;
                // Moves the cursor to the next unsigned day. For example, rest days at days 0 and
                // 1 followed by training on day 2 sign in twice and then stop with dayIndex 2.
                itemsState();
            }
        }
        // Opens the player at the cursor left by the loop, so it starts on the first training day
        // that still needs doing.
        VideoPlayActivity_.intent(DetailActivity.this).courseInfo(courseInfo).weekIndex(weekIndex).dayIndex(dayIndex).start();
    }


    @AfterViews
    void doAfterViews() {
        // Fills the header from the intent's course straight away, before the network reply, so
        // the screen is not blank while loading.
        if (course != null) {
            setHeaderData(course);
            customTitleName.setText(course.getName());
        }

        toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());

        // The title text in the toolbar is shown only when the collapsing toolbar reports true
        // through its listener.
        collapsing_toolbar.setListener(b -> customTitleName.setVisibility(b ? View.VISIBLE : View.INVISIBLE));

        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        typeAdapter = new TypeAdapter();

        // Each row type is keyed by its model class. The User row is the comment-input row, and
        // the Course row is the header bound by the inline binder below.
        typeAdapter.register(WeeksBean.class, new WeekItemBinder());
        typeAdapter.register(Day.class, new DayItemBinder());
        typeAdapter.register(User.class, new CommentCreateItemBinder());
        typeAdapter.register(Comment.class, new CommentItemBinder());
        typeAdapter.register(Course.class, new ItemViewBinder<Course, RecyclerView.ViewHolder>() {

            @Override
            protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // A new header view is built per holder and also stored in headerView, so
                // onBindViewHolder updates whichever view was created last.
                headerView = DetailHeaderView_.build(recyclerView.getContext());
                return new RecyclerView.ViewHolder(headerView) {
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
            }

            @Override
            protected void onBindViewHolder(RecyclerView.ViewHolder holder, Course item) {
                headerView.updateInfo(item);
            }
        });
        // The RecyclerView holds the WrapAdapter, and the event handlers unwrap it with getWrapped
        // to reach this TypeAdapter.
        WrapAdapter adapter = new WrapAdapter(typeAdapter);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(
                new PinnedHeaderItemDecoration.Builder(0)
                        .enableDivider(false)
                        .create()
        );

        // Gives each numbered row type its own divider height: 5 dp for type 0 and 1 dp for types
        // 1 to 3, taken from each drawable's intrinsic height.
        recyclerView.addItemDecoration(
                ItemDecorations.vertical(recyclerView.getContext())
                        .type(0, new ColorDrawable() {
                            @Override
                            public int getIntrinsicHeight() {
                                return UIUtils.dip2px(5);
                            }
                        })
                        .type(1, new ColorDrawable() {
                            @Override
                            public int getIntrinsicHeight() {
                                return UIUtils.dip2px(1);
                            }
                        })
                        .type(2, new ColorDrawable() {
                            @Override
                            public int getIntrinsicHeight() {
                                return UIUtils.dip2px(1);
                            }
                        })
                        .type(3, new ColorDrawable() {
                            @Override
                            public int getIntrinsicHeight() {
                                return UIUtils.dip2px(1);
                            }
                        }).create()
        );

        // Builds the comment-page request for this course; the response is handed to the ptrHelper
        // and statefulLayout through ResponsePageCallBack.
        ptrHelper = new PagePhpPtrHelper(null, recyclerView, typeAdapter, new RefreshPtrHelper.Listener() {
            @Override
            public void onRefresh(String pageindex, boolean clearCache) {

                HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN_M + "/BbApi/CommentList").newBuilder()
                        .addQueryParameter("app_id", "2")
                        .addQueryParameter("comment_target", "bb_" + course.getBb_cid())
                        .addQueryParameter("sort_by", "2");
                // The page parameter is sent only when the helper supplies a non-empty page index.
                if (!TextUtils.isEmpty(pageindex)) {
                    builder.addQueryParameter("page", pageindex);
                }
                Request request = new Request.Builder().url(builder.build()).build();
                // clearCache picks a different cache type for a forced refresh than for a normal
                // page load.
                OKHttp.Builder requestBuilder = new OKHttp.Builder(this).cacheType(clearCache ? 4 : 0);
                requestBuilder.build().enqueue(request, new ResponsePageCallBack<Comments, PagePhpPtrHelper>(ptrHelper, statefulLayout) {

                    @Override
                    public void onStart() {
                    }
                });
            }
        });
        ptrHelper.setAutoRefresh(false);
        ptrHelper.setPaddingBottom(UIUtils.dip2px(50));
        ptrHelper.attach();

        // The menu is set up before any data arrives; courseInfo is still null then, so the
        // not-joined menu is inflated until a reply calls setupToolbar again.
        setupToolbar();
        getData();
    }

    /**
     * Loads the course and builds the full list: header, all weeks, the current week's days after
     * their week, a week marker with index -1, the comment-input User row, and comments appended
     * later by the paging helper.
     */
    void getData() {
        if (course == null) {
            return;
        }
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN_M + "/BbApi/Index").newBuilder()
                .addQueryParameter("id", course.getBb_cid());
        Request request = new Request.Builder().url(builder.build()).build();
        OKHttp.Builder requestBuilder = new OKHttp.Builder(this).cacheType(3);
        requestBuilder.build().enqueue(request, new ResponseCallback<CourseInfo>() {

            @Override
            public void onResponse(int requestTag, CourseInfo response) throws Exception {
                courseInfo = response;
                // The background image comes from the server copy of the course, while the header
                // text was filled earlier from the intent's course.
                updateInfo(response.course);
                if (typeAdapter != null) {
                    List<Object> items = new ArrayList<>();
                    items.add(response.course);
                    // Weeks are added inside try so that missing week data still leaves the header
                    // and comment rows.
                    try {
                        items.addAll(response.getWeeks());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Must run before the days are inserted, because the insertion below uses the
                    // weekIndex this call computes.
                    itemsState();

                    try {
                        WeeksBean weeksBean = response.getWeeks().get(weekIndex);
                        List<Day> days = new ArrayList<>(weeksBean.getDays());
                        // Days are placed directly after the current week's own row. For example,
                        // with items [course, w0, w1, w2] and weekIndex 1, they go in at index 3.
                        items.addAll(items.indexOf(weeksBean) + 1, days);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The extra WeeksBean with week index -1 is not one of the course's weeks; it
                    // is added after all real weeks, before the comment-input row.
                    WeeksBean weeksBean = new WeeksBean();
                    weeksBean.setWeekIdx(-1);
                    items.add(weeksBean);

                    User user = new User();
                    user.nick = userPrefs.nick().get();
                    user.head = userPrefs.head().get();
                    // The User row carries the course tid in weixinId and the bb_cid in inCity for
                    // the comment-input binder, and postId keeps the same tid.
                    user.weixinId = response.course.getTid();
                    user.inCity = response.course.getBb_cid();
                    DetailActivity.this.postId = user.weixinId;
                    items.add(user);
                    typeAdapter.setItems(items);

                    // The header shows the joined layout when the reply says the user has joined;
                    // otherwise only the join button is shown.
                    if (response.isJoin) {
                        joinState();
                    } else {
                        start_text.setVisibility(View.VISIBLE);
                    }
                    //scroll to
                    try {
                        // Scrolls to the current day only when the cursor is past the very first
                        // day, by reusing the DayEvent handler.
                        if (getDay() != null) {
                            if (weekIndex != 0 || dayIndex != 0)
                                onEventMainThread(new DayEvent(getDay().getDay()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (recyclerView.getAdapter() != null)
                        recyclerView.getAdapter().notifyDataSetChanged();

                    // Checked after the list is shown: when every day is signed in, the
                    // restart/exit dialog appears.
                    itemsStateFinishAll();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Comments are requested only after the course request finishes, whether it
                // succeeded or not, because auto refresh was disabled.
                if (ptrHelper != null)
                    ptrHelper.loadMore();
            }
        });
    }

    /**
     * Returns the day at the weekIndex/dayIndex cursor, or null when courseInfo is null or either
     * index is out of range, because the exception is caught.
     */
    private Day getDay() {
        try {
            return courseInfo.getWeeks().get(weekIndex).getDays().get(dayIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tid of the course taken from the latest Index reply; it is null until getData's response
     * arrives.
     */
    String postId;

    /**
     * Rebuilds the toolbar menu from the join state: a positive join_id gets the joined menu (with
     * quit), anything else gets the detail menu.
     */
    void setupToolbar() {
        toolbar.getMenu().clear();
        if (courseInfo != null && courseInfo.join_id > 0) {
            toolbar.inflateMenu(R.menu.menu_bb_plan_start);
        } else toolbar.inflateMenu(R.menu.menu_training_detail);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Quit leaves the course and shows a toast; each handled item returns true to
                    // consume the click.
                    case R.id.quit:
                        if (courseInfo == null) return true;
                        cancelCourse(true);
                        break;
                    // Shares the course name, its description and a web page address built from
                    // its bb_cid.
                    case R.id.share:
                        if (courseInfo == null || courseInfo.course == null) return true;
                        Utils.share(getActivity(), courseInfo.course.getName(), courseInfo.course.getDescription(),
                                "http://m.fitness-site.example/bb/" + courseInfo.course.getBb_cid() + "/", null);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Leaves the course through its join_id. toast false is the silent variant used by the restart
     * button, which skips the UI update and the JoinEvent.
     */
    private void cancelCourse(boolean toast) {
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN_M + "/BbApi/cancel").newBuilder()
                .addQueryParameter("join_id", String.valueOf(courseInfo.join_id));
        Request request = new Request.Builder().url(builder.build()).build();
        OKHttp.Builder requestBuilder = new OKHttp.Builder(DetailActivity.this).cacheType(0);
        requestBuilder.build().enqueue(request, new ResponseCallback<BaseResponse>() {
            @Override
            public void onResponse(int requestTag, BaseResponse response) throws Exception {
                // stateChange(false) always returns false, so start_layout becomes visible again
                // together with the join button.
                if (toast) {
                    setupToolbar();
                    start_layout.setVisibility(stateChange(false) ? View.GONE : View.VISIBLE);
                    if (course != null)
                        EventBus.getDefault().post(new JoinEvent(course.getBb_cid(), false));
                    ToastUtils.showToast("已退出训练");
                }
                // join_id is cleared whenever the cancel succeeds, so later clicks on start_layout
                // ask the user to join first.
                if (courseInfo != null)
                    courseInfo.join_id = 0;

            }

            @Override
            public void onResponseError(int requestTag, String errorMsg) throws Exception {
                super.onResponseError(requestTag, errorMsg);
                ToastUtils.showToast("取消失败");
            }
        });
    }

    /**
     * stateChange(true) always returns true, so start_layout becomes visible while the progress
     * view replaces the join button.
     */
    private void joinState() {
        start_layout.setVisibility(stateChange(true) ? View.VISIBLE : View.GONE);
        setupToolbar();
    }

    /**
     * Cursor to the next unsigned day, written by itemsState and read by getDay, start_layout and
     * getData. It stays 0/0 when every day is signed in.
     */
    int weekIndex;
    int dayIndex;

    /**
     * Finds the first day with is_Signin 0 in week-then-day order, marks it and its week expanded,
     * and updates the progress view.
     */
    private void itemsState() {
        if (courseInfo == null) return;
        int stop = 0;
        weekIndex = 0;
        dayIndex = 0;
        float progress = 0;
        int i = 0, iCount = courseInfo.getWeeks().size();
        for (; i < iCount; i++) {
            WeeksBean weeksBean = courseInfo.getWeeks().get(i);
            int j = 0, jCount = weeksBean.getDays().size();
            for (; j < jCount; j++) {
                Day day = weeksBean.getDays().get(j);
                // Only the first unsigned day sets stop to 1, which ends both loops, so no later
                // week or day gets marked.
                if (day.is_Signin == 0) {
                    stop = 1;
                    weekIndex = i;
                    dayIndex = j;
                    // Progress is the fraction of the week before this day. For example, a 7-day
                    // week whose first unsigned day is j = 3 gives 3/7, about 0.43.
                    progress = j * 1f / jCount;
                    // stop is always 1 at this point, so the week is expanded. A day is expanded
                    // only when it is a training day.
                    weeksBean.expand = stop == 1;
                    if (day.isTraining())
                        day.expand = stop == 1;
                    break;
                }
            }
            if (stop == 1) {
                break;
            }
        }
        // Reports the total number of weeks, the current week and the in-week fraction; when
        // nothing is unsigned this is weeks, 0, 0.
        progressView.setProgress(courseInfo.getWeeks().size(), weekIndex, progress);
    }

    /**
     * Decides whether the course is finished. The dialog also shows when there are no weeks or no
     * days at all, because stopAll starts as true.
     */
    private void itemsStateFinishAll() {
        if (courseInfo == null) return;
        boolean stopAll = true;
        int i = 0, iCount = courseInfo.getWeeks().size();
        for (; i < iCount; i++) {
            WeeksBean weeksBean = courseInfo.getWeeks().get(i);
            int j = 0, jCount = weeksBean.getDays().size();
            for (; j < jCount; j++) {
                Day day = weeksBean.getDays().get(j);
                // One unsigned day anywhere is enough to mean the course is not finished.
                if (day.is_Signin == 0) {
                    stopAll = false;
                    break;
                }
            }
            if (!stopAll) {
                break;
            }
        }
        if (stopAll) {
            TrainingOptionsDialog dialog = new TrainingOptionsDialog(this);
            dialog.initData(course.id, courseInfo.join_id, false);
            dialog.show();
            // Restart: silently leaves the course, then calls start_text with a null view to
            // rejoin without the success toast. Both requests are queued in this order.
            dialog.findViewById(R.id.btn1).setOnClickListener(view1 -> {
                cancelCourse(false);
                start_text(null);
                dialog.dismiss();
            });
            // The other button closes both the dialog and this screen.
            dialog.findViewById(R.id.btn3).setOnClickListener(view /* cancel */ -> {
                dialog.dismiss();
                finish();
            });

        }
    }


    /**
     * Fills the header text from a course. A null course changes nothing.
     */
    public void setHeaderData(Course info) {
        if (info == null) {
            return;
        }
        name.setText(info.getName());//课程名称
        level.setText(info.getDifficulty_name());
        equipment.setText(info.getTargets());
        body_part.setText(info.getTrainingPoints());

        // Difficulty is parsed with a default for non-numeric text and shown on a scale whose
        // first argument is 5.
        difficultyView.setValue(5, NumberUtils.parseIntDef(info.getDifficulty()));
        joinCnt.setText(String.format("%s人参与", info.getJoin_num()));
    }

    /**
     * Loads the background image with Glide; a null course leaves the current image unchanged.
     */
    public void updateInfo(Course info) {
        if (info != null) {
            Glide.with(background)
                    .load(info.getBg_img_m())
                    .into(background);
        }
    }

    /**
     * Switches the header between the joined layout (progress shown, join button hidden,
     * participant count gone) and the not-joined layout. It returns opened so callers can use it
     * directly as a visibility condition.
     */
    public boolean stateChange(boolean opened) {
        if (opened) {
            progressView.setVisibility(View.VISIBLE);
            start_text.setVisibility(View.INVISIBLE);
            joinCnt.setVisibility(View.GONE);
            return true;
        } else {
            progressView.setVisibility(View.GONE);
            start_text.setVisibility(View.VISIBLE);
            joinCnt.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * Puts a newly posted comment just below the comment-input User row, at the top of the comment
     * list. It does nothing when the list has no User row yet.
     */
    public void onEventMainThread(PostCreateEvent event) {
        try {
            // Index of the row after the first User row, or -1 when there is none.
            int insert = -1;
            for (int i = 0, iCount = typeAdapter.getItems().size(); i < iCount; i++) {
                Object item = typeAdapter.getItems().get(i);
                if (item instanceof User) {
                    insert = i + 1;
                    break;
                }
            }
            if (insert == -1) return;
            List<Comment> items = new ArrayList<>();
            items.add(event.comment);
            // The insert goes straight into the adapter's own list; any failure, such as a null
            // list, is caught and the comment is not shown.
            typeAdapter.getItems().addAll(insert, items);
            typeAdapter.notifyItemRangeInserted(insert, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the player at the day whose getDay equals the event tag. The indices are local, so the
     * shared cursor is not changed, and an unmatched tag starts at week 0, day 0.
     */
    public void onEventMainThread(StartEvent event) {
        if (courseInfo == null) {
            return;
        }
        int stop = 0;
        // These locals shadow the weekIndex/dayIndex fields on purpose, so a chosen day does not
        // move the next-unsigned-day cursor.
        int weekIndex = 0, dayIndex = 0;
        int i = 0, iCount = courseInfo.getWeeks().size();
        for (; i < iCount; i++) {
            WeeksBean weeksBean = courseInfo.getWeeks().get(i);
            int j = 0, jCount = weeksBean.getDays().size();
            for (; j < jCount; j++) {
                Day day = weeksBean.getDays().get(j);
                // The matching day and its week are marked expanded before the player opens.
                if (event.tag.equals(day.getDay())) {
                    stop = 1;
                    weekIndex = i;
                    dayIndex = j;
                    weeksBean.expand = stop == 1;
                    day.expand = stop == 1;
                    break;
                }
            }
            if (stop == 1) {
                break;
            }
        }
        // Uses the same player entry point as start_layout, with the indices of the tapped day.
        VideoPlayActivity_.intent(DetailActivity.this).courseInfo(courseInfo).weekIndex(weekIndex).dayIndex(dayIndex).start();
    }

    /**
     * Handles a tap on a week row: it removes all shown day rows, collapses every other week row,
     * and shows the tapped week's days only if its expand flag is true.
     */
    public void onEventMainThread(WeekEvent event) {
        if (courseInfo == null) {
            return;
        }
        WeeksBean week = null;
        // Matches on getWeekIdx, not on list position, so the -1 marker week is found only when
        // the tag is -1.
        for (int i = 0; i < courseInfo.getWeeks().size(); i++) {
            if (courseInfo.getWeeks().get(i).getWeekIdx() == event.tag) {
                week = courseInfo.getWeeks().get(i);
                break;
            }
        }
        if (week == null) return;

        // Works on the adapter that is currently attached, which is null after onDestroy.
        if (recyclerView.getAdapter() == null) return;
        WrapAdapter wrapAdapter = (WrapAdapter) recyclerView.getAdapter();
        TypeAdapter typeAdapter = (TypeAdapter) wrapAdapter.getWrapped();
        List<Day> days = new ArrayList<>();
        int firstDay = 0;
        // Gathers every Day row and the list index of the first one; the removal notice below
        // treats them as one block starting there.
        for (int i = 0; i < typeAdapter.getItems().size(); i++) {
            Object item = typeAdapter.getItems().get(i);
            if (item instanceof Day) {
                days.add((Day) item);
                if (firstDay == 0) {
                    firstDay = i;
                }
            }
        }
        // removeAll drops every row equal to one of the gathered days, which leaves only the
        // header, weeks, user and comment rows.
        typeAdapter.getItems().removeAll(days);
        wrapAdapter.notifyItemRangeRemoved(firstDay, days.size());

        // Runs after the removal, so the index i used for inserting and scrolling already reflects
        // the shorter list.
        for (int i = 0; i < typeAdapter.getItems().size(); i++) {
            Object item = typeAdapter.getItems().get(i);
            if (item instanceof WeeksBean) {
                WeeksBean weeksBean = (WeeksBean) item;
                // Every other week, including the -1 marker, is collapsed and redrawn.
                if (weeksBean.getWeekIdx() != week.getWeekIdx()) {
                    weeksBean.expand = false;
                    wrapAdapter.notifyItemChanged(i);
                } else if (weeksBean.getWeekIdx() == week.getWeekIdx() && weeksBean.expand) {
                    // The method returns early when the tapped week has no days; week rows after
                    // it are then not collapsed.
                    if (CollectionUtils.isEmpty(weeksBean.getDays())) return;
                    List<Day> days1 = new ArrayList<>(weeksBean.getDays());
                    // Reinserts the tapped week's days right below it and scrolls so the week row
                    // sits at the top.
                    typeAdapter.getItems().addAll(i + 1, days1);
                    typeAdapter.notifyItemRangeInserted(i + 1, days1.size());
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                }
            }
        }
    }

    /**
     * Scrolls the list so the Day row whose getDay equals the event tag sits at the top. Nothing
     * happens when no shown row matches.
     */
    public void onEventMainThread(DayEvent event) {
        WrapAdapter wrapAdapter = (WrapAdapter) recyclerView.getAdapter();
        TypeAdapter typeAdapter = (TypeAdapter) wrapAdapter.getWrapped();
        for (int i = 0; i < typeAdapter.getItems().size(); i++) {
            Object item = typeAdapter.getItems().get(i);
            int positionIn = i;
            if (item instanceof Day && ((Day) item).getDay().equals(event.tag)) {
                // Below API 26 the scroll is posted with a 200 ms delay; on newer versions it runs
                // immediately. Either way, errors from the layout manager are caught.
                if (Build.VERSION.SDK_INT < 26) {
                    recyclerView.postDelayed(() -> {
                        try {
                            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(positionIn, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 200);
                } else {
                    try {
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(positionIn, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Only the first matching day row is used.
                break;
            }
        }
    }

}
