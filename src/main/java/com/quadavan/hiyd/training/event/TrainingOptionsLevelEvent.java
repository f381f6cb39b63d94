package com.quadavan.hiyd.training.event;

/**
 * 训练选择难度.
 */
public class TrainingOptionsLevelEvent {

}
