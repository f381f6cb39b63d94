/*
 * Plain event holding one int type, fixed at construction.
 */
package com.quadavan.hiyd.common.event;

/**
 * 广播 首页底部 切换
 */
public class MainBottomEvent {

    public int type;

    public MainBottomEvent(int type) {
        this.type = type;
    }
}
