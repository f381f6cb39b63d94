/*
 * Shows a rest entry of the nested CourseDetailSimple.ExerciseGroup type, the kind PhaseNewHolder
 * adds for type 2 groups, as its gap followed by the seconds unit.
 */
package com.quadavan.hiyd.training.support.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.db.remote.CourseDetailSimple;

public class RestNewHolder extends BaseViewHolder<CourseDetailSimple.ExerciseGroup> {

    TextView rest_second;

    public RestNewHolder(Context context, int layout, ViewGroup parentView) {
        super(context, layout, parentView);
    }

    @Override
    public void initView() {
        rest_second = (TextView)itemView.findViewById(R.id.rest_second);
    }

    @Override
    public void toView(CourseDetailSimple.ExerciseGroup exerciseGroup) {
        // A gap of 45 shows "45秒".
        rest_second.setText(exerciseGroup.gap + "秒");
    }
}
