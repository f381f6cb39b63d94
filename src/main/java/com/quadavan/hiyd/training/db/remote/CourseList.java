/*
 * Course list exposed to RefreshPtrHelper as a DataStore, with a null list counting as zero.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.helper.RefreshPtrHelper;

import java.io.Serializable;
import java.util.List;

public class CourseList implements RefreshPtrHelper.DataStore, Serializable {
    public List<Course> list;
    public int isJoinPhysicalFitness;

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * No-op, like clear, so the list changes only when the field is assigned directly.
     */
    @Override
    public void setItems(List items, boolean b) {

    }

    @Override
    public void clear() {

    }
}
