/*
 * Turns course actions into server calls, EventBus posts, screen launches and file downloads, all
 * through the Context held by the BaseBusiness parent. Joining and quitting go through
 * TrainingModel, and on success they post a TrainingJoinAndQuit event (1 for join, -1 for quit)
 * and may finish the hosting Activity. The navigation methods pack exercise groups, course id and
 * day index into Intents or Bundles for the video, level-choice, day-choice and result screens.
 * Course resources are fetched by DownloadResource, and the tracked instance is kept so onDestroy
 * can stop it. A single exercise video is fetched with OkHttp on a background thread, after which
 * playVideo calls itself again on the UI thread.
 */
package com.quadavan.hiyd.training.framework.bs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.DownloadResource;
import com.quadavan.hiyd.training.ResourceService_;
import com.quadavan.hiyd.training.activity.MainPointActivity_;
import com.quadavan.hiyd.training.activity.StartPlanActivity_;
import com.quadavan.hiyd.training.activity.VideoActivity_;
import com.quadavan.hiyd.training.db.remote.Course;
import com.quadavan.hiyd.training.db.remote.CourseDetail;
import com.quadavan.hiyd.training.db.remote.CourseExtInfo;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.FileInfo;
import com.quadavan.hiyd.training.db.remote.PFResultTotal;
import com.quadavan.hiyd.training.event.TrainingJoinAndQuit;
import com.quadavan.hiyd.training.fragment.ChooseDayFragment_;
import com.quadavan.hiyd.training.fragment.ChooseLevelFragment_;
import com.quadavan.hiyd.training.fragment.PFResultFragment_;
import com.quadavan.hiyd.training.framework.ExerciseGroupUtils;
import com.quadavan.hiyd.training.framework.model.TrainingModel;
import com.quadavan.hiyd.training.view.CircleDLProgressView;
import com.quadavan.hiyd.training.view.TrainingDLProgressView;
import com.quadavan.library.activity.PageFrameActivity;
import com.quadavan.library.log.ClickLog;
import com.quadavan.library.net.body.ProgressResponseBody;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.SharedPrefUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.androidannotations.api.UiThreadExecutor;

/**
 * Every method uses mContext, which is not declared here and so comes from BaseBusiness, to start
 * activities, show dialogs or finish the host screen.
 */
public class CourseBusiness extends com.quadavan.hiyd.training.framework.bs.BaseBusiness {

    /**
     * Created once in the constructor and used for the join and quit requests.
     */
    TrainingModel model;

