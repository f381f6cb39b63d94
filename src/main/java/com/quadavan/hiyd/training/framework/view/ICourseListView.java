/*
 * View contract for a course list with filter menu, filter bar and filter text.
 */
package com.quadavan.hiyd.training.framework.view;

import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.hiyd.training.db.local.CourseFilterType;

import java.util.List;

public interface ICourseListView extends IView {

    /**
     * Interface fields are implicitly public static final, so these item codes are constants
     * without the keyword.
     */
    static int ITEM_COURSE = 1;
    static int ITEM_COURSE_MULTI = 2;
    static int ITEM_COURSE_SINGLE = 3;

    void showFilterMenu(List<ViewItemData> filters);

    void hideFilterBar();

    void setFilterText(CourseFilterType filterType);
}
