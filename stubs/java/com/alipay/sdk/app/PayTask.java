/*
 * Stand-in for the Alipay SDK's PayTask: the served 15.8.x lacks the calls the app makes (pay(String),
 * checkAccountIfExist()). Alipay is billing: this stand-in answers unpaid. Own code written from the
 * app's calls; it holds only the members the app calls.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /**
     * The reply of every payment: status 6001, the payment was not completed, and no result. Its form
     * is "resultStatus={...};memo={...};result={...}".
     */
    private static final String NOT_PAID = "resultStatus={6001};memo={支付未完成};result={}";

    /**
     * The activity is ignored in this stub; Alipay's PayTask uses it to show its payment screens.
     */
    public PayTask(Activity activity) {
    }

    /** Nothing is paid: the reply always carries the not-paid status. */
    public String pay(String orderInfo) {
        return NOT_PAID;
    }

    /** No Alipay account is known here. */
    public boolean checkAccountIfExist() {
        return false;
    }
}
