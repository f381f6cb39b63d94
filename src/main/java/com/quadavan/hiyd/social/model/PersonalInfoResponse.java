/*
 * Wraps one user's profile in obj: uid, gender, head and nick, then follow, fan and post counts,
 * training totals, shop fields and region and city strings.
 */
package com.quadavan.hiyd.social.model;

import java.io.Serializable;

public class PersonalInfoResponse implements Serializable {
    public PersonalInfo obj;

    public static class PersonalInfo implements Serializable{
        public long uid;
        public int gender;
        public String head;
        public String nick;

        public long followCount;
        public long fansCount;
        public long postsCount;

        public long trainedTotalDays;
        public long trainedTimesCount;
        public long trainedCalories;
        public long trainedTotalTime;

        /**
         * An int, not a boolean; the shown code gives its values no meaning.
         */
        public int following;

        public int shopId;
        public String shopName;
        public String shopValue;

        public String inRegion;
        public String inCity;
    }
}
