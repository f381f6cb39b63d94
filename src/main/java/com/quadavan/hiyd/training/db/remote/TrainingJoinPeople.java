/*
 * Lists users who joined a training, with a card total, a next value and a timeline for paging.
 */
package com.quadavan.hiyd.training.db.remote;

import com.quadavan.hiyd.social.model.UserBean;
import com.quadavan.library.BaseEntity;

import java.util.ArrayList;

public class TrainingJoinPeople extends BaseEntity {
    public ArrayList<UserBean> users;
    public int totalCard;
    public int next;
    public long timeline;
}
