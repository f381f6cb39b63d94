/*
 * Event carrying a single long id, passed to its constructor.
 */
package com.quadavan.hiyd.training.event;

public class TaskCallbackEvent {

    public TaskCallbackEvent(long id){
        this.id = id;
    }
    public long id;

}
