/*
 * Holds a media item's width and height as two ints.
 */
package com.quadavan.hiyd.social.model;

import java.io.Serializable;

public class PostMediaInfo implements Serializable {
    public int w;
    public int h;
}
