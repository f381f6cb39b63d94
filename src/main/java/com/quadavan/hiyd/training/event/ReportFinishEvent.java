/*
 * Event carrying postId and reportId as longs plus a uuid string, all three set by its single
 * constructor.
 */
package com.quadavan.hiyd.training.event;

public class ReportFinishEvent {

    public ReportFinishEvent(long postId, long reportId, String uuid) {
        this.postId = postId;
        this.reportId = reportId;
        this.uuid = uuid;
    }

    public long postId;
    public long reportId;
    public String uuid;
}
