/*
 * Event carrying the outcome code of a share attempt.
 */
package com.quadavan.hiyd.common.social.event;

public class ShareEvent {
    /**
     * 1 成功，-1 取消，-2 失败
     */
    public int code;

    public ShareEvent(int code) {
        this.code = code;
    }
}
