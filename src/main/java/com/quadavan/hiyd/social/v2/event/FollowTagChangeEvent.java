/*
 * Plain event carrying a tag id and an integer add-or-remove code.
 */
package com.quadavan.hiyd.social.v2.event;

public class FollowTagChangeEvent {
    public long tagId;
    
    public int addOrRemove;
}
