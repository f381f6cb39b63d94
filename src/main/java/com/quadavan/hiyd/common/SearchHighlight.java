/*
 * Builds a styled copy of a name with the keyword's first match coloured, searched once
 * case-sensitively and once ignoring case.
 */
package com.quadavan.hiyd.common;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class SearchHighlight {
	public static SpannableStringBuilder create(String name,String keyword){
		SpannableStringBuilder builder = new SpannableStringBuilder(name);
		// A null or empty keyword leaves the text without spans.
		if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(keyword)){
			int indexRed = name.indexOf(keyword);
			if(indexRed>-1){
				ForegroundColorSpan redSpan = new ForegroundColorSpan(0xffe74c3c);
				builder.setSpan(redSpan, indexRed, indexRed + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Upper-casing both sides finds matches that differ only in case. For example, "yoga"
			// is found at index 0 in "Yoga Basics".
			int indexBlue = name.toUpperCase().indexOf(keyword.toUpperCase());
			if(indexBlue>-1){
				ForegroundColorSpan redSpan = new ForegroundColorSpan(0xffe74c3c);
				builder.setSpan(redSpan, indexBlue, indexBlue + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

		}
		return builder;
	}
}
