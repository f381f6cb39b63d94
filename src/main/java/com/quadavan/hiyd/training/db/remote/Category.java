/*
 * A category entity that carries only a display name beyond BaseEntity.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;

public class Category extends BaseEntity {
	public String name;
}
