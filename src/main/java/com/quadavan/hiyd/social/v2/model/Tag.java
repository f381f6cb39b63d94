/*
 * Selectable tag with a name, a gender code and a checked flag; TagGroup treats checked == 1 as
 * selected.
 */
package com.quadavan.hiyd.social.v2.model;

import com.quadavan.library.BaseEntity;

public class Tag extends BaseEntity {

    public String name;

    public int gender;

    public int checked;
}
