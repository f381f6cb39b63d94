package com.quadavan.hiyd.common.event;

/**
 * 获取新勋章广播事件
 *
 */
public class OpenBadgeNotifyEvent {

}
