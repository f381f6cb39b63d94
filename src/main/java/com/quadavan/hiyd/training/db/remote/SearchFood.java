/*
 * Describes one food found by search: name, pinyin, unit and icon.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.library.BaseEntity;

public class SearchFood extends BaseEntity {

    public String name;
    public String pinyin;
    public String unit;
    public String icon;
}
