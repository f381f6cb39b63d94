/*
 * View contract that shows a CourseDetailSimple as the header.
 */
package com.quadavan.hiyd.training.framework.view;

import com.quadavan.hiyd.training.db.remote.CourseDetailSimple;

public interface ICourseChooseDayView extends IView {
    void showHead(CourseDetailSimple model);
}
