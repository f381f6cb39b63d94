/*
 * Merges the course, food and circle results of one search page into a single list of typed rows
 * for display.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.hiyd.social.v2.model.Circle;
import com.quadavan.hiyd.training.base.AmahUtils;
import com.quadavan.hiyd.training.base.ViewItemData;
import com.quadavan.library.net.response.PageResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchCourseResponse extends PageResponse {
    public List<Course> courses;
    public List<SearchFood> foods;
    public List<Circle> circles;

    /**
     * Builds a new list on each call in fixed order: all courses, then foods, then circles; a list
     * failing AmahUtils.isNotEmpty adds nothing. Two courses, one food and no circles give view
     * types 2, 2, 4.
     */
    @Override
    public List getItems() {
        List<ViewItemData> list = new ArrayList<>();

        // view types: 2 = course, 4 = food, 3 = circle
        if (AmahUtils.isNotEmpty(courses)) {
            for (Course course : courses) {
                list.add(new ViewItemData(2, course));
            }
        }
        if (AmahUtils.isNotEmpty(foods)) {
            for (SearchFood food : foods) {
                list.add(new ViewItemData(4, food));
            }
        }
        if (AmahUtils.isNotEmpty(circles)) {
            for (Circle circle : circles) {
                list.add(new ViewItemData(3, circle));
            }
        }
        return list;
    }
}
