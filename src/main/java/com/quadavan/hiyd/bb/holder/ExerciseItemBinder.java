/*
 * Binds each Exercise to a card in a multitype RecyclerView list that shows a numbered title, a
 * description and a square cover image, and can stream the exercise video in place. The binder
 * registers each holder with the default EventBus while it is attached to the window and
 * unregisters it on detach, so a StateEvent with stop set reaches only attached cards and releases
 * their players. Tapping play fetches the exercise detail by id and hands its video_url to play().
 * Tapping the importance view opens ExerciseActivity_ on the exercise's sub-list.
 */
package com.quadavan.hiyd.bb.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.ExerciseActivity_;
import com.quadavan.hiyd.bb.event.StateEvent;
import com.quadavan.hiyd.bb.resp.Exercise;
import com.quadavan.hiyd.bb.resp.ExerciseInfo;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.CollectionUtils;
import com.quadavan.library.util.UIUtils;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import me.drakeet.multitype.ItemViewBinder;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class ExerciseItemBinder extends ItemViewBinder<Exercise, ExerciseItemBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return new ViewHolder(layoutInflater.inflate(R.layout.bb_item_detail_exercise, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder viewHolder, @NonNull Exercise exercise) {
        viewHolder.bind(exercise);
    }

    /**
     * Each attach must be balanced by the unregister in onViewDetachedFromWindow, because the
     * holder itself is the subscriber object and EventBus keeps it until it is unregistered.
     */
    @Override
    protected void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        EventBus.getDefault().register(holder);
    }

    @Override
    protected void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        EventBus.getDefault().unregister(holder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView time;
        TextView fire;
        TextView action_name;
        TextView group_desc;
        ImageView action_image;
        FrameLayout cover_layout;
        View action_importance;
        StandardGSYVideoPlayer video;
        View progress;
        View action_play;
        View change_flag;
        GSYVideoOptionBuilder gsyVideoOptionBuilder;

        /**
         * EventBus calls this on the main thread for each StateEvent posted while the holder is
         * registered; only events with stop set act on the card.
         */
        public void onEventMainThread(StateEvent event) {
            if(event.stop) {
                stop();
            }
        }

        public ViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time);
            fire = itemView.findViewById(R.id.fire);
            action_name = itemView.findViewById(R.id.action_name);
            group_desc = itemView.findViewById(R.id.group_desc);
            action_image = itemView.findViewById(R.id.action_image);
            cover_layout = itemView.findViewById(R.id.cover_layout);
            action_importance = itemView.findViewById(R.id.action_importance);
            video = itemView.findViewById(R.id.video);
            progress = itemView.findViewById(R.id.progress);
            action_play = itemView.findViewById(R.id.action_play);
            action_play.setOnClickListener(this);
            action_importance.setOnClickListener(this);
            gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
            // w is the shorter screen side minus dip2px(48). For example, a 1080 x 1920 screen
            // where dip2px(48) gives 144 yields w = 936. The same w sizes the Glide image in bind,
            // so the card and its cover share one width.
            w = Math.min(UIUtils.screenWidth, UIUtils.screenHeight) - UIUtils.dip2px(48);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Card width in pixels, set once in the constructor and reused on every bind.
         */
        private int w;

        /**
         * Rebinding shows the cover and play button again, since a recycled holder may still carry
         * a previous video's state.
         */
        void bind(Exercise exercise) {
            // The number comes from the adapter position at bind time, so position 0 with cn_name
            // Squat shows 1.Squat.
            action_name.setText(String.format("%d.%s", getAdapterPosition() + 1, exercise.cn_name));
            group_desc.setText(exercise.description);
            action_image.setVisibility(View.VISIBLE);
            action_play.setVisibility(View.VISIBLE);
            // override(w, w) asks Glide for a w-by-w bitmap, matching the card width.
            Glide.with(itemView).load(exercise.beginning_img).override(w, w).into(action_image);
            // The exercise is stored as the tag on both clickable views, so onClick can recover it
            // from whichever view was tapped.
            action_importance.setTag(exercise);
            action_play.setTag(exercise);
        }

        @Override
        public void onClick(View v) {
            Exercise exercise = (Exercise) v.getTag();
            // A null tag means the view was never bound, so the click is ignored.
            if(exercise == null) return;
            // For example, exercise_id 42 builds DOMAIN_M/BbApi/DZDetail?id=42, with HttpUrl
            // encoding the id.
            HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN_M + "/BbApi/DZDetail")
                    .newBuilder()
                    .addQueryParameter("id", exercise.exercise_id);
            Request request = new Request
                    .Builder()
                    .url(builder.build())
                    .build();
            if(v.getId() == R.id.action_play) {
                // The play button is hidden at once so it cannot be tapped twice while the request
                // is pending; it comes back if no video is given.
                v.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                new OKHttp.Builder(this)
                        .cacheType(2)
                        .build()
                        .enqueue(request, new ResponseCallback<ExerciseInfo>() {
                            // Stays null unless onResponse runs. onFinish reads it to tell a
                            // started video from a failed or empty answer.
                            String url;

                            @Override
                            public void onResponse(int i, ExerciseInfo exerciseInfo) throws Exception {
                                url = exerciseInfo.video_url;
                                play(url);
                            }

                            @Override
                            public void onFinish() {
                                // A failed request or an exercise without a video leaves the card
                                // idle, so it can be tapped again.
                                if (TextUtils.isEmpty(url)) {
                                    progress.setVisibility(View.GONE);
                                    v.setVisibility(View.VISIBLE);
                                }
                            }
                        });
            } else if(v.getId() == R.id.action_importance) {
                // Restores the cover and play button before leaving, in case a video had hidden
                // them.
                action_image.setVisibility(View.VISIBLE);
                action_play.setVisibility(View.VISIBLE);
                // With no sub-exercises there is nothing to page through, so no activity is
                // started.
                if (CollectionUtils.isEmpty(exercise.exerciseList)) return;
                ArrayList<Exercise> exercises = new ArrayList<>(exercise.exerciseList);
                // The sub-list is copied into an ArrayList for the intent, and this card's adapter
                // position is passed as the starting index.
                ExerciseActivity_.intent(v.getContext()).exercises(exercises).exerciseIndex(getAdapterPosition()).start();
            }
        }

        void play(String url) {
            // A null or empty url returns at once and leaves the views as they are. The onFinish
            // check above then restores the play button.
            if(TextUtils.isEmpty(url)) return;
            gsyVideoOptionBuilder.setUrl(url)
                    .setCacheWithPlay(true)
                    .setPlayTag("Exercise")
                    .setShowFullAnimation(true)
                    .setPlayPosition(getAdapterPosition())
                    .setVideoAllCallBack(new GSYSampleCallBack() {
                        @Override
                        public void onPrepared(String url, Object... objects) {
                            super.onPrepared(url, objects);
                            // The cover is hidden only once the video is prepared, so it stays up
                            // while buffering. Playback then jumps to the 6000 ms mark.
                            action_image.setVisibility(View.GONE);
                            if (video != null) {
                                video.seekTo(6 * 1000L);
                            }
                        }

                        @Override
                        public void onQuitFullscreen(String url, Object... objects) {
                            super.onQuitFullscreen(url, objects);
                        }

                        @Override
                        public void onEnterFullscreen(String url, Object... objects) {
                            super.onEnterFullscreen(url, objects);
                        }

                        @Override
                        public void onAutoComplete(String url, Object... objects) {
                            super.onAutoComplete(url, objects);
                            // When playback ends, the cover and play button return so the user can
                            // start the video again.
                            action_image.setVisibility(View.VISIBLE);
                            action_play.setVisibility(View.VISIBLE);
                        }
                    }).build(video);
            // The inline player shows no title or back button.
            video.getTitleTextView().setVisibility(View.GONE);
            video.getBackButton().setVisibility(View.GONE);

            //设置全屏按键功能
            video.getFullscreenButton().setOnClickListener(v -> {
                // Opens the player fullscreen at window level, using the context of the tapped
                // button.
                video.startWindowFullscreen(v.getContext(), true, true);
            });
            // Starts loading url; the onPrepared callback above fires once the video is ready.
            video.startPlayLogic();
        }

        /**
         * Releases the player if one exists, then always restores the cover and play button,
         * whether or not a video was playing.
         */
        public void stop() {
            if (video != null) {
                video.release();
            }
            action_image.setVisibility(View.VISIBLE);
            action_play.setVisibility(View.VISIBLE);
        }
    }
}
