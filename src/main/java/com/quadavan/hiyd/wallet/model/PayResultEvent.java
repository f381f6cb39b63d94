/*
 * A plain value pair: the constructor only copies its arguments, and subscribers read the public
 * fields directly.
 */
package com.quadavan.hiyd.wallet.model;

/**
 * The end of a payment, posted on the EventBus by PayerHelper. code 0 is paid; any other code is
 * not (see PayerHelper). type is the platform: 1 WeChat Pay, 2 Alipay.
 */
public class PayResultEvent {

    public int type;
    public int code;

    public PayResultEvent(int type, int code) {
        this.type = type;
        this.code = code;
    }
}
