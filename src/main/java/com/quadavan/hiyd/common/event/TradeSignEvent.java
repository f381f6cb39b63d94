package com.quadavan.hiyd.common.event;

/**
 * 通知交易平台完成签到
 */
public class TradeSignEvent {
}
