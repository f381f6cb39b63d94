/*
 * Event pairing a tag string with a float volume, both set by its constructor.
 */
package com.quadavan.hiyd.training.event;

public class VolumeEvent {
    public VolumeEvent(String tag, float volume) {
        this.tag = tag;
        this.volume = volume;
    }

    public float volume;


    public String tag;
}
