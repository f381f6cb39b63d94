/*
 * Adds an exercise-swap control to ActionHolder's row and shows it only when the group offers more
 * than one exercise.
 */
package com.quadavan.hiyd.training.support.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quadavan.hiyd.training.db.remote.ExerciseGroup;

public class ActionHolderNormal extends ActionHolder {


    public ActionHolderNormal(Context context, int layout, ViewGroup parent) {
        super(context, layout, parent);
    }

    @Override
    public void toView(final ExerciseGroup data) {
        super.toView(data);
        // Example: a null list or a group with one exercise hides the container; a group with
        // three exercises shows it.
        if ( data.exercises == null || data.exercises.size() < 2) {
            ((ViewGroup)change_action.getParent()).setVisibility(View.GONE);
        } else {
            ((ViewGroup)change_action.getParent()).setVisibility(View.VISIBLE);
            change_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the outer list position and this row's adapter position, both read
                    // when the tap happens, so the host can locate the row.
                    mHost.toChangeExecrisePage(data,new int[]{parentPosition,getAdapterPosition()});
                }
            });
        }
    }

}
