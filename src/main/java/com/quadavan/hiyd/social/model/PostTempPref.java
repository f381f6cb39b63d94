/*
 * Declares the stored fields of one temporary post as @SharedPref accessors: id, text, photo path,
 * location strings, error code and message.
 */
package com.quadavan.hiyd.social.model;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface PostTempPref {
    long id();

    String content();

    String photoLocalPath();

    String provinceName();

    String cityName();

    String address();

    String longitude();

    String latitude();

    int errorCode();

    String msg();

}
