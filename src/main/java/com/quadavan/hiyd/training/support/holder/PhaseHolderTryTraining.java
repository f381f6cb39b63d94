/*
 * Phase row whose exercise list is always open and shows every exercise group as a cover item,
 * whatever its type. On each bind it forces the row visible, builds the nested list once if
 * needed, updates the adapter's parent position and expands, without filling the header fields or
 * checking the chosen day.
 */
package com.quadavan.hiyd.training.support.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.CoursePhase;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.framework.view.IPlanView;
import com.quadavan.hiyd.training.support.adapter.ActionListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PhaseHolderTryTraining extends PhaseHolder {

    public PhaseHolderTryTraining(Context context, int itemViewType, ViewGroup parent) {
        super(context, itemViewType, parent);
    }

    @Override
    public List<ViewItemData> getViewDataList() {
        List<ViewItemData> viewItemDataList = new ArrayList<>();
        for (ExerciseGroup exerciseGroup : itemValue.exerciseGroups) {
            // Each group still gets the row's day, as in the parent's list.
            exerciseGroup._localOwnDay = itemValue.dataInfo.day;
            // Every group is added as a cover row, including type 2 groups.
            viewItemDataList.add(new ViewItemData(IPlanView.ITEM_PHASE_COVER, exerciseGroup));
        }
        return viewItemDataList;
    }

    @Override
    public void toView(CoursePhase item) {
        // Forced visible so a reused holder that was hidden shows again.
        itemView.setVisibility(View.VISIBLE);

        if (recyclerView == null) {
            initRecyclerView();
        }
        ActionListAdapter adapter = (ActionListAdapter) recyclerView.getAdapter();
        adapter.parentPosition = getAdapterPosition();
        // Expands every time, resetting the list to its start and the label to "1/total".
        showChilds();
    }
}
