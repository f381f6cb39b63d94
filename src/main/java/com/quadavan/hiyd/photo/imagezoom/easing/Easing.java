/*
 * Declares three variants of an animation curve with one shared signature, so a caller can swap
 * curves without other changes; time and duration must share a unit.
 */
package com.quadavan.hiyd.photo.imagezoom.easing;

/**
 * A curve for animating a value: where it stands at a time, from its start, for a total change
 * over a duration.
 */
public interface Easing {

	double easeOut(double time, double start, double end, double duration);

	double easeIn(double time, double start, double end, double duration);

	double easeInOut(double time, double start, double end, double duration);
}
