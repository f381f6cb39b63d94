/*
 * Carries the list of users returned with a finished training.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.hiyd.social.model.UserBean;

import java.io.Serializable;
import java.util.ArrayList;

public class TrainingFinishUserResponse implements Serializable{
    public ArrayList<UserBean> list;
}
