/*
 * Typed access to the private LoginPrefs preference file. Each getter wraps one key with its
 * default, and edit() returns an editor whose setters chain on the same keys. Reads and writes
 * meet only through the shared key strings, so each reader key and its editor key must stay
 * identical and keep the same type.
 */
package com.quadavan.hiyd.personal.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class LoginPrefs_ extends SharedPreferencesHelper {
    public LoginPrefs_(Context context) {
        // The file name "LoginPrefs" must stay stable or saved login data is lost.
        super(context.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE));
    }

    /**
     * Each call builds a fresh editor over the same preferences; chained changes are stored only
     * when apply() is called on it.
     */
    public LoginPrefsEditor_ edit() {
        return new LoginPrefsEditor_(getSharedPreferences());
    }

    /**
     * Returns a wrapper bound to the key "type"; reading it when nothing was saved yields the
     * empty-string default.
     */
    public StringPrefField type() {
        return stringField("type", "");
    }

    public StringPrefField value() {
        return stringField("value", "");
    }

    /**
     * An unsaved version key reads as 0, which cannot be told apart from a stored 0.
     */
    public IntPrefField guideTrainingVersion() {
        return intField("guideTrainingVersion", 0);
    }

    public IntPrefField guideHiVersion() {
        return intField("guideHiVersion", 0);
    }

    /**
     * Reads false until the editor stores true under the same key.
     */
    public BooleanPrefField isRegister() {
        return booleanField("isRegister", false);
    }

    /**
     * Every editor field returns this editor, so writes chain, e.g.
     * edit().type().put(t).value().put(v).apply() stores both strings in one go.
     */
    public static final class LoginPrefsEditor_ extends EditorHelper<LoginPrefsEditor_> {
        LoginPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<LoginPrefsEditor_> type() {
            return stringField("type");
        }

        public StringPrefEditorField<LoginPrefsEditor_> value() {
            return stringField("value");
        }

        public IntPrefEditorField<LoginPrefsEditor_> guideTrainingVersion() {
            return intField("guideTrainingVersion");
        }

        public IntPrefEditorField<LoginPrefsEditor_> guideHiVersion() {
            return intField("guideHiVersion");
        }

        /**
         * Must stay a boolean field, since the reader uses booleanField on "isRegister" and a
         * value of another type under that key would make the read throw ClassCastException.
         */
        public BooleanPrefEditorField<LoginPrefsEditor_> isRegister() {
            return booleanField("isRegister");
        }
    }

}
