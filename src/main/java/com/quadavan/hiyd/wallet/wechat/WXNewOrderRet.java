/*
 * The server's reply for a WeChat order; WXPayer reads only platformData.
 */
package com.quadavan.hiyd.wallet.wechat;

import com.quadavan.library.BaseEntity;

public class WXNewOrderRet extends BaseEntity {
    public WXPlatformData platformData;//支付平台返回信息
}
