/*
 * Event carrying one boolean show, set through its only constructor.
 */
package com.quadavan.hiyd.training.event;

public class TrainingOpEvent {

    public boolean show;

    public TrainingOpEvent(boolean show) {
        this.show = show;
    }
}
