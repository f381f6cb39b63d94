/*
 * Empty marker event with no data, so subscribers can react only to its type.
 */
package com.quadavan.hiyd.training.event;

public class RefreshSummarizeEvent {
}
