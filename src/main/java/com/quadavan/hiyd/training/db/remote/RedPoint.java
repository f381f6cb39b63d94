/*
 * Carries two long counters, one for course and one for tool.
 */
package com.quadavan.hiyd.training.db.remote;

public class RedPoint{
    public long course;
    public long tool;
}
