/*
 * Data objects for a course catalogue listing, with gender-aware name and picture lookups.
 * AllCategory groups category entries, a recommended entry, a new-courses entry, ads, a health
 * report, a red-point marker and the ids of courses the user has joined. AllCategorySub reads
 * HiApplication.USER_GENDER on every call, so the result follows the current value rather than one
 * fixed when the object was built.
 */
package com.quadavan.hiyd.training.db.remote;

import android.text.TextUtils;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.library.BaseEntity;

import java.util.List;

public class AllCategory {
	public List<AllCategorySub> list;
	public AllCategorySub recommend;
	public AllCategorySub newCourses;
	public List<AdItem> ads;
	public Summarize.HealthReport healthReport;
	public List<Long> joiningIds;
	public int isJoinPhysicalFitness;
	public RedPoint redPoint;
	
	/**
	 * A null joiningIds counts as not joined. The primitive courseId is boxed to Long, so contains
	 * matches by value.
	 */
	public boolean isJoined(long courseId) {
		return joiningIds != null && joiningIds.contains(courseId);
	}
	
	public static class AllCategorySub extends BaseEntity {
		public long courseId;
		public String name;
		public String pic;
		public String fname;
		public String fpic;
		public String detailUrl;

		public String title;
		public int courseSize;
		public boolean _isNew;
		
		/**
		 * When USER_GENDER is 2 fname is preferred, otherwise name. If the preferred one is empty,
		 * fname is used when non-empty, else name. For example, with gender 1, name "" and fname
		 * "A", the result is "A".
		 */
		public String getName() {
			String n = HiApplication.USER_GENDER == 2 ? fname : name;

			if (TextUtils.isEmpty(n)) {
				n = TextUtils.isEmpty(this.fname) ? name : fname;
			}

			return n;
		}

		public String getPic() {
			String n = HiApplication.USER_GENDER == 2 ? fpic : pic;

			if (TextUtils.isEmpty(n)) {
				n = TextUtils.isEmpty(this.fpic) ? pic : fpic;
			}

			return n;
		}
	}
	
	public static class AdItem extends BaseEntity {		
		public String pic;
		public String uri;
	}
}
