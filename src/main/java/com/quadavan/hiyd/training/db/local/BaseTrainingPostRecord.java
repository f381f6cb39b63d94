/*
 * Base for post records: holds the user and reply text, while subclasses supply the head string,
 * styled content and styled remark.
 */
package com.quadavan.hiyd.training.db.local;

import android.text.SpannableString;

import com.quadavan.hiyd.social.model.UserBean;
import com.quadavan.library.BaseEntity;

public abstract class BaseTrainingPostRecord extends BaseEntity{

	public UserBean user;
	public String replyContent;
	
	abstract public String getHead();
	
	abstract public SpannableString getContent();
	
	abstract public SpannableString getRemark();
}
