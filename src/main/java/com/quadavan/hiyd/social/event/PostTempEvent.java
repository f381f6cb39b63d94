/*
 * Has no fields; only its type carries meaning to receivers.
 */
package com.quadavan.hiyd.social.event;

public class PostTempEvent {
}
