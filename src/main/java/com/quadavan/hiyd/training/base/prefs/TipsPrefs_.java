/*
 * Wraps the private "TipsPrefs" SharedPreferences file with typed accessors. Reads go through the
 * outer class's field methods, which supply a default of 0 when a key is unset, while writes go
 * through the nested editor returned by edit(). Reader and editor methods must use identical key
 * strings, or written values will not be read back.
 */
package com.quadavan.hiyd.training.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class TipsPrefs_
		extends SharedPreferencesHelper {
	public TipsPrefs_(Context context) {
		// Every field lives in the preferences file named "TipsPrefs".
		super(context.getSharedPreferences("TipsPrefs", Context.MODE_PRIVATE));
	}

	/**
	 * Each call builds a new editor over the same SharedPreferences instance.
	 */
	public TipsPrefsEditor_ edit() {
		return new TipsPrefsEditor_(getSharedPreferences());
	}

	public LongPrefField courseLastPoint() {
		// Returns 0 while the key has never been written.
		return longField("courseLastPoint", 0L);
	}

	public LongPrefField toolsLastPoint() {
		return longField("toolsLastPoint", 0L);
	}
	
	/**
	 * Defaults to 0 when the key is unset.
	 */
	public IntPrefField lijiqudongTips() {
		return intField("lijiqudongTips", 0);
	}

	public static final class TipsPrefsEditor_
			extends EditorHelper<TipsPrefsEditor_> {
		/**
		 * Package-private, so code outside this package gets an editor only through edit().
		 */
		TipsPrefsEditor_(SharedPreferences sharedPreferences) {
			super(sharedPreferences);
		}

		/**
		 * Must use the same key as the reader's courseLastPoint(), or reads and writes diverge.
		 */
		public LongPrefEditorField<TipsPrefsEditor_> courseLastPoint() {
			return longField("courseLastPoint");
		}

		public LongPrefEditorField<TipsPrefsEditor_> toolsLastPoint() {
			return longField("toolsLastPoint");
		}
		
		public IntPrefEditorField<TipsPrefsEditor_> lijiqudongTips() {
			return intField("lijiqudongTips");
		}
	}
}
