/*
 * Plain data holder pairing an id with an int addOrRemove flag.
 */
package com.quadavan.hiyd.social.event;

public class FollowChangeEvent {
    public long id;
    public int addOrRemove;
}
