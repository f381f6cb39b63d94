/*
 * Event with one long delay field, which stays 0 unless it is assigned directly.
 */
package com.quadavan.hiyd.training.event;

public class TrainingReadyGoEvent {

    public long delay;

}
