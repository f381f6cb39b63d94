package com.quadavan.hiyd.training.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Join row that links a Course to a Resource, in a many-to-many relation.
 */
@DatabaseTable(tableName = "training_course_resource")
public class CourseResource implements Serializable{
	
	/*
	CREATE TABLE `hi_training_course_resource` (
			  `id` bigint(20) NOT NULL AUTO_INCREMENT COMMENT '课程资源Id',
			  `course_id` bigint(20) DEFAULT NULL COMMENT '训练id',
			  `resource_id` varchar(255) DEFAULT NULL COMMENT '资源id',
			  PRIMARY KEY (`id`)
			) ENGINE=InnoDB DEFAULT CHARSET=utf8;
	 */

	@DatabaseField(generatedId = true, columnName = "id")
	public long id;

	/**
	 * Saving a link also inserts a referenced course that does not exist yet, and loading
	 * refreshes that course.
	 */
	@DatabaseField(foreign = true,foreignAutoCreate = true,foreignAutoRefresh=true)
	public Course course;

	/**
	 * The same applies here. The resource's id is its name, so this column holds the resource
	 * name.
	 */
	@DatabaseField(foreign = true,foreignAutoCreate = true,foreignAutoRefresh=true)
	public Resource resource;
}
