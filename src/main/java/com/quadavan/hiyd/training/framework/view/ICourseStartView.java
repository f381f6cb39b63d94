/*
 * View contract for a course start screen, built from the full CourseDetail, two finish counts, a
 * toolbar and an empty state.
 */
package com.quadavan.hiyd.training.framework.view;

import com.quadavan.hiyd.training.db.remote.CourseDetail;

public interface ICourseStartView extends IView {

    void showStatbar(CourseDetail model);
    
    void showFinishTimes(int count1, int count2);

    void showToolbar();

    void renderEmpty();
}
