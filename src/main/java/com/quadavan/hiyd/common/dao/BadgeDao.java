/*
 * Stores and reads Badge rows through ORMLite, tying each row written or read here to the current
 * user id held in BaseApplication.APP_UID.
 */
package com.quadavan.hiyd.common.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.Where;
import com.quadavan.hiyd.common.entity.Badge;
import com.quadavan.library.BaseApplication;

import java.sql.SQLException;
import java.util.List;

public class BadgeDao extends RuntimeExceptionDao<Badge, Long> {

    public BadgeDao(Dao<Badge, Long> dao) {
        super(dao);
    }

    /**
     * Builds a badge for the current user and upserts it by its id, so calling again with the same
     * id replaces the stored pic, text and user id instead of adding a row.
     */
    public Badge createGroup(Context context, long id , String pic,String text) {
        Badge badge = new Badge();
        badge.id = id;
        badge.pic = pic;
        badge.text = text;
        badge.userId =BaseApplication.APP_UID;
        createOrUpdate(badge);
        return badge;
    }


    /**
     * Returns the current user's badges in ascending id order, or null when the query throws
     * SQLException.
     */
    public List<Badge> find(Context context) {
        List<Badge> sources = null;
        try {
            Where<Badge, Long> where = queryBuilder().orderBy("id", true).where().eq("user_id", BaseApplication.APP_UID);
            sources = where.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return sources;
    }




}
