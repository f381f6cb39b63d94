/*
 * Binds one ExerciseGroup to a training list row that shows a cover picture, an inline video over
 * it and a play button. A list player drives the video through playController. initView finds the
 * views, sizes the cover and video to a 1280:720 box and builds the controller. toView then
 * refills the row on every bind and restores the cover-visible state that a recycled row may have
 * kept. The first play() hands the video view to the host's playVideo, and only when the clip is
 * stored locally, Wi-Fi is up, or the play came from a tap; later play() calls just resume.
 * setHost must be called before any play or importance tap, because both go through mHost.
 */
package com.quadavan.hiyd.training.support.holder;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.FileInfo;
import com.quadavan.hiyd.training.framework.model.TrainingModel;
import com.quadavan.hiyd.training.framework.view.ICourseView;
import com.quadavan.hiyd.training.listplayer.controller.ListPlayController;
import com.quadavan.hiyd.training.view.CircleDLProgressView;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.UIUtils;

import java.io.File;

public class ActionHolder extends BaseViewHolder<ExerciseGroup> {

    TextView time, fire, action_name, group_desc, progress_text;
    FrameLayout cover_layout;
    ImageView action_image;
    View action_play;
    View change_action;
    View change_flag;
    View action_importance;
    ICourseView mHost;
    CircleDLProgressView circleDLProgressView;
    TextureVideoView videoView;
    /**
     * Built in initVideoView, so it stays null until initView has run; its play, pause and stop
     * all act on this row's videoView and cover image.
     */
    public ListPlayController.IPlayController playController;
    /**
     * Holds the wrapper made in setClickPlayListener, not the listener passed in; toView attaches
     * it to action_play again on each bind.
     */
    View.OnClickListener clickPlayListener = null;
    /**
     * True only while the wrapped play-button listener is running, so a play() reached from inside
     * that click skips the Wi-Fi check.
     */
    public boolean isClickEvent = false;

    /**
     * Used here only to look up the cover picture for the bound group in toView.
     */
    TrainingModel model = new TrainingModel();

    public ActionHolder(Context context, int layout, ViewGroup parent) {
        super(context, layout, parent);
    }


    public void setHost(ICourseView mHost) {
        this.mHost = mHost;
    }


    public void reset() {
    }

