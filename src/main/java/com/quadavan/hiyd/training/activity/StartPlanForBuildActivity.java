/*
 * Activity screen that shows one day of a built course before it starts: a header with the day's
 * stats, a list of phase, poker and training-post rows, a toolbar to change coach or download
 * videos, and a start button that downloads missing videos first. StartCourseBuildPresenter does
 * the loading and calls back into the view methods here (showStatbar, renderToRecycleView,
 * notifyItemInserted and others). The presenter is created in doAfterExtras and must exist before
 * doAfterViews runs, since that method ends by asking it to render. The canStart flag is shared by
 * the toolbar menu, the start flow and onResume, and lets a start skip the download check once the
 * day's videos are known to be present. EventBus events for level and day choices update the
 * presenter and the list in place.
 */
package com.quadavan.hiyd.training.activity;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.TrainingPostRecord;
import com.quadavan.hiyd.training.db.remote.CourseDetail;
import com.quadavan.hiyd.training.db.remote.CourseExtInfo;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.TrainingPosts;
import com.quadavan.hiyd.training.event.TrainingChooseDayEvent;
import com.quadavan.hiyd.training.event.TrainingChooseLevelEvent;
import com.quadavan.hiyd.training.event.ViewShowEvent;
import com.quadavan.hiyd.training.framework.presenter.StartCourseBuildPresenter;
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
import com.quadavan.hiyd.training.view.CircleDLProgressView;
import com.quadavan.hiyd.training.view.TrainingDLProgressView;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.SDCardUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 开始课程页面
 */
public class StartPlanForBuildActivity extends BaseActivity implements IPlanView, ICourseStartView, ICourseView, IRecyclerViewOpt, IAfterView {
    /**
     * View references used by the methods below; most are dereferenced without null checks, so
     * they must be bound before doAfterViews or showStatbar run.
     */
    Toolbar toolbar;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;
    TextView name;
    ImageView background;
    TextView short_desc;
    TextView customTitleName;
    RecyclerView recyclerView;
    View start_layout;
    TextView stat1;
    TextView stat2;
    TextView stat3;

    View bottom_layout;

    TrainingDLProgressView trainingDLProgressView;
    StatefulLayout statefulLayout;


    /**
     * Passed to presenter.loadData, to post paging and to the retry and day-change reloads.
     */
    long cid;//课程ID
    /**
     * joinId and isLoop are only forwarded to presenter.startCourse.
     */
    long joinId;
    boolean isLoop; //是否循环
    /**
     * Passed unchanged to loadData and startCourse.
     */
    int day;

    /**
     * Becomes true through setMenuDLStatus(false) or checkDayDLStatus; a coach change clears it.
     * While true, downloadForStart starts without checking downloads.
     */
    boolean canStart = false;

    StartCourseBuildPresenter presenter;
    TimelinePtrHelper ptrHelper;
    /**
     * Reported through isAfterView so the presenter can tell whether the views are ready.
     */
    boolean isCreated = false;

    /**
     * Index 0 is the outer adapter position of a phase row and index 1 the position inside that
     * row's nested list; it is stored by toChangeExecrisePage and read when the
     * TrainingChooseLevelEvent arrives.
     */
    int[] viewPositon = new int[2];

    @Override
    public int getPageType() {
        return 2;
    }

    /**
     * Creates the presenter with this activity as its view, then starts loading the course and
     * day.
     */
    void doAfterExtras() {
        presenter = new StartCourseBuildPresenter(getActivity(), this);
        presenter.loadData(cid, day);
    }

