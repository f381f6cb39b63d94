/*
 * Binds one course day (a CoursePhase) to a row with a title, training time, calories and a
 * foldable horizontal list of its exercise groups. toView fills the header, builds the nested
 * RecyclerView once, and expands or collapses the list depending on whether the row's day matches
 * the host's chosen day. Expanding rebuilds the adapter items from getViewDataList and resets the
 * "n/total" progress label. When scrolling stops, a scroll listener picks the item under the
 * screen centre, updates the label, stops that item's playback and slides it to an 8dp left
 * offset. Subclasses override getViewDataList or toView to change which items appear and when the
 * list shows.
 */
package com.quadavan.hiyd.training.support.holder;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.AmahUtils;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.CoursePhase;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.framework.view.ICourseChooseView;
import com.quadavan.hiyd.training.framework.view.ICourseView;
import com.quadavan.hiyd.training.framework.view.IPlanView;
import com.quadavan.hiyd.training.support.adapter.ActionListAdapter;
import com.quadavan.library.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class PhaseHolder extends BaseViewHolder<CoursePhase> {
    public TextView title;
    public TextView time;
    public TextView fire;
    public TextView progress_text;
    public View folder_layout;
    public View action_layout;
    public RecyclerView recyclerView;
    /**
     * Host that receives day-selection callbacks and is handed to the nested adapter; toView casts
     * it to ICourseChooseView, so it must be set and implement that interface before binding.
     */
    ICourseView mHost;
    /**
     * Number of distinct main exercises counted by getGroups; zero until getGroups runs, in which
     * case getExercisesNumber falls back to the phase's stored count.
     */
    int exercisesNumber;


    public PhaseHolder(Context context, int itemViewType, ViewGroup parent) {
        super(context, itemViewType, parent);
    }

    public void setHost(ICourseView host) {
        mHost = host;
    }

    @Override
    public void initView() {
        // The row itself takes no clicks; only action_layout reacts, so taps on the nested list
        // are not also handled by the row.
        itemView.setClickable(false);
        title = (TextView) itemView.findViewById(R.id.title);
        time = (TextView) itemView.findViewById(R.id.time);
        fire = (TextView) itemView.findViewById(R.id.fire);
        progress_text = (TextView) itemView.findViewById(R.id.progress_text);
        action_layout = itemView.findViewById(R.id.action_layout);
        folder_layout = itemView.findViewById(R.id.folder_layout);
        if (action_layout != null && folder_layout != null) {
            action_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mHost != null && mHost instanceof ICourseChooseView) {
                        // Only a collapsed row reports a new choice, so tapping an already
                        // expanded day does nothing; the host gets the row's adapter position and
                        // its day.
                        if (!folder_layout.isShown()) {
                            ((ICourseChooseView) mHost).setChooseDay(getAdapterPosition(), itemValue.dataInfo.day);
                        }
                    }
                }
            });
        }
    }

    public void setExecriseGroupVisibility(boolean visible) {
        if (folder_layout != null) {
            // GONE, not INVISIBLE, so a collapsed row gives up the list's height; the explode
            // animation plays only when expanding.
            folder_layout.setVisibility(visible ? View.VISIBLE : View.GONE);
            folder_layout.startAnimation(AnimationUtils.loadAnimation(folder_layout.getContext(), visible ? R.anim.explode : R.anim.nothing));
        }
    }

    void initRecyclerView() {
        recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        // The adapter starts with no items; showChilds fills it later through resetItems.
        ActionListAdapter adapter = new ActionListAdapter(null, mHost);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is off so horizontal drags in this list do not scroll an enclosing
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Spacing rule: the first item gets 16dp on the left and every other item 8dp,
                // while the last item also gets 16dp on the right so the ends of the list get
                // wider margins.
                int position = parent.getChildLayoutPosition(view);
                if (position == 0) {
                    outRect.left = UIUtils.dip2px(16);
                } else {
                    outRect.left = UIUtils.dip2px(8);
                }
                if (position >= state.getItemCount() - 1) {
                    outRect.right = UIUtils.dip2px(16);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Last adapter position picked when scrolling stopped; -1 until the first pick, and
            // kept when a new pick returns -1.
            int curPosition = -1;
            // The running snap animation, kept so a new one can cancel it before starting.
            ValueAnimator animator = null;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Works only once a scroll has fully settled, not on every frame of a drag or
                // fling.
                if (mHost == null || recyclerView == null || newState != RecyclerView.SCROLL_STATE_IDLE)
                    return;
                final int availableShowViewPosition = getAvailableShowViewPosition(recyclerView);
                if (availableShowViewPosition > -1 && curPosition != availableShowViewPosition) {
                    curPosition = availableShowViewPosition;
                }
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The value 1000 comes from getAvailableShowViewPosition when the intro video item
                // is centred: the label shows the intro-video text and the list jumps back to its
                // start.
                if (curPosition == 1000) {
                    progress_text.setText("介绍视频");
                    layoutManager.scrollToPosition(0);
                    return;
                }

                if (curPosition > -1) {
                    ExerciseGroup exerciseGroup = (ExerciseGroup) ((ViewItemData) ((ActionListAdapter) recyclerView.getAdapter()).getItems().get(curPosition)).value;
                    // Only type 1 (cover) groups update the label and snap; a centred rest group
                    // leaves everything as it was.
                    if (exerciseGroup.type != 1) {
                        return;
                    }
                    // The label uses the group's actionIndex, not its adapter position, so rest
                    // items and header items do not shift the count.
                    updateScrollerText(exerciseGroup.actionIndex);
                    ActionHolder holder = (ActionHolder) recyclerView.findViewHolderForAdapterPosition(curPosition);
                    if (holder != null) {
                        ((ActionListAdapter) recyclerView.getAdapter()).stopByScroll(holder);
                    }
                    if (recyclerView.getLayoutManager() != null) {
                        View view = layoutManager.findViewByPosition(curPosition);
                        if (view != null) {
                            if (animator != null) {
                                // Cancelling first stops an older snap from still calling
                                // scrollToPositionWithOffset alongside the new one.
                                animator.cancel();
                            }
                            // Animates the item's left edge from where it stopped to 8dp over
                            // 200ms; each frame re-scrolls to that position with the current
                            // offset, e.g. from 120px down to the pixel value of 8dp.
                            animator = ValueAnimator.ofInt(view.getLeft(), UIUtils.dip2px(8));
                            animator.setDuration(200);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    layoutManager.scrollToPositionWithOffset(curPosition, (int) animation.getAnimatedValue());
                                }
                            });
                            animator.start();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }

    public void hideChilds() {
        if (recyclerView != null) {
            ActionListAdapter adapter = (ActionListAdapter) recyclerView.getAdapter();
            // Playback control is reset before the items go away so nothing keeps running for the
            // removed views.
            adapter.resetListPlayController();
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
            // Removing the child views right away, after the empty notify, leaves no old item
            // views in the collapsed list.
            recyclerView.removeAllViews();
            setExecriseGroupVisibility(false);
        }
    }

    /**
     * Stamps each group with the row's day and keeps type 1 groups as cover items and type 2
     * groups as rest items; groups of any other type are left out.
     */
    public List<ViewItemData> getViewDataList() {
        List<ViewItemData> viewItemDataList = new ArrayList<>();
        for (ExerciseGroup exerciseGroup : itemValue.exerciseGroups) {
            exerciseGroup._localOwnDay = itemValue.dataInfo.day;
            if (exerciseGroup.type == 1) {
                viewItemDataList.add(new ViewItemData(IPlanView.ITEM_PHASE_COVER, exerciseGroup));
            } else if (exerciseGroup.type == 2) {
                viewItemDataList.add(new ViewItemData(IPlanView.ITEM_PHASE_REST, exerciseGroup));
            }
        }
        return viewItemDataList;
    }

    /**
     * Returns copies of the groups with consecutive entries that share a mainExerciseId merged
     * into one, counting merged members in _groupCount and numbering exercises through
     * actionIndex. A rest group (type 2) is kept only after a non-rest entry and takes that
     * exercise's index. Example: [A(id 5), A(id 5), rest, B(id 7)] gives [A, rest, B], with rest
     * taking A's actionIndex, B getting A's actionIndex + 1, A's _groupCount raised twice and
     * exercisesNumber 2. Null input gives an empty list and leaves exercisesNumber unchanged.
     */
    protected List<ExerciseGroup> getGroups(List<ExerciseGroup> exerciseGroups) {
        List<ExerciseGroup> exerciseGroupList = new ArrayList<>();
        if (exerciseGroups == null) {
            return exerciseGroupList;
        }
        ExerciseGroup mainExerciseGroup = null;
        int count = 0;
        for (int i = 0; i < exerciseGroups.size(); i++) {
            ExerciseGroup exerciseGroup = exerciseGroups.get(i);
            // Works on copies from AmahUtils.copyObject, so the actionIndex, _groupCount and
            // _changed changes below are made on the copies rather than on the list passed in.
            exerciseGroup = (ExerciseGroup) AmahUtils.copyObject(exerciseGroup);
            if (exerciseGroup.type == 2) {
                if (!exerciseGroupList.isEmpty() && exerciseGroupList.get(exerciseGroupList.size() - 1).type != 2) {
                    exerciseGroup.actionIndex = mainExerciseGroup.actionIndex;
                    exerciseGroupList.add(exerciseGroup);
                }
            } else {
                if (mainExerciseGroup == null || mainExerciseGroup.mainExerciseId != exerciseGroup.mainExerciseId) {
                    if (mainExerciseGroup != null) {
                        exerciseGroup.actionIndex = mainExerciseGroup.actionIndex + 1;
                    }
                    exerciseGroupList.add(exerciseGroup);
                    count += 1;
                    mainExerciseGroup = exerciseGroup;
                }
                // Checked before the increment, so the group that opens a run adds nothing to
                // _changed unless _groupCount is already above zero; a later member with _changed
                // == 1 marks the whole merged group.
                if (mainExerciseGroup._groupCount > 0 && exerciseGroup._changed == 1) {
                    mainExerciseGroup._changed = 1;
                }
                mainExerciseGroup._groupCount++;
            }
        }
        exercisesNumber = count;

        return exerciseGroupList;
    }

    public void showChilds() {
        setExecriseGroupVisibility(true);
        ((ActionListAdapter) (recyclerView.getAdapter())).resetItems(getViewDataList());
        recyclerView.scrollToPosition(0);
        updateScrollerText(0);
    }

    public void selectDay(boolean selected) {
        if (selected) {
            showChilds();
        } else {
            hideChilds();
        }
    }

    /**
     * Finds the child whose left and right edges straddle half the screen width. An ActionHolder
     * there gives its own position, an InVideoHolder gives 1000 and any other holder gives the
     * next position. When no child straddles the centre, the position of the child at index 1 is
     * used, and an empty list gives 0.
     */
    int getAvailableShowViewPosition(RecyclerView recyclerView) {
        int centerX = UIUtils.screenWidth / 2;
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = recyclerView.getChildAt(i);
            if (child.getLeft() < centerX && child.getRight() > centerX) {
                int childPosition = recyclerView.getChildAdapterPosition(child);
                if (recyclerView.findViewHolderForAdapterPosition(childPosition) instanceof ActionHolder) {
                    return childPosition;
                } else if (recyclerView.findViewHolderForAdapterPosition(childPosition) instanceof InVideoHolder){
                    // 1000 marks the intro video item
                    return 1000;
                }
                return childPosition + 1;
            }
        }
        if (count > 0) {
            return recyclerView.getChildAdapterPosition(recyclerView.getChildAt(1));
        }
        return 0;
    }

    int getExercisesNumber() {
        return exercisesNumber == 0 ? itemValue.dataInfo.exercisesNumber : exercisesNumber;
    }

    /**
     * Builds "current/total" with the current number at double size, e.g. position 2 with 8
     * exercises shows "3/8" with a large "3".
     */
    public void updateScrollerText(int position) {
        String currentStr = String.valueOf(position + 1);
        SpannableString spannableString = new SpannableString(String.format("%s/%d", currentStr, getExercisesNumber()));
        spannableString.setSpan(new RelativeSizeSpan(2f), 0, currentStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        progress_text.setText(spannableString);
    }

    @Override
    public void toView(CoursePhase item) {
        // Title is "day N: name", with the day number and name filled in from dataInfo.
        title.setText(String.format("第%d天: %s", item.dataInfo.day, item.dataInfo.name));
        time.setText(String.valueOf(item.dataInfo.getTrainingTime()));
        fire.setText(String.valueOf(item.dataInfo.calorie));

        // Holders are reused, so the nested list is built only on the first bind, or again after
        // onDestroy has cleared it.
        if (recyclerView == null) {
            initRecyclerView();
        }
        ActionListAdapter adapter = (ActionListAdapter) recyclerView.getAdapter();
        // Updated on every bind because a reused holder can sit at a different adapter position.
        adapter.parentPosition = getAdapterPosition();

        selectDay(item.dataInfo.day == ((ICourseChooseView) mHost).getChooseDay());
    }

    @Override
    public void onDestroy() {
        if (recyclerView != null) {
            // Removing the listeners and the adapter first keeps the scroll listener and the
            // adapter from holding on to this row; clearing the field makes the next toView build
            // a new list.
            recyclerView.clearOnScrollListeners();
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }
}
