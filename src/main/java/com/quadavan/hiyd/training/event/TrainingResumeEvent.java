package com.quadavan.hiyd.training.event;

/**
 * 恢复动作.
 */
public class TrainingResumeEvent {
}
