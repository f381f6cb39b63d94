/*
 * Post summary for lists with media, title, text, essence type, creation time and counters. It
 * also carries a bar describing where the post came from: an int type, a circle, a list of named
 * sources, a count and an icon. The four int constants are spaced by tens.
 */
package com.quadavan.hiyd.social.v2.model;

import com.quadavan.library.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class PostV2A extends BaseEntity {

    public static final int USER_POST = 10;
    public static final int USER_COLLECT = 20;
    public static final int USER_SUPPORT = 30;
    public static final int TAG = 40;

    public ArrayList<Post.Media> medias;
    public String title;
    public String content;
    public int essenceType;
    public long createTime;
    public int commentCount;
    public int supportCount;
    public FromBar bar;

    public static class FromBar implements Serializable {
        public int type;
        public Circle circle;
        public ArrayList<From> array;
        public int someCount;//xx等xx人群
        public String icon;
    }

    public static class From extends BaseEntity {
        public String name;
    }
}
