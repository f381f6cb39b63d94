/*
 * Event with a location int array and an int gold, both assigned directly.
 */
package com.quadavan.hiyd.training.event;

public class TaskGetCoinEvent {
    public int[] location;
    public int gold;

}
