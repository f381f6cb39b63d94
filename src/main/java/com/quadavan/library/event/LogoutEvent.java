package com.quadavan.library.event;

/**
 * Posted when the session ends from outside (e.g. the push socket reports a login elsewhere);
 * message is the reason shown to the user.
 */
public class LogoutEvent {
    public String message;
}