    public CourseBusiness(Context context) {
        super(context);
        model = new TrainingModel();
    }
    /**
     * Set only by the four-argument downloadCourse, and each call replaces the previous reference;
     * the Wi-Fi preload in the one-argument downloadCourse creates its own instance and does not
     * store it here.
     */
    DownloadResource downloadResource;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null until a tracked download has started.
        if (downloadResource != null) {
            downloadResource.destory();
        }
    }

    /**
     * Sends the join request; the returned CourseExtInfo is ignored, and on success the current
     * Activity is finished before StartPlanActivity_ opens for the same course. finish() only
     * schedules the teardown, so mContext can still start the next screen.
     */
    public void joinPlan(Course course) {
        model.joinCourse(mContext, course.id, new ResponseCallback<CourseExtInfo>() {
            @Override
            public void onResponse(int i, CourseExtInfo courseExtInfo) throws Exception {
                EventBus.getDefault().post(new TrainingJoinAndQuit(course.id, 1));

                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
                StartPlanActivity_.intent(mContext).course(course).start();
            }
        });
    }

    /**
     * Defaults to finishing the host Activity after a successful quit.
     */
    public void quitCourse(long courseId) {
        quitCourse(courseId, true);
    }

    /**
     * On success posts a -1 event for the course, starts ResourceService_ with delete(courseId),
     * and finishes the host only when finish is true and mContext is an Activity. Passing false
     * keeps the caller on screen.
     */
    public void quitCourse(long courseId, boolean finish) {
        model.quitCourse(mContext, courseId, new ResponseCallback<CourseExtInfo>() {
            @Override
            public void onResponse(int i, CourseExtInfo course) throws Exception {
                EventBus.getDefault().post(new TrainingJoinAndQuit(courseId, -1));
                ResourceService_.intent(mContext).delete(courseId).start();
                if (finish && mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }
        });
    }
    public void share() {
    }


    /**
     * The start index comes from ExerciseGroupUtils, which looks up the given group within the
     * same list that is passed to MainPointActivity_.
     */
    public void toImportantExecrisePage(ArrayList groups, ExerciseGroup group) {
        MainPointActivity_.intent(mContext).exerciseGroups(groups).exerciseGroupIndex(ExerciseGroupUtils.getCurrentExerciseGroupIndex(groups, group)).start();
    }

    /**
     * Opens ChooseLevelFragment_ inside PageFrameActivity for the course's current day. The groups
     * are copied into a new ArrayList so the Bundle receives a Serializable list. If reading the
     * current day throws, the exerciseGroups key is left out, but the index, id and dayIndex are
     * still put.
     */
    public void toChangeExecrisePage(CourseDetail courseDetail, ExerciseGroup group) {
        Bundle bundle = new Bundle();
        try {
            bundle.putSerializable("exerciseGroups", new ArrayList<ExerciseGroup>(courseDetail.getCurrentCourseDay().getExerciseGroups()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putInt("exerciseGroupIndex", courseDetail.getExerciseGroupIndex(group));
        bundle.putLong("id", courseDetail.id);
        bundle.putInt("dayIndex", courseDetail.dayIndex);
        PageFrameActivity.launchActivity(mContext, ChooseLevelFragment_.class.getName(), bundle);
    }

    /**
     * No CourseDetail is involved here, so id is always 0 and dayIndex always -1, whereas the
     * other overload copies both from the course.
     */
    public void toChangeExecrisePage(ExerciseGroup group, ArrayList exerciseGroups) {
        Bundle bundle = new Bundle();
        try {
            bundle.putSerializable("exerciseGroups", exerciseGroups);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putInt("exerciseGroupIndex", ExerciseGroupUtils.getCurrentExerciseGroupIndex(exerciseGroups, group));
        bundle.putLong("id", 0);
        bundle.putInt("dayIndex", -1);
        PageFrameActivity.launchActivity(mContext, ChooseLevelFragment_.class.getName(), bundle);
    }

    /**
     * Launches VideoActivity_ for the current day and does nothing when the detail or the context
     * is null. Any exception from building the group list or starting the activity is only
     * printed, so the caller gets no signal that playback failed.
     */
    public void startCourse(CourseDetail courseDetail) {
        if (courseDetail == null) {
            return;
        }
        if (mContext == null) { return; }
        // The logged day is one-based: dayIndex 0 is logged as day=1.
        ClickLog.e("course_play", "id=" + courseDetail.id + "&day=" + (courseDetail.dayIndex + 1));
        ArrayList<ExerciseGroup> exerciseGroups = null;
        try {
            exerciseGroups = new ArrayList<ExerciseGroup>(courseDetail.getCurrentCourseDay().getExerciseGroups());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Still null only when getCurrentCourseDay or getExerciseGroups threw above.
        if (exerciseGroups == null) {
            return;
        }
        try {
            Intent intent = new Intent(mContext, VideoActivity_.class);
            intent.putExtra("exerciseGroups", exerciseGroups);
            intent.putExtra("id", courseDetail.id);
            intent.putExtra("dayIndex", courseDetail.dayIndex);
            intent.putExtra("joinId", courseDetail.joinId);
            intent.putExtra("bgms", courseDetail.bgms);
            intent.putExtra("isLoop", courseDetail.isLoop);
            intent.putExtra("special", courseDetail.special);
             // The intro video is attached only on the first day. With inVideoMethod 1 it is
             // always attached. With inVideoMethod 0 it is attached only while the preference
             // "course_detail_<id>" reads 0, which is also its default when unset. For example,
             // course 42 with method 0 and no stored value gets the intro. Any other method value
             // never gets it.
             if ( courseDetail.dayIndex == 0
                    && (courseDetail.inVideoMethod == 1 || (courseDetail.inVideoMethod == 0 && SharedPrefUtils.get("course_detail_" + courseDetail.id, 0) == 0))) {
                intent.putExtra("inVideoFileInfo", courseDetail.inVideo);
            }
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the day's resources first and runs the Runnable only from the download's
     * onComplete. The caller's callback runs before the click log and the launch.
     * startCourse(CourseDetail) writes its own course_play entry as well.
     */
    @Deprecated
    public void startCourse(final CourseDetail courseDetail, TrainingDLProgressView dlProgressView,  Runnable callback) {
        if (courseDetail == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Checked at completion time, since the download may finish after the context has
                // been cleared.
                if (mContext == null) return;
                if (callback != null) {
                    callback.run();
                }

                ClickLog.e("course_play", "id=" + courseDetail.id + "&day=" + (courseDetail.dayIndex + 1));

                startCourse(courseDetail);
            }
        };
        // Passes the detail's own dayIndex, so the reassignment inside downloadCourse keeps the
        // same day.
        downloadCourse(courseDetail,courseDetail.dayIndex, dlProgressView, runnable);
    }

    /**
     * Opens ChooseDayFragment_ by naming it under the fragmentClassName extra, the same pattern
     * showPFTestRusult uses.
     */
    public void chooseCourse(String url, long id, CourseExtInfo info) {
        Intent intent = new Intent(mContext, PageFrameActivity.class);
        intent.putExtra("fragmentClassName", ChooseDayFragment_.class.getName());
        intent.putExtra("url", url);
        intent.putExtra("id", id);
        intent.putExtra("courseExtInfo", info);
        mContext.startActivity(intent);
    }


    /**
     * If the video file is already on disk it plays at once. Otherwise it downloads the file on a
     * new thread, then schedules this same method on the UI thread with a 2 ms delay, and that
     * second call finds the file and plays it. The exercise must have a video file with a local
     * path; only a null exercise is guarded.
     */
    public void playVideo(final TextureVideoView videoView, final CircleDLProgressView circleDLProgressView, final Exercise exercise) {
        if (exercise == null) return;
        final FileInfo finfo = exercise.getVideoFile();
        String path = finfo.getLocalPath();
        final File localFile = new File(path);
        if (localFile.exists()) {
            videoView.setVideoPath(path);
            videoView.start();
        } else {
            // OkHttp's execute blocks, so the download cannot run on the calling UI thread.
            new Thread() {
                @Override
                public void run() {
                    downloadVideo(circleDLProgressView, finfo.url, localFile, new Runnable() {
                        @Override
                        public void run() {
                            // The task id is the hash of the enclosing Runnable, so each download
                            // gets its own id with UiThreadExecutor.
                            UiThreadExecutor.runTask(String.valueOf(hashCode()), new Runnable() {
                                @Override
                                public void run() {
                                    playVideo(videoView, circleDLProgressView, exercise);
                                }
                            }, 2);
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Blocking, and must run off the UI thread. It builds a fresh OkHttpClient whose network
     * interceptor wraps the response body, so every read made by writeAll reports progress to the
     * view.
     */
    void downloadVideo(final CircleDLProgressView circleDLProgressView, String fileUrl, File destFile, Runnable finish) {
        Logger.d("downwload video: %s", fileUrl);
        ProgressResponseBody.ProgressListener progressListener = new ProgressResponseBody.ProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                if (circleDLProgressView != null) {
                    // The check on contentLength avoids dividing by zero or a negative length when
                    // the size is unknown. Multiplying before dividing keeps the integer
                    // percentage exact: 512 of 2048 bytes gives 51200 / 2048 = 25.
                    if (contentLength > 0) {
                        circleDLProgressView.setProgress((int) (bytesRead * 100 / contentLength));
                    }
                    // The progress view hides itself once the body has been fully read.
                    if (done) {
                        circleDLProgressView.hide();
                    }
                }
            }
        };
        // The connect timeout is 10 s and the read timeout 300 s, which leaves room for slow
        // transfers of large videos.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(300000, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response originalResponse = chain.proceed(chain.request());
                        return originalResponse.newBuilder()
                                .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                                .build();
                    }
                })
                .build();
        Request request = new Request.Builder()
                .url(fileUrl)
                .build();
        // The finish callback runs only after the whole body has been written and the sink closed.
        // On an error status or an IOException it never runs, so playback is not retried. Any
        // partial file is deleted so that the exists check in playVideo does not accept it later.
        try {
            Response response = client.newCall(request).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful()) {
                body.close();
                return;
            }
            BufferedSource src = body.source();
            BufferedSink sink = Okio.buffer(Okio.sink(destFile));
            sink.writeAll(src);
            sink.close();
            finish.run();
        } catch (IOException e) {
            e.printStackTrace();
            destFile.delete();
        }
    }

    /**
     * A null or empty url falls back to the server lookup by id. For example, courseId 7 gives
     * DOMAIN + "/course/getCourseById.do?courseId=7"; any other url is returned as given.
     */
    public String getCourseDetailUrl(long courseId, String url) {
        if (TextUtils.isEmpty(url)) {
            return HiApplication.DOMAIN + "/course/getCourseById.do?courseId=" + courseId;
        } else {
            return url;
        }
    }


    /**
     * A silent prefetch that runs only on Wi-Fi. It warms Glide's cache with each exercise picture
     * of the current day, then starts a DownloadResource with a null listener, so nothing reports
     * progress or errors and onDestroy cannot stop it.
     */
    public void downloadCourse(CourseDetail courseDetail) {
        if (!NetworkUtils.isWifi()) return;
        if (courseDetail == null) return;
        CourseDetail.CourseDay currentCourseDay = courseDetail.getCurrentCourseDay();
        if (currentCourseDay == null) return;
        List<ExerciseGroup> exerciseGroups = currentCourseDay.getExerciseGroups();
        if (exerciseGroups == null) return;
        for (ExerciseGroup group:exerciseGroups) {
            Exercise exercise = group.getExercise();
            if (exercise != null) {
                Glide.with(mContext).load(exercise.getPic()).preload();
            }
        }
        new DownloadResource(null).download(courseDetail);
    }

    /**
     * Overwrites courseDetail.dayIndex before downloading, so the download and any later
     * startCourse on the same object use the chosen day. A null detail makes the call do nothing,
     * and trainingDLProgressView must not be null because every callback uses it.
     */
    public void downloadCourse(final CourseDetail courseDetail, final int dayIndex, final TrainingDLProgressView trainingDLProgressView, final Runnable onfinish) {
        if (courseDetail != null) {
            courseDetail.dayIndex = dayIndex;
            DownloadResource.ProgressListener progressListener = new DownloadResource.ProgressListener() {
                // Lets only the first coded error of this listener raise a dialog. A retry builds
                // a new listener, so each attempt can show one dialog again.
                boolean showed;

                @Override
                public void onProgress(int progress, String message) {
                   trainingDLProgressView.setProgress(progress);
                }

                @Override
                public void onComplete() {
                    // Closes the progress view before running onfinish, which may launch the video
                    // screen.
                    trainingDLProgressView.showToastAndClose("");
                    if (onfinish != null) {
                        onfinish.run();
                    }
                }

                @Override
                public void onStart() {
                   trainingDLProgressView.show();
                }

                @Override
                public void onError() {
                   // The uncoded error only closes the view with a fixed failure message and
                   // offers no retry.
                   trainingDLProgressView.showToastAndClose("下载课程失败");
                }

                @Override
                public void onError(int errorCode) {
                    if (showed) return;
                    showed = true;

                    // The dialog is built with runOnUiThread because this callback may not arrive
                    // on the UI thread. When mContext is not an Activity, no dialog is shown.
                    if (mContext instanceof Activity) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(mContext)
                                        .setMessage("下载课程文件错误，请重试")
                                        .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // A retry runs this whole method again with the same
                                                // day and callback, which replaces downloadResource
                                                // with a new instance.
                                                downloadCourse(courseDetail, dayIndex, trainingDLProgressView, onfinish);
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .show();

                            }
                        });
                    }

                }
            };

            // Kept in the field so that onDestroy can stop this download.
            downloadResource = new DownloadResource(progressListener);
            downloadResource.download(courseDetail);
        }
    }

    /**
     * Opens PFResultFragment_ inside PageFrameActivity with the result totals and the record id as
     * extras.
     */
    public void showPFTestRusult(PFResultTotal resultTotal, long id) {
        Intent intent = new Intent(mContext, PageFrameActivity.class);
        intent.putExtra("resultTotal", resultTotal);
        intent.putExtra("recordId", id);
        intent.putExtra("fragmentClassName", PFResultFragment_.class.getName());
        mContext.startActivity(intent);

    }
}
