/*
 * Routing activity that asks TrainingModel for a course's extended info by id. If the course's
 * joinState is 0 it opens PlanDetailActivity, otherwise StartPlanActivity, and either way it
 * passes a Course built from id and url. It then finishes itself with no transition animation.
 */
package com.quadavan.hiyd.training.activity;

import android.content.Intent;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.training.db.remote.Course;
import com.quadavan.hiyd.training.db.remote.CourseExtInfo;
import com.quadavan.hiyd.training.framework.model.TrainingModel;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.net.extend.ResponseCallback;

public class PlanActivity extends BaseActivity {
    /**
     * id, url and type are filled from intent extras by PlanActivity_ before onAfterInject runs.
     */
    long id;
    String url;
    int type;

    TrainingModel trainingModel;

    void onAfterInject() {
        trainingModel = new TrainingModel();

        trainingModel.courseGetExtInfo(this, id, new ResponseCallback<CourseExtInfo>() {
            @Override
            public void onResponse(int statusCode, CourseExtInfo responseEntity) throws Exception {
                if (responseEntity.joinState == 0) {
                    Course course = new Course();
                    course.id = id;
                    course.detailUrl = url;
                    PlanDetailActivity_.intent(getActivity()).course(course).flags(Intent.FLAG_ACTIVITY_NO_ANIMATION).start();
                } else {
                    Course course = new Course();
                    course.id = id;
                    course.detailUrl = url;
                    StartPlanActivity_.intent(getActivity()).course(course).flags(Intent.FLAG_ACTIVITY_NO_ANIMATION).start();
                }
                // The blank transition plus finish keeps this routing screen off the back stack
                // with no visible animation.
                overridePendingTransition(R.anim.nothing, R.anim.nothing);
                finish();
            }
        });
    }

}
