/*
 * ORMLite DAO for Track rows keyed by a Long id, adding nothing beyond the base class, which wraps
 * SQLException in runtime exceptions.
 */
package com.quadavan.hiyd.training.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.quadavan.hiyd.training.db.entity.Track;

public class TrackDao extends RuntimeExceptionDao<Track, Long> {
	public TrackDao(Dao<Track, Long> dao) {
		super(dao);
	}
	
}
