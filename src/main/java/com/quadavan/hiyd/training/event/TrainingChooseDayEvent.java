/*
 * Event carrying one int day, set through its only constructor.
 */
package com.quadavan.hiyd.training.event;

public class TrainingChooseDayEvent {

    public int day;

    public TrainingChooseDayEvent(int day) {
        this.day = day;

    }

}
