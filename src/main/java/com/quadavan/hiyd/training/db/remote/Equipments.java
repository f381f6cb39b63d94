/*
 * Entity that adds only a name for a piece of equipment on top of BaseEntity.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;

public class Equipments extends BaseEntity {

    public String name;

}
