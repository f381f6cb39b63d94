/*
 * View contract shared by several course pages, where getPageType reports the page as one of the
 * PAGE_ constants.
 */
package com.quadavan.hiyd.training.framework.view;

import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.view.CircleDLProgressView;

public interface ICourseView extends IView {

    /**
     * Distinct page codes 1 through 5, written in hex but plain small integers.
     */
    int PAGE_DETAIL = 0x1;
    int PAGE_START = 0x2;
    int PAGE_CHOOSE = 0x3;
    int PAGE_PF = 0x4;
    int PAGE_TRY_TRAINING = 0x5;

    int getPageType();

    int getDifficulty();

    void toImportantExecrisePage(ExerciseGroup group);

    void toChangeExecrisePage(ExerciseGroup group, int[] group1);

    /**
     * The caller passes in the video surface and progress widget, so it chooses where playback and
     * progress are drawn.
     */
    void playVideo(TextureVideoView textureView, CircleDLProgressView circleProgressView, Exercise exercise);
}
