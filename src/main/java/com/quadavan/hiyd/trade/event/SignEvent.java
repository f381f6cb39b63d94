/*
 * Event object carrying an open flag and a toast flag that defaults to true.
 */
package com.quadavan.hiyd.trade.event;

public class SignEvent {
    public boolean isOpen;
    public boolean isToast = true;

    public SignEvent(boolean isOpen){
        this.isOpen = isOpen;
    }
}