    /**
     * A null listener is ignored and any earlier wrapper stays in place; if action_play has not
     * been found yet, only toView attaches the wrapper later.
     */
    public void setClickPlayListener(View.OnClickListener clickPlayListener) {
        if (clickPlayListener != null) {
            this.clickPlayListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isClickEvent = true;
                    try {
                        // The tapped button is hidden before the delegate runs; stop() can show it
                        // again once the video is stopped.
                        v.setVisibility(View.GONE);
                        clickPlayListener.onClick(v);
                    } finally {
                        // Reset in finally so that a delegate which throws cannot leave later,
                        // non-click plays skipping the Wi-Fi check.
                        isClickEvent = false;
                    }

                }
            };
            if (action_play != null) {
                action_play.setOnClickListener(this.clickPlayListener);
            }
        }

    }

    @Override
    public void initView() {
        time = (TextView) itemView.findViewById(R.id.time);
        fire = (TextView) itemView.findViewById(R.id.fire);
        action_name = (TextView) itemView.findViewById(R.id.action_name);
        group_desc = (TextView) itemView.findViewById(R.id.group_desc);
        progress_text = (TextView) itemView.findViewById(R.id.progress_text);
        change_action = itemView.findViewById(R.id.change_action);
        action_importance = itemView.findViewById(R.id.action_importance);
        action_image = (ImageView) itemView.findViewById(R.id.action_image);
        cover_layout = (FrameLayout) itemView.findViewById(R.id.cover_layout);
        change_flag = itemView.findViewById(R.id.change_flag);
        videoView = (TextureVideoView) itemView.findViewById(R.id.video_view);
        circleDLProgressView = (CircleDLProgressView) itemView.findViewById(R.id.circleDLProgressView);
        action_play = itemView.findViewById(R.id.action_play);
        // Example: if the shorter screen side minus the 48 dp margin comes to 936 px, h = 936 *
        // 720 / 1280 = 526 after integer division.
        int w = Math.min(UIUtils.screenWidth, UIUtils.screenHeight) - UIUtils.dip2px(48f);
        int h = w * 720 / 1280;
        ViewGroup.LayoutParams params = action_image.getLayoutParams();
        params.width = w;
        params.height = h;
        action_image.setLayoutParams(params);
        // The video view gets the same params object, so both views get the same width and height.
        videoView.setLayoutParams(params);
        // Must come after the lookups above, since it uses videoView and action_image.
        initVideoView();
    }

    @Override
    public void toView(final ExerciseGroup data) {
        // Puts the row back in its idle state, with the picture shown and the video hidden,
        // because a recycled row may still show an earlier group's video.
        videoView.setVisibility(View.INVISIBLE);
        action_image.setVisibility(View.VISIBLE);
        if (action_play != null) {
            action_play.setVisibility(View.VISIBLE);
        }
        // Name, changed flag and count are shown only when the group has an exercise; otherwise
        // they are cleared, so a recycled row does not keep the old text. exerciseType 2 is shown
        // with the seconds unit, any other type with the count unit.
        if (data.getExercise() != null) {
            action_name.setText(String.format("%d.%s", data.actionIndex + 1, data.getExercise().name));
            change_flag.setVisibility(data._changed == 1 ? View.VISIBLE : View.GONE);
            group_desc.setText(String.format("%d%s", data.getPergroup(), data.exerciseType == 2 ? "秒" : "次"));
        } else {
            action_name.setText("");
            change_flag.setVisibility(View.GONE);
            group_desc.setText("");
        }
        // The cover is requested from the model in both branches, even for a group with no
        // exercise.
        Glide.with(itemView).load(model.getExercisePic(itemView.getContext(), data, 0))
                .into(action_image);
        // A new listener is set on every bind, so a tap opens the page for the group bound now and
        // not one from an earlier bind.
        action_importance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHost.toImportantExecrisePage(data);
            }
        });
        // Attached here as well because setClickPlayListener may have run before action_play was
        // found.
        if (clickPlayListener != null) {
            action_play.setOnClickListener(clickPlayListener);
        }
    }


    void initVideoView() {
        videoView.setVisibility(View.INVISIBLE);
        action_image.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // When the video is ready, the cover fades from opaque to clear over 600 ms
                // instead of disappearing at once.
                AlphaAnimation animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(600);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Without this the cover would snap back to full opacity after the fade,
                        // because an AlphaAnimation does not keep its end state by default.
                        action_image.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                action_image.startAnimation(animation);

            }
        });
        playController = new ListPlayController.IPlayController() {
            // False until the host has been given this video; while it is false, play() loads
            // through the host instead of resuming.
            boolean inInit = false;
            @Override
            public void play() {
                if (inInit) {
                    videoView.setVisibility(View.VISIBLE);
                    // Resume path: the host already has this video, so the player is only
                    // restarted.
                    videoView.start();
                } else {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            videoView.setVisibility(View.VISIBLE);
                            mHost.playVideo(videoView, circleDLProgressView, itemValue.getExercise());
                            // Set only after the host call returns, so if that call throws, the
                            // next play() tries the host again.
                            inInit = true;
                        }
                    };
                    if (isClickEvent) {//如果是点击视频事件，就不判断是否是wifi
                        runnable.run();
                    } else {
                        // checkWifiAndPlay may run nothing; inInit then stays false and a later
                        // play() checks again.
                        checkWifiAndPlay(itemValue.getExercise(), runnable);
                    }
                }
            }

            @Override
            public void pause() {
                videoView.pause();
            }

            @Override
            public void stop() {
                // Cleared so the next play() goes through the host and the Wi-Fi check again
                // instead of resuming a stopped player.
                inInit = false;
                videoView.stopPlayback();
                videoView.setVisibility(View.INVISIBLE);
                action_image.setVisibility(View.VISIBLE);
                // A row that tags its play button, as ActionHolderPF does for its picture-only
                // items, keeps the button hidden after stop.
                if (action_play.getTag() == null) {
                    action_play.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Runs the runnable when the exercise's video already exists at its local path, or else when a
     * network is available and it is Wi-Fi; with neither, nothing runs.
     */
    public void checkWifiAndPlay(Exercise exercise, Runnable runnable) {
        FileInfo fileInfo = exercise.getVideoFile();
        File file = new File(fileInfo.getLocalPath());
        if (file.exists()) {
            runnable.run();
        } else if (NetworkUtils.isAvailable() && NetworkUtils.isWifi()) {
            runnable.run();
        }
    }

    public boolean checkHaveVideo() {
        // True whenever the bound group has an exercise; it does not check that any video file
        // exists.
        return itemValue.getExercise()!=null;
    }

    @Override
    public void onDestroy() {

        // videoView is null if initView never ran, so it is checked before release.
        if (videoView != null) {
            videoView.release();
        }
    }
}
