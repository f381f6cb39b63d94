/*
 * Formats run figures: distance in thousands cut to two decimals, seconds as
 * hours:minutes:seconds, and pace as seconds per distance unit.
 */
package com.quadavan.hiyd.common;

public class RunUtils {
	
	public static String calDistance(float distance){		
		String tdis = String.valueOf(distance / 1000);
		int index = tdis.indexOf(".");
		if(index > 0){
			try{
				// 12345 gives "12.345", which is cut to "12.34". For "1.5" the end index passes
				// the length, the exception is swallowed and the string stays whole.
				tdis = tdis.substring(0, index + 3);
			}catch (Exception e) {}
		}
		
		return tdis;
	}

	/**
	 * 格式化 秒数 成 00:00:00 格式
	 */
	public static String formatTime(long second) {
		// 秒
		long s = second % 60;
		long mi = second / 60;
		// 分钟
		long m = mi % 60;
		// 小时
		long h = mi / 60;
		// For example, 3725 gives s 5, m 2, h 1, so "01:02:05"; hours do not wrap at 24.
		return String.format("%02d:%02d:%02d", h, m, s);
	}
	
	/** 配速 秒数/距离 */
	public static float calPace(long second,float distance){
		// Zero distance returns 0 instead of the infinite result of float division.
		return distance == 0 ? 0 : second / distance;
	}
}
