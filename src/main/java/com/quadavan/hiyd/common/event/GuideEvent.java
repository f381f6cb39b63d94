/*
 * Plain event object carrying one int type, set at construction.
 */
package com.quadavan.hiyd.common.event;

public class GuideEvent {
    public int type;

    public GuideEvent(int type) {
        this.type = type;
    }
}
