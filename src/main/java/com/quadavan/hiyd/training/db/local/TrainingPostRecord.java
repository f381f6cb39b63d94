/*
 * Post record for a completed training. The content colors the nickname, and the remark renders
 * createTime through TimeFormatter with a second color spanning the whole text.
 */
package com.quadavan.hiyd.training.db.local;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.quadavan.hiyd.common.TimeFormatter;

public class TrainingPostRecord extends BaseTrainingPostRecord{

	public long createTime;
	
	@Override
	public String getHead() {
		return user != null ? user.head : "";
	}

	@Override
	public SpannableString getContent() {
		// A null user gives an empty nick, so the content becomes " 完成了训练" and the colored span is
		// empty.
		String nick = String.valueOf(user != null ? user.nick : "");
		
		String content = String.format("%s 完成了训练", nick);
		SpannableString spannableString = new SpannableString(content);
		// The nick opens the format string, so "Amy" gives "Amy 完成了训练" with [0,3) colored.
		spannableString.setSpan(new ForegroundColorSpan(0xffee8f8f), 0, nick.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	@Override
	public SpannableString getRemark() {
		String remark = TimeFormatter.format(createTime);
		SpannableString spannableString = new SpannableString(remark);
		spannableString.setSpan(new ForegroundColorSpan(0xff999999), 0, spannableString.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

}
