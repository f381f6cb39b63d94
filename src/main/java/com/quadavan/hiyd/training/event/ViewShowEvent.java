/*
 * Event carrying one boolean isShow, set through its only constructor.
 */
package com.quadavan.hiyd.training.event;

public class ViewShowEvent {

    public ViewShowEvent(boolean isShow){

        this.isShow=isShow;
    }
    public boolean isShow;
}
