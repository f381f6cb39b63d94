/*
 * Shows one step test so the user can start its course. doAfterViews creates a
 * NewStepTestPresenter and an empty adapter, then asks the presenter to load; the presenter
 * answers through renderToView for the text and renderToRecycleView for the exercise rows. Each
 * row shows a still picture that can be swapped for an inline video, and its IPlayController is
 * handed to the adapter's shared ListPlayController when the play button is tapped. Tapping the
 * bottom start button disables it, checks whether a download is needed and how much free space
 * there is, and ends in startCourse, which enables the button again. A TrainingReportEvent closes
 * the screen.
 */
package com.quadavan.hiyd.training.activity;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.base.BaseListAdapter;
import com.quadavan.hiyd.training.base.BaseViewHolder;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.NewStepTest;
import com.quadavan.hiyd.training.event.TrainingReportEvent;
import com.quadavan.hiyd.training.event.ViewShowEvent;
import com.quadavan.hiyd.training.framework.presenter.NewStepTestPresenter;
import com.quadavan.hiyd.training.framework.view.INewStepTestView;
import com.quadavan.hiyd.training.listplayer.controller.ListPlayController;
import com.quadavan.hiyd.training.view.CircleDLProgressView;
import com.quadavan.hiyd.training.view.TrainingDLProgressView;
import com.quadavan.library.util.FileUtils;
import com.quadavan.library.util.SDCardUtils;
import com.quadavan.library.util.UIUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Launched through NewStepTestActivity_.intent, whose subclass fills the three extras below and
 * binds the views before doAfterViews runs.
 */
@org.androidannotations.annotations.EActivity(R.layout.training_activity_newstep_test)
public class NewStepTestActivity extends ToolbarBaseActivity implements INewStepTestView {
    /**
     * planJoinId goes to both loadData and startCourse, testId only to loadData, and phase only to
     * startCourse.
     */
    @Extra
    long planJoinId;
    @Extra
    int phase;
    @Extra
    long testId;

    @ViewById
    RecyclerView recyclerView;
    @ViewById
    TextView shortDesc;
    @ViewById
    View bottom_layout;
    @ViewById
    View start_layout;
    @ViewById
    TrainingDLProgressView trainingDLProgressView;
    NewStepTestPresenter presenter;

    /**
     * Runs on the main thread by EventBus's onEventMainThread naming, and just closes the screen.
     */
    public void onEventMainThread(TrainingReportEvent reportEvent) {
        finish();
    }

