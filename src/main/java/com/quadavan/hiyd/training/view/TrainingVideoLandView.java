package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The workout controls in landscape: the same controls as TrainingVideoView in the landscape
 * layout, with a button that turns the screen back to portrait.
 */
public class TrainingVideoLandView extends TrainingVideoView {

    public TrainingVideoLandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes the tap on to the hosting VideoActivity, so this view only works inside that
     * activity.
     */
    void porirait(View view) {
        host().onClickPorirait(view);
    }
}
