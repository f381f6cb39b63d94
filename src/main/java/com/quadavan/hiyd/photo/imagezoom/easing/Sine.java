/*
 * Sine-curve easing: each method maps elapsed time over duration onto a value that starts at start
 * and moves by end, reaching start + end when time equals duration.
 */
package com.quadavan.hiyd.photo.imagezoom.easing;

public class Sine implements Easing {

	@Override
	public double easeOut(double time, double start, double end, double duration) {
		return end * Math.sin(time / duration * (Math.PI / 2)) + start;
	}

	@Override
	public double easeIn(double time, double start, double end, double duration) {
		return -end * Math.cos(time / duration * (Math.PI / 2)) + end + start;
	}

	@Override
	public double easeInOut(double time, double start, double end, double duration) {
		return -end / 2 * (Math.cos(Math.PI * time / duration) - 1) + start;
	}

}
