/*
 * Drives the start-course screen by chaining requests and keeping shared course state for the
 * view. loadCourseExtInfoForDay fetches the extension info, stores it, then calls loadData with
 * its dayUrl. loadData parses the day plan on a BackgroundExecutor task, builds mItems and calls
 * tryRenderView. Once the view is ready, tryRenderView renders and starts two background loads:
 * join people, which updates or appends a key-3 item, and the full course detail, which fills
 * mCourseDetail and enables the toolbar. Most later actions read mCourseDetail or mDayCourseDetail
 * and pass them to CourseBusiness, and these fields are written from background tasks.
 */
package com.quadavan.hiyd.training.framework.presenter;

import android.app.Activity;
import android.content.Context;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.training.DownloadResource;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.CoursePhase;
import com.quadavan.hiyd.training.db.local.JoinPeoples;
import com.quadavan.hiyd.training.db.remote.Course;
import com.quadavan.hiyd.training.db.remote.CourseDetail;
import com.quadavan.hiyd.training.db.remote.CourseDetailResponse;
import com.quadavan.hiyd.training.db.remote.CourseExtInfo;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.TrainingJoinPeople;
import com.quadavan.hiyd.training.db.remote.TrainingPosts;
import com.quadavan.hiyd.training.framework.bs.CourseBusiness;
import com.quadavan.hiyd.training.framework.model.TrainingModel;
import com.quadavan.hiyd.training.framework.view.ICourseStartView;
import com.quadavan.hiyd.training.framework.view.IPlanView;
import com.quadavan.hiyd.training.framework.view.base.IAfterView;
import com.quadavan.hiyd.training.framework.view.base.IRecyclerViewOpt;
import com.quadavan.hiyd.training.view.CircleDLProgressView;
import com.quadavan.hiyd.training.view.TrainingDLProgressView;
import com.quadavan.library.helper.TimelinePtrHelper;
import com.quadavan.library.log.ClickLog;
import com.quadavan.library.net.ResponseStringCallback;
import com.quadavan.library.net.extend.ResponseCallback;
import com.quadavan.library.net.extend.ResponsePageCallBack;
import com.quadavan.library.widget.StatefulLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.androidannotations.api.BackgroundExecutor;

public class StartCoursePresenter extends BasePresenter<ICourseStartView> {

    /**
     * Set only through setCourseExtInfo; if it is still null when the ext-info request finishes,
     * the empty view is shown.
     */
    CourseExtInfo mCourseExtInfo;
    /**
     * Full course detail filled by loadCourseDetail; start, quit, download and change-exercise
     * actions need it.
     */
    CourseDetail mCourseDetail;
    /**
     * Single-day plan parsed from the ext info's dayUrl; only its first course day is shown.
     */
    CourseDetail mDayCourseDetail;
    /**
     * Items rendered by the view: key 2 holds the day's CoursePhase and key 3 holds JoinPeoples;
     * the list is refilled in place and never replaced.
     */
    List<ViewItemData> mItems = new ArrayList<>();
    TrainingModel model;
    CourseBusiness courseBusiness;

    long mCid = 0;
    String mDetailUrl = "";
    /**
     * Taken from currentIndex after setCourseExtInfo has run, so a server value of 0 arrives here
     * as 1.
     */
    int mDay = 1;//当前播放的天数

    public StartCoursePresenter(Context context, ICourseStartView mView) {
        super(context, mView);
        model = new TrainingModel();
        courseBusiness = new CourseBusiness(context);
    }

    /**
     * 获取课程的某一天的信息
     *
     * @param cid
     * @param url
     */
    public void loadCourseExtInfoForDay(long cid, String url) {
        final long fCid = cid;
        mCid = cid;
        // Kept so tryRenderView can later load the full course without the caller passing the url
        // again.
        mDetailUrl = courseBusiness.getCourseDetailUrl(mCid, url);

        model.courseGetExtInfo(mContext, fCid, new ResponseCallback<CourseExtInfo>() {

            @Override
            public void onResponse(int statusCode, CourseExtInfo response) throws Exception {
                // Must run before currentIndex is read on the next line, because it rewrites 0 to
                // 1.
                setCourseExtInfo(response);
                mDay = response.currentIndex;
                loadData(response.dayUrl);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // A failed or empty response leaves mCourseExtInfo null, which shows the empty
                // view; if an earlier call already stored ext info, a later failure shows nothing.
                if (mCourseExtInfo == null && mView != null)
                    mView.renderEmpty();
            }
        });
    }

    public int getCurrentGenDay() {
        if (mCourseExtInfo != null)
            return mCourseExtInfo.currentIndex;
        // 0 only before ext info arrives, since stored values are at least 1 whenever the server
        // sent 0.
        return 0;
    }

