/*
 * Binds one physical fitness test item by reusing ActionHolder's row and then overriding parts of
 * it. When the group carries an extra object, the row becomes a picture-only item: the first
 * flexibility image replaces the cover, and the play button, description and importance button are
 * hidden. Otherwise those views are restored to their video state, because a recycled row may come
 * from the other mode.
 */
package com.quadavan.hiyd.training.support.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.PhysicalFitness;

import java.util.List;

public class ActionHolderPF extends ActionHolder {

    public ActionHolderPF(Context context, int layout, ViewGroup parent) {
        super(context, layout, parent);
    }

    @Override
    public void toView(ExerciseGroup data) {
        super.toView(data);
        if (data._extraObject != null) {
            // The extra object is taken as a list of flexibility entries; only the first entry's
            // url is loaded, and it replaces the cover request made by super.toView.
            List<PhysicalFitness.Flexibility> flexibilityList = (List<PhysicalFitness.Flexibility>) data._extraObject;
            if (flexibilityList != null && !flexibilityList.isEmpty()) {
                Glide.with(itemView).load(flexibilityList.get(0).url).into(action_image);
            }
            if (action_play != null) {
                action_play.setVisibility(View.INVISIBLE);
                // This tag makes ActionHolder's stop() leave the play button hidden.
                action_play.setTag("none");
            }
            if (group_desc != null) {
                group_desc.setVisibility(View.GONE);
            }
            action_importance.setVisibility(View.INVISIBLE);
            action_image.setOnClickListener(null);
            action_name.setText(data._extraObject2 == null ? "" : data._extraObject2.toString());
        } else {
            if (group_desc != null) {
                group_desc.setVisibility(View.VISIBLE);
                group_desc.setText("1x120″");
            }
            if (action_play != null) {
                action_play.setVisibility(View.VISIBLE);
                // Cleared so that stop() shows the button again in this mode.
                action_play.setTag(null);
            }
            action_importance.setVisibility(View.VISIBLE);
            Exercise exercise = data.getExercise();
            if (exercise != null) {
                // Overwrites the numbered name set by super.toView with the plain exercise name;
                // with no exercise, the name stays empty.
                action_name.setText(exercise.name);
            }
        }
        change_flag.setVisibility(View.INVISIBLE);
        ((TextView)itemView.findViewById(R.id.action_title)).setText(String.format("第%d项：%s", data.actionIndex+1, data.name));
    }

}
