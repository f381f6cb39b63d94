/*
 * Shows training course categories in a two-column grid that a presenter fills by calling back
 * into the render methods. doAfterViews needs the view fields already bound. It wires the adapter,
 * the span rule, the item spacing, a scroll-linked fade of the title, background and status bar,
 * and the offline retry, then starts the first load. renderToRecycleView swaps in the list and
 * recounts the leading non-category items that the spacing decoration pairs columns by. The inner
 * adapter creates one holder class per row type, and holder clicks go to the presenter or open
 * other screens.
 */
package com.quadavan.hiyd.training.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.RedirectUtils;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.AllCategory;
import com.quadavan.hiyd.training.event.TrainingJoinAndQuit;
import com.quadavan.hiyd.training.framework.presenter.CourseCategoryPresenter;
import com.quadavan.hiyd.training.framework.view.ICourseCategoryView;
import com.quadavan.hiyd.training.view.CommonBannerView;
import com.quadavan.hiyd.training.view.CommonBannerView_;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import java.util.ArrayList;
import java.util.List;

public class CourseCategoryActivity extends ToolbarBaseActivity implements ICourseCategoryView {

    /**
     * These views stay null until CourseCategoryActivity_ assigns them in onViewChanged, which
     * then calls doAfterViews.
     */
    AppBarLayout appBarLayout;
    RecyclerView recyclerView;
    StatefulLayout statefulLayout;
    View background;

    // Number of leading items that are not category cells (view type 4); used to pair category cells into columns
    private int otherSize;

    /**
     * Created in doAfterViews; the holders' clicks, the retry click and the join/quit handler all
     * use this one instance.
     */
    CourseCategoryPresenter presenter;

    public void doAfterViews() {

        // Title and background start fully transparent and fade in as the list scrolls.
        customTitleName.setAlpha(0);
        background.setAlpha(0);
        // Held as final so the scroll listener below can tint the status bar.
        final Window window = getWindow();

        presenter = new CourseCategoryPresenter(getActivity(), this);

        // The adapter starts with no items; renderToRecycleView fills it later through resetItems.
        recyclerView.setAdapter(new ListAdapter(null));
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);

