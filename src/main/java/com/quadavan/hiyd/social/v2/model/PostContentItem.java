/*
 * Text block of a post, tagged TYPE_CONTENT_TEXT by its constructor.
 */
package com.quadavan.hiyd.social.v2.model;

public class PostContentItem extends PostItem {

    public String value;

    public PostContentItem() {
        type = TYPE_CONTENT_TEXT;
    }
}
