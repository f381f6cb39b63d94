/*
 * Training entry with type, gender, picture, name and ids; data is untyped, so callers must cast
 * it.
 */
package com.quadavan.hiyd.training.db.local;

import com.quadavan.library.BaseEntity;

public class DSTraining extends BaseEntity{
	public int type;
	public int gender;
	public String pic;//图片
	public Object data;
	public int courseType;
	public String name;
	public long secondId;
}
