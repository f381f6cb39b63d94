/*
 * Row holder for choosing a day: it adds a checkbox on top of PhaseNewHolder, binds a
 * CourseNewPhase and keeps the checkbox in step with selectDay. The checkbox is cleared on every
 * bind and checked again only for the host's chosen day, which is also reported back to the host.
 */
package com.quadavan.hiyd.training.support.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.db.local.CourseNewPhase;
import com.quadavan.hiyd.training.framework.view.ICourseChooseView;
import com.quadavan.hiyd.training.support.adapter.ActionListNewAdapter;

public class PhaseHolderChoose extends PhaseNewHolder {
    CheckBox choose;

    public PhaseHolderChoose(Context context, int itemViewType, ViewGroup parent) {
        super(context, itemViewType, parent);
    }

    @Override
    public void initView() {
        super.initView();
        choose = (CheckBox) itemView.findViewById(R.id.choose);
    }

    @Override
    public void toView(CourseNewPhase item) {
        title.setText(String.format("第%d天: %s", item.dataInfo.day, item.dataInfo.name));
        // trainingTime is divided by 1000 and then by 60, e.g. 1,500,000 becomes 25; integer
        // division drops any partial minute.
        time.setText(String.valueOf(item.dataInfo.trainingTime / 1000 / 60));
        fire.setText(String.valueOf(item.dataInfo.calorie));

        if (recyclerView == null) {
            initRecyclerView();
        }
        ActionListNewAdapter adapter = (ActionListNewAdapter) recyclerView.getAdapter();
        adapter.parentPosition = getAdapterPosition();

        choose.setVisibility(View.VISIBLE);
        // A reused holder could still be checked from another day, so the box is cleared before
        // the chosen-day test.
        choose.setChecked(false);
        if (((ICourseChooseView) mHost).getChooseDay() == itemValue.dataInfo.day) {
            selectDay(true);
            ((ICourseChooseView) mHost).setChooseDay(getAdapterPosition(), itemValue.dataInfo.day);
        }
    }

    @Override
    public void selectDay(boolean selected) {
        // The checkbox is set only when its state differs, then the call passes on to
        // PhaseNewHolder.selectDay.
        if (selected != choose.isChecked()) {
            choose.setChecked(selected);
        }
        super.selectDay(selected);
    }
}
