/*
 * Plain mutable fields shared by reference; ResizeAnimation reads mIsPortrait on every frame, so a
 * change takes effect mid-animation.
 */
package com.quadavan.hiyd.photo.utils;

/**
 * How the camera picture stands on the screen: whether the screen is upright, the turn of the
 * screen, and the turn the preview is shown with (both in degrees).
 */
public class ImageParameters {

    public boolean mIsPortrait;

    public int mDisplayOrientation;

    public int mLayoutOrientation;
}
