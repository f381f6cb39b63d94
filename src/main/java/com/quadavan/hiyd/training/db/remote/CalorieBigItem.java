/*
 * Groups calorie reference entries, CalorieItem, under one category name and icon.
 */
package com.quadavan.hiyd.training.db.remote;

import java.io.Serializable;
import java.util.List;

public class CalorieBigItem implements Serializable {
	public String categoryName;
	public String categoryIcon;
	public List<CalorieItem> exercises;
}
