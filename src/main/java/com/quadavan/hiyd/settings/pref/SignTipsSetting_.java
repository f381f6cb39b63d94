/*
 * Backs the SignTipsSetting preferences with the private preferences file "SignTipsSetting". Its
 * readers return fields that fall back to false or 0 when a key is missing. edit() returns an
 * editor whose puts are chained on the same editor instance and are written only when apply or
 * commit is called. Each reader and its matching editor method name the same key string, so a key
 * must change in both places at once.
 */
package com.quadavan.hiyd.settings.pref;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class SignTipsSetting_ extends SharedPreferencesHelper {
    public SignTipsSetting_(Context context) {
        super(context.getSharedPreferences("SignTipsSetting", Context.MODE_PRIVATE));
    }

    public SignTipsSettingEditor_ edit() {
        return new SignTipsSettingEditor_(getSharedPreferences());
    }

    public BooleanPrefField isOpen() {
        return booleanField("isOpen", false);
    }

    public IntPrefField lastSettingTipsMonth() {
        // The default 0 lies outside the months 1 to 12, so a missing value never equals the
        // current month and reads as never answered.
        return intField("lastSettingTipsMonth", 0);
    }

    public LongPrefField todayUserSign() {
        // A long field is used because the stored value is a shifted user id. The default 0L is
        // also what a missing key returns, so readers cannot tell an unset marker from a stored 0.
        return longField("todayUserSign", 0L);
    }

    public static final class SignTipsSettingEditor_ extends EditorHelper<SignTipsSettingEditor_> {
        SignTipsSettingEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<SignTipsSettingEditor_> isOpen() {
            return booleanField("isOpen");
        }

        public IntPrefEditorField<SignTipsSettingEditor_> lastSettingTipsMonth() {
            return intField("lastSettingTipsMonth");
        }

        public LongPrefEditorField<SignTipsSettingEditor_> todayUserSign() {
            // Writes with the long type under the same key the reader uses, so the reader's long
            // read matches what was stored.
            return longField("todayUserSign");
        }
    }
}
