/*
 * Event carrying an int progress and an int total, both set by its only constructor.
 */
package com.quadavan.hiyd.training.event;

public class TrainingRestProgressEvent {

    public TrainingRestProgressEvent(int progress, int total) {
        this.progress = progress;
        this.total = total;
    }

    public int progress;

    public int total;
}
