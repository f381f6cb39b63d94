/*
 * Runs a search screen. Before a query it shows two two-column grids of suggested courses and
 * foods. On submit it sends the typed keyword to a SearchPresenter and lists the course, circle
 * and food results in one vertical list. The grids are filled through renderDefHit and
 * renderDefHitFood. Query results arrive through a ResponseCallback inside submit and go straight
 * into ListAdapter. The keyword field is shared state: submit sets it, and each result holder
 * reads it at bind time to highlight matches.
 */
package com.quadavan.hiyd.training.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.github.magiepooh.recycleritemdecoration.ItemDecorations;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.SearchHighlight;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.common.widget.AutoCompleteTextView;
import com.quadavan.hiyd.diet.fragment.FoodDetailFragment;
import com.quadavan.hiyd.social.v2.CircleDetailActivity_;
import com.quadavan.hiyd.social.v2.model.Circle;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.Course;
import com.quadavan.hiyd.training.db.remote.SearchCourseResponse;
import com.quadavan.hiyd.training.db.remote.SearchFood;
import com.quadavan.hiyd.training.framework.presenter.SearchPresenter;
import com.quadavan.hiyd.training.framework.view.base.ISearchPage;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import java.util.List;

public class SearchActivity extends ToolbarBaseActivity implements ISearchPage {
    RecyclerView recyclerView;
    StatefulLayout statefulLayout;
    View hit;
    RecyclerView hitRecyclerView;
    RecyclerView hitFoodRecyclerView;
    AutoCompleteTextView search;
    View submit;
    /**
     * Set by submit before each query and read by CourseHolder, CircleHolder and FoodHolder when
     * binding, so highlighting follows the last submitted text rather than what is currently
     * typed.
     */
    String keyword;
    /**
     * Null until onAfterViews creates it; if it is still null, submit hides the hit container but
     * sends no query.
     */
    private SearchPresenter presenter;
    /**
     * Not assigned in this class; SearchActivity_ fills it in init_ before any view exists, and
     * submit and dispatchTouchEvent rely on that.
     */
    InputMethodManager inputMethodManager;

