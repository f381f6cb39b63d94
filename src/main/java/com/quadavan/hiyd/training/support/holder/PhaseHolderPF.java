/*
 * Phase row whose exercise list is always open and lists only cover groups, so rest groups never
 * appear. toView skips the title, time and calorie fields and the chosen-day check, and calls
 * showChilds on every bind.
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

public class PhaseHolderPF extends PhaseHolder {

    public PhaseHolderPF(Context context, int itemViewType, ViewGroup parent) {
        super(context, itemViewType, parent);
    }

    @Override
    public List<ViewItemData> getViewDataList() {
        List<ViewItemData> viewItemDataList = new ArrayList<>();
        // Like the parent's list but drops type 2 rest groups; each kept group is still stamped
        // with the row's day.
        for (ExerciseGroup exerciseGroup : itemValue.exerciseGroups) {
            exerciseGroup._localOwnDay = itemValue.dataInfo.day;
            if (exerciseGroup.type == 1) {
                viewItemDataList.add(new ViewItemData(IPlanView.ITEM_PHASE_COVER, exerciseGroup));
            }
        }
        return viewItemDataList;
    }

    @Override
    public void toView(CoursePhase item) {
        // Forced visible on every bind, so a reused holder that was hidden shows again.
        itemView.setVisibility(View.VISIBLE);

        if (recyclerView == null) {
            initRecyclerView();
        }
        ActionListAdapter adapter = (ActionListAdapter) recyclerView.getAdapter();
        adapter.parentPosition = getAdapterPosition();
        // Expanded regardless of the host's chosen day, which also resets the list to its start
        // and the label to "1/total".
        showChilds();
    }
}
