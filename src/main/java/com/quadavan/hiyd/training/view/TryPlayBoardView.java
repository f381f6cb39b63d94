/*
 * Control board for the trial video: each of its buttons calls a matching IBoardClickListener
 * method on the hosting activity, and the pause check box reports its checked state. onAfterViews
 * must run once the views are bound so that pause changes are passed on. onClickBoardShow toggles
 * the controls and the name bar together.
 */
package com.quadavan.hiyd.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.hiyd.training.player.tryPlay.IBoardClickListener;

/**
 * Control board over the trial workout video. A tap on the video shows or hides it; its buttons
 * are passed on to the hosting activity as IBoardClickListener calls.
 */
public class TryPlayBoardView extends RelativeLayout {

    View trainingFunction;
    View trainingNameLayout;
    View trainingPrevious;
    View trainingNext;
    View onBack;
    View trainingMedia;
    View trainingLevel;
    View trainingDemo;
    CheckBox trainingPause;
    TextView trainingName;

    public TryPlayBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The context must implement IBoardClickListener, or every button throws a ClassCastException.
     */
    IBoardClickListener listener() {
        return (IBoardClickListener) getContext();
    }

    void onAfterViews() {
        // The listener also fires when the checked state is changed from code, so setting it from
        // code reports a pause or resume as well.
        trainingPause.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener().onBoardPause(isChecked);
            }
        });
    }

    /** Shows the board when hidden and hides it when shown. */
    public void onClickBoardShow() {
        // The decision rests on trainingFunction alone, and both views receive the same value so
        // that they stay in step.
        int visibility = trainingFunction.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        trainingFunction.setVisibility(visibility);
        trainingNameLayout.setVisibility(visibility);
    }

    public void setTrainingName(String name) {
        trainingName.setText(name);
    }

    public void setPrevVisibility(int visibility) {
        trainingPrevious.setVisibility(visibility);
    }

    public void setNextVisibility(int visibility) {
        trainingNext.setVisibility(visibility);
    }

    /** Blinks the level button a few times to point the user at it. */
    public void showLevelAnimation() {
        // Each pass fades from full to 0.2 opacity over 400 ms; 5 reverse repeats give 6 passes,
        // about 2.4 s, ending back at full opacity.
        AlphaAnimation animation = new AlphaAnimation(1f, 0.2f);
        animation.setDuration(400);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(5);
        trainingLevel.startAnimation(animation);
    }

    void trainingPrevious() {
        listener().onBoardPrev();
    }

    void trainingNext() {
        listener().onBoardNext();
    }

    void onBack() {
        listener().onBoardBack();
    }

    void trainingMedia() {
        // The music button itself is passed so that the listener can place something against it.
        listener().onBoardMusic(trainingMedia);
    }

    void trainingLevel() {
        listener().onBoardDifficuly();
    }

    void trainingDemo() {
        listener().onBoardImportance();
    }
}
