/*
 * Event whose public tid, location array, stepCnt and gold fields are assigned directly.
 */
package com.quadavan.hiyd.training.event;

public class StepTaskFinishEvent {
    public long tid;
    public int[] location;
    public int stepCnt;
    public int gold;
}
