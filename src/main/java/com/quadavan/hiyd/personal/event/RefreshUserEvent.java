/*
 * Holds no data, so an instance can only act as a signal through its type.
 */
package com.quadavan.hiyd.personal.event;

public class RefreshUserEvent {
}
