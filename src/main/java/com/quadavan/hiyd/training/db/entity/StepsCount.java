package com.quadavan.hiyd.training.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One row per user and day. Nothing in the schema enforces that pairing, and StepsCountDao's
 * lookup returns only the first match.
 */
@DatabaseTable(tableName = "steps_count")
public class StepsCount implements Serializable {
		/*
	CREATE TABLE `hi_steps_count` (
		  `id` bigint(20) NOT NULL AUTO_INCREMENT COMMENT 'id',
		  `uid` bigint(20) NOT NULL COMMENT '用户id',
		  `day` varchar(15) DEFAULT NULL COMMENT '具体某一天',
		  `steps` int(11) DEFAULT NULL COMMENT '记录步数',
		  `initial` int(11) DEFAULT NULL COMMENT '原始步数',
		  PRIMARY KEY (`id`)
		) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
		 */

		@DatabaseField(generatedId = true, columnName = "id")
		public long id;

		/**
		 * The user id is stored as a string, even though the schema comment shows bigint.
		 */
		@DatabaseField(columnName = "uid")
		public String uid;// 用户id
		
		@DatabaseField(columnName = "day")
		public String day;// 具体某一天

		@DatabaseField(columnName = "steps")
		public int steps;// 计步

		/**
		 * A value of -1 means no baseline reading has been taken yet. New objects and
		 * StepsCountDao defaults both start at -1.
		 */
		@DatabaseField(columnName = "initial")
		public int initial = -1;// 原始步数
}
