/*
 * Carries the token string returned for submitting a task.
 */
package com.quadavan.hiyd.training.db.remote;

public class TaskSubmitToken {
    public String token;
}
