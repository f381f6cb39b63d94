/*
 * Carries no data; subscribers such as TrainingAlarmFragment react to its type alone.
 */
package com.quadavan.hiyd.settings.event;

public class TrainingAlarmSaveEvent {
}
