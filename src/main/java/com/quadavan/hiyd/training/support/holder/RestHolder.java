/*
 * Shows a rest break between exercise groups as its gap value followed by the seconds unit.
 */
package com.quadavan.hiyd.training.support.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;

public class RestHolder extends BaseViewHolder<ExerciseGroup> {

    TextView rest_second;

    public RestHolder(Context context, int layout, ViewGroup parentView) {
        super(context, layout, parentView);
    }

    @Override
    public void initView() {
        rest_second = (TextView)itemView.findViewById(R.id.rest_second);
    }

    @Override
    public void toView(ExerciseGroup exerciseGroup) {
        // The gap is joined with the seconds suffix, so a gap of 30 shows "30秒".
        rest_second.setText(exerciseGroup.gap + "秒");
    }
}
