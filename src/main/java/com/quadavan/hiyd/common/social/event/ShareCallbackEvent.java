/*
 * Event carrying a shared post id and an optional task type, which stays 0 with the one-argument
 * constructor.
 */
package com.quadavan.hiyd.common.social.event;

public class ShareCallbackEvent {
    public long id;
    public int taskType;

    public ShareCallbackEvent(long id) {
        this.id = id;
    }

    public ShareCallbackEvent(long id, int taskType) {
        this.id = id;
        this.taskType = taskType;
    }


}
