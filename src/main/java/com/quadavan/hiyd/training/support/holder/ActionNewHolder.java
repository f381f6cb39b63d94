/*
 * Does for a CourseDetailSimple exercise group what ActionHolder does for its group: a sized cover
 * picture, an inline video that a list player drives through playController, and a first play
 * gated on a local file, Wi-Fi or a tap. Binding differs in four ways. The title uses the group's
 * name, and the cover comes straight from the exercise's picture. The importance page and the
 * host's playVideo receive newly built objects that hold only an id or a video file. stop() shows
 * the play button again with no tag check.
 */
package com.quadavan.hiyd.training.support.holder;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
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
import com.quadavan.hiyd.training.db.remote.CourseDetailSimple;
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

public class ActionNewHolder extends BaseViewHolder<CourseDetailSimple.ExerciseGroup> {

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
     * Created in initVideoView and null until initView has run; all three of its calls act on this
     * row's video and cover.
     */
    public ListPlayController.IPlayController playController;
    /**
     * Holds the wrapper built in setClickPlayListener; toView attaches it to action_play again on
     * every bind.
     */
    View.OnClickListener clickPlayListener = null;
    /**
     * True only while the wrapped click runs, so a play() started from inside that click skips the
     * Wi-Fi check.
     */
    public boolean isClickEvent = false;

    TrainingModel model = new TrainingModel();

    public ActionNewHolder(Context context, int layout, ViewGroup parent) {
        super(context, layout, parent);
    }


    public void setHost(ICourseView mHost) {
        this.mHost = mHost;
    }


    public void reset() {
    }

    /**
     * A null listener is ignored and the previous wrapper is kept; if action_play is still null
     * here, only toView attaches the wrapper.
     */
    public void setClickPlayListener(View.OnClickListener clickPlayListener) {
        if (clickPlayListener != null) {
            this.clickPlayListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isClickEvent = true;
                    try {
                        // Hides the tapped button before delegating; stop() shows it again.
                        v.setVisibility(View.GONE);
                        clickPlayListener.onClick(v);
                    } finally {
                        // Cleared in finally even when the delegate throws, so later automatic
                        // plays still check Wi-Fi.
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
        int w = Math.min(UIUtils.screenWidth, UIUtils.screenHeight) - UIUtils.dip2px(48f);
        // Example: a usable width of 936 px gives h = 936 * 397 / 694 = 535 after integer
        // division, a slightly taller box than ActionHolder's.
        int h = w * 397 / 694;
        ViewGroup.LayoutParams params = action_image.getLayoutParams();
        params.width = w;
        params.height = h;
        action_image.setLayoutParams(params);
        // The cover and video share one params object, so both get the same size.
        videoView.setLayoutParams(params);
        initVideoView();
    }

    @Override
    public void toView(final CourseDetailSimple.ExerciseGroup data) {
        // Resets a possibly recycled row to show the cover and hide the video before the new data
        // is bound.
        videoView.setVisibility(View.INVISIBLE);
        action_image.setVisibility(View.VISIBLE);
        if (action_play != null) {
            action_play.setVisibility(View.VISIBLE);
        }
        CourseDetailSimple.Exercise exercise = data.getExercise();
        if (exercise != null) {
            action_name.setText(String.format("%d.%s", data.actionIndex + 1, data.name));
            change_flag.setVisibility(data._changed == 1 ? View.VISIBLE : View.GONE);
            Glide.with(itemView).load(exercise.getPic()).into(action_image);
        } else {
            action_name.setText("");
            change_flag.setVisibility(View.GONE);
            // Clearing stops an earlier group's picture from staying on a recycled row when this
            // group has no exercise.
            Glide.with(itemView).clear(action_image);
        }
        // Set outside the exercise check, so a group without an exercise still shows its per-group
        // count.
        group_desc.setText(String.format("%d%s", data.getPergroup(), data.exerciseType == 2 ? "秒" : "次"));
        action_importance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host receives a new ExerciseGroup with only the id copied from the bound
                // group; its other fields keep their defaults.
                ExerciseGroup group = new ExerciseGroup();
                group.id = data.id;
                mHost.toImportantExecrisePage(group);
            }
        });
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
                // Once the video is prepared, the cover fades from opaque to clear over 600 ms.
                AlphaAnimation animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(600);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Needed because an AlphaAnimation does not keep its end state by default,
                        // so the cover would reappear after the fade.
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
            // Tracks whether the host has been given this video; false means the next play() loads
            // through the host instead of resuming.
            boolean inInit = false;
            @Override
            public void play() {
                if (inInit) {
                    videoView.setVisibility(View.VISIBLE);
                    videoView.start();
                } else {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            videoView.setVisibility(View.VISIBLE);
                            // The host receives a new Exercise whose only field set here is the
                            // bound exercise's video file.
                            Exercise temexercise = new Exercise();
                            temexercise.fVideoFile = itemValue.getExercise().getVideoFile();
                            mHost.playVideo(videoView, circleDLProgressView, temexercise);
                            // Set after the host call, so a call that throws leaves the next
                            // play() loading again.
                            inInit = true;
                        }
                    };
                    if (isClickEvent) {//如果是点击视频事件，就不判断是否是wifi
                        runnable.run();
                    } else {
                        // When neither a local file nor Wi-Fi is present, nothing runs and inInit
                        // stays false.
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
                // Cleared so the next play() goes through the host and the Wi-Fi check again.
                inInit = false;
                videoView.stopPlayback();
                videoView.setVisibility(View.INVISIBLE);
                action_image.setVisibility(View.VISIBLE);
                // With no tag check here, the play button is shown again after every stop.
                action_play.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Runs the runnable if the video file exists at its local path, or else if a network is
     * available and it is Wi-Fi; otherwise nothing happens.
     */
    public void checkWifiAndPlay(CourseDetailSimple.Exercise exercise, Runnable runnable) {
        FileInfo fileInfo = exercise.getVideoFile();
        File file = new File(fileInfo.getLocalPath());
        if (file.exists()) {
            runnable.run();
        } else if (NetworkUtils.isAvailable() && NetworkUtils.isWifi()) {
            runnable.run();
        }
    }

    public boolean checkHaveVideo() {
        // Reports only whether the group has an exercise, not whether a video file exists.
        return itemValue.getExercise()!=null;
    }

    @Override
    public void onDestroy() {

        // videoView is null until initView runs, hence the check.
        if (videoView != null) {
            videoView.release();
        }
    }
    @Override
    protected void finalize() throws Throwable {
        // Logs when the garbage collector finalizes this holder.
        Log.d("www", "====" + getClass().getName() + " has been recycled!");
        super.finalize();
    }
}
