/*
 * Serializable pair of a card total and a list of users.
 */
package com.quadavan.hiyd.training.db.local;

import com.quadavan.hiyd.social.model.UserBean;

import java.io.Serializable;
import java.util.List;

public class JoinPeoples implements Serializable {

	public int totalCard;
	public List<UserBean> users;
}
