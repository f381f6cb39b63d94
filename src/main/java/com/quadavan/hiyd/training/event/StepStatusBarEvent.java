/*
 * Event carrying one boolean state, set through its only constructor.
 */
package com.quadavan.hiyd.training.event;

public class StepStatusBarEvent {

    public boolean state;

    public StepStatusBarEvent(boolean state){
        this.state = state;
    }
}
