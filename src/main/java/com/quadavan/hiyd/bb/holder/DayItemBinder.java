/*
 * Binds the Day rows of a course detail list, where each row is a header that expands to show a
 * horizontal, center-snapping carousel of exercises fetched on demand from the Detail endpoint.
 * Holders are subscribed to EventBus only while attached to the window. Clicking a training day
 * toggles its expand flag and posts a DayEvent, which makes rows for other days collapse and makes
 * every attached row stop the exercise items visible in its carousel. The start button posts a
 * StartEvent carrying the day. Each holder keeps its last bound Day as the itemView tag, and that
 * Day's expand flag decides both visibility and whether a fetch is needed.
 */
package com.quadavan.hiyd.bb.holder;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.TypeAdapter;
import com.quadavan.hiyd.bb.event.DayEvent;
import com.quadavan.hiyd.bb.event.StartEvent;
import com.quadavan.hiyd.bb.resp.Day;
import com.quadavan.hiyd.bb.resp.Exercise;
import com.quadavan.hiyd.bb.resp.Workout;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.recyclerview.ItemOffsetDecoration;
import com.quadavan.library.util.UIUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Map;

import me.drakeet.multitype.ItemViewBinder;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class DayItemBinder extends ItemViewBinder<Day, DayItemBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.bb_item_detail_day, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Day item) {
        holder.bind(item);
    }

    @Override
    protected void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        EventBus.getDefault().register(holder);
    }

    @Override
    protected void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        EventBus.getDefault().unregister(holder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView progress_text;
        ProgressBar progressBar;
        View folder_layout;
        View content;
        RecyclerView recyclerView;
        View empty;

        View start;
        View state;

        /**
         * With this EventBus, a method named onEventMainThread is found by its name and is called
         * on the main thread for each posted DayEvent.
         */
        public void onEventMainThread(DayEvent event) {
            Day day = (Day) itemView.getTag();
            // A holder that has never been bound has no Day tag and ignores the event.
            if (day == null) return;
            boolean isCurrent = event.tag.equals(day.getDay());
            // The row that posted the event already toggled itself in onClick, so only rows for
            // other days are collapsed here.
            if (!isCurrent) {
                day.expand = false;
                show(day);
            }
            // Only the carousel's currently laid-out children are stopped, and this happens in
            // every row, including the one that was clicked.
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(child);
                if (holder instanceof ExerciseItemBinder.ViewHolder) {
                    ((ExerciseItemBinder.ViewHolder) holder).stop();
                }
            }
        }

        /**
         * Reflection overwrites RecyclerView's private mMaxFlingVelocity to cap fling speed; if
         * the lookup or the set throws, the stack trace is printed and the default speed stays.
         */
        private void setMaxFlingVelocity(RecyclerView recyclerView, int velocity) {
            try {
                Field field = recyclerView.getClass().getDeclaredField("mMaxFlingVelocity");
                field.setAccessible(true);
                field.set(recyclerView, velocity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            title = (TextView) itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            folder_layout = itemView.findViewById(R.id.folder_layout);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            progress_text = (TextView) itemView.findViewById(R.id.progress_text);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            empty = itemView.findViewById(R.id.empty);
            state = itemView.findViewById(R.id.state);
            start = itemView.findViewById(R.id.start);
            // The itemView and the start button share onClick, which tells them apart by view id.
            start.setOnClickListener(this);

            // The inner list does not nested-scroll or take focus, so it does not interfere with
            // the outer list when a row expands.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setFocusable(false);
            recyclerView.setFocusableInTouchMode(false);
            // The offsets are 10dp converted to pixels, with half that value used for the smaller
            // gaps.
            int padding0 = UIUtils.dip2px(10.0f);
            int paddingSmall = padding0 / 2;
            recyclerView.addItemDecoration(new ItemOffsetDecoration(padding0,
                    paddingSmall, paddingSmall,
                    0, paddingSmall, paddingSmall,
                    paddingSmall, 0, false));
            LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            // Center snapping, together with the fling cap of 3000 pixels per second set below,
            // makes one exercise settle in the middle at a time.
            GravitySnapHelper gravitySnapHelper = new GravitySnapHelper(Gravity.CENTER);
            gravitySnapHelper.attachToRecyclerView(recyclerView);
            setMaxFlingVelocity(recyclerView, 3000);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    // When scrolling stops, the first child whose left edge is past 0 counts as
                    // the current item. Its 1-based position is shown over the item count; for
                    // example, the third of 8 shows "3/8". If no child qualifies, pos stays 0 and
                    // the text is left unchanged.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int childCount = recyclerView.getChildCount();
                        int pos = 0;
                        // The first child right of the left edge is the current one
                        for (int i = 0; i < childCount; i++) {
                            View child = recyclerView.getChildAt(i);
                            if (child.getLeft() > 0) {
                                RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(child);
                                if (viewHolder != null && recyclerView.getAdapter() != null) {
                                    progress_text.setText(String.format("%d/%d", viewHolder.getAdapterPosition() + 1, recyclerView.getAdapter().getItemCount()));
                                    pos = viewHolder.getAdapterPosition();
                                }
                                break;
                            }
                        }
                        // Every visible exercise other than the current one is stopped. The cast
                        // relies on ExerciseItemBinder being the only binder registered in show().
                        for (int k = 0; k < childCount; k++) {
                            View child = recyclerView.getChildAt(k);
                            RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(child);
                            if (holder != null && (holder.getAdapterPosition() != pos)) {
                                ((ExerciseItemBinder.ViewHolder) holder).stop();
                            }
                        }
                    }
                }

            });
        }

        void bind(Day item) {
            // The start button's tag lets onClick know which day to post.
            start.setTag(item);
            String dayString = String.format("第%s天", item.getDay());
            String name = dayString.equals(item.getName()) ? "" : item.getName().replace("\n", " ");
            title.setText(String.format("　　%s %s", dayString, name));
            // Training days are shown in dark text and other days in grey.
            title.setTextColor(item.isTraining() ? 0xFF1F1F1F : 0xFF999999);
            state.setVisibility(item.is_Signin == 1 ? View.VISIBLE : View.GONE);
            // When the holder is rebound to a different day, the old carousel adapter is dropped
            // so show() fetches that day's exercises; rebinding the same day keeps what is already
            // loaded.
            Day prev = (Day) itemView.getTag();
            if (prev != null && !prev.getDay().equals(item.getDay())) {
                recyclerView.setAdapter(null);
            }
            show(item);
            // The tag is updated after show(), so the next bind compares against this day and the
            // event handler sees it.
            itemView.setTag(item);
        }

        private void show(Day item) {
            // A fetch happens only for an expanded row that has no adapter. The adapter is set
            // before the request goes out, so repeated show() calls during loading do not start a
            // second fetch.
            if (item.expand && recyclerView.getAdapter() == null) {
                progressBar.setVisibility(View.VISIBLE);
                TypeAdapter adapter = new TypeAdapter();
                adapter.register(Exercise.class, new ExerciseItemBinder());
                recyclerView.setAdapter(adapter);

                // The query sends the course id and the day number.
                HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN_M + "/BbApi/Detail").newBuilder();
                builder.addQueryParameter("id", item.getBb_cid());//系列课程id
                builder.addQueryParameter("day", item.getDay());
                Request request = new Request.Builder().url(builder.build()).build();
                OKHttp okHttp = new OKHttp.Builder(this).cacheType(2).build();
                okHttp.enqueue(request, new ResponseCallback<Workout>() {
                    private boolean responded;

                    @Override
                    public void onResponse(int code, Workout response) throws Exception {
                        // This flag tells onFinish whether a response ever arrived.
                        responded = true;
                        try {
                            // Only the first workout is used. Each of its exercises is matched by
                            // id against the exercises inside formatExercises, and a match
                            // supplies the beginning image and a display name.
                            if (response.workouts != null && !response.workouts.isEmpty()) {
                                Workout.WorkoutsBean workout = response.workouts.get(0);
                                for (Exercise exercise1 : workout.exercises) {
                                    boolean found = false;
                                    for (Map.Entry<String, Workout.WorkoutsBean.FormatExercise> entry :
                                            workout.formatExercises.entrySet()) {

                                        for (Exercise exercise2 : entry.getValue().exercises) {
                                            // Every exercise that reaches this inner loop gets a
                                            // reference to the full exercise list.
                                            exercise1.exerciseList = workout.exercises;
                                            if (exercise1.id == exercise2.id) {
                                                exercise1.beginning_img = exercise2.beginning_img;
                                                found = true;
                                                // The display name is the group's desc_name plus the
                                                // info name parsed from JSON, separated by a space.
                                                // For example, desc_name "A" and info {"name":"B"}
                                                // give "A B". Info that is empty or starts with "["
                                                // is skipped, leaving just "A".
                                                String desc = entry.getValue().desc != null
                                                        ? entry.getValue().desc.desc_name : "";
                                                if (!TextUtils.isEmpty(exercise2.info)
                                                        && !exercise2.info.startsWith("[")) {
                                                    if (!TextUtils.isEmpty(desc)) desc += " ";
                                                    Exercise.InfoBean info = JSONObject.parseObject(
                                                            exercise2.info, Exercise.InfoBean.class);
                                                    desc += info.name;
                                                }
                                                exercise1.cn_name = desc;
                                                break;
                                            }
                                        }

                                        // After a match, the search stops across all groups;
                                        // exercises with no match keep their own name and image.
                                        if (found) {
                                            break;
                                        }
                                    }
                                }
                                adapter.setItems(workout.exercises);
                                // The progress text starts at the first item, showing "1/N" for N
                                // exercises.
                                progress_text.setText(String.format("%d/%d", 1, workout.exercises.size()));
                                empty.setVisibility(View.GONE);
                            } else {
                                empty.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            empty.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Without a response the empty adapter is dropped so the next expand fetches again.
                        if (!responded && recyclerView.getAdapter() == adapter) {
                            recyclerView.setAdapter(null);
                        }
                        // Whatever the outcome, the spinner is hidden and folder_layout is shown
                        // once the request finishes.
                        progressBar.setVisibility(View.GONE);
                        folder_layout.setVisibility(View.VISIBLE);
                    }
                });
            }
            // The expand flag alone decides whether the content is shown, the background color,
            // and whether the start button appears.
            content.setVisibility(item.expand ? View.VISIBLE : View.GONE);
            itemView.setBackgroundColor(item.expand ? 0xFFF5F5F5 : 0xFFFFFFFF);
            start.setVisibility(item.expand ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Both the row and the start button carry the Day as their tag; a missing tag means
            // the holder was never bound.
            Day item = (Day) v.getTag();
            if (item == null) return;
            int i = v.getId();
            if (i == R.id.start) {
                EventBus.getDefault().post(new StartEvent(item.getDay()));
            } else if (item.isTraining()) {
                item.expand = !item.expand;
                show(item);
                EventBus.getDefault().post(new DayEvent(item.getDay()));
            }
        }
    }
}
