/*
 * One exercise's calorie figure and time, with underscore fields kept for local use.
 */
package com.quadavan.hiyd.training.db.remote;

import java.io.Serializable;

public class CalorieItem implements Serializable{
	public String exerciseName;
	public int calorie;
	public int time;
	public int _min;
	
	public long _updateTime;
}
