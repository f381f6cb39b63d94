/*
 * Shows a plan's phases as a collapsible list. convert flattens plan.phaseList into orgItems: one
 * header row per phase, an optional description row, then each item row followed by its course
 * rows or a single placeholder row, all tagged with the phase's sequence id. expand filters
 * orgItems into items, keeping headers plus the rows whose expand flag is set, and TaskAdapter
 * renders items through a WrapAdapter, picking a holder by viewType. onAfterViews needs
 * recyclerView, and plan for any content, set before it runs; tapping a header toggles its phase.
 */
package com.quadavan.hiyd.training.fragment;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.db.remote.Plan;
import com.quadavan.library.BaseFragment;
import com.quadavan.library.recyclerview.OnItemClickListener;
import com.quadavan.library.recyclerview.adapter.WrapAdapter;
import com.quadavan.library.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PlanCustomPreviewFragment extends BaseFragment {
    /**
     * The WrapAdapter around TaskAdapter; expand returns early while this is null, so the adapter
     * must exist before convert runs.
     */
    private WrapAdapter adapter;

    Plan plan;
    RecyclerView recyclerView;
    /**
     * Every flattened row of every phase, visible or not; items holds only the visible subset and
     * is indexed by adapter position.
     */
    ArrayList<Plan.ViewItem> orgItems;
    ArrayList<Plan.ViewItem> items;

    private String[] dayString = {"一", "二", "三", "四", "五", "六"};

    /**
     * The layout manager is set even when plan is null, so the list is simply empty; the adapter
     * is attached before convert because convert ends in expand, which needs it.
     */
    void onAfterViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (plan == null) {
            return;
        }
        TaskAdapter adapter = new TaskAdapter();
        this.adapter = new WrapAdapter(adapter);
        recyclerView.setAdapter(this.adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Header rows (viewType 0) get 5dp below them, except the last row, which gets
                // 54dp whatever its type; with 3 rows, positions 0 and 1 get 5dp if they are
                // headers, and position 2 gets 54dp.
                int position = parent.getChildLayoutPosition(view);
                if (position < state.getItemCount()-1 && PlanCustomPreviewFragment.this.adapter.getItemViewType(position) == 0) {
                    outRect.bottom = UIUtils.dip2px(5);
                }
                if (position >= state.getItemCount()-1) {
                    outRect.bottom = UIUtils.dip2px(54);
                }
            }
        });
        this.adapter.setOnItemClickListener(recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder viewHolder) {
                // items is null until expand first runs; position is used directly as an index
                // into items.
                if (items == null) {
                    return;
                }
                Plan.ViewItem viewItem = items.get(position);
                // Only header rows toggle; the header's id is shared by every row of its phase, so
                // the whole phase flips open or closed.
                if (viewItem.viewType == 0) {
                    expand(viewItem.id, !viewItem.expand, true);
                }
            }
        });
        convert();
    }

    /**
     * Rebuilds orgItems from scratch and then shows only the headers; with a null plan or no
     * phases it leaves orgItems empty and does not call expand.
     */
    private void convert() {
        if (orgItems == null) {
            orgItems = new ArrayList<>();
        }
        orgItems.clear();
        if (plan == null) {
            return;
        }
        if (plan.phaseList == null || plan.phaseList.isEmpty()) {
            return;
        }
        // Phase ids start at 1, so id 0 matches no row and can serve as a "collapse everything"
        // argument.
        int i = 0;
        for (Plan.Phase p : plan.phaseList) {
            // The header row is a fresh Phase holding only the name and the new id; the
            // description row reuses that id with viewType 1.
            Plan.Phase phase = new Plan.Phase();
            phase.name = p.name;
            phase.id = ++i;
            orgItems.add(phase);
            if (!TextUtils.isEmpty(p.text)) {
                Plan.Phase descPhase = new Plan.Phase();
                descPhase.id = phase.id;
                descPhase.viewType = 1;
                descPhase.text = p.text;
                orgItems.add(descPhase);
            }

            if (p.items == null || p.items.isEmpty()) {
                continue;
            }
            for (Plan.Phase.Item item : p.items) {
                // Assigns the id on the plan's own item and course objects, so they share their
                // phase's id for expand.
                item.id = phase.id;
                orgItems.add(item);
                // Items with courses get one viewType 3 row per course. Items of type 3 without
                // courses get a placeholder course with viewType 30. Any other item gets a rest
                // row with viewType 4.
                if (item.courses != null && !item.courses.isEmpty()) {
                    for (Plan.Phase.Item.Course course : item.courses) {
                        course.viewType = 3;
                        course.id = phase.id;
                        orgItems.add(course);
                    }
                } else if (item.type == 3) {
                    Plan.Phase.Item.Course course = new Plan.Phase.Item.Course();
                    course.id = phase.id;
                    course.name = "进阶测试";
                    course.viewType = 30;
                    orgItems.add(course);
                } else {
                    Plan.Phase.Item.Course rest = new Plan.Phase.Item.Course();
                    rest.id = phase.id;
                    rest.viewType = 4;
                    orgItems.add(rest);
                }
            }
        }
        // Collapses every row, then expand(0, false, true) matches no id and leaves only the
        // headers visible.
        for (Plan.ViewItem viewItem : orgItems) {
            viewItem.expand = false;
        }
        expand(0, false, true);
    }

    // Sets the expand state of all items of the given phase and rebuilds the visible list
    private void expand(long id, boolean expand, boolean showPhase) {
        if (adapter == null) {
            return;
        }
        if (orgItems == null) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        for (Plan.ViewItem viewItem : orgItems) {
            if (viewItem.id == id) {
                viewItem.expand = expand;
            }
            if (viewItem.viewType == 0) {
                if (showPhase) {
                    items.add(viewItem);
                }
                continue;
            }
            if (viewItem.expand) {
                items.add(viewItem);
            }
        }
        // A full refresh, since rows are inserted and removed in arbitrary spans.
        adapter.notifyDataSetChanged();
    }

    /**
     * Maps viewType to a holder: 0 header, 1 description, 2 calendar, 4 rest, 5 joined course; any
     * other value, including 3 and 30, uses the course layout.
     */
    private class TaskAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        @Override
        public PlanCustomPreviewFragment.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new PlanCustomPreviewFragment.PhaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.training_item_custom_plan_phase, parent, false));
            }
            if (viewType == 1) {
                return new PlanCustomPreviewFragment.PhaseDescViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.training_item_custom_plan_phase_desc, parent, false));
            }
            if (viewType == 2) {
                return new PlanCustomPreviewFragment.PhaseCalendarViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.training_item_custom_plan_phase_calendar, parent, false));
            }
            if (viewType == 4) {
                return new PlanCustomPreviewFragment.PhaseCourseRestViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.training_item_custom_plan_phase_course_rest, parent, false));
            }
            if (viewType == 5) {
                return new PlanCustomPreviewFragment.PhaseCourseJoinedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.training_item_custom_plan_phase_course_joined, parent, false));
            }
            return new PlanCustomPreviewFragment.PhaseCourseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.training_item_custom_plan_phase_course, parent, false));
        }

        @Override
        public void onBindViewHolder(PlanCustomPreviewFragment.BaseViewHolder holder, int position) {
            // The holder is raw, so a row whose class does not fit the holder picked for its
            // viewType fails with a ClassCastException here.
            holder.bind(items.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        @Override
        public int getItemCount() {
            // Zero before the first expand, when items is still null.
            if (items == null) {
                return 0;
            }
            return items.size();
        }
    }

    abstract class BaseViewHolder<T extends Plan.ViewItem> extends RecyclerView.ViewHolder {
        TextView name;

        public BaseViewHolder(View itemView) {
            super(itemView);
            // Every layout is searched for R.id.name; name is null where the layout has none.
            name = (TextView) itemView.findViewById(R.id.name);
        }

        abstract void bind(T item);
    }

    private class PhaseViewHolder extends BaseViewHolder<Plan.Phase> {
        CheckedTextView expand;

        public PhaseViewHolder(View itemView) {
            super(itemView);
            expand = (CheckedTextView) itemView.findViewById(R.id.expand);
        }

        @Override
        void bind(Plan.Phase phase) {
            name.setText(phase.name);
            // Shows whether the phase is open, using the flag expand keeps on the header itself.
            expand.setChecked(phase.expand);
        }
    }

    private class PhaseDescViewHolder extends BaseViewHolder<Plan.Phase> {
        public PhaseDescViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(Plan.Phase phase) {
            name.setText(phase.text);
        }
    }

    private class PhaseCalendarViewHolder extends BaseViewHolder<Plan.Phase.Item> {
        /**
         * Formats the month, day and weekday name in the default locale; the same text is used for
         * display and for the today check.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日 EEEE");
        TextView time;
        TextView fire;
        TextView isToday;
        TextView auntDay;

        public PhaseCalendarViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time);
            fire = (TextView) itemView.findViewById(R.id.fire);
            isToday = (TextView) itemView.findViewById(R.id.isToday);
            auntDay = (TextView) itemView.findViewById(R.id.auntDay);
            auntDay.setVisibility(View.GONE);
        }

        @Override
        void bind(Plan.Phase.Item item) {
            // item.day is taken as epoch milliseconds; "today" is decided by equal formatted text,
            // not by comparing timestamps.
            String nowString = dateFormat.format(plan.now);
            String dayString = dateFormat.format(new Date(item.day));
            name.setText(dayString);

            if (nowString.equals(dayString)) {
                isToday.setVisibility(View.VISIBLE);
            } else {
                isToday.setVisibility(View.GONE);
            }
            // Type 3 items hide both figures; other items show them when positive.
            if (item.type == 3) {
                time.setVisibility(View.GONE);
                fire.setVisibility(View.GONE);
            } else {
                auntDay.setVisibility(View.GONE);
                time.setVisibility(View.VISIBLE);
                fire.setVisibility(View.VISIBLE);

                if (item.trainingTime > 0) {
                    // Milliseconds to rounded minutes: 90000 gives 1.5, shown as 2.
                    time.setText(String.valueOf(Math.round(item.trainingTime * 1.0f / 60000.0f)));
                    time.setVisibility(View.VISIBLE);
                } else {
                    time.setVisibility(View.INVISIBLE);
                }

                if (item.kcal > 0) {
                    fire.setText(String.valueOf(item.kcal));
                    fire.setVisibility(View.VISIBLE);
                } else {
                    fire.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private class PhaseCourseViewHolder extends BaseViewHolder<Plan.Phase.Item.Course> {
        TextView time;
        TextView fire;
        View divide;

        public PhaseCourseViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time);
            fire = (TextView) itemView.findViewById(R.id.fire);
            divide = itemView.findViewById(R.id.divide);
        }

        @Override
        void bind(Plan.Phase.Item.Course course) {
            name.setText(course.name);
            // INVISIBLE rather than GONE keeps the row's layout the same when a course has no
            // duration.
            if (course.trainingTime == 0) {
                time.setVisibility(View.INVISIBLE);
                fire.setVisibility(View.INVISIBLE);
                divide.setVisibility(View.INVISIBLE);
            } else {
                // 1800000 ms becomes "30" followed by a minutes suffix; kcal gets its own suffix.
                time.setText(String.valueOf(Math.round(course.trainingTime * 1.0f / 60000.0f)) + "分钟");
                fire.setText(String.valueOf(course.kcal) + "千卡");
                time.setVisibility(View.VISIBLE);
                fire.setVisibility(View.VISIBLE);
                divide.setVisibility(View.VISIBLE);
            }
        }
    }



    private class PhaseCourseRestViewHolder extends BaseViewHolder<Plan.Phase.Item.Course> {

        public PhaseCourseRestViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The rest layout is static, so nothing is bound.
         */
        @Override
        void bind(Plan.Phase.Item.Course course) {
        }
    }

    private class PhaseCourseJoinedViewHolder extends BaseViewHolder<Plan.Phase.Item.Course> {
        ImageView indicator;
        TextView time;
        TextView fire;

        public PhaseCourseJoinedViewHolder(View itemView) {
            super(itemView);
            indicator = (ImageView) itemView.findViewById(R.id.indicator);
            time = (TextView) itemView.findViewById(R.id.time);
            fire = (TextView) itemView.findViewById(R.id.fire);
        }

        @Override
        void bind(Plan.Phase.Item.Course course) {
            name.setText(course.name);
            time.setText(String.valueOf(Math.round(course.trainingTime * 1.0f / 60000.0f)) + "分钟");
            fire.setText(String.valueOf(course.kcal) + "千卡");
            // State 2 shows a lock, 1 a done mark, and any other value an undone mark.
            if (course.state == 2) {
                indicator.setImageResource(R.mipmap.icon_custom_training_lock);
            } else if (course.state == 1) {
                indicator.setImageResource(R.mipmap.icon_custom_training_done);
            } else {
                indicator.setImageResource(R.mipmap.icon_custom_training_undo);
            }
            // Clickable is set in both branches because holders are recycled across rows; locked
            // rows (state 2) do not respond to taps.
            if (course.state != 2) {
                itemView.setClickable(true);
            } else {
                itemView.setClickable(false);
            }
        }
    }
}
