/*
 * Event carrying the day string whose start button was clicked.
 */
package com.quadavan.hiyd.bb.event;

public class StartEvent {
    public String tag;
    public StartEvent(String tag) {
        this.tag = tag;
    }
}
