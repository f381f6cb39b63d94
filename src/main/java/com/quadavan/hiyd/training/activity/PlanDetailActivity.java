/*
 * Shows a training plan's detail screen: a collapsing header with the course summary above a list
 * of phase, poker and post rows. A presenter is created as soon as the course extra is read and
 * starts loading; it reports back through showStatbar to fill the header, renderToRecycleView to
 * replace every row, and notifyItemInserted or notifyItemChanged to touch single rows. Once views
 * are bound, doAfterViews builds the adapter, the row decorations and a paging helper whose
 * refreshes ask the presenter for pages of posts, which setItems appends as view-type-4 rows. The
 * isOnCreated flag, read through isAfterView, tells whether doAfterViews has finished. The
 * selected day is kept here and pushed to the presenter and to the phase holders.
 */
package com.quadavan.hiyd.training.activity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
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
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.TrainingPostRecord;
import com.quadavan.hiyd.training.db.remote.Course;
import com.quadavan.hiyd.training.db.remote.CourseDetailSimple;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.TrainingPosts;
import com.quadavan.hiyd.training.event.ViewShowEvent;
import com.quadavan.hiyd.training.framework.presenter.CourseDetailPresenter;
import com.quadavan.hiyd.training.framework.view.ICourseChooseView;
import com.quadavan.hiyd.training.framework.view.ICourseDetailView;
import com.quadavan.hiyd.training.framework.view.ICourseView;
import com.quadavan.hiyd.training.framework.view.base.IAfterView;
import com.quadavan.hiyd.training.framework.view.base.IRecyclerViewOpt;
import com.quadavan.hiyd.training.support.holder.PhaseNewHolder;
import com.quadavan.hiyd.training.support.holder.PokerHolder;
import com.quadavan.hiyd.training.support.holder.TrainingPostHolder;
import com.quadavan.hiyd.training.view.CircleDLProgressView;
import com.quadavan.hiyd.training.view.DifficultyView;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PlanDetailActivity extends BaseActivity
        implements ICourseDetailView, ICourseView, ICourseChooseView, IRecyclerViewOpt, IAfterView {

    /**
     * Course read from the launch extras; the header shows its fields before the full detail
     * arrives, and joining and reloading reuse its id and detail URL.
     */
    Course course;

    TextView customTitleName;

    Toolbar toolbar;

    RecyclerView recyclerView;

    AppBarLayout appBarLayout;

    CollapsingToolbarLayout collapsingToolbar;

    StatefulLayout statefulLayout;

    TextView start_text;

    /**
     * Runs once the extras are injected, which happens before the content view is set, so the
     * presenter already exists and is loading when doAfterViews runs.
     */
    void doAfterExtras() {
        this.presenter = new CourseDetailPresenter(this, this);

        this.presenter.loadData(this.course.id, this.course.detailUrl);
    }

    CourseDetailPresenter presenter;
    /**
     * Paging helper over the list; notifyItemInserted resets it and loads more after an insertion.
     */
    TimelinePtrHelper ptrHelper;

    /**
     * Called each time the content view is bound. The closing tryRenderView call gives the
     * presenter a chance to render results that arrived before the views existed.
     */
    void doAfterViews() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // The holder wraps the whole app bar, so its view lookups search inside the app bar
        // layout.
        headerHolder = new HeaderHolder(appBarLayout);
        if (course != null) {
            headerHolder.setCourse(course);
        }

        // Starts with no items; renderToRecycleView later replaces them all.
        recyclerView.setAdapter(new ListAdapter(null));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The last row gets 50dp of space below it.
                int itemPosition = parent.getChildLayoutPosition(view);
                if (itemPosition >= state.getItemCount() - 1) {
                    outRect.bottom = UIUtils.dip2px(50);
                } else {
                    RecyclerView.ViewHolder viewHolder = parent.findViewHolderForAdapterPosition(itemPosition);
                    // A post row (type 4) that is followed by a non-post row gets a 10dp gap.
                    // Example: for types [2, 4, 4, 3], row 2 gets the gap, and row 3 gets 50dp as
                    // the last row. The gap is skipped when either holder is not laid out yet, and
                    // also for row 0.
                    if (viewHolder != null && itemPosition > 0) {
                        if (viewHolder.getItemViewType() == 4) {
                            viewHolder = parent.findViewHolderForAdapterPosition(itemPosition + 1);
                            if (viewHolder != null && viewHolder.getItemViewType() != 4) {
                                outRect.bottom = UIUtils.dip2px(10);
                            }
                        }
                    }

                }
            }

            @Override
            public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                // Draws a grey line along the top edge of each laid-out phase row (type 2). The
                // line is 10dp thick for row 0 and 5dp otherwise, and the stroke is centred on
                // that edge.
                int c = state.getItemCount();
                Paint paint = new Paint();
                paint.setColor(0xffeeeeee);

                for (int i = 0; i < c; i++) {
                    RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(i);
                    if (holder != null) {
                        if (holder.getItemViewType() != 2) {
                            continue;
                        }
                        paint.setStrokeWidth(UIUtils.dip2px(i == 0 ? 10 : 5));
                        View view = holder.itemView;
                        canvas.drawLine(view.getLeft(), view.getTop(), view.getRight(), view.getTop(), paint);
                    }
                }
            }
        });
        // No item animator, so inserts and changes take effect without animation.
        recyclerView.setItemAnimator(null);

        // The adapter is handed over as the helper's data store before attach. Later methods
        // expect getAdapter() to return a WrapAdapter that wraps this ListAdapter. Each refresh
        // asks the presenter for that page of posts for the course; clearList is not used.
        this.ptrHelper = new TimelinePtrHelper(null, this.recyclerView, (RefreshPtrHelper.DataStore) this.recyclerView.getAdapter(), new RefreshPtrHelper.Listener() {
            @Override
            public void onRefresh(String page, boolean clearList) {
                presenter.loadJoinScorePage(page, course.id, 0, ptrHelper, statefulLayout);
            }
        });
        ptrHelper.setAutoRefresh(false);
        ptrHelper.attach();
        // The start button shows a loading label until showStatbar sets the join label.
        if (start_text != null) {
            start_text.setText("训练加载中...");
        }
        // Set before tryRenderView so that isAfterView already reports true during that render.
        isOnCreated = true;
        presenter.tryRenderView();
    }

    /**
     * Runs from showStatbar. The menu is cleared before it is inflated, so repeated calls do not
     * duplicate the items.
     */
    void setupToolbar() {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_training_detail);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The custom title appears once the bar has collapsed past half its height minus
                // 100px. Example: with a height of 600 the threshold is 200, so an offset of -250
                // shows the title.
                if (Math.abs(i) > (appBarLayout.getHeight() / 2 - 100))
                    customTitleName.setVisibility(View.VISIBLE);
                else
                    customTitleName.setVisibility(View.INVISIBLE);
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only share is acted on, but every item click is reported as handled.
                if (item.getItemId() == R.id.share) {
                    presenter.share();
                }
                return true;
            }
        });

    }

    @Override
    public void renderToRecycleView(List<ViewItemData> list) {
        presenter.countPresenterRender();
        // Unwraps the paging WrapAdapter to reach the ListAdapter that holds the rows.
        ListAdapter adapter = (ListAdapter) ((WrapAdapter) recyclerView.getAdapter()).getWrapped();
        adapter.resetItems(list);
    }

    /**
     * Shows the offline state. Tapping it retries the full load for the same course, and only when
     * both the presenter and the course exist.
     */
    @Override
    public void renderEmpty() {
        statefulLayout.showOffline();
        statefulLayout.setOfflineClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null && course != null) {
                    presenter.loadData(course.id, course.detailUrl);
                }
            }
        });
    }

    @Override
    public void playVideo(TextureVideoView textureVideoView, CircleDLProgressView dlprogressView, Exercise exercise) {
        presenter.playVideo(textureVideoView, dlprogressView, exercise);
    }

    @Override
    public void toImportantExecrisePage(ExerciseGroup exerciseGroup) {
        this.presenter.toImportantExecrisePage(exerciseGroup.id);
    }

    @Override
    public void toChangeExecrisePage(ExerciseGroup exerciseGroup, int[] positions) {

    }

    @Override
    public int getDifficulty() {
        return this.presenter.getDifficulty();
    }

    /**
     * Selected day, starting at 1. mChoosePosition is the adapter position of the phase row
     * currently marked as selected.
     */
    int selectDay = 1;
    int mChoosePosition = 0;

    @Override
    public int getChooseDay() {
        return selectDay;
    }

    /**
     * Rebinds only the previously selected row and the newly selected row. Rows that are
     * off-screen have no holder and are skipped. Example: previous 0, tap at position 3 for day 2,
     * so row 0 is deselected and row 3 is selected. If the same row is tapped again, both entries
     * select it.
     */
    @Override
    public void setChooseDay(int position, int day) {
        //刷新列表
        int[] positions = new int[]{mChoosePosition, position};
        selectDay = day;
        presenter.setSelectDay(day);
        for (int i = 0; i < positions.length; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(positions[i]);
            if (holder instanceof PhaseNewHolder) {
                ((PhaseNewHolder) holder).selectDay(position == positions[i]);
            }
        }
        mChoosePosition = position;
    }

    @Override
    public int getPageType() {
        return 1;
    }


    /**
     * Holds the rows the presenter renders, and also serves as the paging helper's data store,
     * which appends posts and clears rows.
     */
    public class ListAdapter extends BaseListAdapter implements RefreshPtrHelper.DataStore {

        public ListAdapter(List items) {
            super(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = null;
            // Type 2 is a phase row hosted by this activity, type 3 is a poker card and type 4 is
            // a training post.
            switch (viewType) {
                case 2:
                    holder = new PhaseNewHolder(parent.getContext(), R.layout.training_item_plan_phase, parent);
                    ((PhaseNewHolder) holder).setHost(PlanDetailActivity.this);
                    break;
                case 3:
                    holder = new PokerHolder(getActivity(), R.layout.training_item_join_poker, parent);
                    break;
                case 4:
                    holder = new TrainingPostHolder(parent.getContext(), R.layout.training_item_pf_test_score, parent);
                    break;
            }
            return holder;
        }

        @Override
        public void setItems(List list, boolean notifyDataSetChanged) {
            if (mItems != null) {
                List<ViewItemData> listItem = new ArrayList<>();
                for(Object item : list){
                    TrainingPostRecord postRecord = new TrainingPostRecord();
                    TrainingPosts.Post post = (TrainingPosts.Post)item;
                    postRecord.user = post.user;
                    postRecord.createTime = post.createTime;
                    postRecord.replyContent = post.content;
                    ViewItemData itemData = new ViewItemData(4,postRecord);
                    listItem.add(itemData);
                }

                if (!listItem.isEmpty()) {
                    mItems.addAll(listItem);
                }
            }
        }

        @Override
        public void clear() {
            // Empties every row, including the ones rendered by the presenter.
            if (mItems != null) mItems.clear();
        }

        @Override
        public int getCount() {
            return getItemCount();
        }

        /**
         * Lets the holders that are still attached free their resources when the adapter is
         * removed, for example in onDestroy.
         */
        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                if (holder instanceof BaseViewHolder) {
                    BaseViewHolder viewHolder = (BaseViewHolder) holder;
                    viewHolder.onDestroy();
                }
            }
            // Holders are destroyed first; then the base adapter finishes detaching.
            super.onDetachedFromRecyclerView(recyclerView);
        }
    }

    /**
     * Inserts into the backing list at position and notifies only that slot. It then resets the
     * paging helper and loads the next page of posts, unless the helper is not created yet.
     */
    @Override
    public void notifyItemInserted(Object data, int position) {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            ListAdapter adapter = (ListAdapter) ((WrapAdapter) recyclerView.getAdapter()).getWrapped();
            adapter.getItems().add(position, data);
            adapter.notifyItemInserted(position);
            if (ptrHelper == null) return;
            ptrHelper.reset();
            ptrHelper.loadMore();
        }
    }

    @Override
    public void notifyItemChanged(Object data, int position) {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            ListAdapter adapter = (ListAdapter) ((WrapAdapter) recyclerView.getAdapter()).getWrapped();
            // Replaces the row in place; position must already exist in the list.
            adapter.getItems().set(position, data);
            adapter.notifyItemChanged(position);
        }

    }


    /**
     * Binds the course detail into the app bar views. setCourse gives an early fill from the
     * launch Course, and toView later overwrites it with the loaded detail.
     */
    class HeaderHolder extends BaseViewHolder<CourseDetailSimple> {
        TextView name,
                level,
                equipment,
                body_part,
                short_desc,
                start_text, duration, duration_desc, fire, avg, join_cnt;
        ImageView background;
        FrameLayout cover_layout;
        DifficultyView difficultyView;

        public HeaderHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            cover_layout = itemView.findViewById(R.id.cover_layout);
            name = itemView.findViewById(R.id.name);
            level = itemView.findViewById(R.id.level);
            equipment = itemView.findViewById(R.id.equipment);
            body_part = itemView.findViewById(R.id.body_part);
            short_desc = itemView.findViewById(R.id.short_desc);
            start_text = itemView.findViewById(R.id.start_text);
            background = itemView.findViewById(R.id.background);
            join_cnt = itemView.findViewById(R.id.join_cnt);
            duration = itemView.findViewById(R.id.duration);
            fire = itemView.findViewById(R.id.fire);
            avg = itemView.findViewById(R.id.avg);
            difficultyView = itemView.findViewById(R.id.difficultyView);
            duration_desc = itemView.findViewById(R.id.duration_desc);
            // Join taps are ignored until both the presenter and the bound detail (itemValue) are
            // set. The activity's course is what gets joined.
            start_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter != null && itemValue != null) {
                        presenter.joinPlan(PlanDetailActivity.this.course);
                    }
                }
            });
        }

        public void setCourse(Course course) {
            name.setText(course.getName());
            level.setText(course.getDifficultyDesc());
            equipment.setText(course.getEquipmentsStr());
            body_part.setText(course.getTrainningPointsStr());
            short_desc.setText(course.description);
            // Fills the participant count from pioneer, e.g. 120 gives "120人已参加".
            join_cnt.setText(String.format("%d人已参加", course.pioneer));
            Glide.with(itemView).load(course.getPic()).into(background);
        }

        @Override
        public void toView(CourseDetailSimple courseDetailSimple) {
            name.setText(courseDetailSimple.getName());
            level.setText(courseDetailSimple.getDifficultyDesc());
            equipment.setText(courseDetailSimple.getEquipmentsStr());
            body_part.setText(courseDetailSimple.getTrainningPointsStr());
            short_desc.setText(courseDetailSimple.description);
            Glide.with(itemView).load(courseDetailSimple.getPic()).into(background);
            // Plans longer than one day show the day count with its description. Otherwise a
            // single-session label is shown and the description is hidden.
            if (courseDetailSimple.days > 1) {
                duration_desc.setVisibility(View.VISIBLE);
                duration.setText(getLovelySpan(String.valueOf(courseDetailSimple.days), "天"));
            } else {
                duration_desc.setVisibility(View.GONE);
                duration.setText("单次");
            }
            fire.setText(getLovelySpan(String.valueOf(courseDetailSimple.calorie), "千卡"));
            avg.setText(getLovelySpan(String.valueOf(courseDetailSimple.dayMinute), "分钟"));
            // Difficulty is drawn on a 5-step scale.
            difficultyView.setValue(5, courseDetailSimple.difficulty);
            join_cnt.setText(String.format("%d人已参加", courseDetailSimple.pioneer));
        }
    }

    HeaderHolder headerHolder;

    /**
     * Fills the header, the collapsed title and the start label, then sets up the toolbar menu and
     * the scroll listener.
     */
    @Override
    public void showStatbar(CourseDetailSimple courseDetailSimple) {
        presenter.countPresenterRender();
        if (headerHolder != null) {
            headerHolder.bind(courseDetailSimple);
        }

        customTitleName.setText(courseDetailSimple.getName());

        if (start_text != null) {
            start_text.setText("参加训练");
        }
        setupToolbar();
    }

    boolean isOnCreated = false;
    @Override
    public boolean isAfterView() {
        return isOnCreated;
    }

    /**
     * Enlarges the number to twice its size and makes it bold, while the unit keeps normal style.
     * Example: "12" and "天" give "12天", with characters 0 to 2 styled.
     */
    SpannableString getLovelySpan(String value, String unit) {
        SpannableString msp = new SpannableString(String.format("%s%s", value, unit));
        msp.setSpan(new RelativeSizeSpan(2f), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan style = new StyleSpan(android.graphics.Typeface.BOLD);
        msp.setSpan(style, 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells event subscribers that this screen is hidden; onResume posts the opposite.
        EventBus.getDefault().post(new ViewShowEvent(false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new ViewShowEvent(true));
    }

    /**
     * Removing the adapter lets attached holders release their resources through
     * onDetachedFromRecyclerView before the presenter is torn down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        presenter.onDestroy();
    }
}
