/*
 * Pairs a user with a long score, as one entry of the rank list in CircleMasterResponse.
 */
package com.quadavan.hiyd.social.v2.model;

import com.quadavan.hiyd.social.model.UserBean;

import java.io.Serializable;

public class CircleMaster implements Serializable {

    public UserBean user;
    public long score;

}
