/*
 * Backs the status preference with the private preferences file "DoubleExpr". status() returns a
 * field for reading, and it gives 0 when the key is absent. edit() returns an editor whose
 * status() puts a value in a chain, and the value is written only on apply or commit. The reader
 * and the editor both use the key "status", so renaming only one of them splits the data.
 */
package com.quadavan.hiyd.settings.pref;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class DoubleExpr_ extends SharedPreferencesHelper {
    public DoubleExpr_(Context context) {
        super(context.getSharedPreferences("DoubleExpr", Context.MODE_PRIVATE));
    }

    public DoubleExprEditor_ edit() {
        return new DoubleExprEditor_(getSharedPreferences());
    }

    public IntPrefField status() {
        return intField("status", 0);
    }

    public static final class DoubleExprEditor_ extends EditorHelper<DoubleExprEditor_> {
        DoubleExprEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public IntPrefEditorField<DoubleExprEditor_> status() {
            return intField("status");
        }
    }
}
