/*
 * Downloads the media of every course in a plan phase, one course at a time, and reports progress
 * through a single notification slot. download(Plan.Phase) flattens the courses of all items into
 * one list, and the private download(list, index) handles entry index. That step requests the
 * day's course detail over HTTP, preloads its pictures with Glide on a side thread, and hands the
 * detail to DownloadResource. The step for index + 1 runs from that download's onComplete or
 * onError, or from a failed request, so the chain moves forward through asynchronous callbacks
 * rather than a loop. Past the last entry, it posts a completion notification that opens
 * PlanCustomActivity_ and stops the service. The nm field is assigned only by the
 * DownloadPlanResourceService_ subclass in onCreate.
 */
package com.quadavan.hiyd.training;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.activity.PlanCustomActivity_;
import com.quadavan.hiyd.training.db.remote.CourseDetail;
import com.quadavan.hiyd.training.db.remote.CourseDetailResponse;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.Plan;
import com.quadavan.hiyd.training.framework.presenter.CourseDetailPresenter;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.ResponseStringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class DownloadPlanResourceService extends IntentService {

	public DownloadPlanResourceService() {
		super("DownloadPlanResourceService");
	}

	/**
	 * Every notification uses this one id, so each new progress or status message replaces the
	 * previous one instead of stacking.
	 */
	private final int ID = 3387;

	NotificationManager nm;

	/**
	 * 下载计划相关视频
	 */
	public void download(Plan.Phase phase) {
		// A null phase, or one with no items, returns before any notification is posted or
		// stopSelf is called.
		if(phase == null) return;
		if(phase.items == null || phase.items.isEmpty()) return;
		// Courses keep their item order and then their order inside each item; items with null or
		// empty course lists add nothing.
		ArrayList<Plan.Phase.Item.Course> cdats = new ArrayList<Plan.Phase.Item.Course>();
		for(Plan.Phase.Item cdcourse : phase.items) {
			if(cdcourse.courses == null || cdcourse.courses.isEmpty()) continue;
			for(Plan.Phase.Item.Course cdcdat : cdcourse.courses) {
				cdats.add(cdcdat);
			}
		}
		// If every item had no courses, the list is empty and index 0 goes straight to the
		// completion branch.
		download(cdats, 0);
	}

    private void download(final List<Plan.Phase.Item.Course> cdats, final int index) {
        // End of the chain: reached once index passes the last course, or at once for an empty
        // list.
        if(index >= cdats.size()) {
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, PlanCustomActivity_.class), 0);
            Notification notification = new NotificationCompat.Builder(this, "channel_hiyd_message")
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("阶段视频已下载完成")
                    .setSmallIcon(R.mipmap.logo_small)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true).build();
            nm.notify(ID, notification);
            stopSelf();
            return;
        }
        final Plan.Phase.Item.Course cdcdat = cdats.get(index);
        // Before each course's request, shows the course name with a waiting status in the shared
        // notification slot.
        Notification notification = new NotificationCompat.Builder(this, "channel_hiyd_message")
                .setContentTitle("下载" + cdcdat.name)
                .setContentText("等待连接")
                .setSmallIcon(R.mipmap.logo_small).build();
        if(nm != null) nm.notify(ID, notification);

        // Builds, for example, courseId 12 and cday 3 into DOMAIN +
        // "/course/getDayInfo.do?courseId=12&day=3", with both values encoded as query parameters.
        String baseUrl = HiApplication.DOMAIN + "/course/getDayInfo.do";
        HttpUrl.Builder builder = HttpUrl.parse(baseUrl).newBuilder();
        builder.addQueryParameter("courseId", String.valueOf(cdcdat.courseId));
        builder.addQueryParameter("day", String.valueOf(cdcdat.cday));
        Request request = new Request.Builder().url(builder.build()).build();
        ResponseStringCallback callback = new ResponseStringCallback() {
            @Override public void onResponse(String body) throws Exception {
                CourseDetailResponse response = CourseDetailPresenter.createCourseDetailData(body);
                if(response!= null && response.data != null) {
                    final CourseDetail courseDetail = response.data;
                    // This listener ties DownloadResource's outcome back to the chain.
                    DownloadResource.ProgressListener listener = new DownloadResource.ProgressListener() {
                        private long time;
                        @Override
                        public void onProgress( int process, String file) {
                            // time holds the moment of the first progress callback and is never
                            // reset, so updates are held back only during the first 500 ms; after
                            // that, every callback refreshes the notification.
                            if(time == 0) {
                                time = System.currentTimeMillis();
                            }
                            if((System.currentTimeMillis() - time) > 500) {
                                updateProgress(process);
                            }
                        }

                        @Override public void onStart() {
                        }

                        // Error and completion both move on to the next course, so one failed
                        // course does not stop the remaining ones.
                        @Override public void onError() {
                            download(cdats, index + 1);
                        }

                        @Override public void onComplete() {
                            download(cdats, index + 1);
                        }

                        @Override public void onError(int num) {

                        }
                    };
                    //cache movements
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                for (CourseDetail.CourseDay day : courseDetail.getCourseDays()) {
                                    for (ExerciseGroup group : day.getExerciseGroups()) {
                                        Exercise exercise = group.getExercise();
                                        if (exercise == null) continue;
                                        Glide.with(BaseApplication.app).load(exercise.getPic()).preload();
                                    }
                                }
                                Glide.with(BaseApplication.app).load(courseDetail.getPic()).preload();
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    // downloadAll starts the DownloadResource thread for every day of the course
                    // (day -1); its callbacks then arrive on that thread or its pool threads.
                    new DownloadResource(listener).downloadAll(courseDetail);
                }
            }

            // On a network failure this course is skipped and the chain moves on to the next one.
            @Override public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                download(cdats, index + 1);
            }
        };
        new OKHttp.Builder(DownloadPlanResourceService.this).cacheType(4).build().enqueue(request, callback);
    }

	/**
	 * For example, process 40 gives the title "下载中(40%)" and a determinate bar filled to 40 of
	 * 100.
	 */
	private void updateProgress(int process) {
		Notification notification = new NotificationCompat.Builder(this, "channel_hiyd_message")
			.setContentTitle("下载中("+process+"%)")
			.setProgress(100, process, false)
			.setSmallIcon(R.mipmap.logo).build();
		if(nm != null) nm.notify(ID, notification);
	}

	/**
	 * Left empty here; the subclass overrides it, calls this first, and then dispatches the
	 * intent.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

	}
}