    /**
     * Wires the toolbar, the list, its spacing and the pull/paging helper, then marks the views
     * ready and lets the presenter render any data that is already loaded.
     */
    @SuppressWarnings("unchecked")
    void doAfterViews() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        customTitleName.setVisibility(View.INVISIBLE);
        recyclerView.setAdapter(new ListAdapter(null));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Spacing rules: the first row gets 10dp on top, a type 4 row past position 0 gets 10dp
        // below when the next row is not type 4, and the last row gets 50dp below. For types
        // [2,4,4,3], position 2 gets 10dp and position 3 gets 50dp. A neighbour not yet laid out
        // returns a null holder, so it gets no gap.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int childPosition = parent.getChildLayoutPosition(view);
                if (childPosition == 0) {
                    outRect.top = UIUtils.dip2px(10);
                }
                if (childPosition < state.getItemCount() - 1) {
                    RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(childPosition);
                    if (holder != null && childPosition > 0 && holder.getItemViewType() == 4) {
                        RecyclerView.ViewHolder holder2 = parent.findViewHolderForAdapterPosition(childPosition + 1);
                        if (holder2 != null && holder2.getItemViewType() != 4)
                            outRect.bottom = UIUtils.dip2px(10);
                    }
                }
                if (childPosition >= state.getItemCount() - 1) {
                    outRect.bottom = UIUtils.dip2px(50);
                }
            }
        });
        // Without an item animator, notifyItemChanged rebinds the row in place with no change
        // animation.
        recyclerView.setItemAnimator(null);
        // Each page request loads join scores for the presenter's current day. The adapter serves
        // as the helper's data store, so loaded posts arrive through ListAdapter.setItems.
        ptrHelper = new TimelinePtrHelper(null, recyclerView, (RefreshPtrHelper.DataStore) recyclerView.getAdapter(), new RefreshPtrHelper.Listener() {
            @Override
            public void onRefresh(String page, boolean manully) {
                presenter.loadJoinScorePage(page, cid, presenter.getCurrentGenDay(), ptrHelper, statefulLayout);
            }
        });
        // No automatic first load; notifyItemInserted triggers loadMore after resetting paging.
        ptrHelper.setAutoRefresh(false);
        ptrHelper.attach();
        // Set before tryRenderView so isAfterView already reports true when the presenter renders.
        isCreated = true;
        presenter.tryRenderView();
    }

    @Override
    public int getDifficulty() {
        return 1;
    }

    /**
     * Ignored while the progress view is shown. Otherwise the button is disabled to block repeated
     * taps and is enabled again by startCourse, the low-space path, the dialog's dismiss listener
     * or onResume.
     */
    public void doStartCourse(View v) {
        if (!trainingDLProgressView.isShown()) {
            v.setEnabled(false);
            downloadForStart();
        }
    }

    /**
     * Called through showToolbar each time showStatbar runs; clearing the menu first keeps the
     * inflated items from piling up.
     */
    void setupToolbar() {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_training_plan_start_for_build);
        setMenuCoach();
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.choose_coach:
                        //选择教练
                        canStart = false;
                        presenter.changeCoach();
                        checkAndSetDLStatus();
                        break;
                    case R.id.download:
                        //下载
                        downloadByTips();
                        break;
                }
                return true;
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The collapsed title shows once the bar has scrolled past half its height minus
                // 100px; for a 600px bar that is 200px, so an offset of -250 shows it.
                if (Math.abs(verticalOffset) > appBarLayout.getHeight() / 2 - 100) {
                    customTitleName.setVisibility(View.VISIBLE);
                } else {
                    customTitleName.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * 修改教练性别菜单显示
     */
    private void setMenuCoach() {
        if (toolbar == null) {
            return;
        }
        // The title names the other gender: COACH_GENDER 2 gives gender 1 and "男" (male), and any
        // other value gives gender 2 and "女" (female).
        int gender = HiApplication.COACH_GENDER == 2 ? 1 : 2;
        String name = gender == 2 ? "女" : "男";
        toolbar.getMenu().findItem(R.id.choose_coach).setTitle(String.format("选择示范教练  %s", name));
    }


    @Override
    public void showStatbar(CourseDetail courseDetail) {
        name.setText(courseDetail.getName());
        short_desc.setText(courseDetail.description);
        customTitleName.setText(courseDetail.getName());
        Glide.with(StartPlanForBuildActivity.this).load(courseDetail.getPic()).into(background);
        CourseDetail.CourseDay cd = courseDetail.getCurrentCourseDay();
        if (cd != null) {
            // The span enlarges only the number and leaves out the unit: "12个" has length 3, so
            // the span covers 0–2, the "12". The minutes and calorie texts have two-character
            // units, hence length - 2.
            SpannableString ss = new SpannableString(String.format("%d个", cd.dayInfo.exercisesNumber));
            ss.setSpan(new RelativeSizeSpan(1.8f), 0, ss.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            stat1.setText(ss);
            ss = new SpannableString(String.format("%d分钟", cd.dayInfo.getTrainingTime()));
            ss.setSpan(new RelativeSizeSpan(1.8f), 0, ss.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            stat2.setText(ss);
            // A custom plan uses the day's own calorie value; otherwise the base calories are
            // scaled by body weight over 60, so 200 at 75kg gives "250千卡".
            if (courseDetail.courseExtInfo != null && courseDetail.courseExtInfo.currentCustom != null)
                ss = new SpannableString(String.format("%d千卡", cd.getCalorie()));
            else
                ss = new SpannableString(String.format("%.0f千卡", cd.dayInfo.calorie * (HiApplication.USER_WEIGHT / 60.0f)));
            ss.setSpan(new RelativeSizeSpan(1.8f), 0, ss.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            stat3.setText(ss);
        } else {
            stat1.setVisibility(View.GONE);
            stat2.setVisibility(View.GONE);
            stat3.setVisibility(View.GONE);
        }
        // The bottom bar slides up from one own-height below only when it is not already visible,
        // so later calls do not replay the animation.
        if (bottom_layout.getVisibility() != View.VISIBLE) {
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            translateAnimation.setDuration(300);
            bottom_layout.startAnimation(translateAnimation);
            bottom_layout.setVisibility(View.VISIBLE);
        }
        showToolbar();
    }

    @Override
    public void fillExtInfo(CourseDetail details) {

    }

    @Override
    public void onLoadedExtInfo(CourseExtInfo courseExtInfo) {

    }

    @Override
    public void showToolbar() {
        setupToolbar();
        checkAndSetDLStatus();
    }

    /**
     * Enables the start button again before handing day, joinId and isLoop to the presenter.
     */
    void startCourse() {
        start_layout.setEnabled(true);
        presenter.startCourse(day, joinId, isLoop);
    }

    /**
     * Asks before downloading; the size shown is bytes divided twice by 1024, so 5242880 shows
     * "5.0M". When the download finishes, setMenuDLStatus(false) disables the menu item and sets
     * canStart.
     */
    void downloadByTips() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                presenter.downloadCourse(0, trainingDLProgressView, new Runnable() {
                    @Override
                    public void run() {
                        setMenuDLStatus(false);
                    }
                });
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        dialog.setMessage(String.format("下载训练视频将会消耗流量(%.1fM)，确定下载吗？", presenter.getResoursesSize() / 1024f / 1024f));
        dialog.show();
    }

    /**
     * Starts at once when canStart is set or the day needs no download; otherwise it checks free
     * space, then downloads and starts when done.
     */
    void downloadForStart() {
        if (canStart || !presenter.checkCourseDayNeedDL(0)) {
            startCourse();
        } else {
            try {
                // Free bytes shifted right by 20 give MiB; under 20 MiB a notice is shown, the
                // button is enabled again and nothing is downloaded. Any exception from this check
                // is swallowed and the download goes ahead.
                long free = SDCardUtils.getFreeBytes(FileUtils.getFileDir(HiApplication.app, "").getAbsolutePath()) >> 20;
                if (free < 20) {
                    start_layout.setEnabled(true);
                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.sdcard_free, free))
                            .setPositiveButton("知道了", null)
                            .show();
                    return;
                }
            } catch (Exception e) {

            }
            final AtomicInteger dayCnt = new AtomicInteger();
            try {
                dayCnt.set(1);
            } catch (Throwable e) {

            }
            // When the download completes it disables the download item, which sets canStart, and
            // then starts the course.
            final Runnable dayRun = new Runnable() {
                @Override
                public void run() {
                    presenter.downloadCourse(0, trainingDLProgressView, new Runnable() {
                        @Override
                        public void run() {
                            if (dayCnt.get() == 1) {
                                setMenuDLStatus(false);
                            }
                            startCourse();
                        }
                    });
                }
            };
            // Enables the start button again however the confirmation dialog closes, whether by
            // cancel, confirm or back.
            final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    start_layout.setEnabled(true);
                }
            };
            // dayCnt was set to 1 just above, so this branch runs. On Wi-Fi the download starts
            // without asking; otherwise the user confirms the data cost first.
            if (dayCnt.get() == 1) {
                if (NetworkUtils.isWifi()) {
                    dayRun.run();
                } else {
                    final AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dayRun.run();
                        }
                    });
                    dialog.setMessage(String.format("下载训练视频将会消耗流量(%.1fM)，确定下载吗？", presenter.getResoursesSize() / 1024f / 1024f));
                    dialog.setOnDismissListener(dismissListener);
                    dialog.show();
                }
            }
        }
    }

    /**
     * Reads HiApplication.COACH_GENDER rather than the argument to relabel the menu, then rebinds
     * row 0.
     */
    @Override
    public void changeCoachGender(int gender) {
        setMenuCoach();
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemChanged(0);
        }
    }

    /**
     * The download item is enabled only while the day still needs videos; when none are needed,
     * setMenuDLStatus also sets canStart.
     */
    void checkAndSetDLStatus() {
        setMenuDLStatus(presenter.checkCourseDayNeedDL(0));
    }

    /**
     * Unlike setMenuDLStatus, this can also turn canStart back to false.
     */
    void checkDayDLStatus() {
        canStart = !presenter.checkCourseDayNeedDL(0);
    }

    void setMenuDLStatus(boolean status) {
        toolbar.getMenu().findItem(R.id.download).setEnabled(status);
        if (!status) {
            canStart = true;
        }
    }

    /**
     * Resets paging before replacing all rows, so post loading begins again from the first page.
     */
    @Override
    public void renderToRecycleView(List<ViewItemData> itemDatas) {
        if (recyclerView == null || recyclerView.getAdapter() == null) return;
        if (ptrHelper != null) {
            ptrHelper.reset();
        }
        ListAdapter adapter = (ListAdapter) ((WrapAdapter) recyclerView.getAdapter()).getWrapped();
        adapter.resetItems(itemDatas);
    }

    /**
     * Shows the offline state, and tapping it reloads the same course and day.
     */
    @Override
    public void renderEmpty() {
        statefulLayout.showOffline();
        statefulLayout.setOfflineClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.loadData(cid, day);
            }
        });
    }

    @Override
    public void playVideo(TextureVideoView videoView, CircleDLProgressView progressView, Exercise exercise) {
        presenter.playVideo(videoView, progressView, exercise);
    }

    /**
     * Stores the tapped row's positions so the level event can refresh that nested item later.
     */
    @Override
    public void toChangeExecrisePage(ExerciseGroup execriseGroup, int[] trackingPosition) {
        viewPositon = trackingPosition;
        presenter.toChangeExecrisePage(execriseGroup);
    }

    @Override
    public void toImportantExecrisePage(ExerciseGroup execriseGroup) {
        presenter.toImportantExecrisePage(execriseGroup);
    }

    /**
     * Delivered on the main thread by EventBus naming. After the presenter updates the exercise,
     * only the nested item is refreshed, and only if the stored outer position still holds a
     * PhaseHolder; a row that is off screen yields no holder and is skipped.
     */
    public void onEventMainThread(TrainingChooseLevelEvent event) {
        presenter.notifyChangeExecrise(presenter.getCurrentGenDay(), event.exerciseGroupId, event.exerciseId);
        RecyclerView.ViewHolder holder;
        holder = recyclerView.findViewHolderForAdapterPosition(viewPositon[0]);
        if (holder instanceof PhaseHolder) {
            ((ActionListAdapter) ((PhaseHolder) holder).recyclerView.getAdapter()).changeItem(viewPositon[1]);
        }
    }

    /**
     * Only a day other than the presenter's current day triggers chooseDay, and the page reloads
     * once it completes.
     */
    public void onEventMainThread(TrainingChooseDayEvent event) {
        if (event.day != presenter.getCurrentGenDay()) {
            presenter.chooseDay(event.day, new Runnable() {
                @Override
                public void run() {
                    presenter.loadData(cid, day);
                }
            });
        }
    }

    /**
     * Inserts one row, then resets paging and loads more so posts are fetched after the inserted
     * row.
     */
    @Override
    public void notifyItemInserted(Object data, int position) {
        if (recyclerView == null || recyclerView.getAdapter() == null) return;
        ListAdapter adapter = (ListAdapter) ((WrapAdapter) recyclerView.getAdapter()).getWrapped();
        adapter.getItems().add(position, data);
        adapter.notifyItemRangeInserted(position, 1);
        if (ptrHelper == null) return;
        ptrHelper.reset();
        ptrHelper.loadMore();
    }

    /**
     * Replaces the row's data at that position and rebinds only that row.
     */
    @Override
    public void notifyItemChanged(Object data, int position) {
        if (recyclerView == null || recyclerView.getAdapter() == null) return;
        ListAdapter adapter = (ListAdapter) ((WrapAdapter) recyclerView.getAdapter()).getWrapped();
        adapter.getItems().set(position, data);
        adapter.notifyItemChanged(position);
    }

    @Override
    public boolean isAfterView() {
        return isCreated;
    }

    /**
     * Posts the screen's visibility to other EventBus subscribers.
     */
    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().post(new ViewShowEvent(false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new ViewShowEvent(true));
        // Rechecks only when canStart is set; if the day now needs a download, canStart turns
        // false and the next start goes through the download path.
        if (canStart) {
            checkDayDLStatus();
        }
        // Enables the start button again, since it stays disabled after a start on Wi-Fi or a tap
        // that was ignored.
        if (start_layout != null)
            start_layout.setEnabled(true);
    }

    /**
     * Releases the presenter and detaches the adapter; afterwards the view callbacks that check
     * for a null recyclerView return early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null)
            presenter.onDestroy();

        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }

    @Override
    public void showFinishTimes(int count, int nextDay) {

    }

    /**
     * Builds the list's holders by view type and receives each page of training posts from the
     * paging helper.
     */
    public class ListAdapter extends BaseListAdapter implements RefreshPtrHelper.DataStore {
        public ListAdapter(List datas) {
            super(datas);
        }

        /**
         * Type 3 is a poker row, type 2 a phase row whose host is this activity for video and
         * exercise callbacks, and type 4 a training post.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder baseViewHolder = null;
            switch (viewType) {
                case 3:
                    baseViewHolder = new PokerHolder(StartPlanForBuildActivity.this.getActivity(), R.layout.training_item_join_poker, parent);
                    break;
                case 2:
                    baseViewHolder = new PhaseHolderStart(StartPlanForBuildActivity.this.getActivity(), R.layout.training_item_plan_phase_start, parent);
                    ((PhaseHolderStart) baseViewHolder).setHost(StartPlanForBuildActivity.this);
                    break;
                case 4:
                    baseViewHolder = new TrainingPostHolder(parent.getContext(), R.layout.training_item_pf_test_score, parent);
                    break;
            }
            return baseViewHolder;
        }

        @Override
        public int getCount() {
            return this.getItemCount();
        }

        /**
         * Each item must be a TrainingPosts.Post; each one becomes a type 4 TrainingPostRecord
         * row, and the rows are added to the end. Nothing happens when the item list was never
         * created.
         */
        @Override
        public void setItems(List itemDatas, boolean append) {
            if (mItems == null) return;
            List<ViewItemData> posts = new ArrayList<>();
            for (Object item : itemDatas) {
                TrainingPostRecord vd = new TrainingPostRecord();
                vd.user = ((TrainingPosts.Post) item).user;
                vd.createTime = ((TrainingPosts.Post) item).createTime;
                vd.replyContent = ((TrainingPosts.Post) item).content;
                posts.add(new ViewItemData(4, vd));
            }
            if (!posts.isEmpty())
                mItems.addAll(posts);
        }

        @Override
        public void clear() {
            if (mItems != null)
                mItems.clear();
        }
    }
}
