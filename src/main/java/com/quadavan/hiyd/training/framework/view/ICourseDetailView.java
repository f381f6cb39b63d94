/*
 * View contract that shows a status bar from a CourseDetailSimple, or an empty state.
 */
package com.quadavan.hiyd.training.framework.view;

import com.quadavan.hiyd.training.db.remote.CourseDetailSimple;

public interface ICourseDetailView extends IView {
    void showStatbar(CourseDetailSimple model);

    void renderEmpty();
}
