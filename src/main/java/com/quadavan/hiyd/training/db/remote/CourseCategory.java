/*
 * A course category that adds no fields of its own to BaseEntity.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;

public class CourseCategory extends BaseEntity {
}
