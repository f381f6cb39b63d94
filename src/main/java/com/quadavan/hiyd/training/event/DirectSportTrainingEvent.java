/*
 * Empty event type with no fields, so only its class carries meaning.
 */
package com.quadavan.hiyd.training.event;

public class DirectSportTrainingEvent {

}
