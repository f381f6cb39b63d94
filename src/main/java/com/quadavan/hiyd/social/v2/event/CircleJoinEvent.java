/*
 * Event holding a join flag and an id; CircleFragment's handler refetches its list whenever one
 * arrives.
 */
package com.quadavan.hiyd.social.v2.event;

public class CircleJoinEvent {
    
   public boolean join;
    
   public long id;
}
