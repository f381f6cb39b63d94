/*
 * Base item for composing a post: it defaults to the text-entry type and carries a hint and a
 * value.
 */
package com.quadavan.hiyd.social.model;

import java.io.Serializable;

public class PostCreateItem implements Serializable {
    public static int TYPE_EDIT_TEXT = 1;
    public static int TYPE_IMAGE = 2;

    public PostCreateItem() {

    }

    public PostCreateItem(String hint) {
        this.hint = hint;
    }

    public int type = TYPE_EDIT_TEXT;
    public String hint;
    public String value;
}
