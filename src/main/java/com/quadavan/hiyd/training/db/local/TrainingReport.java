/*
 * Per-exercise training summary built from an Exercise, a repetition count and elapsed
 * milliseconds. It stores whole seconds and a calorie estimate based on the user's weight.
 */
package com.quadavan.hiyd.training.db.local;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.hiyd.personal.prefs.UserPrefs_;
import com.quadavan.hiyd.training.db.remote.Exercise;

import java.io.Serializable;

public class TrainingReport implements Serializable {
	public long exerciseId;
	public String name;
	public float calorie;
	public int count;
	public long costTime;
	public int difficulty;
	
	public TrainingReport(Exercise e, int count, long costTime){
		this.name = e.name;
		this.exerciseId = e.id;
		// costTime arrives in milliseconds and is stored as whole seconds, while calCalorie below
		// still gets the raw milliseconds.
		this.costTime = costTime / 1000;
		this.count = count;
		this.difficulty = e.difficulty;
		this.calorie = calCalorie(this.difficulty, costTime);
	}
	
	/**
	 * 卡路里
	 * 
	 */
	public static float calCalorie(int hard, long time){
		float weight = HiApplication.USER_WEIGHT;
		// A weight of 0 falls back to the stored preference, or to 60 if none was saved.
		if(weight == 0f){
			UserPrefs_ userPrefs = new UserPrefs_(HiApplication.app);
			weight = userPrefs.weight().getOr(60.0f);
		}
		// Weight times difficulty times milliseconds, divided by 3.6e6 (one hour in milliseconds):
		// 60 kg, difficulty 5 and 720000 ms give 60 × 5 × 720000 / 3.6e6 = 60.
		float calorie = weight * 1f * hard * time / 3.6E06f;
		return calorie;
	}
}
