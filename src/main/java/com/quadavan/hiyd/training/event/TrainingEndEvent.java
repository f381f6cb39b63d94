package com.quadavan.hiyd.training.event;

//event
public class TrainingEndEvent{

}
