/*
 * Basic user fields (nick, head, lv and gender) added to BaseEntity.
 */
package com.quadavan.hiyd.social.model;

import com.quadavan.library.BaseEntity;

public class UserBean extends BaseEntity {
    public String nick;
    public String head;
    public int lv;
    public int gender;
}
