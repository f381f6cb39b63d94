/*
 * Holds the platform code string that identifies Alipay in the wallet.
 */
package com.quadavan.hiyd.wallet.alipay;

public class Alipay{

    public static final String PLATFORM = "1";//Alipay:支付宝

}
