/*
 * Describes one uploaded media piece for a new post: kind, content index, size and url.
 */
package com.quadavan.hiyd.social.model;

import java.io.Serializable;

public class PostCreateUpload implements Serializable {

    /**
     * Media kind; 1 for an image.
     */
    public int mediaType;
    public int contentIndex;

    public int width;
    public int height;
    public String url;
}