    /**
     * 训练计划的网络请求和 课程用户动态的网络请求 结束后 都调用一次 UI渲染检测
     */
    public void tryRenderView() {
        // The view must implement IAfterView; until it reports ready, nothing is rendered and no
        // follow-up request is started.
        if (!((IAfterView) mView).isAfterView()) return;
        if (mItems != null && mDayCourseDetail != null) {
            mView.showStatbar(mDayCourseDetail);
            // mCourseExtInfo is already set here when the chain started in
            // loadCourseExtInfoForDay, because loadData is only called after setCourseExtInfo.
            mView.showFinishTimes(mDayCourseDetail.getDayCount(), mCourseExtInfo.finishedTimes);
            mView.renderToRecycleView(mItems);
            // Each successful render starts both follow-up loads, so rendering again repeats the
            // join and full-detail requests.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (mDayCourseDetail != null)
                        loadJoins(mCid, mDay);
                }
            });
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    loadCourseDetail(mDetailUrl);
                }
            });
        }
    }

    public void loadData(String url) {
        ResponseStringCallback callback = new ResponseStringCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mView != null)
                    mView.renderEmpty();
            }

            @Override
            public void onResponse(final String arg0) throws Exception {
                // Parsing runs on a background task, and the parsed detail is written into shared
                // fields from that thread.
                BackgroundExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        CourseDetailResponse ret = CourseDetailPresenter.createCourseDetailData(arg0);
                        if (ret == null || ret.data == null) return;
                        CourseDetail courseDetail = ret.data;
                        // 只显示第一天的训练数据
                        mDayCourseDetail = courseDetail;

                        // Both details are filled because mCourseDetail may already be loaded from
                        // an earlier round; fillExtInfo skips whichever is still null.
                        fillExtInfo(mDayCourseDetail);
                        fillExtInfo(mCourseDetail);

                        initViewDataForStartTraining(mDayCourseDetail);
                    }
                });
            }

        };

        // A null url sends no request, so neither items nor the empty view are produced.
        if (url != null)
            model.getTrainingPlan(mContext, url, callback);
    }


    /**
     * Builds at most one item: a key-2 CoursePhase from the first course day, or no items when the
     * detail has no days.
     */
    private void initViewDataForStartTraining(CourseDetail detail) {
        List<ViewItemData> itemDatas = new ArrayList<>();
        List<CourseDetail.CourseDay> courseDays = detail.getCourseDays();
        if (courseDays != null && !courseDays.isEmpty()) {
            CoursePhase dayData = new CoursePhase();
            dayData.dayMinute = detail.dayMinute;
            dayData.dataInfo = courseDays.get(0).dayInfo;
            // The intro video is attached only when the detail's dayIndex is 0.
            if (detail.dayIndex == 0)
                dayData.inVideo = detail.inVideo;
            dayData.exerciseGroups = courseDays.get(0).getExerciseGroups();
            ViewItemData ivdata = new ViewItemData(2, dayData);
            itemDatas.add(ivdata);
        }
        // Cleared and refilled rather than reassigned so that the list the view already holds
        // stays the same object.
        mItems.clear();
        mItems.addAll(itemDatas);
        tryRenderView();
    }

    void fillExtInfo(CourseDetail detail) {
        //填充 动态信息
        if (mCourseExtInfo != null && detail != null) {
            // Does nothing unless both the ext info and the detail are present.
            mCourseExtInfo.prepareCourse(detail);
        }
    }

    /**
     * 获取完整的课程信息
     *
     * @param url
     */
    public void loadCourseDetail(String url) {
        // Failures are ignored, so the toolbar stays unavailable if the full detail never loads.
        ResponseStringCallback callback = new ResponseStringCallback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(final String arg0) throws Exception {
                BackgroundExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        CourseDetailResponse ret = CourseDetailPresenter.createCourseDetailData(arg0);
                        if (ret == null) return;
                        // ret.data is stored even when it is null; fillExtInfo then skips it.
                        mCourseDetail = ret.data;
                        //填充 动态信息
                        fillExtInfo(mCourseDetail);
                        mView.showToolbar();//完整课程信息加载完 才能使用toolbar
                    }
                });
            }
        };
        model.getTrainingPlan(mContext, url, callback);
    }

    public void loadJoins(long cid, int day) {

        // The cid and day arguments are passed after the callback.
        model.latestFinishedPeople(mContext, new ResponseCallback<TrainingJoinPeople>() {

            @Override
            public void onResponse(int statusCode, TrainingJoinPeople trainingJoinPeoples) throws Exception {

                // Nothing changes when the response carries no users.
                if (mItems == null || trainingJoinPeoples == null || mView == null || trainingJoinPeoples.users == null || trainingJoinPeoples.users.isEmpty())
                    return;

                int index = 0;
                boolean hasJoinData = false;

                ViewItemData itemData = null;
                JoinPeoples joins = null;

                // 列表中类型 3 为参与用户
                for (index = 0; index < mItems.size(); index++) {
                    itemData = mItems.get(index);
                    if (itemData.key == 3) {
                        joins = (JoinPeoples) itemData.value;
                        hasJoinData = true;
                        break;
                    }
                }

                if (hasJoinData) {
                    joins.users = trainingJoinPeoples.users;
                    joins.totalCard = trainingJoinPeoples.totalCard;
                    (((IRecyclerViewOpt) mView)).notifyItemChanged(itemData, index);
                } else {
                    joins = new JoinPeoples();
                    joins.users = trainingJoinPeoples.users;
                    joins.totalCard = trainingJoinPeoples.totalCard;
                    itemData = new ViewItemData(3, joins);
                    (((IRecyclerViewOpt) mView)).notifyItemInserted(itemData, mItems.size());
                    mItems.add(itemData);
                }
            }
        }, cid, day);
    }

    public void loadJoinScorePage(String q, long courseId, int day, final TimelinePtrHelper ptrHelper, final StatefulLayout statefulLayout) {
        // Paging, pull-to-refresh and layout state are handled by ResponsePageCallBack with the
        // given helper and layout; no methods are overridden.
        model.latestFinishedPost(mContext, q, courseId, day, new ResponsePageCallBack<TrainingPosts, TimelinePtrHelper>(ptrHelper, statefulLayout) {

        });
    }

    public void setCourseExtInfo(CourseExtInfo courseExtInfo) {
        // A currentIndex of 0 is treated as day 1, for example a fresh course reporting 0 is shown
        // as day 1.
        if (courseExtInfo.currentIndex == 0)
            courseExtInfo.currentIndex = 1;
        this.mCourseExtInfo = courseExtInfo;
    }

    public CourseDetail getCourseDetail() {
        // Prefers the full course and falls back to the single-day plan, which can be used before
        // the full detail loads.
        return mCourseDetail != null ? mCourseDetail : mDayCourseDetail;
    }

    public int getDayCnt() {
        // Reports 1 day until the full course is loaded.
        return mCourseDetail == null ? 1 : mCourseDetail.getDayCount();
    }

    public void quitCourse() {
        if (mCourseDetail == null) return;
        try {
            // Uses the detail's own ext info for the day and 0 when it has none; any exception is
            // swallowed so logging cannot stop the quit call below.
            ClickLog.e("user_quit_training", String.format("id=%d&gender=%d&day=%d&name=%s", mCourseDetail.id, HiApplication.USER_GENDER, mCourseDetail.courseExtInfo != null ? mCourseDetail.courseExtInfo.currentIndex : 0, mCourseDetail.name));
        } catch (Exception e) {
        }

        courseBusiness.quitCourse(mCourseDetail.id);
    }

    public int getDifficulty() {
        // Reads mCourseDetail directly, so it may be called only after the full course has loaded.
        return mCourseDetail.difficulty;
    }

    public void toImportantExecrisePage(ExerciseGroup exerciseGroup) {

        if (mDayCourseDetail == null) return;
        if (mCourseDetail == null) return;

        // 当 mCourseDetail 不是当前天购买的连续课程时 使用 mCourseDetail 会出错
        try {
            List<CourseDetail.CourseDay> courseDays1 = mDayCourseDetail.getCourseDays();
            CourseDetail.CourseDay courseDay1 = courseDays1.get(0);
            List<CourseDetail.CourseDay> courseDays = mCourseDetail.getCourseDays();

            for (CourseDetail.CourseDay courseDay : courseDays) {
                // Days are matched by their dayInfo.day number, not by list position.
                if (courseDay.dayInfo.day == courseDay1.dayInfo.day) {
                    List<ExerciseGroup> exerciseGroups = courseDay.getExerciseGroups();
                    // The cast requires the groups list to be an ArrayList; any Throwable is
                    // printed, and no page is opened.
                    courseBusiness.toImportantExecrisePage((ArrayList<ExerciseGroup>) exerciseGroups, exerciseGroup);
                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void toChangeExecrisePage(ExerciseGroup exerciseGroup) {
        if (mCourseDetail == null) return;
        courseBusiness.toChangeExecrisePage(mCourseDetail, exerciseGroup);

    }

    //### 课程内动作切换
    public void notifyChangeExecrise(int day, String fromExerciseId, long custom_id) {
        // Applied to both copies, and each copy finds the day in its own day list.
        notifyChangeExecrise(mCourseDetail, day, fromExerciseId, custom_id);
        notifyChangeExecrise(mDayCourseDetail, day, fromExerciseId, custom_id);
    }

    public void notifyChangeExecrise(CourseDetail courseDetail, int day, String fromExerciseId, long custom_id) {
        if (courseDetail == null) return;
        List<CourseDetail.CourseDay> courseDays = courseDetail.getCourseDays();
        if (courseDays != null) {

            // day is 1-based; an index past the end falls back to 0. For example, day 3 against
            // the single-day plan of size 1 gives index 2, which becomes 0.
            int index = day - 1;
            if (index >= courseDays.size())
                index = 0;

            List<ExerciseGroup> exerciseGroups = courseDays.get(index).getExerciseGroups();
            if (exerciseGroups != null) {
                for (int i = 0; i < exerciseGroups.size(); i++) {
                    ExerciseGroup exerciseGroup = exerciseGroups.get(i);
                    // Only the first group of type 1 with a matching id is changed, and the method
                    // returns after it.
                    if (exerciseGroup.id.equals(fromExerciseId) && exerciseGroup.type == 1) {
                        if (mCourseExtInfo != null) {
                            // The custom list is created on first use from this day's groups; the
                            // second call, for the other copy, reuses it.
                            if (mCourseExtInfo.currentCustom == null) {
                                mCourseExtInfo.createCustom(exerciseGroups);
                            }
                            // The id is changed only when the custom list has as many entries as
                            // the groups, so position i refers to the same group in both lists.
                            if (mCourseExtInfo.currentCustom != null && mCourseExtInfo.currentCustom.size() == exerciseGroups.size())
                                mCourseExtInfo.changeCustomId(exerciseGroup, i, custom_id);
                        }
                        return;
                    }
                }
            }
        }
    }

    public void startCourse(int day) {
        if (mCourseDetail == null) return;
        // The chosen day is written onto the shared detail before it is passed on, so later
        // readers also see it.
        mCourseDetail.dayIndex = day;
        courseBusiness.startCourse(mCourseDetail);
    }

    public void chooseCourse(String typeName, long categoryId) {
        courseBusiness.chooseCourse(typeName, categoryId, mCourseExtInfo);
    }

    public void changeCoach() {
        // A value of 2 becomes 1 and any other value becomes 2; the new value is saved to prefs
        // before the static field is updated.
        int newGender = HiApplication.COACH_GENDER == 2 ? 1 : 2;
        new UserPrefs_(HiApplication.app).coach().put(newGender);
        HiApplication.COACH_GENDER = newGender;
        if (mCourseDetail != null)
            mCourseDetail.setCoachGender(newGender);

        if (mView != null) {
            (((IPlanView) mView)).changeCoachGender(newGender);
        }
    }

    public void share() {
        CourseDetail course = getCourseDetail();
        if (course == null) return;
        if (mContext == null) return;
        // mContext must be an Activity for this cast.
        CourseDetailPresenter.share((Activity) mContext, course);
    }

    public void playVideo(TextureVideoView video, CircleDLProgressView dlProgressView, Exercise exercise) {
        if (courseBusiness != null)
            courseBusiness.playVideo(video, dlProgressView, exercise);

    }

    public void downloadCourse(int day, TrainingDLProgressView dlProgressView, Runnable joinCourseRunnable) {
        if (courseBusiness != null)
            courseBusiness.downloadCourse(mCourseDetail, day, dlProgressView, joinCourseRunnable);
    }

    public boolean checkCourseDayNeedDL(int day) {
        DownloadResource resourceDownload = new DownloadResource(null);
        // Returns true when at least one resource for that day of mCourseDetail still needs
        // downloading.
        List<DownloadResource.Resource> needDL = resourceDownload.getNeedDownloadResources(resourceDownload.getResourcesByCourse(mCourseDetail, day, true, true));
        return needDL != null && !needDL.isEmpty();
    }

    public void chooseDay(int day, Runnable runnable) {
        // Needs mDayCourseDetail loaded; the runnable runs only when a response arrives.
        model.chooseDay(mContext, mDayCourseDetail.id, day, new ResponseCallback<Void>() {

            @Override
            public void onResponse(int statusCode, Void aVoid) throws Exception {
                if (runnable != null)
                    runnable.run();
            }
        });
    }

    public boolean checkOptionsTips() {
        if (mCourseExtInfo == null) return false;
        // Tips are shown only when showUpgrade is exactly 1, and never before ext info arrives.
        return mCourseExtInfo.showUpgrade == 1;
    }

    public void joinPlan(Course course) {
        courseBusiness.joinPlan(course);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        courseBusiness.onDestroy();
        // Items are cleared after CourseBusiness is shut down, so a view that still holds the list
        // sees it empty.
        mItems.clear();
    }
}
