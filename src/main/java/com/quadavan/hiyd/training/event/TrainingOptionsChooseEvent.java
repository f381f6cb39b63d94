package com.quadavan.hiyd.training.event;

/**
 * 训练.选择器 更换视图.
 */
public class TrainingOptionsChooseEvent {
}
