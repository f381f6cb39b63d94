/*
 * Response wrapper whose obj holds entry data: a pioneer value, a picture, a name and a model id.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;

public class PFEnter extends BaseEntity {
    public PFEnterSub obj;

    public static class PFEnterSub extends BaseEntity {
        public int pioneer;
        public String pic;
        public String name;
        public int modelId;

    }
}
