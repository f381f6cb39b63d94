/*
 * Binds one course day as a list row: a header with the day number, name, minutes and calories,
 * and a folding horizontal strip of exercise entries that opens only for the day the host reports
 * as chosen. toView fills the header and creates the nested list on the first bind. It then calls
 * selectDay, which either fills the strip through getViewDataList and showChilds or tears it down
 * through hideChilds. Tapping the action area asks a day-choosing host to select this day. When
 * horizontal scrolling settles, the scroll listener finds the entry crossing the right screen
 * edge, updates the "n/total" counter and slides that entry to an 8dp inset.
 */
package com.quadavan.hiyd.training.support.holder;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.CourseNewPhase;
import com.quadavan.hiyd.training.db.remote.CourseDetailSimple;
import com.quadavan.hiyd.training.framework.view.ICourseChooseView;
import com.quadavan.hiyd.training.framework.view.ICourseView;
import com.quadavan.hiyd.training.framework.view.IPlanView;
import com.quadavan.hiyd.training.support.adapter.ActionListNewAdapter;
import com.quadavan.library.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class PhaseNewHolder extends BaseViewHolder<CourseNewPhase> {

     public TextView title;
     public TextView time;
     public TextView fire;
     public TextView progress_text;
     public View action_layout;
     public View folder_layout;
     public RecyclerView recyclerView;

     /**
      * toView casts this host to ICourseChooseView, so every bound row needs such a host. It is
      * also handed to the nested adapter when that adapter is built, so setHost must run before
      * the first toView.
      */
     ICourseView mHost;



    public void setHost(ICourseView host) {
        mHost = host;
    }

    public PhaseNewHolder(Context context, int layout, ViewGroup parentView) {
        super(context, layout, parentView);
    }

    public void initView() {
        // Only action_layout reacts to taps; the row itself does not.
        itemView.setClickable(false);

        title = (TextView)itemView.findViewById(R.id.title);
        time = (TextView)itemView.findViewById(R.id.time);
        fire = (TextView)itemView.findViewById(R.id.fire);
        progress_text = (TextView)itemView.findViewById(R.id.progress_text);
        action_layout = itemView.findViewById(R.id.action_layout);
        folder_layout = itemView.findViewById(R.id.folder_layout);
        // The listener is attached only when the inflated layout has both views.
        if(action_layout != null && folder_layout != null) {
            action_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a host that can choose days is notified, with this row's adapter
                    // position and the bound day number.
                    if(mHost == null || !(mHost instanceof ICourseChooseView)) {
                        return;
                    }
                    // Once the strip is already open, another tap does not select the day again.
                    if(folder_layout != null) {
                        if(folder_layout.isShown()) {
                            return;
                        }
                    }
                    ((ICourseChooseView)mHost).setChooseDay(getAdapterPosition(),itemValue.dataInfo.day);
                }
            });
        }
    }

    /**
     * Showing plays the explode animation. Hiding uses GONE, so the strip gives up its space, and
     * plays the nothing animation.
     */
    public void setExecriseGroupVisibility(boolean visibility) {
        if(folder_layout != null) {
            folder_layout.setVisibility(visibility ? View.VISIBLE : View.GONE);
            folder_layout.startAnimation(AnimationUtils.loadAnimation(folder_layout.getContext(), visibility ? R.anim.explode : R.anim.nothing));
        }
    }

    void initRecyclerView() {
        recyclerView = (RecyclerView)itemView.findViewById(R.id.recyclerView);

        // The adapter starts with no items; showChilds supplies them through resetItems each time
        // the day opens.
        ActionListNewAdapter actionListAdapter = new ActionListNewAdapter(null,mHost);
        recyclerView.setAdapter(actionListAdapter);
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is off, so dragging the strip does not also scroll the outer list.
        recyclerView.setNestedScrollingEnabled(false);

        final LinearLayoutManager layout = new LinearLayoutManager(itemView.getContext());
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layout);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The first entry gets a 16dp left inset and every later one an 8dp gap; the last
                // also gets 16dp on the right. With three entries, position 0 gets 16dp left,
                // position 1 gets 8dp left, and position 2 gets 8dp left and 16dp right.
                int position_int = parent.getChildLayoutPosition(view);
                if(position_int == 0) {
                    outRect.left = UIUtils.dip2px(16);
                }
                else {
                    outRect.left = UIUtils.dip2px(8);
                }
                if(position_int >= state.getItemCount() - 1) {
                    outRect.right = UIUtils.dip2px(16);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // curPosition holds the last settled entry across scroll events: -1 means none yet and
            // 1000 means the intro video, matching getAvailableShowViewPosition. The animator is
            // kept so a new settle can cancel a glide that is still running.
            int curPosition = -1;
            ValueAnimator animator = null;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Work happens only once scrolling stops, so the counter and the snap do not fight
                // the user's drag.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int showPosition = getAvailableShowViewPosition(recyclerView);
                    // A negative result leaves the previous position in place.
                    if(showPosition > -1) {
                        if(curPosition != showPosition) {
                            curPosition = showPosition;
                        }
                    }
                    final LinearLayoutManager layout = (LinearLayoutManager)recyclerView.getLayoutManager();
                    // When the intro video crosses the edge, the counter reads "intro video" and
                    // the strip jumps back to its start.
                    if(curPosition == 1000) {
                        progress_text.setText("介绍视频");
                        layout.scrollToPosition(0);
                    }
                    else if(curPosition > -1) {
                        ViewItemData dataSource = (ViewItemData) ((ActionListNewAdapter)recyclerView.getAdapter()).getItems().get(curPosition);
                        CourseDetailSimple.ExerciseGroup group = (CourseDetailSimple.ExerciseGroup)dataSource.value;
                        // Only cover entries (type 1) drive the counter and the snap.
                        if(group.type == 1) {
                            // The counter uses the group's own actionIndex rather than the adapter
                            // position, so leading video, start and rest entries do not inflate
                            // the number.
                            int actionIndex = group.actionIndex;
                            updateScrollerText(actionIndex);

                            // Playback in that entry is stopped through the adapter, but only
                            // while its holder is still attached.
                            ActionNewHolder viewHolder = (ActionNewHolder) recyclerView.findViewHolderForAdapterPosition(curPosition);
                            if (viewHolder != null) {
                                ((ActionListNewAdapter) recyclerView.getAdapter()).stopByScroll(viewHolder);
                            }
                            if (recyclerView.getLayoutManager() != null) {
                                View view = layout.findViewByPosition(curPosition);
                                if (view != null) {
                                    if (animator != null) {
                                        animator.cancel();
                                    }
                                    // Each animation frame re-scrolls with the current value as
                                    // offset. The entry therefore glides from its present left
                                    // edge to the 8dp inset; for example, an entry with a left of
                                    // 300 px slides down to the 8dp value over 200 ms.
                                    animator = ValueAnimator.ofInt(view.getLeft(), UIUtils.dip2px(8));
                                    animator.setDuration(200);
                                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            layout.scrollToPositionWithOffset(curPosition, (int) animation.getAnimatedValue());
                                        }
                                    });
                                    animator.start();
                                }
                            }
                        }
                    }

                }

            }
        });
    }

    public void hideChilds() {
        // Nothing to tear down if the nested list was never built or was destroyed.
        if(recyclerView == null) {
            return;
        }
        ((ActionListNewAdapter)recyclerView.getAdapter()).resetListPlayController();
        // Only children attached right now get onDestroy, before their views are removed.
        for(int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if(viewHolder instanceof BaseViewHolder) {
                ((BaseViewHolder)viewHolder).onDestroy();
            }
        }
        recyclerView.removeAllViews();
        setExecriseGroupVisibility(false);

    }

    /**
     * The intro video, when present, adds two leading entries, which moves every
     * exercise position by two.
     */
    public List<ViewItemData> getViewDataList() {
        List<ViewItemData> dataSourceList = new ArrayList<>();
        if(itemValue.inVideo != null) {
            dataSourceList.add(new ViewItemData(IPlanView.ITEM_PHASE_INVIDEO,itemValue.inVideo));
            dataSourceList.add(new ViewItemData(IPlanView.ITEM_PHASE_START,1));
        }
        // Each group is stamped with its owning day. Type 1 becomes a cover entry, type 2 a rest
        // entry, and other types are skipped. For example, an intro video plus groups of types 1,
        // 2 and 1 gives five entries: video, start, cover, rest, cover.
        for(CourseDetailSimple.ExerciseGroup group : itemValue.exerciseGroups) {
            group._localOwnDay = itemValue.dataInfo.day;
            if(group.type == 1) {
                dataSourceList.add(new ViewItemData(IPlanView.ITEM_PHASE_COVER, group));
            }
            else if(group.type == 2) {
                dataSourceList.add(new ViewItemData(IPlanView.ITEM_PHASE_REST,group));
            }
        }
        return dataSourceList;
    }

    /**
     * Needs recyclerView to exist; toView creates it before calling selectDay. The strip rewinds
     * to its first entry and the counter resets to "1/total".
     */
    public void showChilds() {
        ((ActionListNewAdapter)recyclerView.getAdapter()).resetItems(getViewDataList());
        recyclerView.scrollToPosition(0);
        updateScrollerText(0);
        setExecriseGroupVisibility(true);
    }

    public void selectDay(boolean actionDay) {
        if(actionDay) {
            showChilds();
        }
        else {
            hideChilds();
        }
    }

    /**
     * A zero here falls back to the day's exercise count from dataInfo.
     */
    int exercisesNumber;
    int getExercisesNumber() {
        if(exercisesNumber == 0) {
            return itemValue.dataInfo.exercisesNumber;
        }
        return exercisesNumber;
    }

    /**
     * 找出跨过屏幕右边缘的item对应的位置,介绍视频返回1000
     */
    int getAvailableShowViewPosition(RecyclerView recyclerView) {
        // Child coordinates are compared against the screen width, so the strip's left edge is
        // taken as the screen's.
        int scrollerX = UIUtils.screenWidth;
        int count = recyclerView.getChildCount();
        for(int i = 0; i < count; i++) {
            View child = recyclerView.getChildAt(i);
            // Both comparisons are strict, so a child ending exactly at the edge is not picked.
            if(child.getLeft() < scrollerX && child.getRight() > scrollerX) {
                int position = recyclerView.getChildAdapterPosition(child);
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                if(viewHolder instanceof ActionNewHolder) {
                    return position;
                }
                else if(viewHolder instanceof InVideoHolder) {
                    return 1000;
                }
                else {
                    // A start or rest entry yields the position after it, the next entry in line.
                    return position + 1;
                }
            }
        }
        // If no child straddles the edge, the second attached child's adapter position is used;
        // with no children the result is 0.
        if(count > 0) {
            View child = recyclerView.getChildAt(1);
            return recyclerView.getChildAdapterPosition(child);
        }
        return 0;
    }

    /**
     * 通过滑动的位置来计算出对应的文案
     */
    public void updateScrollerText(int adapterPostion) {
        String cur = String.valueOf(adapterPostion + 1);
        SpannableString spannableString = new SpannableString(String.format("%s/%d",cur,getExercisesNumber()));
        // The span covers only the current number. For example, index 2 with 10 exercises gives
        // "3/10", with "3" at double size.
        spannableString.setSpan(new RelativeSizeSpan(2),0,cur.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        progress_text.setText(spannableString);
    }


    /**
     * 要考虑复用，旧的数据需要移除
     */
    public void toView(CourseNewPhase course) {

        title.setText(String.format("第%d天: %s",course.dataInfo.day,course.dataInfo.name));
        // trainingTime is divided by 1000 and then by 60, giving whole minutes; 1,830,000 becomes
        // 30.
        time.setText(String.valueOf(course.dataInfo.trainingTime / 1000 / 60));
        fire.setText(String.valueOf(course.dataInfo.calorie));

        // The nested list is built once per holder and reused on every rebind.
        if(recyclerView == null) {
            initRecyclerView();
        }

        ActionListNewAdapter actionListAdapter = (ActionListNewAdapter)recyclerView.getAdapter();
        actionListAdapter.parentPosition = getAdapterPosition();


        // A day that is not chosen has its strip torn down, which also clears entries left from an
        // earlier binding.
        selectDay(course.dataInfo.day == ((ICourseChooseView)mHost).getChooseDay());
    }

    @Override
    public void onDestroy() {
        // After this, hideChilds returns early and the next toView rebuilds the nested list
        // through initRecyclerView.
        if(recyclerView != null) {
            recyclerView.clearOnScrollListeners();
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }
}
