/*
 * Event carrying two ints, parentPosition and index, both set through its only constructor.
 */
package com.quadavan.hiyd.training.event;

public class ExecriseScrollerEvent {

    public ExecriseScrollerEvent(int parentPosition, int index) {
        this.parentPosition = parentPosition;
        this.index = index;
    }

    public int parentPosition;
    public int index;
}
