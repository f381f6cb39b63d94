/*
 * Plain Serializable holder with no logic; each group stays null until set, so readers should
 * check a group before using it.
 */
package com.quadavan.hiyd.welcome.model;

import com.quadavan.hiyd.social.v2.model.TagGroup;

import java.io.Serializable;

/**
 * The interest tag groups, one field a group key.
 */
public class AllTagOptionsResponse implements Serializable {

    public TagGroup base;

    public TagGroup target;

    public TagGroup information;

    public TagGroup exerciseType;

    public TagGroup userType;

    public TagGroup favoritSport;
}
