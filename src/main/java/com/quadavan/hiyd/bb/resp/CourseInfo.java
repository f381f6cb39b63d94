/*
 * Course detail response holding the course, its phases and the join state, with getWeeks
 * flattening the weeks of all phases into one list.
 */
package com.quadavan.hiyd.bb.resp;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseInfo extends BaseEntity {

    public Course course;
    public List<Phase> infos;
    public int join_id;
    public boolean isJoin;

    public ArrayList<Phase.WeeksBean> weeks;

    /**
     * Builds the list on the first call and caches it in weeks. For example, phases with 2 and 3
     * weeks give 5 entries in phase order. Phases with null or empty weeks are skipped, and null
     * infos yields an empty list. Later changes to infos are not reflected.
     */
    public ArrayList<Phase.WeeksBean> getWeeks() {
        if (weeks == null) {
            weeks = new ArrayList<>();
            if(!CollectionUtils.isEmpty(infos)) {
                for (Phase info : infos) {
                    if (CollectionUtils.isEmpty(info.getWeeks())) continue;
                    weeks.addAll(info.getWeeks());
                }
            }
        }
        return weeks;
    }
}
