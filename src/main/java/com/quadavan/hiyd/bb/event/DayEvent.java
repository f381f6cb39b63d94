/*
 * Event carrying a day string; day rows compare it with their own day.
 */
package com.quadavan.hiyd.bb.event;

public class DayEvent {
    public String tag;
    public DayEvent(String tag) {
        this.tag = tag;
    }
}
