/*
 * Loads the test for a plan and stage, caches it in test and renders it. The other methods work
 * from that cache: startCourse passes its groups to the video activity, and checkCourseDayNeedDL
 * and downloadCourse derive a resource list from the groups through getResources. playVideo
 * delegates to CourseBusiness. Until loadData has succeeded, startCourse does nothing and the
 * download checks see an empty list. onDestroy stops a running download and tears down
 * CourseBusiness.
 */
package com.quadavan.hiyd.training.framework.presenter;

import android.content.Context;

import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.DownloadResource;
import com.quadavan.hiyd.training.activity.VideoActivity_;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.FileInfo;
import com.quadavan.hiyd.training.db.remote.NewStepTest;
import com.quadavan.hiyd.training.framework.bs.CourseBusiness;
import com.quadavan.hiyd.training.framework.model.NewStepTestModel;
import com.quadavan.hiyd.training.framework.view.INewStepTestView;
import com.quadavan.hiyd.training.view.CircleDLProgressView;
import com.quadavan.hiyd.training.view.TrainingDLProgressView;
import com.quadavan.library.net.extend.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class NewStepTestPresenter extends BasePresenter<INewStepTestView> {

    public NewStepTestPresenter(Context context, INewStepTestView mView) {
        super(context, mView);
        // Created here and set to null in onDestroy; playVideo checks for null, so calls after
        // destroy are ignored.
        courseBusiness = new CourseBusiness(context);
        model = new NewStepTestModel();
    }

    CourseBusiness courseBusiness;
    NewStepTestModel model;
    /**
     * Last non-null test response; null until loadData succeeds, and replaced on each later
     * success.
     */
    NewStepTest test;

    public void loadData(long planId,long stageId){
        model.getTest(mContext, planId, stageId, new ResponseCallback<NewStepTest>() {
            @Override
            public void onResponse(int status, NewStepTest response) throws Exception {
                if(response != null){
                    test = response;
                    mView.renderToView(response);
                    List<ViewItemData> list = new ArrayList<>();
                    if(response.exerciseGroups != null) {
                        for(ExerciseGroup group : response.exerciseGroups){
                            // Only type 1 groups are listed, while startCourse still hands every
                            // group to the video activity.
                            if(group.type == 1)
                                list.add(new ViewItemData(0,group));
                        }
                    }
                    mView.renderToRecycleView(list);
                }
            }
        });
    }

    public void playVideo(final TextureVideoView videoView, final CircleDLProgressView progressView, final Exercise cTrainingItem){
        if(courseBusiness != null)
            courseBusiness.playVideo(videoView, progressView, cTrainingItem);
    }

    public void startCourse(long joinId, int planDay){
        // Nothing starts before a test has been loaded.
        if(test == null)
            return;
        VideoActivity_.intent(mContext)
                .exerciseGroups(test.exerciseGroups)
                .joinId(joinId)
                .planTestId(test.id)
                .phase(planDay)
                .feelConfig(test.feelConfig)
                .statusConfig(test.statusConfig)
                .start();
    }

    /**
     * Kept so onDestroy can stop it; each downloadCourse call replaces it with a new instance.
     */
    DownloadResource downloadResource;

    /**
     * Maps download events onto the progress view: start shows it, progress sets the total, and
     * completion closes it before running onfinish if one was given. The error path posts a
     * Runnable through the view to close it with a message. Only the resources that
     * getNeedDownloadResources reports as needed are passed to download.
     */
    public void downloadCourse(final TrainingDLProgressView trainingDLProgressView, final Runnable onfinish){
        DownloadResource.ProgressListener listener = new DownloadResource.ProgressListener() {
            @Override
            public void onProgress(int total, String url) {
                trainingDLProgressView.setProgress(total);
            }

            @Override
            public void onComplete() {
                trainingDLProgressView.showToastAndClose("");
                if(onfinish != null){
                    onfinish.run();
                }
            }

            @Override
            public void onStart() {
                trainingDLProgressView.show();
            }

            @Override
            public void onError() {
                trainingDLProgressView.post(new Runnable() {
                    @Override
                    public void run() {
                        trainingDLProgressView.showToastAndClose("不需要下载");
                    }
                });
            }
        };
        downloadResource = new DownloadResource(listener);
        ArrayList<DownloadResource.Resource> list = getResources();
        ArrayList<DownloadResource.Resource> need = downloadResource.getNeedDownloadResources(list);
        downloadResource.download(need);
    }

    public boolean checkCourseDayNeedDL(){
        // No listener is needed here because this only asks what is missing and never downloads; a
        // null or empty need list gives false.
        DownloadResource dl = new DownloadResource(null);
        ArrayList<DownloadResource.Resource> all = getResources();
        ArrayList<DownloadResource.Resource> need = dl.getNeedDownloadResources(all);
        if(need != null && !need.isEmpty()){
            return true;
        } else {
            return false;
        }
    }

    /**
     * For each group it adds the comment file, then the exercise's video, audio and detail video,
     * skipping any that are null. It returns an empty list when no test or no groups are loaded.
     */
    ArrayList<DownloadResource.Resource> getResources(){
        ArrayList<DownloadResource.Resource> all = new ArrayList<>();
        if(test == null || test.exerciseGroups == null)
            return all;
        for (ExerciseGroup group : test.exerciseGroups) {
            if (group.commentFile != null)
                DownloadResource.addResource(all, group.commentFile);
            Exercise exercise = group.getExercise();
            if (exercise != null) {
                FileInfo video = exercise.getVideoFile();
                if (video != null)
                    DownloadResource.addResource(all, video);
                FileInfo audio = exercise.audio;
                if (audio != null)
                    DownloadResource.addResource(all, audio);
                FileInfo videoDetail = exercise.getDetailVideoFile();
                if(videoDetail != null)
                    DownloadResource.addResource(all, videoDetail);
            }
        }
        return all;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(downloadResource != null)
            downloadResource.destory();
        courseBusiness.onDestroy();
        courseBusiness = null;
    }
}
