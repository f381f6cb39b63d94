/*
 * Empty marker event. AddFireFragment posts an instance to the default EventBus once a calorie
 * commit finishes.
 */
package com.quadavan.hiyd.training.event;

public class AddFireFinishEvent {
}
