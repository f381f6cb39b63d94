/*
 * Event carrying a single uuid string, set through its constructor.
 */
package com.quadavan.hiyd.training.event;

public class ReportFinishRunEvent {

    public ReportFinishRunEvent(String uuid) {
        this.uuid = uuid;
    }

    public String uuid;
}
