/*
 * Event carrying one boolean next, set through its only constructor.
 */
package com.quadavan.hiyd.training.event;

public class TrainingMediaBgmChangeEvent {

    public boolean next;

    public TrainingMediaBgmChangeEvent(boolean next){
        this.next = next;
    }
}