    @AfterViews
    void doAfterViews() {
        presenter = new NewStepTestPresenter(this,this);
        // Starts with no items. renderToRecycleView casts getAdapter() back to ListAdapter, so
        // swapping in another adapter type would throw ClassCastException there.
        recyclerView.setAdapter(new ListAdapter(null));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the first row gets a 10dp top gap, and the last row gets 64dp below it.
                // With a single item, both apply to the same row.
                int position = parent.getChildLayoutPosition(view);
                if (position == 0)
                    outRect.top = UIUtils.dip2px(10);
                if (position >= state.getItemCount() - 1)
                    outRect.bottom = UIUtils.dip2px(64);
            }
        });
        // With no item animator, resetItems redraws rows without add, remove or change animations.
        recyclerView.setItemAnimator(null);
        // Loading comes last because the render callbacks need the presenter and the adapter to
        // exist already.
        presenter.loadData(planJoinId,testId);
    }

    @Override
    public void renderToRecycleView(List<ViewItemData> list) {
        ((ListAdapter) recyclerView.getAdapter()).resetItems(list);
        // The bar slides up from one of its own heights below into place over 300 ms, only while
        // it is not yet visible, so later reloads leave it still.
        if (bottom_layout.getVisibility() != View.VISIBLE) {
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            translateAnimation.setDuration(300);
            bottom_layout.startAnimation(translateAnimation);
            bottom_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void renderToView(NewStepTest newStepTest) {
        setTitle(newStepTest.name);
        // The point text is added after a blank line only when it is non-empty. Otherwise the
        // description stands alone.
        StringBuilder desc = new StringBuilder();
        desc.append(newStepTest.description);
        if(!TextUtils.isEmpty(newStepTest.point)) {
            desc.append("\n\n"); desc.append(newStepTest.point);
        }
        shortDesc.setText(desc.toString());

    }

    /**
     * Rows reach this through MyHolder.playController, and the presenter loads the exercise video
     * into that row's view and progress ring.
     */
    @Override
    public void playVideo(TextureVideoView action_view, CircleDLProgressView circleDLProgressView, Exercise exercise) {
        presenter.playVideo(action_view,circleDLProgressView,exercise);
    }

    /**
     * Taps are ignored while the download progress view is shown. Otherwise the button is disabled
     * so a second tap cannot start a second download, until startCourse or the low-space branch
     * enables it again.
     */
    @Click(R.id.start_layout)
    public void doStartCourse(View view){
        if (!trainingDLProgressView.isShown()) {
            view.setEnabled(false);
            downloadForStart();
        }
    }
    /**
     * The subclass override posts this to the main thread, so the download callback may call it
     * from any thread.
     */
    @UiThread
    void startCourse() {
        start_layout.setEnabled(true);
        presenter.startCourse(planJoinId,phase);
    }

    void downloadForStart(){
        // When the presenter reports that nothing needs downloading, the course starts at once.
        if (!presenter.checkCourseDayNeedDL()) {
            startCourse();
            return;
        }

        String dir = FileUtils.getFileDir(HiApplication.app,"",true).getAbsolutePath();
        // Free space in MiB (bytes shifted right by 20); below 20 MiB the download is refused and
        // the button is enabled again.
        long size = SDCardUtils.getFreeBytes(dir) >> 20;
        // For example, 15,728,640 free bytes shift to 15, so the start is refused and the dialog
        // shows 15.
        if (size < 20) {
            start_layout.setEnabled(true);
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.sdcard_free, size))
                    .setPositiveButton("知道了", null)
                    .show();
            return;
        }
        // The presenter drives trainingDLProgressView and runs the Runnable when it calls back,
        // which leads to startCourse on the main thread.
        presenter.downloadCourse(trainingDLProgressView, new Runnable() {
            @Override
            public void run() {
                startCourse();
            }
        });
    }

    /**
     * One ListPlayController per adapter is shared by every row. play() points it at the tapped
     * row's controller.
     */
    public class ListAdapter extends BaseListAdapter {
        public ListPlayController listPlayController = new ListPlayController();
        public ListAdapter(List items) {
            super(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int layout) {
            // Every row uses the same layout, and the view type argument is not used.
            final MyHolder myHolder = new MyHolder(getActivity(), R.layout.training_item_newstep_test, parent);
            myHolder.setClickPlayListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(myHolder);
                }
            });
            return myHolder;
        }

        /**
         * Only rows whose group has an exercise can play. The row's controller is set on the
         * shared controller before play is called.
         */
        public void play(MyHolder avh) {
            if (avh.checkHaveVideo()) {
                listPlayController.setPlayController(avh.playController);
                listPlayController.play();
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            // A row scrolled off screen stops its video and shows its still picture again, so a
            // recycled holder starts clean.
            if (holder instanceof MyHolder) {
                ((MyHolder) holder).playController.stop();
            }
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            // Releases the shared controller and clears the field once the adapter leaves its
            // RecyclerView.
            super.onDetachedFromRecyclerView(recyclerView);
            if (listPlayController != null) {
                listPlayController.onDestroy();
                listPlayController = null;
            }
        }
    }


    /**
     * A row for one ExerciseGroup: a title, a cover picture, a play button, a video view and a
     * download ring.
     */
    public class MyHolder extends BaseViewHolder<ExerciseGroup> {

        TextureVideoView videoView;
        TextView title;
        ImageView action_image;
        ImageView action_play;
        CircleDLProgressView circleDLProgressView;
        public MyHolder(Context context, int init, ViewGroup parent) {
            super(context, init, parent);
        }

        /**
         * Set in initVideoView, so it exists once initView has run.
         */
        public ListPlayController.IPlayController playController;

        @Override
        public void initView() {
            title = (TextView) itemView.findViewById(R.id.title);
            videoView = (TextureVideoView) itemView.findViewById(R.id.video_view);
            action_image = (ImageView) itemView.findViewById(R.id.action_image);
            action_play = (ImageView) itemView.findViewById(R.id.action_play);
            circleDLProgressView = (CircleDLProgressView) itemView.findViewById(R.id.circleDLProgressView);

            //根据屏幕大小设置播放器区域
            final int minSideSize = Math.min(UIUtils.screenWidth, UIUtils.screenHeight) - UIUtils.dip2px(48f);
            // The area keeps a 694:397 ratio. For example, if the screen is 1080x1920 and
            // dip2px(48f) returns 144, the width is 936 and the height is 397*936/694 = 535.
            final int otherSideSize = 397 * minSideSize / 694;
            ViewGroup.LayoutParams layoutParams = action_image.getLayoutParams();
            layoutParams.width = minSideSize;
            layoutParams.height = otherSideSize;
            action_image.setLayoutParams(layoutParams);
            // The picture and the video view share this one LayoutParams instance, so both get the
            // same size.
            videoView.setLayoutParams(layoutParams);

            initVideoView();
        }

        @Override
        public void toView(ExerciseGroup itemValue) {
            Exercise action = itemValue.getExercise();
            if (null  != action) {
                Glide.with(itemView).load(action.getPic()).into(action_image);
            }
            videoView.setVisibility(View.INVISIBLE);
            action_image.setVisibility(View.VISIBLE);
            action_play.setVisibility(View.VISIBLE);

            title.setText(String.format("%d. %s", itemValue.actionIndex + 1, itemValue.name));
        }


        void initVideoView() {
            videoView.setVisibility(View.INVISIBLE);
            action_image.setVisibility(View.VISIBLE);
            // Once the video is ready, the cover picture fades out over 600 ms and is then hidden,
            // which reveals the video under it.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    AlphaAnimation aa = new AlphaAnimation(1f, 0f);
                    aa.setDuration(600);
                    aa.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            action_image.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    action_image.startAnimation(aa);
                }
            });
            playController = new ListPlayController.IPlayController() {

                // True once playVideo has been asked to load this row's video. Later play calls
                // then just resume with start(), and stop() clears the flag so the next play loads
                // again.
                boolean inInit = false;

                @Override
                public void play() {
                    if (inInit) {
                        videoView.setVisibility(View.VISIBLE);
                        videoView.start();
                    } else {
                        // The Runnable runs at once on the calling thread. It reads itemValue at
                        // play time, so it uses the group currently bound to the row.
                        new Runnable() {
                            @Override
                            public void run() {
                                videoView.setVisibility(View.VISIBLE);
                                playVideo(videoView, circleDLProgressView, itemValue.getExercise());
                                inInit = true;
                            }
                        }.run();
                    }
                }

                @Override
                public void pause() {
                    videoView.pause();
                }

                @Override
                public void stop() {
                    // Stopping restores the cover picture. The play button comes back only when
                    // its tag is null.
                    inInit = false;
                    videoView.stopPlayback();
                    videoView.setVisibility(View.INVISIBLE);
                    action_image.setVisibility(View.VISIBLE);
                    if (action_play.getTag() == null) {
                        action_play.setVisibility(View.VISIBLE);
                    }
                }
            };

        }

        /**
         * True only while the wrapped play listener is running.
         */
        public boolean isClickEvent = false;

        View.OnClickListener clickPlayListener = null;

        /**
         * The wrapper hides the tapped play button before delegating, and resets isClickEvent in
         * finally even if the delegate throws. The listener is attached only if initView has
         * already set action_play.
         */
        public void setClickPlayListener(final View.OnClickListener clickPlayListener) {
            if (clickPlayListener != null) {
                this.clickPlayListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isClickEvent = true;
                        try {
                            view.setVisibility(View.GONE);
                            clickPlayListener.onClick(view);
                        } finally {
                            isClickEvent = false;
                        }
                    }
                };
                if (action_play != null)
                    action_play.setOnClickListener(this.clickPlayListener);
            }
        }

        /**
         * True when the bound group has an exercise, which play() requires before starting a
         * video.
         */
        public boolean checkHaveVideo(){
            return itemValue.getExercise() != null;
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Tells event listeners that this screen is hidden. onResume posts true again when it
        // returns.
        EventBus.getDefault().post(new ViewShowEvent(false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new ViewShowEvent(true));
    }


}
