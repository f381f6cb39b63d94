/*
 * Event with an int type that defaults to 0 and is set directly; constants name the values 1 and
 * 2.
 */
package com.quadavan.hiyd.training.event;

public class TrainingRouteStartEvent {

    public static final int TYPE_JUMP = 1;
    public static final int TYPE_START_FIRST = 2;
    public int type = 0;
}
