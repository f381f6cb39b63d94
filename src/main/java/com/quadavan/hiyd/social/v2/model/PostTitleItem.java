/*
 * Title row holding its text, typed TYPE_TITLE by its constructor.
 */
package com.quadavan.hiyd.social.v2.model;

public class PostTitleItem extends PostItem {
    public String value;

    public PostTitleItem() {
        type = TYPE_TITLE;
    }
}
