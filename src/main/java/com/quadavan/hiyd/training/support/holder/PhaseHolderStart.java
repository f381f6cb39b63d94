/*
 * Phase row that puts an intro video and a start item before the day's exercises when the phase
 * has an intro video. initView only looks up the progress label, so this row gets no title, time
 * or calorie views and no click handling. toView stores the video first because showChilds builds
 * the list through getViewDataList, which reads it.
 */
package com.quadavan.hiyd.training.support.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.CoursePhase;
import com.quadavan.hiyd.training.db.remote.FileInfo;
import com.quadavan.hiyd.training.framework.view.IPlanView;
import com.quadavan.hiyd.training.support.adapter.ActionListAdapter;

import java.util.List;

public class PhaseHolderStart extends PhaseHolder {
    /**
     * Intro video of the bound phase; null means no header items are added.
     */
    FileInfo inVideo;

    public PhaseHolderStart(Context context, int itemViewType, ViewGroup parent) {
        super(context, itemViewType, parent);
    }

    @Override
    public void initView() {
        progress_text = (TextView) itemView.findViewById(R.id.progress_text);
    }

    @Override
    public void toView(CoursePhase item) {

        if (recyclerView == null) {
            initRecyclerView();
        }
        // Must be set before showChilds below, because getViewDataList reads it while the items
        // are rebuilt.
        inVideo = item.inVideo;
        ActionListAdapter adapter = (ActionListAdapter) recyclerView.getAdapter();
        adapter.parentPosition = getAdapterPosition();
        ((ViewGroup) recyclerView.getParent()).setVisibility(View.VISIBLE);
        showChilds();
        if (inVideo != null) {
            // Comes after showChilds, which has just written "1/total", so a row with a video
            // starts on the intro-video label.
            progress_text.setText("介绍视频");
        }
    }

    @Override
    public List<ViewItemData> getViewDataList() {
        // The exercise items come from the parent's cover/rest list; the header items are then
        // added in front of them.
        List<ViewItemData> viewItemDataList = super.getViewDataList();
        if (inVideo != null) {
            // Two items are inserted at index 0, so the video ends up first and the start item
            // second, before the exercises.
            viewItemDataList.add(0, new ViewItemData(IPlanView.ITEM_PHASE_START, 1));
            viewItemDataList.add(0, new ViewItemData(IPlanView.ITEM_PHASE_INVIDEO, inVideo));
        }
        return viewItemDataList;
    }
}
