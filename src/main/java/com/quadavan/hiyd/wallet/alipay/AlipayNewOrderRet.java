/*
 * Response entity for a new Alipay order: the order details plus the platform data whose url
 * starts payment.
 */
package com.quadavan.hiyd.wallet.alipay;

import com.quadavan.hiyd.wallet.model.OrderInfo;
import com.quadavan.library.BaseEntity;

public class AlipayNewOrderRet extends BaseEntity{
    public OrderInfo orderInfo;//订单信息
    public AlipayPlatformData platformData;//支付平台返回信息
}
