package com.quadavan.hiyd.wallet.model;

import com.quadavan.library.BaseEntity;

/**
 * The order the server created for a payment (its id).
 */
public class OrderInfo extends BaseEntity {
}