    /**
     * Wires the search box, builds the presenter and all three lists, then asks the presenter for
     * the default suggestions; it must run after the view fields are bound, because every step
     * here dereferences them.
     */
    void onAfterViews() {
        search.setType(2);
        // Picking a suggestion submits at once, using whatever text the box holds at that moment.
        search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                submit();
            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; returning false for other actions leaves
                // them to the default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    submit();
                    return true;
                }
                return false;
            }
        });
        // Only an emptied box makes the suggestion grids and their hit container visible again.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    hit.setVisibility(View.VISIBLE);
                    // Each grid is also forced visible, although within this class only hit itself
                    // is ever set to GONE.
                    hitRecyclerView.setVisibility(View.VISIBLE);
                    hitFoodRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Created here rather than at construction, so submit's null check guards against calls
        // made before the views are ready.
        presenter = new SearchPresenter(this, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Item types 0, 2, 3 and 4 all get the same inset divider; 2 to 4 are the result types
        // ListAdapter can inflate.
        recyclerView.addItemDecoration(ItemDecorations.vertical(getActivity())
                .type(0, R.drawable.divider_vertical_margin_left_right_10)
                .type(ListAdapter.TYPE_COURSE, R.drawable.divider_vertical_margin_left_right_10)
                .type(ListAdapter.TYPE_CIRCLE, R.drawable.divider_vertical_margin_left_right_10)
                .type(ListAdapter.TYPE_FOOD_LIB, R.drawable.divider_vertical_margin_left_right_10)
                .create()
        );
        // Both suggestion grids use two staggered columns, which the even/odd inset logic in
        // getGridItemDecoration relies on.
        hitRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        hitRecyclerView.addItemDecoration(getGridItemDecoration());
        hitRecyclerView.setAdapter(new HitAdapter());

        hitFoodRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        hitFoodRecyclerView.setAdapter(new HitAdapter());
        hitFoodRecyclerView.addItemDecoration(getGridItemDecoration());
        // Starts with no items; each query response replaces them.
        listAdapter = new ListAdapter(null);
        recyclerView.setAdapter(listAdapter);
        // renderDefHit and renderDefHitFood are the page methods through which these defaults
        // reach the two grids.
        presenter.loadDefHit();
    }

    /**
     * Hides the keyboard when a press lands outside the focused text field, then always passes the
     * event on, so taps still reach their targets.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // Only ACTION_DOWN is checked, so a gesture that starts inside the field keeps the
            // keyboard up.
            if (isShouldHideInput(v, ev)) {
                inputMethodManager.hideSoftInputFromWindow(search.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the touch with the field's bounds in window coordinates; the comparisons are
     * strict, so a touch exactly on an edge counts as outside. Returns false when nothing has
     * focus or the focused view is not an EditText.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * The keyboard is hidden first, so even an empty submit dismisses it; empty text then returns
     * without touching the hit container or the list.
     */
    void submit() {
        inputMethodManager.hideSoftInputFromWindow(search.getWindowToken(), 0);
        keyword = search.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Clearing focus and hiding hit switch the screen from suggestions to results; the text
        // watcher brings the suggestions back only once the box is emptied.
        search.clearFocus();
        hit.setVisibility(View.GONE);
        if (presenter != null) {
            // The progress view stays until onFinish chooses between the empty and content views.
            statefulLayout.showProgress();
            presenter.queryCourse(keyword, new ResponseCallback<SearchCourseResponse>() {

                @Override
                public void onResponse(int rcode, SearchCourseResponse result) throws Exception {
                    if (listAdapter != null) {
                        // Passing true makes setItems replace the old results through resetItems
                        // instead of adding to them.
                        listAdapter.setItems(result.getItems(), true);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (listAdapter != null) {
                        // Decided by the adapter's count once the call finishes; for example, a
                        // response with zero items shows the empty view.
                        if (listAdapter.getItemCount() == 0) {
                            statefulLayout.showEmpty();
                        } else {
                            statefulLayout.showContent();
                        }
                    }
                }
            });
        }
    }

    /**
     * Serves both suggestion grids. View type 1 builds a course cell and type 2 a food cell, both
     * from one layout; any other type gets null.
     */
    public class HitAdapter extends BaseListAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            if (viewType == 1)
                return new CourseHitChildHolder(getActivity(), R.layout.training_item_search_def_hit_child, parent);
            else if (viewType == 2)
                return new FoodHitChildHolder(getActivity(), R.layout.training_item_search_def_hit_child, parent);
            return null;
        }
    }

    /**
     * Course suggestion cell: shows the name and opens the plan screen for the course's id.
     */
    class CourseHitChildHolder extends BaseViewHolder<Course> {
        TextView name;

        public CourseHitChildHolder(Context context, int layId, ViewGroup parent) {
            super(context, layId, parent);
            // The click listener is registered in the constructor, whereas the result holders
            // register it in initView; in both cases the holder handles the click itself.
            itemView.setOnClickListener(this);
        }

        @Override
        public void initView() {
            name = (TextView) itemView.findViewById(R.id.name);
        }

        @Override
        public void toView(Course value) {
            name.setText(value.getName());
        }

        @Override
        public void onClick(View v) {
            PlanActivity_.intent(v.getContext()).id(itemValue.id).start();
        }
    }

    class FoodHitChildHolder extends BaseViewHolder<SearchFood> {
        TextView name;

        public FoodHitChildHolder(Context context, int layId, ViewGroup parent) {
            super(context, layId, parent);
            itemView.setOnClickListener(this);
        }

        @Override
        public void initView() {
            name = (TextView) itemView.findViewById(R.id.name);
        }

        @Override
        public void toView(SearchFood value) {
            name.setText(value.name);
        }

        @Override
        public void onClick(View v) {
            // The food detail screen is keyed by the item's pinyin field, not by an id.
            FoodDetailFragment.launch(v.getContext(), itemValue.pinyin);
        }
    }

    /**
     * Builds a divider that adds no spacing and instead draws a thin grey line under each cell, on
     * top of the children.
     */
    RecyclerView.ItemDecoration getGridItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                int childCount = parent.getChildCount();
                Paint paint = new Paint();
                paint.setColor(0xffdfdfdf);
                paint.setStrokeWidth(UIUtils.dip2px(0.5f));
                for (int i = 0; i < childCount; i++) {
                    View childAt = parent.getChildAt(i);
                    int position = parent.getChildAdapterPosition(childAt);
                    int leftOffset = 0;
                    int rightOffset = 0;
                    int itemOffset = UIUtils.dip2px(12f);
                    // Even adapter positions are treated as the left column and inset 12dp on
                    // their left; odd positions as the right column and inset on their right, so
                    // the lines stop short of the outer edges.
                    if (position % 2 == 0) {
                        leftOffset = itemOffset;
                    } else {
                        rightOffset = itemOffset;
                    }
                    int startX = childAt.getLeft() + leftOffset;
                    int startY = childAt.getBottom();
                    int stopX = childAt.getRight() - rightOffset;
                    int stopY = childAt.getBottom();
                    int itemCount = state.getItemCount();
                    // no divider under the items of the last row
                    int lastItem = state.getItemCount() % 2 != 0 ? 1 : 2;
                    // lastItem is how many cells fill the final row. With 5 items it is 1, so
                    // positions 0 to 3 get lines and 4 does not; with 6 items it is 2, so
                    // positions 4 and 5 go without.
                    if (position < itemCount - lastItem) {
                        c.drawLine(startX, startY, stopX, stopY, paint);
                    }
                }
            }
        };
    }

    /**
     * Replaces the course suggestions; does nothing if the grid or its adapter is not set up yet.
     */
    @Override
    public void renderDefHit(List<ViewItemData> defHitList) {
        if (hitRecyclerView != null && hitRecyclerView.getAdapter() != null)
            ((HitAdapter) hitRecyclerView.getAdapter()).resetItems(defHitList);
    }

    /**
     * Same as renderDefHit, for the food grid.
     */
    @Override
    public void renderDefHitFood(List<ViewItemData> defHitFoodList) {
        if (hitFoodRecyclerView != null && hitFoodRecyclerView.getAdapter() != null)
            ((HitAdapter) hitFoodRecyclerView.getAdapter()).resetItems(defHitFoodList);
    }

    @Override
    public void renderQueryResult() {

    }

    @Override
    public void renderToRecycleView(List<ViewItemData> itemDataList) {

    }

    /**
     * Lets the presenter release its work, then detaches the result adapter from the list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null)
            presenter.onDestroy();
        if (recyclerView != null)
            recyclerView.setAdapter(null);
    }

    /**
     * Fills the box and searches. clear empties the text, which fires the watcher and shows the
     * suggestions; append and submit then hide them again, unless keyword is empty, in which case
     * submit returns early and they stay visible.
     */
    public void setSearchKeyword(String keyword) {
        Editable editable = search.getText();
        editable.clear();
        editable.append(keyword);
        submit();
    }

    /**
     * Created in onAfterViews; the query callbacks null-check it.
     */
    private ListAdapter listAdapter;

    /**
     * Holds search results by view type; as a RefreshPtrHelper.DataStore, its setItems, getCount
     * and clear all act on the same backing list.
     */
    public class ListAdapter extends BaseListAdapter implements RefreshPtrHelper.DataStore {
        public static final int TYPE_COURSE = 2;
        public static final int TYPE_CIRCLE = 3;
        public static final int TYPE_FOOD_LIB = 4;

        public ListAdapter(List items) {
            super(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_COURSE:
                    return new CourseHolder(getActivity(), R.layout.training_item_search, parent);
                case TYPE_CIRCLE:
                    return new CircleHolder(getActivity(), R.layout.training_item_search_circle, parent);
                case TYPE_FOOD_LIB:
                    return new FoodHolder(getActivity(), R.layout.training_item_search_food, parent);
            }
            // Any view type other than 2, 3 or 4 gets null.
            return null;
        }


        @Override
        public void setItems(List list, boolean append) {
            if (append) {
                resetItems(list, true);
            } else {
                getItems().addAll(list);
            }
        }

        @Override
        public int getCount() {
            return getItems().size();
        }

        @Override
        public void clear() {
            getItems().clear();
        }
    }

    /**
     * Result row for a course: picture, highlighted name, difficulty, equipment and trained body
     * parts.
     */
    class CourseHolder extends BaseViewHolder<Course> {
        ImageView image;
        TextView name;
        TextView difficulty;
        TextView equipment;
        TextView bodyPart;

        public CourseHolder(Context context, int layId, ViewGroup parent) {
            super(context, layId, parent);
        }

        @Override
        public void initView() {
            itemView.setOnClickListener(this);
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            difficulty = (TextView) itemView.findViewById(R.id.difficulty);
            equipment = (TextView) itemView.findViewById(R.id.equipment);
            bodyPart = (TextView) itemView.findViewById(R.id.body_part);
        }

        @Override
        public void toView(Course value) {
            Glide.with(itemView).load(value.getPic()).into(image);
            // Highlights using the keyword field as it stands at bind time, so rows rebound after
            // a later submit use the newer text.
            name.setText(SearchHighlight.create(value.getName(), keyword));
            difficulty.setText(value.getDifficultyDesc());
            equipment.setText(value.getEquipmentsAllStr());
            bodyPart.setText(value.getTrainningPointsStr());
        }

        @Override
        public void onClick(View view) {
            if (itemValue == null)
                return;
            // FLAG_ACTIVITY_NO_ANIMATION skips the window transition when the plan screen opens.
            PlanActivity_.intent(getActivity()).id(itemValue.id).flags(Intent.FLAG_ACTIVITY_NO_ANIMATION).start();
        }
    }

    /**
     * Result row for a circle, showing its icon, highlighted name and member and article counts.
     */
    class CircleHolder extends BaseViewHolder<Circle> {
        ImageView image;
        TextView name;
        TextView userCount;
        TextView articleCount;

        public CircleHolder(Context context, int layId, ViewGroup parent) {
            super(context, layId, parent);
        }


        @Override
        public void initView() {
            itemView.setOnClickListener(this);
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            userCount = (TextView) itemView.findViewById(R.id.userCount);
            articleCount = (TextView) itemView.findViewById(R.id.articleCount);
        }

        @Override
        public void toView(Circle value) {
            Glide.with(itemView).load(value.icon).into(image);
            name.setText(SearchHighlight.create(value.name, keyword));
            // String.format here formats the counts with the default locale.
            userCount.setText(String.format("成员：%d", value.userCount));
            articleCount.setText(String.format("文章：%d", value.articleCount));
        }

        @Override
        public void onClick(View view) {
            if (itemValue == null)
                return;
            // Passes the circle's icon, name, id and both counts straight to the detail screen's
            // builder.
            CircleDetailActivity_.intent(getActivity())
                    .logo(itemValue.icon)
                    .circleName(itemValue.name)
                    .circleId(itemValue.id)
                    .articleCount(itemValue.articleCount)
                    .memberCount(itemValue.userCount)
                    .start();
        }
    }

    /**
     * Result row for a food: icon, highlighted name, and its unit on the description line.
     */
    class FoodHolder extends BaseViewHolder<SearchFood> {
        ImageView image;
        TextView name;
        TextView desc;

        public FoodHolder(Context context, int layId, ViewGroup parent) {
            super(context, layId, parent);
        }


        @Override
        public void initView() {
            itemView.setOnClickListener(this);
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            desc = (TextView) itemView.findViewById(R.id.desc);
        }

        @Override
        public void toView(SearchFood value) {
            Glide.with(itemView).load(value.icon).into(image);
            name.setText(SearchHighlight.create(value.name, keyword));
            desc.setText(value.unit);
        }

        @Override
        public void onClick(View v) {
            if (itemValue == null)
                return;
            // Opens the same food detail screen as the food suggestion cell, again keyed by
            // pinyin.
            FoodDetailFragment.launch(v.getContext(), itemValue.pinyin);
        }
    }
}
