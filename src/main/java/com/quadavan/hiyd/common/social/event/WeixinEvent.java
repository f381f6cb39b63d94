/*
 * Event holding a result code and a Bundle; the sender fills in both fields.
 */
package com.quadavan.hiyd.common.social.event;

import android.os.Bundle;

public class WeixinEvent {
    public int code;
    public Bundle values;
}
