/*
 * Pairs the account with the token that the same reply carries.
 */
package com.quadavan.hiyd.welcome.model;

import java.io.Serializable;

/**
 * Reply of the login, register and account calls.
 */
public class UserResponse implements Serializable {

    public User user;

    public String token;
}
