/*
 * Lightweight course entity carrying a name and a join id.
 */
package com.quadavan.hiyd.training.db.local;

import com.quadavan.library.BaseEntity;

public class CourseSimple extends BaseEntity{

	public String name;
	public long joinId;
}
