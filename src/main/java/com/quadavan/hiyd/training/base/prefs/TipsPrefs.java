/*
 * Declares the one-time tip preference values: two longs and one int.
 */
package com.quadavan.hiyd.training.base.prefs;

/**
 * 需要一次性提醒的功能
 */
public interface TipsPrefs {

	public long courseLastPoint();

	public long toolsLastPoint();
	
	//立即驱动提示
	public int lijiqudongTips();
}
