/*
 * Runs the start screen of a training course: a header with the course name, picture, day progress
 * and daily stats, a list of phase, card and post items, and a bottom bar whose start button makes
 * sure the day's videos are on disk before training begins. StartCoursePresenter does the loading
 * and calls back through the view interfaces (showStatbar, showToolbar, showFinishTimes,
 * renderToRecycleView, renderEmpty). doAfterExtras must run before doAfterViews, because the
 * latter calls the presenter it creates. The canStart flag is shared by the download paths, the
 * coach menu and onResume: when it is true, startCourse runs at once with no download check.
 * EventBus handlers react to day, level and options choices made elsewhere.
 */
package com.quadavan.hiyd.training.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.TrainingPostRecord;
import com.quadavan.hiyd.training.db.remote.Course;
import com.quadavan.hiyd.training.db.remote.CourseDetail;
import com.quadavan.hiyd.training.db.remote.CourseExtInfo;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.TrainingPosts;
import com.quadavan.hiyd.training.event.TrainingChooseDayEvent;
import com.quadavan.hiyd.training.event.TrainingChooseLevelEvent;
import com.quadavan.hiyd.training.event.TrainingOptionsChooseEvent;
import com.quadavan.hiyd.training.event.TrainingOptionsLevelEvent;
import com.quadavan.hiyd.training.event.ViewShowEvent;
import com.quadavan.hiyd.training.framework.presenter.StartCoursePresenter;
import com.quadavan.hiyd.training.framework.view.ICourseStartView;
import com.quadavan.hiyd.training.framework.view.ICourseView;
import com.quadavan.hiyd.training.framework.view.IPlanView;
import com.quadavan.hiyd.training.framework.view.base.IAfterView;
import com.quadavan.hiyd.training.framework.view.base.IRecyclerViewOpt;
import com.quadavan.hiyd.training.support.adapter.ActionListAdapter;
import com.quadavan.hiyd.training.support.holder.PhaseHolder;
import com.quadavan.hiyd.training.support.holder.PhaseHolderStart;
import com.quadavan.hiyd.training.support.holder.PokerHolder;
import com.quadavan.hiyd.training.support.holder.TrainingPostHolder;
import com.quadavan.hiyd.training.support.widget.TrainingOptionsDialog;
import com.quadavan.hiyd.training.view.CircleDLProgressView;
import com.quadavan.hiyd.training.view.TrainingDLProgressView;
import com.quadavan.hiyd.training.view.TrainingProgressView;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.SDCardUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@EActivity(resName = "ac_training_plan_start")
public class StartPlanActivity extends BaseActivity implements IPlanView, ICourseStartView, ICourseView, IRecyclerViewOpt, IAfterView {
    @ViewById
    Toolbar toolbar;
    @ViewById
    AppBarLayout appBarLayout;
    @ViewById
    View trainingStatusLayout;
    @ViewById
    TextView training_status;
    @ViewById
    TextView customTitleName;
    @ViewById
    TextView name;
    @ViewById
    TextView short_desc;
    @ViewById
    StatefulLayout statefulLayout;
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    View bottom_layout;
    @ViewById
    TextView stat1;
    @ViewById
    TextView stat2;
    @ViewById
    TextView stat3;
    @ViewById
    View start_layout;
    @ViewById
    TextView start_text;
    @ViewById
    TrainingProgressView progressView;
    @ViewById
    TextView progress_title;
    @ViewById
    FrameLayout startLayout;
    @ViewById
    ImageView background;

    @ViewById
    TrainingDLProgressView trainingDLProgressView;
    /**
     * True once the current day's videos are known to be on disk; downloadForStart then starts
     * with no further check. setMenuDLStatus(false) and checkDayDLStatus set it, and choosing a
     * coach clears it.
     */
    boolean canStart = false;

    /**
     * Used without null checks in doAfterExtras, showStatbar and several listeners, so it must be
     * set before those run.
     */
    Course course;

    StartCoursePresenter presenter;
    TimelinePtrHelper ptrHelper;

    /**
     * Creates the presenter and starts loading the course's extra info, keyed by course id and
     * detail URL; every later presenter call depends on this having run first.
     */
    void doAfterExtras(){
        presenter = new StartCoursePresenter(getActivity(), this);
        presenter.loadCourseExtInfoForDay(course.id, course.detailUrl);
    }

