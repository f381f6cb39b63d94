/*
 * Loads a trial training's detail, shows its header and one list row that wraps all its exercise
 * groups, and hands exercise-level actions to a CourseBusiness helper. The loaded detail is kept
 * in mCourseDetail, which the exercise page methods read and notifyChangeExecrise edits in place,
 * so those calls depend on loadData having succeeded. onDestroy releases the helper, and the
 * presenter is not used after that.
 */
package com.quadavan.hiyd.training.framework.presenter;

import android.content.Context;

import com.quadavan.hiyd.common.widget.TextureVideoView;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.CoursePhase;
import com.quadavan.hiyd.training.db.remote.DayInfo;
import com.quadavan.hiyd.training.db.remote.Exercise;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.TryTrainingDetail;
import com.quadavan.hiyd.training.framework.bs.CourseBusiness;
import com.quadavan.hiyd.training.framework.model.TryTrainingModel;
import com.quadavan.hiyd.training.framework.view.ITryTrainingDetailView;
import com.quadavan.hiyd.training.view.CircleDLProgressView;
import com.quadavan.library.net.extend.ResponseListDataCallBack;
import com.quadavan.library.widget.StatefulLayout;

import java.util.ArrayList;
import java.util.List;

public class TryTrainingDetailPresenter extends BasePresenter<ITryTrainingDetailView> {
    TryTrainingModel model = new TryTrainingModel();
    CourseBusiness courseBusiness;
    TryTrainingDetail mCourseDetail;

    public TryTrainingDetailPresenter(Context context, ITryTrainingDetailView v) {
        super(context,v);
        // The helper is built after super using the presenter's context, and it lives until
        // onDestroy.
        courseBusiness = new CourseBusiness(mContext);
    }

    public void loadData(StatefulLayout statefulLayout, long cid) {
        model.guide(mContext,new ResponseListDataCallBack<TryTrainingDetail>(statefulLayout) {
            @Override
            public void onResponse(int statusCode, TryTrainingDetail data) {
                super.onResponse(statusCode, data);
                if(data!=null){
                    mCourseDetail = data;
                    List<ViewItemData> items = new ArrayList<ViewItemData>();
                    // All groups go into one synthetic phase whose exercisesNumber is the group
                    // count, so three groups make one row of type 2 with exercisesNumber 3.
                    CoursePhase coursePhase = new CoursePhase();
                    coursePhase.dataInfo = new DayInfo();
                    coursePhase.exerciseGroups = new ArrayList<ExerciseGroup>();
                    coursePhase.exerciseGroups.addAll(data.exerciseGroups);
                    coursePhase.dataInfo.exercisesNumber = coursePhase.exerciseGroups.size();
                    items.add(new ViewItemData(2, coursePhase));
                    // The header is rendered before the list; a null response renders neither.
                    mView.renderHeader(data);
                    mView.renderToRecycleView(items);
                }

            }
        });
    }


    public TryTrainingDetail getCourseDetail() {
        return mCourseDetail;
    }


    public void toImportantExecrisePage(ExerciseGroup group) {
        try {
            // The groups list is treated as an ArrayList of MyExerciseGroup with an unchecked
            // generic cast, and any exception here, including one from a detail that has not
            // loaded, is printed instead of thrown.
            ArrayList<TryTrainingDetail.MyExerciseGroup> group0 = (ArrayList<TryTrainingDetail.MyExerciseGroup>) mCourseDetail.exerciseGroups;
            courseBusiness.toImportantExecrisePage(group0, group);
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    public void toChangeExecrisePage(ExerciseGroup group){
        // Returns quietly before the detail has loaded.
        if (mCourseDetail == null)
            return;
        courseBusiness.toChangeExecrisePage(group, (ArrayList<TryTrainingDetail.MyExerciseGroup>) mCourseDetail.exerciseGroups);
    }

    public void notifyChangeExecrise(String itemId,long customMainExerciseId){
        ArrayList<TryTrainingDetail.MyExerciseGroup> myExerciseGroups = (ArrayList<TryTrainingDetail.MyExerciseGroup>) mCourseDetail.exerciseGroups;
        if(myExerciseGroups!=null){
            for(int i=0;i<myExerciseGroups.size();i++){
                ExerciseGroup item = myExerciseGroups.get(i);
                // Only the first group with a matching id changes. _changed is 1 when the custom
                // exercise differs from the main one, so main 10 with custom 12 gives 1, and
                // custom 10 gives 0.
                if(item.id.equals(itemId)){
                    item.customMainExerciseId = customMainExerciseId;
                    item._changed = item.customMainExerciseId!=item.mainExerciseId ? 1 : 0;
                    break;
                }
            }
        }
    }

    public void playVideo(final TextureVideoView videoView, final CircleDLProgressView progressView, Exercise exercise){
        courseBusiness.playVideo(videoView, progressView, exercise);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is told to clean up before the reference is dropped.
        courseBusiness.onDestroy();
        courseBusiness = null;
    }
}
