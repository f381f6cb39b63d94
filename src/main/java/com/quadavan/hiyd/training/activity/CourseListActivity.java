/*
 * Shows a list of training courses, either for one category or the newest list, in a RecyclerView
 * with a bar of filter check boxes that open a drop-down menu. A presenter created in
 * doAfterExtras does the loading and calls back through the ICourseListView methods. Those
 * callbacks fill the adapter, switch the stateful layout between empty and content, label the
 * filter boxes and fill the filter popup. doAfterExtras must run before doAfterViews, because
 * doAfterViews calls presenter.tryRenderView and only then sets isCreated, which isAfterView
 * reports to the presenter. Join and quit events update the presenter and the joined marker on
 * matching rows, and onDestroy clears recyclerView so later list callbacks return without effect.
 */
package com.quadavan.hiyd.training.activity;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.CourseFilterType;
import com.quadavan.hiyd.training.db.remote.Course;
import com.quadavan.hiyd.training.event.PFJoinAndQuitEvent;
import com.quadavan.hiyd.training.event.TrainingJoinAndQuit;
import com.quadavan.hiyd.training.framework.presenter.CourseListPresenter;
import com.quadavan.hiyd.training.framework.view.ICourseListView;
import com.quadavan.hiyd.training.framework.view.base.IAfterView;
import com.quadavan.hiyd.training.framework.view.base.IRecyclerViewOpt;
import com.quadavan.hiyd.training.view.DifficultyView;
import com.quadavan.hiyd.training.view.WordWrapView;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.util.NumberUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import java.util.List;

public class CourseListActivity extends BaseActivity implements ICourseListView, IRecyclerViewOpt, IAfterView {

    RecyclerView recyclerView;

    StatefulLayout statefulLayout;

    LinearLayout filterLayout;

    Toolbar toolbar;

    TextView customTitleName;

    /**
     * Set from intent extras before doAfterExtras runs; when isNewList is true, categoryId is
     * ignored and loadNewList is used instead.
     */
    String categoryTitle;
    long categoryId;
    boolean isNewList;


    CourseListPresenter presenter;

    /**
     * Both stay null until the first openFiterMenu call builds the popup, so showFilterMenu must
     * not be reached before that.
     */
    WordWrapView filterWrapLayout;
    PopupWindow filterMenu;
    boolean isCreated = false;

    /**
     * Creates the presenter and starts the first load; it is also the reload path that the
     * PFJoinAndQuitEvent handler repeats.
     */
    void doAfterExtras() {
        presenter = new CourseListPresenter(this, this);
        if (isNewList) {
            presenter.loadNewList();
        } else {
            presenter.loadData(categoryId);
        }
    }

