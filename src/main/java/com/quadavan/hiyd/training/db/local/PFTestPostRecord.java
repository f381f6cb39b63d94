/*
 * Post record for a completed test. The content colors the user's nickname, and the remark shows
 * the score to one decimal place, both in the same color.
 */
package com.quadavan.hiyd.training.db.local;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class PFTestPostRecord extends BaseTrainingPostRecord{

	public float score;
	
	@Override
	public String getHead() {
		return user != null ? user.head : "";
	}

	@Override
	public SpannableString getContent() {
		// The ternary yields a String, so String.valueOf turns a null nick into "null", which
		// keeps the span length in step with the formatted text.
		String nick = String.valueOf(user != null ? user.nick : "");
		
		String content = String.format("%s 完成了测试", nick);
		SpannableString spannableString = new SpannableString(content);
		// The span starts at 0 because the nick opens the format string, so "Amy" gives "Amy
		// 完成了测试" with [0,3) colored.
		spannableString.setSpan(new ForegroundColorSpan(0xffee8f8f), 0, nick.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	@Override
	public SpannableString getRemark() {
		// Formats in the default locale, so a score of 92.46 gives "92.5分".
		String remark = String.format("%.1f分", score);
		SpannableString spannableString = new SpannableString(remark);
		spannableString.setSpan(new ForegroundColorSpan(0xffee8f8f), 0, spannableString.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

}
