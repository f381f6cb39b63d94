/*
 * Data holder for one badge: a numeric type and time, plus name, icon and condition text.
 */
package com.quadavan.hiyd.personal.model;

import com.quadavan.library.BaseEntity;

public class Badge extends BaseEntity {
    public int type;
    public long time;
    public String name;
    public String icon;
    public String conditionText;
}
