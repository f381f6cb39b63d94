/*
 * Serializable subset of a Track holding position, distance and time, without id, speed or
 * bearing.
 */
package com.quadavan.hiyd.training.db.local;

import com.quadavan.hiyd.training.db.entity.Track;

import java.io.Serializable;

public class TrackVo implements Serializable {

	public double latitude;
	public double longitude;
	public float distance;
	public long time;

	public TrackVo(){

    }

	/**
	 * Copies four fields; a null track throws NullPointerException.
	 */
	public TrackVo(Track track) {
		latitude = track.latitude;
		longitude = track.longitude;
		distance = track.distance;
		time = track.time;
	}
}
