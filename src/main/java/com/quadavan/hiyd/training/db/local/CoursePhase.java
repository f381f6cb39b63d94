/*
 * Serializable holder for a phase's groups, video info, minutes and day info, with a count of its
 * type-1 groups.
 */
package com.quadavan.hiyd.training.db.local;

import com.quadavan.hiyd.training.db.remote.DayInfo;
import com.quadavan.hiyd.training.db.remote.ExerciseGroup;
import com.quadavan.hiyd.training.db.remote.InVideoFileInfo;

import java.io.Serializable;
import java.util.List;

public class CoursePhase implements Serializable {

	public List<ExerciseGroup> exerciseGroups;
	public InVideoFileInfo inVideo;
	public int dayMinute;
	public DayInfo dataInfo;

    /**
     * Counts groups whose type is 1, so types [1, 2, 1] give 2; a null exerciseGroups throws
     * NullPointerException.
     */
    public int getExerciseSize(){
        int size = 0;
        for(ExerciseGroup eg:exerciseGroups){
            if(eg.type==1){
                size++;
            }
        }
        return size;
    }
}
