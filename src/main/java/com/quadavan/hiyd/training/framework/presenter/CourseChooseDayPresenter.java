/*
 * Backs the page where a user picks a course day and looks at or swaps its exercises. loadData
 * starts two independent requests. The summary is parsed off the main thread into one row per day,
 * and the full course detail is kept in mCourseDetail. tryRenderView draws only once the rows and
 * the summary both exist and no render has been counted. selectDay picks the day the exercise
 * actions work on, and setCourseExtInfo supplies the custom choices that a swap updates.
 */
package com.quadavan.hiyd.training.framework.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.CourseNewPhase;
import com.quadavan.hiyd.training.db.remote.CourseDetail;
import com.quadavan.hiyd.training.db.remote.CourseDetailResponse;
import com.quadavan.hiyd.training.db.remote.CourseDetailSimple;
import com.quadavan.hiyd.training.db.remote.CourseDetailSimpleResponse;
import com.quadavan.hiyd.training.db.remote.CourseExtInfo;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.framework.bs.CourseBusiness;
import com.quadavan.hiyd.training.framework.model.TrainingModel;
import com.quadavan.hiyd.training.framework.view.ICourseChooseDayView;
import com.quadavan.hiyd.training.view.CircleDLProgressView;
import com.quadavan.library.net.ResponseStringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.androidannotations.api.BackgroundExecutor;

public class CourseChooseDayPresenter extends BasePresenter<ICourseChooseDayView> {
    TrainingModel model;
    CourseBusiness courseBusiness;

    CourseDetail mCourseDetail;
    CourseDetailSimple courseDetailSimple;
    CourseExtInfo mCourseExtInfo;

    List<ViewItemData> mItems = new ArrayList<>();
    /**
     * One-based day number, so a day of 3 reads index 2 of the course days.
     */
    int selectDay = 1;
    /**
     * Stays 0 until countPresenterRender is called, and any higher value stops tryRenderView from
     * drawing.
     */
    int renderCounter = 0;

    public CourseChooseDayPresenter(Context ctx,ICourseChooseDayView view) {
        super(ctx,view);
        model = new TrainingModel();
        courseBusiness  = new CourseBusiness(ctx);
    }

