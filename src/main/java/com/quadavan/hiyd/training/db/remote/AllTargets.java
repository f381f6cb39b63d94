/*
 * Pairs the user's chosen target value with the list of TodayTarget configurations offered.
 */
package com.quadavan.hiyd.training.db.remote;

import java.io.Serializable;
import java.util.List;

public class AllTargets implements Serializable {
	public int userTarget;
	public List<TodayTarget> configs;

}
