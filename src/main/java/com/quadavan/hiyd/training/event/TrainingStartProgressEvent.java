/*
 * Event holding a training-start progress count out of a total, plus a time value; label always
 * starts empty.
 */
package com.quadavan.hiyd.training.event;

//event
public class TrainingStartProgressEvent{

    public int progress;
    public int total;
    public String label;
    public long time;
    public TrainingStartProgressEvent(int progress, int total, long time) {
        this.progress = progress;
        this.total = total;
        this.label = "";
        this.time = time;
    }

}
