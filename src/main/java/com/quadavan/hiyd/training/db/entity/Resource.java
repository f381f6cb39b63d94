package com.quadavan.hiyd.training.db.entity;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Primary key is the file name, so two resources cannot share a name.
 */
@DatabaseTable(tableName = "training_resource")
public class Resource implements Serializable{
	
	/*
	CREATE TABLE `hi_training_resource` (
			`name` varchar(255) NOT NULL COMMENT '资源名:也是文件名',
			`size` bigint(20) DEFAULT NULL COMMENT '文件大小',
			`file_type` varchar(255) DEFAULT NULL COMMENT '文件类型',
			PRIMARY KEY (`name`)
			) ENGINE=InnoDB DEFAULT CHARSET=utf8;
	 */

	@DatabaseField(id = true, columnName = "name")
	public String name;

	/**
	 * File size, presumably in bytes.
	 */
	@DatabaseField(columnName = "size")
	public long size;
	
	@DatabaseField(columnName = "file_type")
	public String fileType;
	
	/**
	 * This collection is not eager, so links are fetched only when the collection is iterated.
	 */
	@ForeignCollectionField
	public ForeignCollection<CourseResource> courseResources;

}
