/*
 * Stand-in for MPAndroidChart 2.x, which no Maven repository serves. A chart is a renderer: this is a
 * plain stand-in, own code written from the app's calls, holding only the members the app calls.
 */
package com.github.mikephil.charting.animation;

public class Easing {

    /** The stand-in chart does not animate; the option is accepted and not used. */
    public enum EasingOption {
        EaseInOutQuart
    }
}
