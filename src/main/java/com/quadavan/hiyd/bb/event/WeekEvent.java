/*
 * Event carrying an integer tag, set by its constructor.
 */
package com.quadavan.hiyd.bb.event;

public class WeekEvent {
    public int tag;

    public WeekEvent(int tag) {
        this.tag = tag;
    }
}
