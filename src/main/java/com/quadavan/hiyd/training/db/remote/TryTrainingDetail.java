/*
 * Entity with name, description and pic strings, a list of endAudios files, and a list of exercise
 * groups that each add their own audios list. As a RefreshPtrHelper.DataStore, getCount returns a
 * fixed 5, while clear and setItems do nothing.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.helper.RefreshPtrHelper;

import java.util.List;

public class TryTrainingDetail extends BaseEntity implements RefreshPtrHelper.DataStore {
    public String name;
    public String description;
    public String pic;

    public List<FileInfo> endAudios;

    public List<MyExerciseGroup> exerciseGroups;


    public static class MyExerciseGroup extends ExerciseGroup{
        public List<FileInfo> audios;


    }

    @Override
    public void clear() {

    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public void setItems(List items, boolean b) {

    }
}
