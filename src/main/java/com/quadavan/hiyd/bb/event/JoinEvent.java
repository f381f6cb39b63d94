/*
 * Event holding a tag and a boolean state; the one-argument constructor leaves state false.
 */
package com.quadavan.hiyd.bb.event;

public class JoinEvent {
    public String tag;
    public boolean state;

    public JoinEvent(String tag, boolean state) {
        this.tag = tag;
        this.state = state;
    }

    public JoinEvent(String tag) {
        this.tag = tag;
    }
}
