/*
 * ORMLite data access for per-day step records, whose base class throws unchecked exceptions. A
 * lookup by day and user never returns null, because a missing row is replaced by an unsaved blank
 * record.
 */
package com.quadavan.hiyd.training.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.Where;
import com.quadavan.hiyd.training.db.entity.StepsCount;

import java.sql.SQLException;

public class StepsCountDao extends RuntimeExceptionDao<StepsCount, Long> {
	public StepsCountDao(Dao<StepsCount, Long> dao) {
		super(dao);
	}

	public void put(StepsCount stepsCount) {
		// Inserts when the record's id is not stored yet, otherwise updates that row.
		createOrUpdate(stepsCount);
	}

	public StepsCount getStepsByDayAndUid(String day, String uid) {
		Where<StepsCount,Long> equal = queryBuilder().where();
		StepsCount stepsCount = null;
		try {
			stepsCount = equal.eq("day", day).and().eq("uid",uid).queryForFirst();
		} catch (SQLException e) {
			// A failed query is only logged, so the caller gets the blank default built below.
			e.printStackTrace();
		}
		// The default has id 0, steps 0 and initial -1, and is not saved until passed to put.
		if(stepsCount==null){
			stepsCount = new StepsCount();
			stepsCount.day = day;
			stepsCount.uid = uid;
			stepsCount.steps = 0;
			stepsCount.initial = -1;
		}
		return stepsCount;
	}
}
