/*
 * Platform payload whose url becomes the payInfo passed to AlipayPayer.check.
 */
package com.quadavan.hiyd.wallet.alipay;

import com.quadavan.library.BaseEntity;

/**
 * 类描述：支付宝
 */
public class AlipayPlatformData extends BaseEntity {
    public String url; // 包含参数的alipay链接
}
