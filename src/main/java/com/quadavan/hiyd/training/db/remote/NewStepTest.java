/*
 * A step test with its exercise groups, plus two maps from int keys to strings for feel and
 * status.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class NewStepTest extends BaseEntity {
    public String name;
    public String point;
    public String description;
    public ArrayList<ExerciseGroup> exerciseGroups;
    public HashMap<Integer, String> feelConfig;
    public HashMap<Integer, String> statusConfig;
}
