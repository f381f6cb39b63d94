/*
 * View contract that renders a NewStepTest and plays an Exercise video into widgets supplied by
 * the caller, with the same playVideo signature as ICourseView.
 */
package com.quadavan.hiyd.training.framework.view;

import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.NewStepTest;
import com.quadavan.hiyd.training.view.CircleDLProgressView;

public interface INewStepTestView extends IView {

    void renderToView(NewStepTest newStepTest);

    void playVideo(TextureVideoView textureView, CircleDLProgressView circleProgressView, Exercise exercise);
}