    public void doAfterViews() {
        setupToolbar();
        initCourseFilterLayout();

        // Starts with an adapter over null items so that renderToRecycleView and the notify
        // methods find a ListAdapter to cast before any data arrives.
        recyclerView.setAdapter(new ListAdapter(null));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int itemPosition = parent.getChildLayoutPosition(view);
                // Every row gets 5dp of spacing on the top, left and right, converted to pixels
                // for the current screen density.
                int d = UIUtils.dip2px(5.0f);
                outRect.top = d;
                outRect.left = d;
                outRect.right = d;

                // Only the final item gets a doubled bottom gap; with 10 items, lastRowStartIndex
                // is 9, so position 9 gets bottom = 2 * d and positions 0 to 8 get none.
                final int lastRowStartIndex = state.getItemCount() - 1;
                if (itemPosition >= lastRowStartIndex) {
                    outRect.bottom = d * 2;
                }
            }
        });
        // The flag is set before tryRenderView so that the presenter, checking isAfterView, sees
        // that the views are ready.
        isCreated = true;
        statefulLayout.showProgress();
        presenter.tryRenderView();
    }


    void setupToolbar() {
        customTitleName.setText(categoryTitle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }


    void initCourseFilterLayout() {
        // Each value is looked up as a string tag ("1", "2", "3") among filterLayout's children; a
        // checkbox with each tag must exist, or the cast yields null and setting the listener
        // throws.
        final int[] coursFilter = new int[]{1, 2, 3};
        for (int i = 0; i < coursFilter.length; i++) {
            final AppCompatCheckBox cb = (AppCompatCheckBox) filterLayout.findViewWithTag(String.valueOf(coursFilter[i]));
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking reaches this listener too, for example when
                    // onCourseFilterMenuHide runs on dismiss; it is ignored, so closing the menu
                    // does not reopen it.
                    if (isChecked) {
                        openFiterMenu(buttonView);
                    }
                }
            });
        }
    }

    /**
     * Runs from the popup's dismiss listener and unchecks all three boxes, so no filter box stays
     * highlighted after the menu closes.
     */
    void onCourseFilterMenuHide() {
        int[] coursFilter = new int[]{1, 2, 3};
        for (int i = 0; i < coursFilter.length; i++) {
            final AppCompatCheckBox cb = (AppCompatCheckBox) filterLayout.findViewWithTag(String.valueOf(coursFilter[i]));
            cb.setChecked(false);
        }
    }

    @Override
    public void renderToRecycleView(List<ViewItemData> items) {
        if (recyclerView == null) {
            return;
        }
        // Swaps in the whole item list, then shows the empty state when the list is null or empty
        // and the content state otherwise.
        if (recyclerView.getAdapter() != null) {
            ListAdapter adapter = (ListAdapter) recyclerView.getAdapter();
            adapter.resetItems(items);
            if (items == null || items.isEmpty()) {
                statefulLayout.showEmpty();
            } else {
                statefulLayout.showContent();
            }
        }
    }

    @Override
    public void notifyItemInserted(Object obj, int position) {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() != null) {
            ListAdapter adapter = (ListAdapter) recyclerView.getAdapter();
            // Changes the adapter's backing list first and then notifies, so the RecyclerView's
            // count matches; position must lie between 0 and the current size.
            adapter.getItems().add(position, obj);
            adapter.notifyItemInserted(position);
        }
    }

    /**
     * Like the insert path, this returns early once recyclerView is cleared in onDestroy.
     */
    @Override
    public void notifyItemChanged(Object obj, int position) {
        if (recyclerView == null) {
            return;
        }
        ListAdapter adapter = (ListAdapter) recyclerView.getAdapter();
        // Replaces the item in place; position must already exist in the adapter's list.
        adapter.getItems().set(position, obj);
        adapter.notifyItemChanged(position);
    }

    /**
     * Type -1 quits and type 1 joins; any other type is ignored. The view tagged with the course
     * id is the join_flag that CourseHolder.toView tagged, so only its visibility changes and the
     * row is not rebound. If that row is off screen, findViewWithTag returns null and only the
     * presenter is updated.
     */
    public void onEventMainThread(TrainingJoinAndQuit event) {
        if (event.type == -1) {
            presenter.quitCourse(event.cid);
            View view = recyclerView.findViewWithTag(String.valueOf(event.cid));
            if(view != null){
                view.setVisibility(View.INVISIBLE);
            }
        } else if (event.type == 1) {
            presenter.joinCourse(event.cid);
            View view = recyclerView.findViewWithTag(String.valueOf(event.cid));
            if(view != null){
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reloads the whole list exactly as doAfterExtras does, which picks up changes made elsewhere.
     */
    public void onEventMainThread(PFJoinAndQuitEvent event) {
        if (isNewList) {
            presenter.loadNewList();
        } else {
            presenter.loadData(categoryId);
        }
    }

    @Override
    public void setFilterText(CourseFilterType filter) {
        filterLayout.setVisibility(View.VISIBLE);
        // filter.type selects the checkbox by its tag, so it must be one of the tags 1 to 3 that
        // the bar holds.
        AppCompatCheckBox cb = (AppCompatCheckBox) filterLayout.findViewWithTag(String.valueOf(filter.type));
        cb.setText(filter.name);
    }

    @Override
    public void showFilterMenu(List<ViewItemData> items) {
        // Clears the previous entries so that reopening the menu does not append duplicates; each
        // item's value must be a CourseFilterType.
        filterWrapLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (ViewItemData item : items) {
            View v = inflater.inflate(R.layout.training_item_training_type_filter, null);
            CourseFilterMenuHolder holder = new CourseFilterMenuHolder(v);
            holder.bind((CourseFilterType) item.value);
            filterWrapLayout.addView(v);
        }

        // Anchors the popup below the whole filter bar rather than below the checkbox that opened
        // it.
        filterMenu.showAsDropDown(filterLayout);
    }

    @Override
    public void hideFilterBar() {
        filterLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean isAfterView() {
        return isCreated;
    }

    /**
     * Builds the popup once and reuses it. It returns early when the view has no tag or when the
     * menu is already showing. Otherwise the tag string is parsed to a number and the presenter is
     * asked for that filter's menu; for example, tag "2" calls presenter.showFilterMenu(2).
     */
    public void openFiterMenu(View v) {
        if (filterMenu == null) {
            filterMenu = new PopupWindow();
            filterMenu.setFocusable(true);
            // Gives the focusable popup a non-null background, which lets touches outside it and
            // the back key dismiss it.
            filterMenu.setBackgroundDrawable(new BitmapDrawable());
            View menuLayout = LayoutInflater.from(getActivity()).inflate(R.layout.training_layout_course_filter, null);
            filterMenu.setContentView(menuLayout);
            filterMenu.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            filterMenu.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            filterMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onCourseFilterMenuHide();
                }
            });
            filterWrapLayout = (WordWrapView) menuLayout.findViewById(R.id.wrapLayout);
        }
        if (v.getTag() == null) {
            return;
        }
        if (filterMenu.isShowing()) {
            return;
        }
        presenter.showFilterMenu(NumberUtils.parseIntDef(v.getTag().toString()));
    }

    /**
     * Binds one option in the filter popup; the option's checked state mirrors _isSelected.
     */
    class CourseFilterMenuHolder extends BaseViewHolder<CourseFilterType> {
        CheckedTextView name;

        public CourseFilterMenuHolder(View itemView) {
            super(itemView);

        }

        @Override
        public void initView() {
            itemView.setOnClickListener(this);

            name = (CheckedTextView) itemView.findViewById(R.id.type);
        }

        @Override
        public void toView(CourseFilterType itemValue) {
            // String.valueOf turns a null name into the text "null" instead of failing.
            String text = String.valueOf(itemValue.name);
            // short labels get the width of a four-character label
            if (text.length() < 4) {
                float width = name.getPaint().measureText("相当专业");
                // The fixed width is the measured width of the sample text plus left and right
                // padding, so short options line up in the wrap layout.
                name.getLayoutParams().width = (int) width + name.getPaddingLeft() + name.getPaddingRight();
                name.requestLayout();
            }

            name.setText(text);
            name.setChecked(itemValue._isSelected);
        }

        @Override
        public void onClick(View v) {
            // Dismissing first also unchecks the filter boxes through the dismiss listener; the
            // presenter then applies the chosen filter.
            filterMenu.dismiss();
            presenter.selectFilter(itemValue);
        }
    }

    public class ListAdapter extends BaseListAdapter {
        public ListAdapter(List items) {
            super(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 2 uses the multi-day row layout and 3 the single-session layout; any other
            // type returns null, so the adapter must produce only these two types.
            switch (viewType) {
                case 2: {
                    return new CourseHolder(getActivity(), R.layout.training_item_courselist_multi, parent);
                }
                case 3: {
                    return new CourseHolder(getActivity(), R.layout.training_item_courselist_single, parent);
                }
                default:
                    return null;
            }
        }
    }

    /**
     * Binds one course row. The row's click and its join marker both depend on presenter.isJoin
     * for the course id.
     */
    class CourseHolder extends BaseViewHolder<Course> {
        ImageView image;
        TextView name;
        TextView difficulty;
        TextView equipment;
        TextView durationDesc;
        TextView bodyPart;
        TextView joinCnt;
        ImageView join_flag;
        DifficultyView difficultyFlag;

        public CourseHolder(Context context, int layoutResource, ViewGroup parent) {
            super(context, layoutResource, parent);
        }

        @Override
        public void initView() {
            itemView.setOnClickListener(this);

            difficultyFlag = (DifficultyView) itemView.findViewById(R.id.difficulty_flag);
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            difficulty = (TextView) itemView.findViewById(R.id.difficulty);
            equipment = (TextView) itemView.findViewById(R.id.equipment);
            durationDesc = (TextView) itemView.findViewById(R.id.duration_desc);
            bodyPart = (TextView) itemView.findViewById(R.id.body_part);
            joinCnt = (TextView) itemView.findViewById(R.id.join_cnt);
            join_flag = (ImageView) itemView.findViewById(R.id.join_flag);
        }

        @Override
        public void toView(Course itemValue) {
            Glide.with(itemView).load(itemValue.getPic()).into(image);
            name.setText(itemValue.getName());
            difficulty.setText(itemValue.getDifficultyDesc());
            // A course lasting at most one day shows a fixed label; longer courses show the day
            // count followed by a suffix, for example 7 days gives "7" plus the suffix.
            if (itemValue.getDays() <= 1) {
                durationDesc.setText("单次");
            } else {
                durationDesc.setText(itemValue.getDays() + "天");
            }
            difficultyFlag.setValue(5, itemValue.difficulty);
            // pioneer is the participant count shown in the row, for example 120 formats as "120"
            // followed by the suffix.
            joinCnt.setText(String.format("%d人参与", itemValue.pioneer));
            join_flag.setVisibility(View.GONE);
            equipment.setText(itemValue.getEquipmentsStr());
            bodyPart.setText(itemValue.getTrainningPointsStr());
            // The tag lets the join and quit event handler find this marker by course id and
            // toggle it without rebinding.
            join_flag.setTag(String.valueOf(this.itemValue.id));

            // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
            // shift when the join state changes.
            if (presenter.isJoin(this.itemValue.id)) {
                join_flag.setVisibility(View.VISIBLE);
            } else {
                join_flag.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            if (getActivity() == null) {
                return;
            }
            // Joined courses open the start-plan screen; other courses open the plan detail
            // screen. Either way the course object is passed along.
            if (presenter.isJoin(itemValue.id)) {
                StartPlanActivity_.intent(getActivity()).course(itemValue).start();
            } else {
                PlanDetailActivity_.intent(getActivity()).course(itemValue).start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // recyclerView is set to null after detaching the adapter, so list callbacks still queued
        // on the main thread return early instead of touching a destroyed view.
        presenter.onDestroy();
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }
}
