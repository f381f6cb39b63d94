/*
 * Event carrying a step count and a float init. The one-argument constructor leaves init at 0.
 */
package com.quadavan.hiyd.training.event;

public class StepsCountEvent {

    public int steps;
    public float init;

    public StepsCountEvent(int steps){
        this.steps = steps;
    }

    public StepsCountEvent(int steps, float init){
        this.steps = steps;
        this.init = init;
    }

}
