/*
 * Serializable holder for the single joinId of a custom course join.
 */
package com.quadavan.hiyd.training.db.remote;

import java.io.Serializable;

public class CustomCourseJoin implements Serializable{
    public long joinId;
}
