/*
 * Shows a training report as a horizontal strip of period columns above a paged list of day
 * summaries and their records. Selecting a column, by tap or automatically on the first page of
 * columns, fills the header totals with animated numbers and rebuilds the lower list for that
 * column's timeline range. Column pages are fetched with a cursor kept in fields shared with the
 * load-more scroll listener, with loading and end gating requests, and maxCalorie, the largest
 * calorie value seen, scales every column. setupData must run after the views are bound and before
 * any load.
 */
package com.quadavan.hiyd.training.fragment;

import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.RunUtils;
import com.quadavan.hiyd.training.db.remote.ReportStatResponse;
import com.quadavan.hiyd.training.db.remote.SummarysResponse;
import com.quadavan.hiyd.training.framework.model.SummarizeModel;
import com.quadavan.hiyd.training.view.ReportColumnView;
import com.quadavan.library.BaseLazyFragment;
import com.quadavan.library.helper.RefreshPtrHelper;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.net.extend.ResponsePageCallBack;
import com.quadavan.library.recyclerview.LoadMoreOnScrollListener;
import com.quadavan.library.recyclerview.OnItemClickListener;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.widget.StatefulLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class ReportDataListFragment extends BaseLazyFragment {

    /**
     * Report kind sent as the type query parameter and used to choose the header wording; set from
     * the fragment arguments before views are bound.
     */
    int type;
    TextView trainingTime;
    TextView trainingKcal;
    TextView trainingTimes;
    TextView desc;
    RecyclerView recyclerViewColumn;
    RecyclerView recyclerView;
    StatefulLayout statefulLayout;


    /**
     * Index into items of the selected column; the column adapter reads it to mark the selection,
     * and the click listener uses it to ignore repeat taps.
     */
    int clickPosition;
    /**
     * Pixel width given to every column, set in setupData.
     */
    int columnWidth;
    /**
     * Columns loaded so far, in page order; replaced by setupData and appended to by
     * handleResponseSummarys.
     */
    ArrayList<SummarysResponse.Summarys> items = new ArrayList<>();

    /**
     * Returns the selected column, or null when clickPosition is out of range, for instance before
     * any page has arrived, where items is empty and get throws.
     */
    public SummarysResponse.Summarys getSummarys() {
        try {
            return items.get(clickPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Called by the generated subclass once the views are bound
    void onAfterViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        setupData();
    }

    @Override
    protected void onLazyLoad() {
        // First fetch is deferred to here and uses the paging state that setupData reset.
        loadSummarys(type);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ptrHelper is created only when a column is selected, so it can still be null here.
        if (ptrHelper != null) {
            ptrHelper.destroy();
        }
        if (recyclerViewColumn != null) {
            recyclerViewColumn.setAdapter(null);
        }
        items.clear();
    }

    /**
     * Largest summary.calorie across loaded columns; it only grows, starts at 0, and setupData
     * does not reset it.
     */
    long maxCalorie;
    /**
     * Paging helper for the lower list; getReport replaces it on each selection.
     */
    TimelinePtrHelper ptrHelper;

    /**
     * Resets the cursor and paging flags, then installs a fresh column adapter and a load-more
     * listener. The listener calls loadSummarys, which returns at once while a request is in
     * flight or after the last page, so repeated scroll callbacks do not stack requests.
     */
    protected void setupData() {
        timeline = null;
        end = false;
        loading = false;

        if (this.type != type) {
            clickPosition = 0;
        }
        // 90 dp in pixels; ColumnAdapter uses it as each column's layout width.
        columnWidth = UIUtils.dip2px(90);

        items = new ArrayList<>();
        recyclerViewColumn.setNestedScrollingEnabled(false);
        recyclerViewColumn.setAdapter(null);
        WrapAdapter columnAdapter = new WrapAdapter(new ColumnAdapter());
        columnAdapter.setOnItemClickListener(recyclerViewColumn, new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position, long itemId, RecyclerView.ViewHolder holder) {
                // Tapping the already selected column returns early, so its report is not
                // reloaded.
                if (clickPosition == position) {
                    return;
                }
                // The rebind happens on the next layout pass, after selectPosition below has
                // stored the new clickPosition, so both the old and the new column redraw.
                recyclerView.getAdapter().notifyDataSetChanged();
                selectPosition(position);
            }
        });
        recyclerViewColumn.setAdapter(columnAdapter);
        recyclerViewColumn.addOnScrollListener(new LoadMoreOnScrollListener(new LoadMoreOnScrollListener.Listener() {
            @Override
            public void onLoadMore(RecyclerView recyclerView) {
                loadSummarys(type);
            }
        }));
    }

    /**
     * Column paging state: loading blocks overlapping requests, end stops further fetches, and
     * timeline is the cursor from the last page, null for the first.
     */
    boolean loading;
    boolean end;
    String timeline;

    /**
     * Requests the next page of up to 30 columns, adding the stored cursor only when one exists.
     * The body goes to handleResponseSummarys; onFinish clears loading and shows the empty state
     * if items is still empty.
     */
    protected void loadSummarys(int type) {
        if (end) {
            return;
        }
        if(loading) {
            return;
        }
        loading = true;
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/user/getReport4Summary.do").newBuilder();
        builder.addQueryParameter("type", String.valueOf(type));
        builder.addQueryParameter("count", "30");
        if (!TextUtils.isEmpty(timeline)) {
            builder.addQueryParameter("timeline", timeline);
        }

        Request request = new Request.Builder().url(builder.build()).build();
        OKHttp okHttp = new OKHttp.Builder(this)
                .cacheType(3)
                .build();
        okHttp.enqueue(request, new ResponseCallback<SummarysResponse>() {
            @Override
            public void onFinish() {
                super.onFinish();
                loading = false;
                if(items.isEmpty()) {
                    statefulLayout.showEmpty();
                }
            }

            @Override
            public void onResponse(int code, SummarysResponse summarysResponse) throws Exception {
                handleResponseSummarys(summarysResponse);
            }
        });
    }

    /**
     * Appends one page of columns. A page with a cursor but no columns, or a page without a
     * cursor, sets end. Example: with items empty, a page holding a cursor and 30 columns grows
     * items to 30, and because needSelect is true column 0 is selected and its report loaded; a
     * later page of 30 more leaves the selection alone.
     */
    protected void handleResponseSummarys(SummarysResponse summarysResponse) {
        // Captured before appending so auto-selection happens only for the first page; if that
        // page adds nothing, selectPosition(0) finds no model and shows the empty state.
        boolean needSelect = items.isEmpty();
        if(!TextUtils.isEmpty(summarysResponse.timeline)) {
            timeline = summarysResponse.timeline;
            if(summarysResponse.summarys != null && !summarysResponse.summarys.isEmpty()) {
                items.addAll(summarysResponse.summarys);
            } else {
                end = true;
            }
            // Rescans every loaded column, not only the new page; a column whose summary is null
            // throws and ends the scan at that point.
            try {
                for (SummarysResponse.Summarys summarys : items) {
                    if (summarys.summary.calorie > maxCalorie) {
                        maxCalorie = summarys.summary.calorie;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            end = true;//没有更多了
        }
        // Redraws all columns, since a larger maxCalorie changes the scale of those already shown.
        recyclerViewColumn.getAdapter().notifyDataSetChanged();

        if(needSelect) {
            selectPosition(0);
        }
    }

    /**
     * Rebuilds the lower list for one column with a new Adapter and TimelinePtrHelper. Each
     * refresh asks for 30 rows bounded by the column's recordEndTimeline, starting at
     * recordTimeline when the helper passes an empty cursor, and hands the result to
     * ResponsePageCallBack with ptrHelper and statefulLayout.
     */
    protected void getReport(final SummarysResponse.Summarys summarys) {
        Adapter adapter = new Adapter();
        recyclerView.setAdapter(adapter);
        ptrHelper = new TimelinePtrHelper(null, recyclerView, adapter, new RefreshPtrHelper.Listener() {
            @Override
            public void onRefresh(String _timeline, boolean refresh) {
                HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN + "/user/getReport4List.do").newBuilder();
                builder.addQueryParameter("count", "30");
                builder.addQueryParameter("timeline", TextUtils.isEmpty(_timeline)? String.valueOf(summarys.recordTimeline): _timeline);
                builder.addQueryParameter("endTimeline", String.valueOf(summarys.recordEndTimeline));

                Request request = new Request.Builder().url(builder.build()).build();
                OKHttp okHttp = new OKHttp.Builder(this)
                        .cacheType(3)
                        .build();
                okHttp.enqueue(request, new ResponsePageCallBack<ReportStatResponse, TimelinePtrHelper>(ptrHelper, statefulLayout) {

                });
            }
        });
        ptrHelper.attach();
    }


    /**
     * Stores the selection, refreshes the header from the chosen column, or with zeros when there
     * is none, then loads its report; an out-of-range index leaves model null and shows the empty
     * state.
     */
    private void selectPosition(int clickPosition) {
        this.clickPosition = clickPosition;
        SummarysResponse.Summarys model = null;
        if(items != null && !items.isEmpty()) {
            try {
                model = items.get(clickPosition);
            } catch (Exception e) {
            }
        }
        setupDataTrained( model);

        if(model != null) {
            getReport(model);
        } else {
            statefulLayout.showEmpty();
        }
    }

    /**
     * Fills the header. The sentence in desc is built only when a summary exists, while the three
     * counters always animate, from zero when summarys or its summary is null.
     */
    public void setupDataTrained(SummarysResponse.Summarys summarys) {
        long totalTime = 0;
        long calorie = 0;
        int trainedTimes = 0;
        int totalDays = 0;
        if(summarys != null && summarys.summary != null) {
            totalTime = summarys.summary.totalTime;
            calorie = summarys.summary.calorie;
            trainedTimes = summarys.summary.trainedTimes;
            totalDays = summarys.summary.totalDays;
            if (desc != null) {
                String summaryDay = "";
                // Prefix depends on type; types 2 and 3 include totalDays, and any type outside 1
                // to 4 leaves the prefix empty.
                if (type == 1) {
                    summaryDay = "相当于完成";
                } else if (type == 2) {
                    summaryDay = String.format("共%d天相当于完成", totalDays);
                } else if (type == 3) {
                    summaryDay = String.format("共%d天相当于完成", totalDays);
                } else if (type == 4) {
                    summaryDay = "累计相当于完成";
                }
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(summaryDay);

                // The result is read as two strings: keyword[1] comes first in the text and is the
                // part enlarged 1.5 times and coloured, and keyword[0] follows.
                String[] keyword = SummarizeModel.getRandowChargeAction((int) summarys.summary.calorie);
                SpannableString keywordSpan = new SpannableString(String.format("%s个%s", keyword[1], keyword[0]));
                keywordSpan.setSpan(new RelativeSizeSpan(1.5f), 0, keyword[1].length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                keywordSpan.setSpan(new ForegroundColorSpan(0xffde4d4e), 0, keyword[1].length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(keywordSpan);

                desc.setText(spannableStringBuilder);
            }
        }

        // Totals over 60 seconds show whole minutes, otherwise seconds: 150 gives 2 minutes by
        // integer division, and 60 stays 60 seconds.
        if(totalTime > 60) {
            setTrainingReport(trainingTime, totalTime/60, "分钟\n时长");
        } else {
            setTrainingReport(trainingTime, totalTime, "秒\n时长");
        }
        setTrainingReport(trainingKcal,calorie, "千卡\n热量");
        setTrainingReport(trainingTimes,trainedTimes, "次\n次数");

    }

    /**
     * Counts the number in textView up from 0 to value over 500 ms, followed by content. The cast
     * to int keeps only the low 32 bits of larger values.
     */
    protected void setTrainingReport(final TextView textView, long value, final String content) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, (int) value);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Rebuilt on every frame: the current number in bold at 20 dp, then content, which
                // holds a unit and, after a newline, a caption.
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

                SpannableString value = new SpannableString(String.valueOf(valueAnimator.getAnimatedValue()));
                value.setSpan(new AbsoluteSizeSpan(20, true), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                value.setSpan(new StyleSpan(Typeface.BOLD), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableStringBuilder.append(value).append(content);
                textView.setText(spannableStringBuilder);
            }
        });
        valueAnimator.start();
    }


    /**
     * Lower list adapter that flattens each page into one list of rows, every day row followed by
     * its records. Each row's own viewType picks the holder: 1 is a day row, any other value a
     * record.
     */
    class Adapter extends RecyclerView.Adapter<BaseViewHolder> implements RefreshPtrHelper.DataStore {

        /**
         * Hides the fragment's column list; within this class items means rows of the lower list.
         */
        ArrayList<ReportStatResponse.ViewItem> items = new ArrayList<>();

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new StatDayViewHolder(LayoutInflater.from(parent.getContext()).inflate(getStatDayLayoutRes(), parent, false));
            }
            return new RecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.training_item_report_plan, parent, false));
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void setItems(List newItems, boolean refresh) {
            if(items == null) {
                items = new ArrayList<>();
            }

            if (refresh) {
                items.clear();
            }

            if (newItems != null && !newItems.isEmpty()) {
                for (Object response : newItems) {
                    if(response instanceof ReportStatResponse.StatDay) {
                        ReportStatResponse.StatDay statDay = (ReportStatResponse.StatDay) response;
                        items.add(statDay);
                        if (statDay.records != null && !statDay.records.isEmpty()) {
                            for (ReportStatResponse.StatDay.Record record : statDay.records) {
                                items.add(record);
                            }
                        }

                    }
                }
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void clear() {
            if(items != null) {
                items.clear();
            }
        }
    }


    /**
     * Binds one row kind. The adapter passes rows untyped, so a row's viewType must match the
     * holder chosen in onCreateViewHolder, or the cast in bind fails.
     */
    abstract class BaseViewHolder<T extends ReportStatResponse.ViewItem> extends RecyclerView.ViewHolder {


        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(T item);

    }

    class StatDayViewHolder extends BaseViewHolder<ReportStatResponse.StatDay> {
        TextView title;
        TextView time;
        TextView count;
        TextView calorie;

        public StatDayViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            count = (TextView) itemView.findViewById(R.id.count);
            calorie = (TextView) itemView.findViewById(R.id.calorie);
        }

        @Override
        void bind(ReportStatResponse.StatDay item) {
            // Integer division by 60: 125 is shown as 2.
            time.setText(String.valueOf(item.trainedTime / 60));
            count.setText(String.valueOf(item.actionsCount));
            calorie.setText(String.valueOf(item.calorie));
            // Checked because the day layout comes from the overridable getStatDayLayoutRes and
            // may have no title view.
            if(title != null) {
                // Month and day of createTime read as epoch milliseconds, in the default locale
                // and time zone.
                SimpleDateFormat format = new SimpleDateFormat("M月d日");
                title.setText(format.format(new Date(item.createTime)));
            }
        }
    }

    class RecordViewHolder extends BaseViewHolder<ReportStatResponse.StatDay.Record> {

        TextView title;
        TextView desc;
        TextView calorie;

        public RecordViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            desc = (TextView) itemView.findViewById(R.id.desc);
            calorie = (TextView) itemView.findViewById(R.id.calorie);
        }

        @Override
        void bind(ReportStatResponse.StatDay.Record item) {
            // The description depends on record type: 1 shows a day number, 3 the minute field
            // with a step unit, 4 a distance from space through RunUtils, and any other type
            // minutes; type 4 shows costTime in whole minutes where others show calories.
            title.setText(item.name);
            if (item.type == 1) {
                desc.setText(String.format("第%d天", item.day));
            } else if (item.type == 3) {
                desc.setText(String.format("%d步", item.minute));
            } else if (item.type == 4) {
                desc.setText(String.format("%s公里", RunUtils.calDistance(item.space)));
            } else {
                desc.setText(String.format("%d分钟", item.minute));
            }

            if(item.type == 4) {
                calorie.setText(String.format("%d分钟", item.costTime / 60));
            } else {
                calorie.setText(String.format("%d千卡", item.calorie));
            }
        }
    }

    /**
     * Layout for day rows; overridable, so StatDayViewHolder must cope with views that the layout
     * lacks.
     */
    protected int getStatDayLayoutRes() {
        return R.layout.training_item_report_summary;
    }

    /**
     * Strip of columns, reading the fragment's items, columnWidth, maxCalorie, clickPosition and
     * type at bind time.
     */
    class ColumnAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ReportColumnView reportColumn = new ReportColumnView(parent.getContext());
            reportColumn.setPadding(0, 0, 0, UIUtils.dip2px(10));
            reportColumn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            reportColumn.setLayoutParams(new RecyclerView.LayoutParams(columnWidth, RecyclerView.LayoutParams.MATCH_PARENT));
            return new ViewHolder(reportColumn);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ReportColumnView itemView = (ReportColumnView) holder.itemView;
            SummarysResponse.Summarys item = items.get(position);
            itemView.setText(item.title);
            // Neighbour calories go to setData along with this column's value; -1 marks a missing
            // neighbour, at either end or when its summary is null.
            long last = -1;
            if (position - 1 >= 0) {
                try {
                    last = items.get(position - 1).summary.calorie;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            long next = -1;
            if (position + 1 < items.size()) {
                try {
                    next = items.get(position + 1).summary.calorie;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A null summary counts as 0 calories; the column is drawn as selected when its index
            // equals clickPosition.
            itemView.setData(last, item.summary != null ? item.summary.calorie : 0, next, maxCalorie, position == clickPosition, type);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
