/*
 * Carries an unread message count as a plain event object.
 */
package com.quadavan.hiyd.message.event;

public class MessageCountEvent {

    public long unread;
}
