/*
 * Event whose int type is meant to be one of three constants. The no-argument constructor leaves
 * it at TYPE_UNDEFIND (0), and the other constructor stores whatever value it is given.
 */
package com.quadavan.hiyd.training.event;

public class TrainingRouteEndEvent {
    public static final int TYPE_UNDEFIND = 0;
    public static final int TYPE_PREVIOUS = 1;
    public static final int TYPE_NEXT = 2;

    public int type = TYPE_UNDEFIND;

    public TrainingRouteEndEvent() { }

    public TrainingRouteEndEvent(int type) {
        this.type = type;
    }
}
