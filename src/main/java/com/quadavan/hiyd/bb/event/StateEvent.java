/*
 * Event carrying a single stop flag, set by its constructor.
 */
package com.quadavan.hiyd.bb.event;

public class StateEvent {
    public boolean stop;

    public StateEvent(boolean stop) {
        this.stop = stop;
    }
}