    /**
     * Reported by isAfterView; it turns true only at the end of doAfterViews, after the adapter
     * and the refresh helper exist.
     */
    boolean isCreated = false;
    void doAfterViews() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        setCourseInfo(course);
        recyclerView.setAdapter(new ListAdapter(null));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Example with item types [2, 4, 4, 3]: position 1 is followed by another type-4
                // item, so it gets no gap. Position 2 is followed by type 3, so it gets 10dp.
                // Position 3 is the last, so it gets 50dp, which leaves room above the bottom bar.
                int pos = parent.getChildLayoutPosition(view);
                if(pos < state.getItemCount() -1) {
                    RecyclerView.ViewHolder curHolder = parent.findViewHolderForAdapterPosition(pos);
                    // Position 0 is never given the gap. If either holder is not yet laid out,
                    // findViewHolderForAdapterPosition returns null and no gap is added.
                    if (curHolder != null && pos > 0 && curHolder.getItemViewType() == 4) {
//          积分项后面接其他类型的项时，增加底部的间距
                        RecyclerView.ViewHolder showHolder = parent.findViewHolderForAdapterPosition(pos + 1);
                        if (showHolder != null && showHolder.getItemViewType() != 4) {
                            outRect.bottom = UIUtils.dip2px(10);
                        }
                    }
                }
                if(pos >= state.getItemCount() -1){
                    outRect.bottom = UIUtils.dip2px(50);
                }
            }
        });
        // With no item animator, the notifyItemChanged calls made by changeCoachGender and
        // notifyItemChanged rebind rows in place with no cross-fade.
        recyclerView.setItemAnimator(null);
        // The adapter is cast to DataStore here, so it must be the ListAdapter set just above.
        // Each pull or load-more reloads the score page for the presenter's current day, passing
        // the helper's version token and the stateful layout so the presenter can report progress
        // and state.
        ptrHelper = new TimelinePtrHelper(null, recyclerView, (RefreshPtrHelper.DataStore) recyclerView.getAdapter(), new RefreshPtrHelper.Listener() {
            @Override
            public void onRefresh(String version, boolean isFirstAsync) {
                presenter.loadJoinScorePage(version, course.id, presenter.getCurrentGenDay(), ptrHelper, statefulLayout);
            }
        });
        // Loading is started by the presenter and by notifyItemInserted, not by attaching the
        // helper.
        ptrHelper.setAutoRefresh(false);
        ptrHelper.attach();
        // Set before tryRenderView so that isAfterView already returns true during that first
        // render.
        isCreated = true;
        presenter.tryRenderView();
    }

    @Click
    public void doStartCourse(View view) {
        // Taps are ignored while the download progress view is showing. Otherwise the tapped view
        // is disabled so repeated taps cannot start a second download; the download paths
        // re-enable start_layout.
        if(!trainingDLProgressView.isShown()) {
            view.setEnabled(false);
            downloadForStart();
        }
    }

    void setupToolbar() {
        toolbar.getMenu().clear();
        // Courses with one day or fewer get the single-day menu. setMenuDLStatus returns early
        // when the inflated menu has no download item.
        if(presenter.getDayCnt()<=1){
            toolbar.inflateMenu(R.menu.menu_training_plan_start_single);
        }else {
            toolbar.inflateMenu(R.menu.menu_training_plan_start);
        }
        setMenuCoach();
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem){
                switch (menuItem.getItemId()){
                    case R.id.share:
                        presenter.share();
                        break;
                    case R.id.choose_progress:
                        presenter.chooseCourse(course.detailUrl, course.id);
                        break;
                    case R.id.choose_coach:
                        // The videos for the other coach may not be on disk, so the next start
                        // must check the download state again instead of trusting canStart.
                        canStart = false;
                        presenter.changeCoach();
                        checkAndSetDLStatus();
                        break;
                    case R.id.quit:
                        presenter.quitCourse();
                        break;
                    case R.id.download:
                        downloadByTips();
                        break;
                }
                return true;
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Example: an app bar 600px tall gives a threshold of 200px, so an offset of -250
                // shows the title and -150 hides it.
                if (Math.abs(verticalOffset) > appBarLayout.getHeight()/2 - 100){
                    customTitleName.setVisibility(View.VISIBLE);
                }else{
                    customTitleName.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void setMenuCoach(){
        //初始化教练性别
        if (toolbar == null)
            return;
        // Special courses (special == 1) offer no coach choice, so the menu item is removed.
        if (presenter.getCourseDetail().special == 1){
            toolbar.getMenu().removeItem(R.id.choose_coach);
        }else {
            // The item names the coach not currently in use: COACH_GENDER 2 maps to 1, and any
            // other value maps to 2, which picks the other label.
            int anotherCoachGender = HiApplication.COACH_GENDER == 2 ? 1 : 2;
            String gender = anotherCoachGender == 2 ? "女" : "男";
            toolbar.getMenu().findItem(R.id.choose_coach).setTitle(String.format("选择示范教练  %s", gender));
        }
    }

    public void setCourseInfo(Course course){
        if(course == null){
            return;
        }
        // A single-day course has no progress to show. showStatbar later sets these views again
        // from the detail's own day count.
        if(course.getDays() <= 1){
            progress_title.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
        }
        name.setText(course.getName());
        short_desc.setText(course.description);
        // Left empty and hidden until showStatbar supplies the detail name and the app bar
        // collapses far enough.
        customTitleName.setText("");
        customTitleName.setVisibility(View.INVISIBLE);
        Glide.with(this)
                .load(course.getPic())
                .into(background);
    }

    @Override
    public void showStatbar(CourseDetail courseDetail){
        name.setText(courseDetail.getName());
        short_desc.setText(courseDetail.description);
        customTitleName.setText(courseDetail.getName());
        // The detail picture is used only when the Course that opened the screen had none; this
        // reads the field course, not the argument.
        if(TextUtils.isEmpty(course.getPic())){
            Glide.with(this)
                    .load(courseDetail.getPic())
                    .into(background);
        }
        List<CourseDetail.CourseDay> days = courseDetail.getCourseDays();
        if(days != null && !days.isEmpty()){
            CourseDetail.CourseDay day = days.get(0);
            if(day != null) {
                // The progress index is zero-based, so day 1 of 7 is passed as (7, 0). The stats
                // below always come from the first entry of the day list.
                progressView.setProgress(courseDetail.getDayCount(), day.dayInfo.day-1);

                String dayStr = String.valueOf(presenter.getCurrentGenDay());
                SpannableString spannableString = new SpannableString(String.format("第 %s/%d 天　%s", dayStr, courseDetail.getDayCount(), day.dayInfo.name));
                // The span covers the current day number, which begins after the two characters of
                // the prefix. Example: current day 3 gives the text beginning with the prefix,
                // "3/7", and the span [2, 3) makes only the "3" three times larger and bold.
                spannableString.setSpan(new RelativeSizeSpan(3f), 2, dayStr.length()+2,  Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 2, dayStr.length()+2,  Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                progress_title.setText(spannableString);

                stat1.setText(String.format("%d个", day.dayInfo.exercisesNumber));
                stat2.setText(String.format("%d分钟", day.dayInfo.getTrainingTime()));
                stat3.setText(String.format("%d千卡", day.getCalorie()));
            }else{
                progressView.setVisibility(View.GONE);
                progress_title.setVisibility(View.GONE);
                stat1.setVisibility(View.GONE);
                stat2.setVisibility(View.GONE);
                stat3.setVisibility(View.GONE);
            }

            // This runs after the null-day branch. For a multi-day course it makes the progress
            // views visible again even if the branch above hid them.
            if(courseDetail.getDayCount() <= 1){
                progress_title.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
            }else{
                progress_title.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showToolbar() {
        setupToolbar();
        if(bottom_layout.getVisibility() != View.VISIBLE) {
            TranslateAnimation showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            showAnimation.setDuration(300);
            bottom_layout.startAnimation(showAnimation);
            bottom_layout.setVisibility(View.VISIBLE);
            showGuide();
        }
        // Enables the download menu item if any part of the course still needs downloading.
        checkAndSetDLStatus();
    }

    @Override
    public void showFinishTimes(int dayCount, int times){
        // Completion counts are shown only for courses with one day or fewer.
        if(dayCount <= 1) {
            // Example: times = 5 gives button text for the 6th session.
            start_text.setText(String.format("开始第%d次训练", times + 1));
            String timesStr = String.valueOf(times);
            SpannableString spannableString = new SpannableString(String.format("已完成 %s 次训练", timesStr));
            // The span starts at index 4, after the three-character prefix and its space. Example:
            // times = 5 gives the span [4, 5), which enlarges, bolds and blackens only the digit.
            spannableString.setSpan(new RelativeSizeSpan(1.8f), 4, timesStr.length() + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 4, timesStr.length() + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 4, timesStr.length() + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            training_status.setText(spannableString);
            TranslateAnimation showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            showAnimation.setDuration(200);
            trainingStatusLayout.startAnimation(showAnimation);
            trainingStatusLayout.setVisibility(View.VISIBLE);
        }
    }

    void startCourse(){
        start_layout.setEnabled(true);
        // The presenter takes a zero-based day, hence the -1 on the current day.
        presenter.startCourse(presenter.getCurrentGenDay()-1);
    }

    void downloadByTips(){
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // -1 is the day value this class passes whenever the whole course is meant. When
                // the download completes, setMenuDLStatus(false) disables the download item and
                // sets canStart.
                presenter.downloadCourse(-1, trainingDLProgressView, new Runnable() {
                    @Override
                    public void run() {
                        setMenuDLStatus(false);
                    }
                });
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        // Size in MB with one decimal: 52428800 bytes / 1024 / 1024 = 50.0.
        dialog.setMessage(String.format("当前课程全部视频（%.1fM），确定下载吗？", presenter.getCourseDetail().getTotalFileSize()/1024.0f/1024.0f));
        dialog.show();
    }

    void downloadForStart(){
        //当前课程已下载
        if(canStart || !presenter.checkCourseDayNeedDL(presenter.getCurrentGenDay()-1)){
            startCourse();
            return;
        }
        // do/while(false) runs once and lets the low-space case break out before any download
        // dialog is built.
        do {
            try {
                // Shifting right by 20 converts bytes to whole MiB. Example: 15,728,640 bytes
                // gives 15, which is below 20, so the warning is shown and nothing downloads. If
                // reading free space throws, the check is skipped and the download goes ahead.
                long v = SDCardUtils.getFreeBytes(FileUtils.getFileDir(HiApplication.app, "").getAbsolutePath())>> 20;
                if (v < 20){
                    start_layout.setEnabled(true);
                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.sdcard_free, v))
                            .setPositiveButton("知道了", null)
                            .show();
                    break;
                }
            } catch (Exception e) {
            }
            // A final holder that the runnables below can read. It stays 0 if the detail or its
            // day list is missing, and then neither branch at the end runs, so no dialog or
            // download starts.
            final AtomicInteger dayCnt = new AtomicInteger();
            try {
                List list = presenter.getCourseDetail().getCourseDays();
                dayCnt.set(list.size());
            }catch (Throwable t){

            }
            final Runnable startAllRun = new Runnable(){
                @Override
                public void run() {
                    presenter.downloadCourse(-1, trainingDLProgressView, new Runnable() {
                        @Override
                        public void run() {
                            setMenuDLStatus(false);
                            startCourse();
                        }
                    });
                }
            };
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Downloads only the current day. When the course has just one day, that day
                    // is the whole course, so the download menu item is also disabled.
                    presenter.downloadCourse(presenter.getCurrentGenDay()-1, trainingDLProgressView, new Runnable() {
                        @Override
                        public void run() {
                            if (dayCnt.get()==1)
                                setMenuDLStatus(false);
                            startCourse();
                        }
                    });
                }
            };
            DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Any way of closing the dialog, including cancel, turns the start layout back
                    // on.
                    start_layout.setEnabled(true);
                }
            };
            // A single-day course on Wi-Fi downloads at once. On other networks it asks first and
            // shows the total size.
            if (dayCnt.get()==1) {
                if (NetworkUtils.isWifi()) {
                    runnable.run();
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            runnable.run();
                        }
                    });
                    dialog.setMessage(String.format("下载训练视频将会消耗流量(%.1fM)，确定下载吗？", presenter.getCourseDetail().getTotalFileSize() / 1024.0f / 1024.0f));
                    dialog.setOnDismissListener(onDismissListener);
                    dialog.show();
                }
            }else if (dayCnt.get()>1){
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, String.format("下载全部(%.1fM)", presenter.getCourseDetail().getTotalFileSize()/1024.0f/1024.0f), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startAllRun.run();
                    }
                });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "下载当天", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        runnable.run();
                    }
                });
                int day = presenter.getCurrentGenDay()-1;
                // Clamped so that a current day of 0 or below still reads the first day's size.
                if (day <= 0)
                    day = 0;
                CourseDetail.CourseDay courseDay = presenter.getCourseDetail().getCourseDays().get(day);
                dialog.setMessage(String.format("当天课程视频(%.1fM)，确定下载吗？", (courseDay!=null?courseDay.getTotalFileSize():0) / 1024.0f / 1024.0f));
                dialog.setOnDismissListener(onDismissListener);
                dialog.show();
            }
        } while (false);
    }

    @Override
    public void changeCoachGender(int gender) {
        setMenuCoach();
        // Rebinds the first list item so it reflects the new coach.
        if (recyclerView!=null&&recyclerView.getAdapter()!=null)
            recyclerView.getAdapter().notifyItemChanged(0);
    }

    void checkAndSetDLStatus(){
        // Passing -1 checks the whole course. true means something still needs downloading, which
        // keeps the menu item enabled.
        boolean hasDL = presenter.checkCourseDayNeedDL(-1);
        setMenuDLStatus(hasDL);
    }

    void checkDayDLStatus(){
        // Recomputed from disk, so canStart can turn false again if the current day's files are
        // gone.
        canStart = !presenter.checkCourseDayNeedDL(presenter.getCurrentGenDay()-1);
    }

    /**
     * false means nothing is left to download, so the item is disabled and starting no longer
     * needs a check.
     */
    void setMenuDLStatus(boolean show){
        MenuItem item = toolbar.getMenu().findItem(R.id.download);
        if (item==null)
            return;
        item.setEnabled(show);
        if (!show)
            canStart = true;
    }

    @Override
    public void renderToRecycleView(List<ViewItemData> items) {
        // Guards against calls that arrive after onDestroy has cleared recyclerView.
        if (recyclerView == null || recyclerView.getAdapter() == null)
            return;
        if (ptrHelper != null)
            ptrHelper.reset();
        // The cast assumes the adapter installed on the RecyclerView is a WrapAdapter around this
        // ListAdapter.
        ListAdapter adapter = (ListAdapter) ((WrapAdapter)recyclerView.getAdapter()).getWrapped();
        adapter.resetItems(items);
    }

    @Override
    public void renderEmpty() {
        statefulLayout.showOffline();
        // Retrying repeats the initial load with the same course id and detail URL.
        statefulLayout.setOfflineClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null && course != null) {
                    presenter.loadCourseExtInfoForDay(course.id, course.detailUrl);
                }
            }
        });
    }

    /**
     * Also serves as the refresh helper's DataStore, which receives pages of posts through
     * setItems and clear.
     */
    public class ListAdapter extends BaseListAdapter implements RefreshPtrHelper.DataStore {

        public ListAdapter(List items) {
            super(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = null;
            // Only types 2, 3 and 4 are built; any other view type returns a null holder.
            switch (viewType) {
                case 2:
                    holder = new PhaseHolderStart(parent.getContext(), R.layout.training_item_plan_phase_start, parent);
                    ((PhaseHolderStart) holder).setHost(StartPlanActivity.this);
                    break;
                case 3:
                    holder = new PokerHolder(parent.getContext(), R.layout.training_item_join_poker, parent);
                    break;
                case 4:
                    holder = new TrainingPostHolder(parent.getContext(), R.layout.training_item_pf_test_score, parent);
                    break;
            }
            return holder;
        }

        @Override
        public int getCount() {
            return this.getItemCount();
        }

        @Override
        public void setItems(List items, boolean resetList) {
            // resetList is ignored and items are always appended. Each element must be a
            // TrainingPosts.Post, or the cast throws. Each post becomes a type-4 row holding its
            // user, time and content.
            if (mItems != null) {
                List<ViewItemData> varlist = new ArrayList<>();
                for (Object item : items) {
                    TrainingPostRecord record = new TrainingPostRecord();
                    TrainingPosts.Post post = (TrainingPosts.Post) item;
                    record.user = post.user;
                    record.createTime = post.createTime;
                    record.replyContent = post.content;
                    varlist.add(new ViewItemData(4, record));
                }
                if (!varlist.isEmpty()) {
                    mItems.addAll(varlist);
                }
            }
        }

        @Override
        public void clear() {
            if (mItems != null) {
                mItems.clear();
            }
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView parent) {
            // Gives each holder still attached its onDestroy call. This also runs when onDestroy
            // sets the adapter to null.
            for(int i=0;i<parent.getChildCount();i++){
                RecyclerView.ViewHolder holder = parent.getChildViewHolder(parent.getChildAt(i));
                if(holder instanceof BaseViewHolder)
                    ((BaseViewHolder) holder).onDestroy();
            }
            super.onDetachedFromRecyclerView(parent);
        }
    }

    @Override
    public void playVideo(TextureVideoView videoView, CircleDLProgressView pbView, Exercise exercise) {
        presenter.playVideo(videoView, pbView, exercise);
    }

    /**
     * Holds two positions: index 0 is the outer adapter position of a phase row, and index 1 is
     * the position inside that row's inner list. It defaults to {0, 0} until toChangeExecrisePage
     * stores the caller's array.
     */
    int[] viewPositon = new int[2];
    @Override
    public void toChangeExecrisePage(ExerciseGroup exerciseGroup, int[] viewPositon) {
        this.viewPositon = viewPositon;
        presenter.toChangeExecrisePage(exerciseGroup);
    }

    @Override
    public void toImportantExecrisePage(ExerciseGroup exerciseGroup) {
        presenter.toImportantExecrisePage(exerciseGroup);
    }

    public void onEventMainThread(TrainingChooseLevelEvent event) {
        // The presenter is updated first. The visible row is then patched in place, but only if
        // the stored outer position still has a bound PhaseHolder; a scrolled-off row gets no
        // inner update.
        presenter.notifyChangeExecrise(presenter.getCurrentGenDay(), event.exerciseGroupId, event.exerciseId);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(viewPositon[0]);
        if (holder instanceof PhaseHolder) {
            PhaseHolder phaseHolder = (PhaseHolder) holder;
            ((ActionListAdapter) phaseHolder.recyclerView.getAdapter()).changeItem(viewPositon[1]);
        }
    }

    public void onEventMainThread(TrainingChooseDayEvent event) {
        // Choosing the day already shown does nothing. Otherwise the page's extra info is reloaded
        // once the presenter has switched days.
        if (event.day != presenter.getCurrentGenDay())
            presenter.chooseDay(event.day, new Runnable() {
                @Override
                public void run() {
                    presenter.loadCourseExtInfoForDay(course.id, course.detailUrl);
                }
            });
    }

    public void onEventMainThread(TrainingOptionsLevelEvent event) {
        if(presenter == null) {
            return;
        }
        // Joins the next course, built from its id alone, before quitting the current one; with no
        // next course it only quits.
        if (presenter.getCourseDetail().nextCourse != null) {
            Course course = new Course();
            course.id = presenter.getCourseDetail().nextCourse.id;
            presenter.joinPlan(course);
        }
        presenter.quitCourse();
    }

    public void onEventMainThread(TrainingOptionsChooseEvent event) {
        CourseCategoryActivity_.intent(this).start();
    }

    @Override
    public boolean isAfterView() {
        return isCreated;
    }

    @Override
    public int getPageType() {
        return 2;
    }

    @Override
    public int getDifficulty() {
        return presenter.getDifficulty();
    }

    @Override
    public void notifyItemInserted(Object ext, int index) {
        // After inserting, the refresh helper is reset and asked to load more, so following pages
        // are fetched again.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            ListAdapter adapter = (ListAdapter) ((WrapAdapter) recyclerView.getAdapter()).getWrapped();
            adapter.getItems().add(index, ext);
            adapter.notifyItemRangeInserted(index, 1);
            if (ptrHelper != null) {
                ptrHelper.reset();
                ptrHelper.loadMore();
            }
        }
    }

    @Override
    public void notifyItemChanged(Object ext, int index) {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            ListAdapter adapter = (ListAdapter) ((WrapAdapter) recyclerView.getAdapter()).getWrapped();
            adapter.getItems().set(index, ext);
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onLoadedExtInfo(CourseExtInfo withoutCourseInfo) {

    }

    @Override
    public void fillExtInfo(CourseDetail detail) {

    }
    void showGuide(){
        // Shown only when the presenter allows the tip, the network is available, and both the
        // course and its detail are loaded. The last argument is true only below difficulty 5 when
        // a next course exists.
        if(!presenter.checkOptionsTips()){
            return;
        }
        if(NetworkUtils.isAvailable()){
            if(course != null && presenter.getCourseDetail() != null){
                TrainingOptionsDialog dlg = new TrainingOptionsDialog(this);
                dlg.initData(
                        course.id,
                        presenter.getCourseDetail().difficulty,
                        presenter.getCourseDetail().difficulty < 5 && presenter.getCourseDetail().nextCourse != null
                );
                dlg.show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells EventBus listeners whether this screen is in the foreground; onResume posts true.
        EventBus.getDefault().post(new ViewShowEvent(false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new ViewShowEvent(true));
        // Only a true flag is rechecked, because files may have been removed while the screen was
        // paused. A false flag already forces the check in downloadForStart.
        if (canStart)
            checkDayDLStatus();
        if (start_layout!=null)
            start_layout.setEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
            // Detaching the adapter makes ListAdapter destroy its holders. Nulling the field makes
            // the null checks in the render and notify methods return early afterwards.
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }
}