        // Only ITEM_TYPE rows occupy a single span, so two category cells share a row. Every other
        // type fills both spans of the 2-column grid.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (recyclerView.getAdapter().getItemViewType(position) == ICourseCategoryView.ITEM_TYPE) {
                    return 1;
                }
                return 2;
            }
        });

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                int dp8 = UIUtils.dip2px(8);
                outRect.bottom = dp8;
                // The first two positions get no bottom gap, so the top row sits flush; every
                // later item gets 8dp below it.
                if (position < 2) {
                    outRect.bottom = 0;
                }
                // Hot and PF rows are inset 8dp on both sides, lining them up with the outer edges
                // of the category cells.
                if (parent.getAdapter().getItemViewType(position) == ICourseCategoryView.ITEM_HOT || parent.getAdapter().getItemViewType(position) == ICourseCategoryView.ITEM_PF) {
                    outRect.left = dp8;
                    outRect.right = dp8;
                }
                if (parent.getAdapter().getItemViewType(position) == ICourseCategoryView.ITEM_TYPE) {
                    outRect.left = dp8;
                    // Category cells are paired by their index after the leading non-category
                    // items. For example, with otherSize 3, position 4 gives (4-3)%2 = 1 and gets
                    // a right margin, which makes it the right-hand cell with 8dp on both sides.
                    // Its left neighbour gets only a left margin. This assumes all ITEM_TYPE items
                    // come after every other item.
                    if ((position - otherSize) % 2 == 1) {
                        outRect.right = dp8;
                    }

                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running sum of vertical scroll since the listener was added, so it tracks how far
            // the list sits from its top.
            int totalDy;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalDy += dy;
                int dp160 = UIUtils.dip2px(160);
                // The fade is the scrolled distance as a share of 160dp, capped at 1. For example,
                // with dp160 at 480px and totalDy at 240, offset is 0.5, and any totalDy of 480 or
                // more gives 1.
                float offset = Math.min(totalDy, dp160) * 1.0f / dp160;
                background.setAlpha(offset);
                customTitleName.setAlpha(offset);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Status bar alpha follows the same offset, e.g. 0.5 gives 127, over a fixed
                    // red; setStatusBarColor exists only from Lollipop, hence the version check.
                    window.setStatusBarColor(Color.argb((int)(offset * 255), 231, 76, 60));
                }

            }
        });

        recyclerView.setLayoutManager(mLayoutManager);
        if (statefulLayout != null) {
            // The progress view stays up until a render method switches the state; the offline
            // view's click retries the same load.
            statefulLayout.showProgress();
            statefulLayout.setOfflineClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.loadData();
                }
            });
        }

        presenter.loadData();
    }

    @Override
    public void renderToRecycleView(List<ViewItemData> data) {
        // A null list changes nothing, so whatever state is showing stays.
        if(data == null) return;
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            if (statefulLayout != null) {
                statefulLayout.showContent();
            }
            // The count is reset before recounting, so a reload does not add to the previous
            // total. The total counts every item whose key is not ITEM_TYPE, which the decoration
            // uses as the offset for column pairing.
            otherSize = 0;
            ((ListAdapter) recyclerView.getAdapter()).resetItems(data);
            // Only ITEM_TYPE entries are skipped, so every banner, all, hot, new or other entry
            // adds to otherSize.
            for (ViewItemData itemData : data) {
                if (itemData.key == ICourseCategoryView.ITEM_TYPE) {
                    continue;
                }
                otherSize++;
            }
        }
    }

    @Override
    public void renderEmpty() {
        if(statefulLayout != null) {
            // Empty and offline are told apart only by whether the network is available when this
            // runs.
            if (NetworkUtils.isAvailable())
                statefulLayout.showEmpty();
            else {
                statefulLayout.showOffline();
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // Falls through to super afterwards, so the base class still sees the search click.
            SearchActivity_.intent(this).start();
        }
        return super.onMenuItemClick(item);
    }

    @Override
    protected int getToolbarInflateMenu() {
        return 0;
    }

    public void onEventMainThread(TrainingJoinAndQuit event) {
        // Type -1 quits and 1 joins the course with the event's cid; any other type is ignored.
        if (event.type == -1) {
            presenter.quitCourse(event.cid);
        } else if(event.type == 1){
            presenter.joinCourse(event.cid);
        }
    }

    /**
     * Wraps a CommonBannerView built by the adapter instead of inflating a layout, so itemView is
     * the banner itself.
     */
    class HolderBanner extends BaseViewHolder<List<AllCategory.AdItem>> {
        ViewPager viewpager;

        public HolderBanner(View contentView) {
            super(contentView);
        }

        @Override
        public void initView() {
            viewpager = (ViewPager) itemView.findViewById(R.id.viewpager);
        }

        @Override
        public void toView(List<AllCategory.AdItem> itemValue) {
            List<CommonBannerView.DataItem> dataItems = new ArrayList<>();
            // Each ad becomes a banner item with id 0, its picture and its uri; the uri comes back
            // as dataItem.key and is routed through RedirectUtils on click.
            for (AllCategory.AdItem item : itemValue) {
                dataItems.add(new CommonBannerView.DataItem(0L, item.pic, item.uri));
            }
            ((CommonBannerView) itemView).setData(dataItems, new CommonBannerView.OnBannerClick() {
                @Override
                public void onClick(CommonBannerView.DataItem dataItem) {
                    RedirectUtils.routeUrl(itemView.getContext(), dataItem.key);
                }
            });
        }

        /**
         * Banner clicks are handled by the OnBannerClick callback passed to setData, not here.
         */
        @Override
        public void onClick(View v) {

        }
    }

    /**
     * A fixed row whose bound value is ignored; clicking opens CourseListActivity_ with category
     * id -1 and the title 课程列表.
     */
    class HolderAll extends BaseViewHolder<String> {

        public HolderAll(Context context, int layout, ViewGroup parent) {
            super(context, layout, parent);
        }

        @Override
        public void initView() {
            itemView.setOnClickListener(this);
        }

        @Override
        public void toView(String itemValue) {

        }

        @Override
        public void onClick(View v) {
            CourseListActivity_
                    .intent(v.getContext())
                    .categoryId(-1L)
                    .categoryTitle("课程列表")
                    .start();
        }
    }

    class HolderHot extends BaseViewHolder<AllCategory.AllCategorySub> {

        ImageView image;
        TextView text;
        TextView desc;

        public HolderHot(Context context, int layout, ViewGroup parent) {
            super(context, layout, parent);
        }

        @Override
        public void initView() {
            itemView.setOnClickListener(this);
            image = (ImageView) itemView.findViewById(R.id.image);
            desc = (TextView) itemView.findViewById(R.id.desc);
            text = (TextView) itemView.findViewById(R.id.text);
        }

        @Override
        public void toView(AllCategory.AllCategorySub itemValue) {
            // The label shows the bound item's name
            text.setText(itemValue.getName());
            // The count is written into a fixed pattern, e.g. courseSize 12 shows as 12个课程.
            desc.setText(String.format("%d个课程", itemValue.courseSize));
            Glide.with(itemView).load(itemValue.getPic()).into(image);
        }

        @Override
        public void onClick(View v) {
            // Hot cards and category cells both call the one-argument showByType; only new-course
            // rows pass true as a second argument.
            presenter.showByType(itemValue);
        }
    }

    class HolderNew extends BaseViewHolder<AllCategory.AllCategorySub> {

        TextView name;
        TextView desc;

        public HolderNew(Context context, int layout, ViewGroup parent) {
            super(context, layout, parent);
        }

        @Override
        public void initView() {
            itemView.setOnClickListener(this);
            name = (TextView) itemView.findViewById(R.id.name);
            desc = (TextView) itemView.findViewById(R.id.desc);
        }

        @Override
        public void toView(AllCategory.AllCategorySub itemValue) {
            name.setText(itemValue.getName());
            // A null or empty title leaves desc holding whatever text it already had.
            if (!TextUtils.isEmpty(itemValue.title)) {
                desc.setText(itemValue.title);
            }
        }

        @Override
        public void onClick(View v) {
            presenter.showByType(itemValue, true);
        }
    }

    class HolderType extends BaseViewHolder<AllCategory.AllCategorySub> {

        TextView name;
        TextView desc;
        ImageView image;

        public HolderType(Context context, int layout, ViewGroup parent) {
            super(context, layout, parent);
        }

        @Override
        public void initView() {
            itemView.setOnClickListener(this);
            // The name label is looked up under R.id.text, the same id the hot layout uses.
            name = (TextView) itemView.findViewById(R.id.text);
            desc = (TextView) itemView.findViewById(R.id.desc);
            image = (ImageView) itemView.findViewById(R.id.image);
        }

        @Override
        public void toView(AllCategory.AllCategorySub itemValue) {
            name.setText(itemValue.getName());
            desc.setText(String.format("%d个课程", itemValue.courseSize));
            Glide.with(itemView).load(itemValue.getPic()).into(image);
        }

        @Override
        public void onClick(View v) {
            presenter.showByType(itemValue);
        }
    }

    /**
     * Turns each item's view type into its holder; the span lookup and the decoration read the
     * same view types by position.
     */
    public class ListAdapter extends BaseListAdapter {

        public ListAdapter(List items) {
            super(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = null;
            switch (viewType) {
                case ICourseCategoryView.ITEM_BANNER:
                    // Banner rows get a CommonBannerView built in code, with a fixed aspect ratio
                    // and images stretched to fill; every other case inflates its own item layout
                    // into parent.
                    CommonBannerView commonBannerView = CommonBannerView_.build(parent.getContext());
                    commonBannerView.setRatio(0.387f);
                    commonBannerView.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder = new HolderBanner(commonBannerView);
                    break;
                case ICourseCategoryView.ITEM_ALL:
                    holder = new HolderAll(getActivity(), R.layout.training_item_course_category_all, parent);
                    break;
                case ICourseCategoryView.ITEM_HOT:
                    holder = new HolderHot(getActivity(), R.layout.training_item_course_category_hot, parent);
                    break;
                case ICourseCategoryView.ITEM_TYPE:
                    holder = new HolderType(getActivity(), R.layout.training_item_course_category_type, parent);
                    break;
                case ICourseCategoryView.ITEM_NEW:
                    holder = new HolderNew(getActivity(), R.layout.training_item_course_category_new, parent);
                    break;
            }
            return holder;
        }
    }
}
