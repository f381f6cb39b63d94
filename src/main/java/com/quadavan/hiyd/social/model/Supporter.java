/*
 * Holds one supporter's head, gender and nick as plain fields.
 */
package com.quadavan.hiyd.social.model;

import com.quadavan.library.BaseEntity;

public class Supporter extends BaseEntity {
    public String head;
    public int gender;
    public String nick;
}
