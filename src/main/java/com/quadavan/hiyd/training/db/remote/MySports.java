/*
 * Bundle for a sports overview: courses, plan data from Summarize, a picture, a join flag, and
 * lists of recommended and joined ids.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.hiyd.training.db.local.DSTraining;
import com.quadavan.library.BaseEntity;

import java.util.List;

public class MySports extends BaseEntity {
    public List<Course> courses;
    public DSTraining _dSTraining;
    public Summarize.Plan plan;

    public Summarize.AuntPlan auntPlan;
    public String pic;
    public int isJoin;
    public List<Long> recommendIds;
    public List<Long> joinIds;
}
