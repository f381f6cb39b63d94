/*
 * Plain data holder. The constructor sets name, key and type, while _courseCnt and _isSelected
 * start at 0 and false and are filled in later.
 */
package com.quadavan.hiyd.training.db.local;

/**
 * One choice of the course list's filter bar. type is the group (1 body part, 2 difficulty, 3 sort
 * order), name the text shown and key the value matched; an empty key means no limit.
 */
public class CourseFilterType {

    public String name;
    public String key;
    public int type;

    /** How many courses train this body part; orders the body-part choices. */
    public int _courseCnt;
    public boolean _isSelected;

    public CourseFilterType(String name, String key, int type) {
        this.name = name;
        this.key = key;
        this.type = type;
    }
}
