/*
 * Carries one training point as an integer id and a name.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;

public class TrainningPoints extends BaseEntity {
    public int id;
    public String name;

}
