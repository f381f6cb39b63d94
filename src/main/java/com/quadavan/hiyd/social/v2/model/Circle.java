/*
 * Circle model with a name, icon, member and article counts, and an int type compared against the
 * three constants below.
 */
package com.quadavan.hiyd.social.v2.model;

import com.quadavan.library.BaseEntity;

public class Circle extends BaseEntity {

    public static final int TYPE_MINE = 1;
    public static final int TYPE_HOT = 2;
    public static final int TYPE_TIPS = 3;

    public String name;
    public String icon;
    public int type;
    public int res;//类型为3时,小鸡提示的icon
    public int userCount;
    public int articleCount;
}
