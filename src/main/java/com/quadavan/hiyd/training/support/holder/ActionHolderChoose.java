/*
 * Binds a course exercise group just as ActionNewHolder does, then hides the swap-exercise area
 * and the importance button.
 */
package com.quadavan.hiyd.training.support.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quadavan.hiyd.training.db.remote.CourseDetailSimple;

public class ActionHolderChoose extends ActionNewHolder {


    public ActionHolderChoose(Context context, int layout, ViewGroup parent) {
        super(context, layout, parent);
    }

    @Override
    public void toView(final CourseDetailSimple.ExerciseGroup data) {
        super.toView(data);
        ((ViewGroup)change_action.getParent()).setVisibility(View.GONE);
        action_importance.setVisibility(View.GONE);
    }

}
