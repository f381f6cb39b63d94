/*
 * Shows a user's calorie level and badges in a four-column grid, loaded from the badge detail
 * endpoint for the target user id. onAfterViews sets up the grid and starts getBadge. getBadge
 * rebuilds the shared allList of titled sections (an optional level row, earned badges, unearned
 * badges), then either installs BadgeAdapter or refreshes it. The levelEnable flag, set on each
 * load, tells both the span lookup and the adapter whether section 0 is the level row, so both
 * must stay in step with allList. Tapping a badge shows its earned time or its unlock condition in
 * one reused Snackbar.
 */
package com.quadavan.hiyd.personal.fragment;

import android.graphics.Color;
import android.os.Build;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.personal.adapter.SectionedRecyclerViewAdapter;
import com.quadavan.hiyd.personal.model.Badge;
import com.quadavan.hiyd.personal.model.BadgeResult;
import com.quadavan.hiyd.personal.model.Level;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.training.view.CalorieProgressBar;
import com.quadavan.hiyd.training.view.CalorieProgressLayout;
import com.quadavan.library.BaseLazyFragment;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * 用户勋章.
 */
public class BadgeFragment extends BaseLazyFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Target user whose badges are requested; the generated subclass sets it from arguments or
     * saved state before onAfterViews runs.
     */
    long userId;
    /**
     * Both views are bound by the generated subclass from the inflated layout and set back to null
     * when the view is destroyed.
     */
    StatefulLayout statefulLayout;
    RecyclerView recyclerView;

    /**
     * Ordered (header text, items) pairs that the adapter reads directly, so list order fixes the
     * section indexes; items are Level or Badge objects, hence the raw List.
     */
    private ArrayList<Pair<String, List>> allList = new ArrayList<>();
    /**
     * True only when the latest load added the level section as section 0; read live by the span
     * lookup and by getSectionItemViewType.
     */
    private boolean levelEnable;

    /**
     * Runs once the views are bound, and loads straight away by calling onLazyLoad itself;
     * full-width rows within the four columns are chosen by the span lookup installed in getBadge.
     */
    void onAfterViews() {
        statefulLayout.setBackgroundColor(Color.WHITE);
        statefulLayout.showContent();
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setPadding(UIUtils.dip2px(15), 0, UIUtils.dip2px(15), 0);
        recyclerView.setLayoutManager(layoutManager);
        onLazyLoad();
    }

    @Override
    protected void onLazyLoad() {
        getBadge();
    }

    @SuppressWarnings("unchecked")
    public void getBadge() {
        // The target user goes out as the targetUid query parameter.
        HttpUrl.Builder url = HttpUrl.parse(HiApplication.DOMAIN + "/badge/detail.do").newBuilder();
        url.addQueryParameter("targetUid", String.valueOf(userId));
        Request request = new Request.Builder().url(url.build()).build();
        OKHttp okHttp = new OKHttp.Builder(this).cacheType(4).build();
        okHttp.enqueue(request, new ResponseCallback<BadgeResult>() {
            @Override
            public void onResponse(int code, BadgeResult result) throws Exception {
                // The response can arrive after the fragment has detached; with no activity there
                // is nothing to read prefs or build views from, so the result is dropped.
                if(getActivity() == null) return;
                if (result != null) {
                    // Sections are rebuilt from scratch on every non-null result, so a refresh
                    // replaces the old entries instead of appending duplicates.
                    allList.clear();

                    // Reset first, so a load without a level section leaves section 0 as a badge
                    // section.
                    levelEnable = false;
                    UserPrefs_ userPrefs = new UserPrefs_(getActivity());
                    // The level section is added only when the viewed user differs from the stored
                    // current user id (0 when none is stored) and the server sent a level.
                    if (userId != userPrefs.id().getOr(0l) && result.level != null) {
                        ArrayList<Level> levels = new ArrayList<>();
                        levels.add(result.level);
                        // The header embeds the total trained days; for example, 12 gives
                        // 累计运动12天消耗.
                        Pair<String, List> levelPair = Pair.create(String.format("累计运动%d天消耗", result.trainedTotalDays), levels);
                        allList.add(levelPair);
                        levelEnable = true;
                    }

                    // Missing or empty badge lists add no section, so allList ends up with
                    // anywhere from zero to three sections.
                    if (result.gotBadgeList != null && !result.gotBadgeList.isEmpty()) {
                        Pair<String, List> gotPair = Pair.create(String.format("已获得勋章(%d枚)", result.gotBadgeList.size()),(List)result.gotBadgeList);
                        allList.add(gotPair);
                    }

                    if (result.otherBadgeList != null && !result.otherBadgeList.isEmpty()) {
                        // Unearned badges are tagged with type 1 before they go into their
                        // section.
                        for (Badge badge : result.otherBadgeList) {
                            badge.type = 1;
                        }
                        Pair<String, List> otherPair = Pair.create(String.format("未获得勋章(%d枚)", result.otherBadgeList.size()), (List)result.otherBadgeList);
                        allList.add(otherPair);
                    }

                    // The adapter and span lookup are installed only on the first load; later
                    // loads just notify, because the lookup reads levelEnable and the adapter
                    // reads allList at call time.
                    if (recyclerView.getAdapter() == null) {
                        final BadgeAdapter badgeAdapter = new BadgeAdapter();
                        recyclerView.setAdapter(badgeAdapter);
                        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // Header positions span the full width, and so do positions 0 and
                                // 1 when a level section exists, as the level header and its
                                // single row occupy them; every other cell takes one column. For
                                // example, with a level: 0 header, 1 level, 2 earned header, all
                                // full width, then 3 is the first badge in one column.
                                return (badgeAdapter.isSectionHeaderPosition(position) || (position < 2 && levelEnable)) ? layoutManager.getSpanCount() : 1;
                            }
                        });
                    } else {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    // A null result shows the empty state; any earlier sections stay in allList
                    // but are hidden.
                    statefulLayout.showEmpty();
                }
            }
        });
    }
    @Override
    public void onRefresh() {
        // Does nothing once the view is gone, since the subclass sets recyclerView to null in
        // onDestroyView.
        if(recyclerView == null || allList == null) return;

        getBadge();
    }

    @Override
    protected boolean willRetainInstance() {
        return false;
    }

    /**
     * Maps allList onto sections with one header each and no footers; items in section 0 use the
     * LEVEL type when levelEnable is set, and all other items use IMAGE.
     */
    private class BadgeAdapter extends SectionedRecyclerViewAdapter {
        private final int IMAGE = 0;
        private final int LEVEL = 2;

        @Override
        protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {

        }

        @Override
        protected boolean hasFooterInSection(int section) {
            return false;
        }

        @Override
        protected int getSectionCount() {
            return allList.size();
        }

        @Override
        protected int getItemCountForSection(int section) {
            // Each section's item count is the size of its list, so the level section always has
            // one item.
            return allList.get(section).second.size();
        }

        @Override
        protected int getSectionItemViewType(int section, int position) {
            return ( section == 0 && levelEnable) ? LEVEL : IMAGE;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
            // Header views are built in code rather than inflated, so they need no layout
            // resource.
            TextView titleView = new TextView(getActivity());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            titleView.setTextColor(0xff333333);
            titleView.setPadding(0, UIUtils.dip2px(12), 0, UIUtils.dip2px(8));
            return new TitleHolder(titleView);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // LEVEL inflates the calorie progress row; every other type gets a badge image cell.
            if(viewType == LEVEL) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.personal_item_user_detail_level, parent, false);
                return new LevelHolder(view);
            } else {
                View layout = LayoutInflater.from(getActivity()).inflate(R.layout.personal_item_medal, parent, false);
                return new ImageViewHolder(layout);
            }
        }

        @Override
        protected void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
            TitleHolder tHolder = (TitleHolder) holder;
            tHolder.bindData(allList.get(section).first);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int position) {
            // The item is cast using the same view-type rule that chose the holder, so a Badge
            // reaches ImageViewHolder and a Level reaches LevelHolder.
            Object data = allList.get(section).second.get(position);
            if(getSectionItemViewType(section, position) == IMAGE) {
                ImageViewHolder imageViewHolder = (ImageViewHolder)holder;
                imageViewHolder.bindData((Badge) data);
            }else {
                LevelHolder levelHolder = (LevelHolder) holder;
                levelHolder.bindData((Level) data);
            }
        }
    }

    private static class TitleHolder extends RecyclerView.ViewHolder{
        private TextView textView;
        public TitleHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }

        public void bindData(String str) {
            textView.setText(str);
        }
    }

    /**
     * Shows the level as a bar from the level minimum up to the next threshold; the min and max
     * labels are hidden at construction but still receive text on each bind.
     */
    private static class LevelHolder extends RecyclerView.ViewHolder{
        TextView levelDesc;
        TextView calorieCurrent;
        TextView calorieProgressMin;
        TextView calorieProgressMax;
        CalorieProgressLayout calorieProgress;
        CalorieProgressBar calorieProgressBar;

        public LevelHolder(View itemView) {
            super(itemView);
            levelDesc = (TextView) itemView.findViewById(R.id.level_desc);
            calorieCurrent = (TextView) itemView.findViewById(R.id.calorie_current);
            calorieProgressMin = (TextView) itemView.findViewById(R.id.calorie_progress_min);
            calorieProgressMax = (TextView) itemView.findViewById(R.id.calorie_progress_max);
            calorieProgress = (CalorieProgressLayout) itemView.findViewById(R.id.calorie_progress);
            calorieProgressBar = (CalorieProgressBar) itemView.findViewById(R.id.calorie_progress_bar);
            calorieProgressMin.setVisibility(View.GONE);
            calorieProgressMax.setVisibility(View.GONE);
        }

        public void bindData(Level level) {
            // The description text is always cleared.
            levelDesc.setText("");
            calorieProgressMin.setText(String.valueOf(level.min));
            // A next value of zero or less marks the top level: the max label becomes 超人 and both
            // progress views are set to fixed full values.
            if(level.next <= 0) {
                calorieProgressMax.setText("超人");
                calorieProgress.setLevel(1000, 100);
                calorieProgressBar.setProgress(100);
            }else {
                int progress = getCalorieBarProgress(level);
                calorieProgressMax.setText(String.format("%d千卡", level.next));
                calorieProgress.setLevel(level.lv, progress);
                calorieProgressBar.setProgress(progress);
            }
            calorieCurrent.setText(String.valueOf(level.current));
        }

        /**
         * Gives where current falls between min and next as an integer percentage, clamped to
         * 0..100, and returns 0 when the range is empty or inverted. For example, min 100, next
         * 300 and current 250 give 150*100/200 = 75.
         */
        public int getCalorieBarProgress(Level level) {
            int calorieBarLength = level.next - level.min;
            if (calorieBarLength < 1) return 0;
            int progress = (level.current - level.min) * 100 / calorieBarLength;
            return progress > 100 ? 100 : (progress < 0 ? 0 : progress);
        }
    }

    /**
     * Non-static because a tap calls the fragment's showTime.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }

        public void bindData(final Badge badge) {
            Glide.with(imageView).load(badge.icon).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A time of 0 means the badge is not earned yet, so its unlock condition is
                    // shown; otherwise the timestamp is formatted with a 12-hour hour and an
                    // unpadded minute, followed by 获得.
                    String timeStr = badge.time == 0 ? (badge.conditionText) : String.format("%s获得", new SimpleDateFormat("yyyy年M月d日 h:m").format(badge.time));
                    showTime(timeStr);
                }
            });
        }
    }

    /**
     * Created on the first tap and reused after that, so later taps replace its text instead of
     * stacking new bars.
     */
    private Snackbar snackbar;

    private void showTime(String timeStr){
        if(snackbar == null) {
            snackbar = Snackbar.make(statefulLayout, timeStr, Snackbar.LENGTH_SHORT);
            // The text view is looked up by the Material snackbar text id; if it is missing, the
            // bar keeps its default single-line and alignment styling.
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            if(textView != null) {
                textView.setSingleLine(true);
                textView.setGravity(Gravity.CENTER);
                // setTextAlignment exists only from API 17 onward, so older devices rely on
                // gravity alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
                textView.invalidate();
            }
        }
        snackbar.setText(timeStr);
        snackbar.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(recyclerView != null) {
            // Detaches the adapter so the RecyclerView no longer holds a reference to it.
            recyclerView.setAdapter(null);
        }
    }
}