    public void loadData(long courseId,String detailUrl){
        ResponseStringCallback callback = new ResponseStringCallback(){

            @Override
            public void onResponse(final String response) throws Exception {
                // JSON parsing and row building run on a background thread; their results are then
                // stored in mItems and courseDetailSimple.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        CourseDetailSimpleResponse detailSimpleResponse = JSON.parseObject(response, CourseDetailSimpleResponse.class);
                        if(detailSimpleResponse==null || detailSimpleResponse.data==null)
                            return;

                        List<ViewItemData> viewItemDatas = new ArrayList<ViewItemData>();

                        List<CourseDetailSimple.CourseDay> courseDays = detailSimpleResponse.data.courseDays;
                        if (courseDays != null && courseDays.size() > 0) {
                            for (int i = 0; i < courseDays.size(); i++) {
                                // Days with no exercise groups get no row, so row positions can
                                // differ from day numbers: if day 2 has no groups, the second row
                                // holds day 3.
                                if (courseDays.get(i).exerciseGroups == null) {
                                    continue;
                                }

                                CourseNewPhase newPhase = new CourseNewPhase();
                                newPhase.dataInfo = courseDays.get(i).dayInfo;
                                newPhase.exerciseGroups = courseDays.get(i).exerciseGroups;
                                viewItemDatas.add(new ViewItemData(2, newPhase));
                            }
                        }
                        mItems = viewItemDatas;
                        courseDetailSimple = detailSimpleResponse.data;
                        tryRenderView();
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        };
        model.getTrainingSimple(mContext,courseId, HiApplication.USER_GENDER,callback);
        // The whole detail, which opening and swapping an exercise read.
        model.getTrainingPlan(mContext, courseBusiness.getCourseDetailUrl(courseId, detailUrl), new ResponseStringCallback() {
            @Override
            public void onResponse(String response) throws Exception {
                CourseDetailResponse courseResponse = CourseDetailPresenter.createCourseDetailData(response);
                if (courseResponse != null) {
                    mCourseDetail = courseResponse.data;
                }
            }
        });
    }

    public void setCourseExtInfo(CourseExtInfo courseExtInfo){
        mCourseExtInfo = courseExtInfo;
    }

    /**
     * 多个地方调用这个view，有可能都调用renderToRecycleView这个方法刷新ui会导致闪烁
     * 所以设置个计数器每次调用都加一
     */
    public void countPresenterRender() {
        renderCounter ++;
    }

    public void tryRenderView(){
        // Draws only when the view, the rows and the summary all exist. After onDestroy the view
        // is null, so a summary that arrives late draws nothing.
        if(mView!=null && mItems!=null && courseDetailSimple!=null && renderCounter == 0){
            mView.renderToRecycleView(mItems);
            mView.showHead(courseDetailSimple);
        }
    }

    /**
     * Valid only after the summary has loaded; before that, courseDetailSimple is null.
     */
    public int getDifficulty(){
        return courseDetailSimple.difficulty;
    }

    public void setSelectDay(int day){
        // Values below 1 become 1, so 0 or -2 both select the first day.
        selectDay = day >= 1 ? day : 1;
    }

    public void toImportantExecrisePage(ExerciseGroup group) {
        if(selectDay <= 0){
            return;
        }

        try {
            // Any failure, such as the detail not loaded yet or the day out of range, is swallowed
            // and printed.
            List<ExerciseGroup> exerciseGroups = mCourseDetail.getCourseDays().get(selectDay - 1).getExerciseGroups();
            courseBusiness.toImportantExecrisePage((ArrayList<ExerciseGroup>) exerciseGroups,group);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void playVideo(TextureVideoView videoView, CircleDLProgressView progressView, Exercise exercise) {
        if(courseBusiness != null){
            courseBusiness.playVideo(videoView,progressView,exercise);
        }
    }

    /**
     * Looks in the given day of the full detail for the first group of type 1 whose id equals
     * oldExerciseId, and returns it. Returns null when the detail is not loaded, the day is not
     * positive, there are no days, or nothing matches. The day argument is one-based, is used
     * instead of the selectDay field, and must not exceed the number of days.
     */
    public ExerciseGroup notifyChangeExecriseForChoosePage(int selectDay, String oldExerciseId, long newExerciseId){
        if(mCourseDetail == null){
            return null;
        }

        List<CourseDetail.CourseDay> courseDays = new ArrayList<CourseDetail.CourseDay>();
        courseDays = model.getCourseDays(mContext, mCourseDetail);
        if( courseDays == null || courseDays.size() <= 0 || selectDay <= 0){
            return null;
        }

        List<ExerciseGroup> exerciseGroups = courseDays.get(selectDay - 1).getExerciseGroups();
        if(exerciseGroups != null){
            for(int i = 0; i< exerciseGroups.size(); i++) {
                ExerciseGroup exerciseGroup = exerciseGroups.get(i);
                if(exerciseGroup.id.equals(oldExerciseId) && exerciseGroup.type == 1){
                    if(mCourseExtInfo!=null && mCourseExtInfo.currentCustom!=null){
                        // The custom id changes only when the custom list has one entry per group,
                        // so position i refers to the same group in both; otherwise the match is
                        // returned with no custom change.
                        if(mCourseExtInfo.currentCustom.size() == exerciseGroups.size()) {
                            mCourseExtInfo.changeCustomId(exerciseGroup, i, newExerciseId);
                        }
                    }
                    return exerciseGroup;
                }
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // After the base clears the view and context, the loaded data and helpers are dropped as
        // well.
        super.onDestroy();
        model = null;
        courseDetailSimple = null;
        mCourseDetail = null;
        mCourseExtInfo = null;
        courseBusiness = null;
        mItems.clear();
        mItems = null;
    }
}
