/*
 * Loads one fitness test course by id and turns it into keyed rows for a recycler view: a course
 * phase row (key 2), then rows for recent participants (key 3) and score posts (key 4) that are
 * patched in place or appended later. loadData caches the detail in physicalFitness and then
 * chains loadJoins, so the participant row arrives after the phase row. joinPlan, downloadCourse
 * and checkCourseDayNeedDL all read that cached detail. mItems mirrors the view's rows so that
 * later callbacks can find a row by key and pass its index to the view. Other methods start
 * activities, delegate to CourseBusiness, or post a PFJoinAndQuitEvent after a status change.
 */
package com.quadavan.hiyd.training.framework.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quadavan.hiyd.common.social.Utils;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.DownloadResource;
import com.quadavan.hiyd.training.activity.PhysicalFitnessActivity_;
import com.quadavan.hiyd.training.activity.VideoPFActivity_;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.CoursePhase;
import com.quadavan.hiyd.training.db.local.JoinPeoples;
import com.quadavan.hiyd.training.db.local.PFTestPostRecord;
import com.quadavan.hiyd.training.db.remote.DayInfo;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.PFEnter;
import com.quadavan.hiyd.training.db.remote.PFTestRecord;
import com.quadavan.hiyd.training.db.remote.PhysicalFitness;
import com.quadavan.hiyd.training.db.remote.TrainingJoinPeople;
import com.quadavan.hiyd.training.db.remote.TrainingPosts;
import com.quadavan.hiyd.training.event.PFJoinAndQuitEvent;
import com.quadavan.hiyd.training.fragment.PFTestRecordFragment_;
import com.quadavan.hiyd.training.framework.bs.CourseBusiness;
import com.quadavan.hiyd.training.framework.model.PhysicalFitnessModel;
import com.quadavan.hiyd.training.framework.view.IPFInfoView;
import com.quadavan.hiyd.training.framework.view.IPFView;
import com.quadavan.hiyd.training.framework.view.IView;
import com.quadavan.hiyd.training.framework.view.base.IRecyclerViewOpt;
import com.quadavan.hiyd.training.view.CircleDLProgressView;
import com.quadavan.hiyd.training.view.TrainingDLProgressView;
import com.quadavan.library.activity.PageFrameActivity;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.net.extend.ResponseListDataCallBack;
import com.quadavan.library.net.extend.ResponsePageCallBack;
import com.quadavan.library.widget.StatefulLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PhysicalFitnessPresenter extends BasePresenter<IView> {
    /**
     * Rows in the same order as the view's list; each index here is passed to notifyItemChanged
     * and notifyItemInserted, so it must stay in step with the adapter.
     */
    List<ViewItemData> mItems = new ArrayList<>();
    PhysicalFitnessModel model = new PhysicalFitnessModel();
    /**
     * Set to null in onDestroy, so methods that delegate to it must not run after destruction.
     */
    CourseBusiness courseBusiness;

    public PhysicalFitnessPresenter(Context ct, IView view) {
        super(ct, view);
        courseBusiness = new CourseBusiness(ct);
    }

    /**
     * The StatefulLayout goes to the callback, whose super.onResponse call runs before the rows
     * are built.
     */
    public void loadData(StatefulLayout statefulLayout, long cid) {
        model.detail(mContext, cid, new ResponseListDataCallBack<PhysicalFitness>(statefulLayout) {
            @Override
            public void onResponse(int code, PhysicalFitness response) {
                super.onResponse(code, response);
                if (response != null) {
                    // Cached so that joinPlan, downloadCourse and checkCourseDayNeedDL can use the
                    // detail without another request.
                    physicalFitness = response;
                    List<ViewItemData> items = new ArrayList<>();
                    // All exercise groups are wrapped in one phase, and exercisesNumber counts
                    // groups, not exercises: three groups give exercisesNumber 3.
                    CoursePhase coursePhase = new CoursePhase();
                    coursePhase.dataInfo = new DayInfo();
                    coursePhase.exerciseGroups = new ArrayList<>();
                    coursePhase.exerciseGroups.addAll(response.getExecriseGroups());
                    coursePhase.dataInfo.exercisesNumber = coursePhase.exerciseGroups.size();
                    // key 2: course phase item
                    ViewItemData viewItemData = new ViewItemData(2, coursePhase);
                    items.add(viewItemData);

                    // Replacing mItems drops any earlier key 3 or key 4 rows, which matches the
                    // fresh list the view receives next.
                    mItems.clear();
                    mItems.addAll(items);
                    ((IPFView) mView).rendToView(response);
                    mView.renderToRecycleView(items);
                }
                // This runs outside the null check, so participants are requested even when the
                // detail is null; with mItems empty, the key 3 row is then inserted at position 0.
                loadJoins(cid);
            }
        });
    }

    /**
     * A null or empty user list leaves both mItems and the view unchanged.
     */
    public void loadJoins(long cid) {
        model.latestFinishedPeople(mContext, cid, new ResponseCallback<TrainingJoinPeople>() {
            @Override
            public void onResponse(int code, TrainingJoinPeople response) throws Exception {
                if (mItems == null || response == null || response.users == null || response.users.isEmpty()) {
                    return;
                }
                boolean isRefresh = false;
                // Only the first key 3 row is replaced; its new value is pushed to the view at the
                // same index.
                for (int i = 0; i < mItems.size(); i++) {
                    ViewItemData viewItemData = mItems.get(i);
                    // key 3: joined people item
                    if (viewItemData.key == 3) {
                        JoinPeoples joinPeoples = new JoinPeoples();
                        joinPeoples.users = response.users;
                        joinPeoples.totalCard = response.totalCard;
                        viewItemData.value = joinPeoples;
                        ((IRecyclerViewOpt) mView).notifyItemChanged(viewItemData, i);
                        isRefresh = true;
                        break;
                    }
                }
                if (!isRefresh) {
                    JoinPeoples joinPeoples = new JoinPeoples();
                    joinPeoples.users = response.users;
                    joinPeoples.totalCard = response.totalCard;
                    ViewItemData finalViewItemData = new ViewItemData(3, joinPeoples);

                    ((IRecyclerViewOpt) mView).notifyItemInserted(finalViewItemData, mItems.size());
                    mItems.add(finalViewItemData);
                }
            }
        });
    }

    /**
     * The anonymous callback overrides nothing, so paging, refresh state and layout state are
     * handled entirely by ResponsePageCallBack with the given helper and layout. The id is a
     * String here, unlike the other loaders.
     */
    public void loadJoinScorePage(String cid, long lastId, TimelinePtrHelper timelinePtrHelper, StatefulLayout statefulLayout) {
        model.latestFinishedPostPage(mContext, cid, lastId, new ResponsePageCallBack<TrainingPosts, TimelinePtrHelper>(timelinePtrHelper, statefulLayout) {

        });
    }

    /**
     * Every post becomes a PFTestPostRecord holding its user, totalScore and content. The result
     * replaces the first key 4 row, or is appended as a new one, in the same way as in loadJoins.
     */
    public void loadJoinScores(long cid) {
        model.latestFinishedPost(mContext, cid, new ResponseCallback<TrainingPosts>() {
            @Override
            public void onResponse(int code, TrainingPosts response) throws Exception {
                if (mItems == null || response == null || response.posts == null || response.posts.isEmpty()) {
                    return;
                }
                boolean isRefresh = false;
                for (int i = 0; i < mItems.size(); i++) {
                    ViewItemData viewItemData = mItems.get(i);
                    // key 4: score comments item
                    if (viewItemData.key == 4) {
                        List<PFTestPostRecord> posts = new ArrayList<>();
                        for (TrainingPosts.Post post : response.posts) {
                            PFTestPostRecord joinPeoples = new PFTestPostRecord();
                            joinPeoples.user = post.user;
                            joinPeoples.score = post.totalScore;
                            joinPeoples.replyContent = post.content;
                            posts.add(joinPeoples);
                        }
                        viewItemData.value = posts;
                        ((IRecyclerViewOpt) mView).notifyItemChanged(viewItemData, i);
                        isRefresh = true;
                        break;
                    }
                }
                if (!isRefresh) {
                    List<PFTestPostRecord> posts = new ArrayList<>();
                    for (TrainingPosts.Post post : response.posts) {
                        PFTestPostRecord joinPeoples = new PFTestPostRecord();
                        joinPeoples.user = post.user;
                        joinPeoples.score = post.totalScore;
                        joinPeoples.replyContent = post.content;
                        posts.add(joinPeoples);
                    }
                    ViewItemData finalViewItemData = new ViewItemData(4, posts);
                    ((IRecyclerViewOpt) mView).notifyItemInserted(finalViewItemData, mItems.size());
                    mItems.add(finalViewItemData);
                }
            }
        });
    }

    /**
     * Without a cached detail it fetches the detail and calls itself again once the response
     * arrives; a null response ends there, and onFinish never runs.
     */
    public void joinPlan(Runnable onFinish, long cid) {
        if (physicalFitness == null) {
            model.detail(mContext, cid, new ResponseCallback<PhysicalFitness>() {
                @Override
                public void onResponse(int code, PhysicalFitness response) {
                    if (response != null) {
                        physicalFitness = response;
                        joinPlan(onFinish, cid);
                    }
                }
            });
            return;
        }
        // onFinish runs before the video activity starts and runs even when the exercise groups
        // are null.
        if (onFinish != null) {
            onFinish.run();
        }
        if (mContext == null) return;
        // The cast requires getExecriseGroups to return an ArrayList, or a ClassCastException is
        // thrown.
        if (physicalFitness.getExecriseGroups() != null)
        VideoPFActivity_.intent(mContext).groups((ArrayList<ExerciseGroup>) physicalFitness.getExecriseGroups()).relaxGroupss(physicalFitness.getRelaxGroups()).pic(physicalFitness.pic).cid(cid).start();

    }

    public void showMytest(long cid) {
        if (mContext == null) return;
        // The generic frame activity picks the fragment to host from the "fragmentClassName" extra
        // and receives the course id as "cid".
        Intent intent = new Intent(mContext, PageFrameActivity.class);
        intent.putExtra("fragmentClassName", PFTestRecordFragment_.class.getName());
        intent.putExtra("cid", cid);
        mContext.startActivity(intent);
    }

    public void loadTestRecord() {
        model.myRecords(mContext, new ResponseCallback<PFTestRecord>() {
            @Override
            public void onResponse(int code, PFTestRecord response) throws Exception {
                List<ViewItemData> items = new ArrayList<>();
                // Every record becomes a key 0 row in response order. A null response or null
                // records leave the list empty.
                if (response != null && response.records != null) {
                    for (Object record : response.records) {
                        items.add(new ViewItemData(0, record));
                    }
                }
                // The view must also implement IPFInfoView; the picture is rendered only for a
                // non-null response, while the list is always rendered, even if empty.
                if (response != null) ((IPFInfoView) mView).renderByPFInfo(response.pic);
                mView.renderToRecycleView(items);
            }
        });
    }

    public void toPFDetail() {
        // The course id and entry object for the detail screen both come from the response's obj,
        // and nothing opens when either is null.
        model.getPhysicalFitness(mContext, new ResponseCallback<PFEnter>() {
            @Override
            public void onResponse(int code, PFEnter response) throws Exception {
                if (response != null && response.obj != null)
                    PhysicalFitnessActivity_.intent(mContext).cid(response.obj.id).enterSub(response.obj).start();
            }
        });
    }

    /**
     * Null until a detail response arrives through loadData or joinPlan.
     */
    PhysicalFitness physicalFitness;

    public void showPFTestRusult(long cid) {
        courseBusiness.showPFTestRusult(null, cid);
    }


    public void toImportantExecrisePage(ExerciseGroup exercise) {
        if (mItems != null)
            for (ViewItemData itemData : mItems) {
                // Every key 2 row holding a CoursePhase triggers a call; loadData builds exactly
                // one such row.
                if (itemData.key == 2 && itemData.value instanceof CoursePhase) {
                    courseBusiness.toImportantExecrisePage((ArrayList<ExerciseGroup>) ((CoursePhase) itemData.value).exerciseGroups, exercise);
                }
            }
    }

    public void playVideo(TextureVideoView textureVideoView, CircleDLProgressView mAudioProgressView, Exercise exercise) {
        courseBusiness.playVideo(textureVideoView, mAudioProgressView, exercise);
    }

    public void share() {
        // The context is cast to Activity, so the presenter must be created with an Activity
        // context here.
        Utils.share((Activity) mContext, "体适能测试", "体适能测试分享链接！", "http://url", "http://image");
    }

    public void joinOrQuitTest(int status, Runnable onFinish) {
        // The status is passed to the model unchanged. On a response, onFinish (which must be
        // non-null) runs first, and then the event is posted for other subscribers.
        model.updateUserStatus(mContext, new ResponseCallback<Void>() {
            @Override
            public void onResponse(int code, Void response) throws Exception {
                onFinish.run();
                EventBus.getDefault().post(new PFJoinAndQuitEvent());
            }
        }, status);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // downloadResource exists only if downloadCourse has run.
        if(downloadResource != null) downloadResource.destory();
        courseBusiness.onDestroy();
        courseBusiness = null;
    }

    DownloadResource downloadResource;

    /**
     * Does nothing until the detail is cached. Each call replaces downloadResource, so onDestroy
     * only releases the latest one.
     */
    public void downloadCourse(final TrainingDLProgressView trainingDLProgressView, final Runnable onfinish) {

        if (physicalFitness == null) {
            return;
        }
        DownloadResource.ProgressListener progressListener = new DownloadResource.ProgressListener() {
            @Override
            public void onProgress(int progress, String name) {
                trainingDLProgressView.setProgress(progress);
            }

            @Override
            public void onComplete() {
                trainingDLProgressView.showToastAndClose("");
                if (onfinish != null) onfinish.run();
            }

            @Override
            public void onStart() {
                trainingDLProgressView.show();

            }

            @Override
            public void onError() {
                // Only the error path goes through the view's post, which queues the toast on the
                // view's UI thread; the other callbacks touch the view directly.
                trainingDLProgressView.post(new Runnable() {
                    @Override
                    public void run() {
                        trainingDLProgressView.showToastAndClose("不需要下载");
                    }
                });
            }
        };
        downloadResource = new DownloadResource(progressListener);
        ArrayList<DownloadResource.Resource> resources = physicalFitness.getDLResources();
        // Only resources that the filter reports as needed are downloaded.
        ArrayList<DownloadResource.Resource> needDownloadResources = downloadResource.getNeedDownloadResources(resources);
        downloadResource.download(needDownloadResources);

    }

    /**
     * Returns true while the detail is not loaded, and false only when the filtered list is null
     * or empty. For example, three resources with none missing give false.
     */
    public boolean checkCourseDayNeedDL() {
        if (physicalFitness == null) return true;
        // A DownloadResource with a null listener is used here only to filter resources; it is not
        // kept or released.
        ArrayList<DownloadResource.Resource> resources = new DownloadResource(null).getNeedDownloadResources(physicalFitness.getDLResources());
        if (resources == null || resources.isEmpty()) {
            return false;
        }
        return true;
    }
}
