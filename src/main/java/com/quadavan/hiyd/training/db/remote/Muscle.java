/*
 * Muscle entity with a name and two background image addresses.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;

public class Muscle extends BaseEntity {

    public String name;
    public String mImg;//男性选中背景
    public String fImg;//女性选中背景
}
