/*
 * The lifecycle callbacks forward resume, pause and release to GSYVideoManager. onAfterViews picks
 * the day from courseInfo by weekIndex and dayIndex, fetches that day's workouts and queues them
 * on the player. The player's auto-complete callback then runs onPlayComplete, which signs the day
 * in and opens TrainingFinishActivity_. startTime is the state shared between the two: it is set
 * when playback starts and read when it ends.
 */
package com.quadavan.hiyd.bb;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.bb.resp.CourseInfo;
import com.quadavan.hiyd.bb.resp.Day;
import com.quadavan.hiyd.bb.resp.Workout;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.util.CollectionUtils;
import com.quadavan.library.util.NumberUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.model.GSYVideoModel;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Plays the workout videos of one course day one after another. When the list has played to its
 * end the day is signed in and the summary screen opens.
 */
@EActivity(R.layout.bb_activity_video_play)
public class VideoPlayActivity extends BaseActivity {

    @ViewById
    ListBGSYVideoPlayer video;

    @Extra
    CourseInfo courseInfo;
    @Extra
    int weekIndex;
    @Extra
    int dayIndex;

    private Day day;
    private long startTime;

    @Override
    protected void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GSYVideoManager.releaseAllVideos();
    }

    @AfterViews
    void onAfterViews() {
        // courseInfo must have been supplied and both indexes must be in range; otherwise this
        // throws before any view is wired.
        day = courseInfo.getWeeks().get(weekIndex).getDays().get(dayIndex);
        video.getBackButton().setOnClickListener(v -> onBackPressed());
        video.setVideoAllCallBack(new GSYSampleCallBack() {
            @Override
            public void onAutoComplete(String url, Object... objects) {
                onPlayComplete();
            }
        });

        // HiApplication.DOMAIN_M must parse as an http or https base, since HttpUrl.parse returns
        // null otherwise; addQueryParameter encodes the values.
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN_M + "/BbApi/Detail").newBuilder()
                .addQueryParameter("id", day.getBb_cid())
                .addQueryParameter("day", day.getDay());
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(this).cacheType(2).build().enqueue(request, new ResponseCallback<Workout>() {
            @Override
            public void onResponse(int code, Workout response) throws Exception {
                // With no workouts, nothing is queued and startTime stays 0.
                if (CollectionUtils.isEmpty(response.workouts)) return;
                // Every workout of the day joins the play list; the player starts with the first.
                for (Workout.WorkoutsBean workout : response.workouts) {
                    video.add(new GSYVideoModel(workout.vedio_url, workout.workout_name));
                }
                Workout.WorkoutsBean first = response.workouts.get(0);
                video.setUp(first.vedio_url, true, first.workout_name);
                // startTime is taken just before play starts, so the later total includes
                // buffering and pauses.
                startTime = System.currentTimeMillis();
                video.startPlayLogic();
            }
        });
    }

    /**
     * The last video has played: the day counts as trained, and the summary shows the time spent.
     */
    void onPlayComplete() {
        // The sign-in response is ignored and day.is_Signin is set to 1 at once, so the local day
        // counts as signed in whether or not the request succeeds.
        HttpUrl.Builder builder = HttpUrl.parse(HiApplication.DOMAIN_M + "/BbApi/signin").newBuilder()
                .addQueryParameter("join_id", String.valueOf(courseInfo.join_id))
                .addQueryParameter("day", day.getDay());
        Request request = new Request.Builder().url(builder.build()).build();
        new OKHttp.Builder(this).cacheType(0).build().enqueue(request, new ResponseCallback<BaseResponse>() {
            @Override
            public void onResponse(int code, BaseResponse response) throws Exception {
            }
        });
        day.is_Signin = 1;

        // Elapsed time is in milliseconds: with startTime at 1,000,000 and completion at
        // 1,600,000, the summary gets 600,000, which is ten minutes.
        TrainingFinishActivity_.intent(this)
                .mExerciseTotalTime(System.currentTimeMillis() - startTime)
                .difficulty(NumberUtils.parseIntDef(courseInfo.course.getDifficulty()))
                .start();
        // finish runs after the start, so going back from the summary does not return to this
        // player.
        finish();
    }
}
