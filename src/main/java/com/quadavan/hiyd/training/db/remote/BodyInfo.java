/*
 * Body measurements sent to or received from the server, each paired with a starting default for
 * the measurement pickers. HealthInfoConfig carries a picture and description string for each
 * measurement. Bust has separate m and f variants, while the others share one pair.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;

import java.io.Serializable;

public class BodyInfo extends BaseEntity {
	public long birthday;
	public int gender;
	public float weight;
	public float height;
	public float fatRate;
	public float bust;
	public float hips;
	public float iliac;
	public float thigh;
	public float waists;
	public float arm;
	/**
	 * These defaults start at 50, except the arm default at 25. They are kept apart from the
	 * measured values, which start at zero.
	 */
	public float defaultBust = 50;
	public float defaultHips = 50;
	public float defaultIliac = 50;
    public float defaultThigh = 50;
    public float defaultWaists = 50;
    public float defaultArm = 25;
	public long planJoinId;
	public HealthInfoConfig healthInfoConfig;


	public static class HealthInfoConfig implements Serializable {
		public String mbustPic;
		public String mbustDesc;
		public String fbustPic;
		public String fbustDesc;
		public String hipsPic;
		public String hipsDesc;
		public String iliacPic;
		public String iliacDesc;
		public String thighPic;
		public String thighDesc;
		public String waistsPic;
		public String waistsDesc;
		public String armPic;
		public String armDesc;
	}
}
