/*
 * Top-level calorie list: a header picture plus the categorized CalorieBigItem groups.
 */
package com.quadavan.hiyd.training.db.remote;

import java.io.Serializable;
import java.util.List;

public class CalorieBigItemList implements Serializable {
    public String pic;
	public List<CalorieBigItem> list;

}
