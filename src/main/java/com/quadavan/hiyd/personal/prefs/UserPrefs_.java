/*
 * Typed access to the private UserPrefs preference file. Each getter wraps one key with its
 * default (0, 0L, 0.0F, false or empty string), and edit() returns an editor with a chaining
 * setter for the same key. Reader and editor meet only through matching key strings and types, so
 * a change on one side must be made on the other and in UserPrefs too.
 */
package com.quadavan.hiyd.personal.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.FloatPrefEditorField;
import org.androidannotations.api.sharedpreferences.FloatPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class UserPrefs_ extends SharedPreferencesHelper {
    public UserPrefs_(Context context) {
        // Renaming "UserPrefs" would orphan all stored user data.
        super(context.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE));
    }

    /**
     * Returns a new editor on each call. Setters chain and nothing is written until apply() is
     * called, so an abandoned chain leaves stored values unchanged.
     */
    public UserPrefsEditor_ edit() {
        return new UserPrefsEditor_(getSharedPreferences());
    }

    /**
     * An unset id reads as 0L, the same value as a stored 0, so this getter alone cannot tell the
     * two apart.
     */
    public LongPrefField id() {
        return longField("id", 0L);
    }

    public IntPrefField guest() {
        return intField("guest", 0);
    }

    /**
     * Returns an empty string both when no token was saved and when an empty one was.
     */
    public StringPrefField token() {
        return stringField("token", "");
    }

    public StringPrefField nick() {
        return stringField("nick", "");
    }

    public StringPrefField head() {
        return stringField("head", "");
    }

    public IntPrefField defaultHead() {
        return intField("defaultHead", 0);
    }

    public StringPrefField mobile() {
        return stringField("mobile", "");
    }

    public IntPrefField mobileType() {
        return intField("mobileType", 0);
    }

    public StringPrefField mySign() {
        return stringField("mySign", "");
    }

    /**
     * Reads an int, and if the key was ever stored with another type the read throws
     * ClassCastException, so the editor's gender() must stay an int field too.
     */
    public IntPrefField gender() {
        return intField("gender", 0);
    }

    public IntPrefField coach() {
        return intField("coach", 0);
    }

    /**
     * Kept as a long on both sides; reading this key through an int field would throw rather than
     * convert.
     */
    public LongPrefField birthday() {
        return longField("birthday", 0L);
    }

    /**
     * Body figures are floats defaulting to 0.0F, so an unrecorded height reads as 0.0F. Any ratio
     * using it, such as weight / (height * height), then divides by zero and gives Infinity or
     * NaN.
     */
    public FloatPrefField height() {
        return floatField("height", 0.0F);
    }

    public FloatPrefField weight() {
        return floatField("weight", 0.0F);
    }

    public IntPrefField fatRate() {
        return intField("fatRate", 0);
    }

    public IntPrefField goalId() {
        return intField("goalId", 0);
    }

    public IntPrefField modeId() {
        return intField("modeId", 0);
    }

    /**
     * Circumference keys share the 0.0F default and are independent, so saving bust alone leaves
     * the others at their stored or default values.
     */
    public FloatPrefField bust() {
        return floatField("bust", 0.0F);
    }

    public FloatPrefField waists() {
        return floatField("waists", 0.0F);
    }

    public FloatPrefField iliac() {
        return floatField("iliac", 0.0F);
    }

    public FloatPrefField hips() {
        return floatField("hips", 0.0F);
    }

    public FloatPrefField thigh() {
        return floatField("thigh", 0.0F);
    }

    public FloatPrefField arm() {
        return floatField("arm", 0.0F);
    }

    public StringPrefField province() {
        return stringField("province", "");
    }

    public StringPrefField city() {
        return stringField("city", "");
    }

    /**
     * Training counters: count and days are ints, total time is a long, and the editor must write
     * each with the matching type.
     */
    public IntPrefField trainedTimesCount() {
        return intField("trainedTimesCount", 0);
    }

    public IntPrefField trainedTotalDays() {
        return intField("trainedTotalDays", 0);
    }

    public LongPrefField trainedTotalTime() {
        return longField("trainedTotalTime", 0L);
    }

    /**
     * A link that was never set and one cleared to "" both read as an empty string.
     */
    public StringPrefField weiboId() {
        return stringField("weiboId", "");
    }

    public StringPrefField weixinId() {
        return stringField("weixinId", "");
    }

    public StringPrefField qqId() {
        return stringField("qqId", "");
    }

    public StringPrefField weiboNick() {
        return stringField("weiboNick", "");
    }

    public StringPrefField weixinNick() {
        return stringField("weixinNick", "");
    }

    public StringPrefField qqNick() {
        return stringField("qqNick", "");
    }

    public IntPrefField mentionExt() {
        return intField("mentionExt", 0);
    }

    public IntPrefField reciver() {
        return intField("reciver", 0);
    }

    /**
     * Both notification switches read false when never saved.
     */
    public BooleanPrefField notifyMessage() {
        return booleanField("notifyMessage", false);
    }

    public BooleanPrefField notifyMessageVoice() {
        return booleanField("notifyMessageVoice", false);
    }


    public IntPrefField firstTimeForDiet() {
        return intField("firstTimeForDiet", 0);
    }

    /**
     * Single-precision storage keeps about seven significant digits, so 121.473701 reads back near
     * 121.4737. When unsaved, both coordinates read 0f.
     */
    public FloatPrefField lastLatitude() {
        return floatField("lastLatitude", 0f);
    }

    public FloatPrefField lastLongitude() {
        return floatField("lastLongitude", 0f);
    }

    /**
     * mall, mallName and mallUrl are independent keys, so storing only mall leaves the name and
     * URL at an empty string.
     */
    public IntPrefField mall() {
        return intField("mall", 0);
    }

    public StringPrefField mallName() {
        return stringField("mallName", "");
    }

    public StringPrefField mallUrl() {
        return stringField("mallUrl", "");
    }

    /**
     * An unsaved agreement reads as 0.
     */
    public IntPrefField agreement() {
        return intField("agreement", 0);
    }

    /**
     * Editor counterpart of the getters above. Each method returns a field whose put() hands back
     * this editor, so several writes chain before a single apply().
     */
    public static final class UserPrefsEditor_ extends EditorHelper<UserPrefsEditor_> {
        UserPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Pairs with the reader's longField("id"); writing this key through intField instead would
         * make later long reads throw ClassCastException.
         */
        public LongPrefEditorField<UserPrefsEditor_> id() {
            return longField("id");
        }

        public IntPrefEditorField<UserPrefsEditor_> guest() {
            return intField("guest");
        }

        public StringPrefEditorField<UserPrefsEditor_> token() {
            return stringField("token");
        }

        public StringPrefEditorField<UserPrefsEditor_> nick() {
            return stringField("nick");
        }

        public StringPrefEditorField<UserPrefsEditor_> head() {
            return stringField("head");
        }

        public IntPrefEditorField<UserPrefsEditor_> defaultHead() {
            return intField("defaultHead");
        }

        public StringPrefEditorField<UserPrefsEditor_> mobile() {
            return stringField("mobile");
        }

        public IntPrefEditorField<UserPrefsEditor_> mobileType() {
            return intField("mobileType");
        }

        public StringPrefEditorField<UserPrefsEditor_> mySign() {
            return stringField("mySign");
        }

        /**
         * Stored as an int, matching the gender() reader's intField and its 0 default.
         */
        public IntPrefEditorField<UserPrefsEditor_> gender() {
            return intField("gender");
        }
        public IntPrefEditorField<UserPrefsEditor_> coach() {
            return intField("coach");
        }
        public LongPrefEditorField<UserPrefsEditor_> birthday() {
            return longField("birthday");
        }

        /**
         * Body measurement setters take floats, so a double such as 172.5 must be narrowed before
         * put().
         */
        public FloatPrefEditorField<UserPrefsEditor_> height() {
            return floatField("height");
        }

        public FloatPrefEditorField<UserPrefsEditor_> weight() {
            return floatField("weight");
        }

        public IntPrefEditorField<UserPrefsEditor_> fatRate() {
            return intField("fatRate");
        }

        public IntPrefEditorField<UserPrefsEditor_> goalId() {
            return intField("goalId");
        }

        public IntPrefEditorField<UserPrefsEditor_> modeId() {
            return intField("modeId");
        }

        public FloatPrefEditorField<UserPrefsEditor_> bust() {
            return floatField("bust");
        }

        public FloatPrefEditorField<UserPrefsEditor_> waists() {
            return floatField("waists");
        }

        public FloatPrefEditorField<UserPrefsEditor_> iliac() {
            return floatField("iliac");
        }

        public FloatPrefEditorField<UserPrefsEditor_> hips() {
            return floatField("hips");
        }

        public FloatPrefEditorField<UserPrefsEditor_> thigh() {
            return floatField("thigh");
        }

        public FloatPrefEditorField<UserPrefsEditor_> arm() {
            return floatField("arm");
        }


        public StringPrefEditorField<UserPrefsEditor_> province() {
            return stringField("province");
        }

        public StringPrefEditorField<UserPrefsEditor_> city() {
            return stringField("city");
        }

        /**
         * Counter setters overwrite rather than add. To increment, read the current value through
         * UserPrefs_ and put the sum: 4 stored plus 1 becomes put(5).
         */
        public IntPrefEditorField<UserPrefsEditor_> trainedTimesCount() {
            return intField("trainedTimesCount");
        }

        public IntPrefEditorField<UserPrefsEditor_> trainedTotalDays() {
            return intField("trainedTotalDays");
        }

        public LongPrefEditorField<UserPrefsEditor_> trainedTotalTime() {
            return longField("trainedTotalTime");
        }

        /**
         * Each social id and nickname is a separate key, so clearing an id leaves its nickname
         * untouched unless that key is written in the same chain.
         */
        public StringPrefEditorField<UserPrefsEditor_> weiboId() {
            return stringField("weiboId");
        }

        public StringPrefEditorField<UserPrefsEditor_> weixinId() {
            return stringField("weixinId");
        }

        public StringPrefEditorField<UserPrefsEditor_> qqId() {
            return stringField("qqId");
        }

        public StringPrefEditorField<UserPrefsEditor_> weiboNick() {
            return stringField("weiboNick");
        }

        public StringPrefEditorField<UserPrefsEditor_> weixinNick() {
            return stringField("weixinNick");
        }

        public StringPrefEditorField<UserPrefsEditor_> qqNick() {
            return stringField("qqNick");
        }

        public IntPrefEditorField<UserPrefsEditor_> mentionExt() {
            return intField("mentionExt");
        }
        public IntPrefEditorField<UserPrefsEditor_> reciver() {
            return intField("reciver");
        }

        /**
         * Boolean setters pair with booleanField readers that default to false.
         */
        public BooleanPrefEditorField<UserPrefsEditor_> notifyMessage() {
            return booleanField("notifyMessage");
        }

        public BooleanPrefEditorField<UserPrefsEditor_> notifyMessageVoice() {
            return booleanField("notifyMessageVoice");
        }

        public IntPrefEditorField<UserPrefsEditor_> firstTimeForDiet() {
            return intField("firstTimeForDiet");
        }

        /**
         * Coordinates are written as floats, so the caller narrows any double and loses digits
         * beyond about seven.
         */
        public FloatPrefEditorField<UserPrefsEditor_> lastLatitude() {
            return floatField("lastLatitude");
        }

        public FloatPrefEditorField<UserPrefsEditor_> lastLongitude() {
            return floatField("lastLongitude");
        }

        /**
         * Writing mall, mallName and mallUrl in one chain with a single apply() updates all three
         * together.
         */
        public IntPrefEditorField<UserPrefsEditor_> mall() {
            return intField("mall");
        }

        public StringPrefEditorField<UserPrefsEditor_> mallName() {
            return stringField("mallName");
        }

        public StringPrefEditorField<UserPrefsEditor_> mallUrl() {
            return stringField("mallUrl");
        }

        /**
         * Last key of the editor. Any key added to UserPrefs needs a getter above and a setter
         * here with the same name and type.
         */
        public IntPrefEditorField<UserPrefsEditor_> agreement() {
            return intField("agreement");
        }
    }

}
