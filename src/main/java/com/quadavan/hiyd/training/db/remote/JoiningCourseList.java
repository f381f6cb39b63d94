/*
 * Courses the user is joining.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class JoiningCourseList extends BaseEntity {
    public List<Course> list;
    public int isJoinPhysicalFitness;

    /**
     * Builds a new list of course ids in list order on every call; a null list yields an empty
     * list.
     */
    public List<Long> getIds() {
        List<Long> longs = new ArrayList<>();
        if(list != null)
            for (Course e : list) {
                longs.add(e.id);
            }
        return longs;
    }

}
