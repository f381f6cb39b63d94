/*
 * Event pairing a tag string with a boolean min flag, both set by its constructor.
 */
package com.quadavan.hiyd.training.event;

public class MusicEvent {

    public String tag;
    public boolean min;

    public MusicEvent(String tag, boolean min) {
        this.min = min;
        this.tag = tag;
    }
}
