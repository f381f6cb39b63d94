/*
 * Holds the server-signed values that WXPayer copies into a PayReq unchanged.
 */
package com.quadavan.hiyd.wallet.wechat;

import com.alibaba.fastjson.annotation.JSONField;
import com.quadavan.library.BaseEntity;

/**
 * 类描述：微信支付 (the signed pay request the server made for the order)
 */
public class WXPlatformData extends BaseEntity {
    public String appId;
    public String partnerId;
    public String prepayId;
    /**
     * package is a Java keyword, so the JSON key "package" maps onto this field.
     */
    @JSONField(name = "package")
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
