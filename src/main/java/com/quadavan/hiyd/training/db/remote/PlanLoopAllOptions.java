/*
 * Holds the option list for loop plans, where each target has a name plus fname and mname
 * variants.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.hiyd.HiApplication;
import com.quadavan.library.BaseEntity;

import java.util.List;

public class PlanLoopAllOptions extends BaseEntity {
    public List<Target> list;
    public static class Target extends BaseEntity {
        public String name;
        public String fname;
        public String mname;

        /**
         * Returns fname when USER_GENDER is 2 and mname for any other value; name is not used.
         */
        public String getName() {
            if (HiApplication.USER_GENDER == 2) {
                return fname;
            }
            return mname;
        }
    }
}
