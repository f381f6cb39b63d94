package com.quadavan.hiyd.training.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One recorded GPS fix. Columns other than id use the field names as they are.
 */
@DatabaseTable(tableName = "t_track")
public class Track implements Serializable {
	@DatabaseField(columnName = "id", generatedId = true)
	public long id;

	@DatabaseField
	public double latitude;
	@DatabaseField
	public double longitude;
	@DatabaseField
	public float speed;
	@DatabaseField
	public float bearing;
	@DatabaseField
	public float distance;
	@DatabaseField
	public long time;
	/**
	 * The ORM needs a no-argument constructor to build rows.
	 */
	public Track() {
    }

	/**
	 * Stores the values unchanged and does not check latitude or longitude ranges.
	 */
	public Track(double latitude, double longitude, float speed, float bearing,
				 float distance, long time) {
		this.bearing = bearing;
		this.distance = distance;
		this.latitude = latitude;
		this.longitude = longitude;
		this.speed = speed;
		this.time = time;
	}
}
