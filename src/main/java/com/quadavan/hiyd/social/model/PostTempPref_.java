/*
 * Reads and writes the PostTempPref keys in a private SharedPreferences file named "PostTempPref".
 * Each reader method returns a typed field bound to one key with a fixed default. edit() gives an
 * editor whose same-named methods set those keys. Writes go through one editor, so several keys
 * can be chained and saved together.
 */
package com.quadavan.hiyd.social.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;

public final class PostTempPref_ extends org.androidannotations.api.sharedpreferences.SharedPreferencesHelper {

  /**
   * Every instance, whatever the context, opens the same file, because the name and the mode are
   * fixed.
   */
  public PostTempPref_(Context context) {
    super(context.getSharedPreferences("PostTempPref", Context.MODE_PRIVATE));
  }

  /**
   * Each call returns a new editor over the same preferences.
   */
  public PostTempPref_.PostTempPrefEditor_ edit() {
    return new PostTempPref_.PostTempPrefEditor_(getSharedPreferences());
  }

  /**
   * A missing id reads as 0L, so a zero result cannot tell a missing id from a stored 0.
   */
  public org.androidannotations.api.sharedpreferences.LongPrefField id() {
    return longField("id", 0L);
  }

  /**
   * A missing key reads as empty text, here and for every other string key below.
   */
  public org.androidannotations.api.sharedpreferences.StringPrefField content() {
    return stringField("content", "");
  }

  public org.androidannotations.api.sharedpreferences.StringPrefField photoLocalPath() {
    return stringField("photoLocalPath", "");
  }

  public org.androidannotations.api.sharedpreferences.StringPrefField provinceName() {
    return stringField("provinceName", "");
  }

  public org.androidannotations.api.sharedpreferences.StringPrefField cityName() {
    return stringField("cityName", "");
  }

  public org.androidannotations.api.sharedpreferences.StringPrefField address() {
    return stringField("address", "");
  }

  /**
   * Longitude and latitude are stored as text, so reading a number means parsing it, and the empty
   * default must be handled before parsing.
   */
  public org.androidannotations.api.sharedpreferences.StringPrefField longitude() {
    return stringField("longitude", "");
  }

  public org.androidannotations.api.sharedpreferences.StringPrefField latitude() {
    return stringField("latitude", "");
  }

  /**
   * Reads 0 when unset, the same as a stored code of 0.
   */
  public org.androidannotations.api.sharedpreferences.IntPrefField errorCode() {
    return intField("errorCode", 0);
  }

  public org.androidannotations.api.sharedpreferences.StringPrefField msg() {
    return stringField("msg", "");
  }

  /**
   * Editor whose field methods return typed setters that hand this editor back, so calls chain.
   */
  public static final class PostTempPrefEditor_ extends EditorHelper<PostTempPrefEditor_> {

    PostTempPrefEditor_(SharedPreferences sharedPreferences_) {
      super(sharedPreferences_);
    }

    /**
     * Each key string here must match the reader's key exactly, or writes land under a key the
     * readers never read.
     */
    public org.androidannotations.api.sharedpreferences.LongPrefEditorField<PostTempPref_.PostTempPrefEditor_> id() {
      return longField("id");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PostTempPref_.PostTempPrefEditor_> content() {
      return stringField("content");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PostTempPref_.PostTempPrefEditor_> photoLocalPath() {
      return stringField("photoLocalPath");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PostTempPref_.PostTempPrefEditor_> provinceName() {
      return stringField("provinceName");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PostTempPref_.PostTempPrefEditor_> cityName() {
      return stringField("cityName");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PostTempPref_.PostTempPrefEditor_> address() {
      return stringField("address");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PostTempPref_.PostTempPrefEditor_> longitude() {
      return stringField("longitude");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PostTempPref_.PostTempPrefEditor_> latitude() {
      return stringField("latitude");
    }

    public org.androidannotations.api.sharedpreferences.IntPrefEditorField<PostTempPref_.PostTempPrefEditor_> errorCode() {
      return intField("errorCode");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefEditorField<PostTempPref_.PostTempPrefEditor_> msg() {
      return stringField("msg");
    }

  }
}
