/*
 * Plain holder for one phase's exercise groups from CourseDetailSimple, video file info, daily
 * minutes and day info; unlike CoursePhase, it is not Serializable.
 */
package com.quadavan.hiyd.training.db.local;

import com.quadavan.hiyd.training.db.remote.CourseDetailSimple;
import com.quadavan.hiyd.training.db.remote.DayInfo;
import com.quadavan.hiyd.training.db.remote.InVideoFileInfo;

import java.util.List;

public class CourseNewPhase {

	public List<CourseDetailSimple.ExerciseGroup> exerciseGroups;
	public InVideoFileInfo inVideo;
	public int dayMinute;
	public DayInfo dataInfo;
	
}
