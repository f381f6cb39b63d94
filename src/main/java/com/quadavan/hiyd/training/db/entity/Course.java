package com.quadavan.hiyd.training.db.entity;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "training_course")
public class Course implements Serializable{
	
	/*
	CREATE TABLE `hi_training_course` (
			  `id` bigint(20) NOT NULL COMMENT '课程id',
			  `name` varchar(255) DEFAULT NULL COMMENT '课程名称',
			  PRIMARY KEY (`id`)
			) ENGINE=InnoDB DEFAULT CHARSET=utf8;
	 */

	@DatabaseField(id = true, columnName = "id")
	public long id;

	/**
	 * The schema comment above this field does not describe the mapping. The mapping itself uses
	 * the table training_course.
	 */
	@DatabaseField(columnName = "name")
	public String name;
	
	public long size;
	
	/**
	 * Loaded eagerly, so every course query also fetches its resource links.
	 */
	@ForeignCollectionField(eager = true)
	public ForeignCollection<CourseResource> courseResources;
}
