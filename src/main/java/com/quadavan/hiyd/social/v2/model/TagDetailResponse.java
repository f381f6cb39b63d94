/*
 * Tag detail with a picture, name, user count, description and a joining flag.
 */
package com.quadavan.hiyd.social.v2.model;

import com.quadavan.library.BaseEntity;

public class TagDetailResponse extends BaseEntity {

    public String pic;

    public String name;

    public int userCount;

    public String description;

    public int joining;//0:未加入
}
