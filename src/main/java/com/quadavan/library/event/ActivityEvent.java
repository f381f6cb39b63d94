package com.quadavan.library.event;

public class ActivityEvent {
}
