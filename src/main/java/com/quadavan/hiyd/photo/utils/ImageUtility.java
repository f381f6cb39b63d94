/*
 * Decodes images from a file path or a byte array at a size near a requested width and height.
 * Each decode first reads only the bounds, then picks a power-of-two or multiple-of-eight sample
 * factor from them. It decodes again with density scaling so the width lands close to the
 * requested width. The Context overload takes its target size from the default display.
 */
package com.quadavan.hiyd.photo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class ImageUtility {
	/**
	 * 采样效验比例
	 * 
	 * @param options
	 * @param reqSizeWidth
	 * @param reqSizeHeight
	 * @return
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqSizeWidth, int reqSizeHeight) {
		// Rounds up to a power of two while at most 8, otherwise up to a multiple of 8: an initial
		// 3 becomes 4, and 10 becomes 16.
		int initialSize = computeInitialSampleSize(options, reqSizeWidth, reqSizeHeight);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options, int reqSizeWidth, int reqSizeHeight) {

		double w = options.outWidth;
		double h = options.outHeight;
		long prodMaxSize = reqSizeWidth * reqSizeHeight;
		int minSideLength = Math.min(reqSizeHeight, reqSizeWidth);
		// Smallest factor that keeps the pixel count within the requested area: a 4000x3000 image
		// against 1080x1920 gives ceil(sqrt(12000000/2073600)) = 3.
		int minInSampleSize = (prodMaxSize < 0) ? 1 : (int) Math.ceil(Math.sqrt(w * h / prodMaxSize));

		// Largest factor that keeps both sides at least the requested shorter side:
		// floor(3000/1080) = 2 here, so the area bound of 3 wins.
		int lowerBound = (minSideLength < 0) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (lowerBound < minInSampleSize) {
			return minInSampleSize;
		}
		if (prodMaxSize < 0 && minSideLength < 0) {
			return 1;
		} else if (minSideLength < 0) {
			return minInSampleSize;
		} else {
			return lowerBound;
		}
	}

	/**
	 * 解析Bitmap
	 * 
	 * @param path
	 * @param reqSizeWidth
	 * @param reqSizeHeight
	 * @return
	 */
	public static Bitmap decodeSampledBitmapFromPath(String path, int reqSizeWidth, int reqSizeHeight) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		opt.inMutable = true;
		opt.inBitmap = BitmapFactory.decodeFile(path, opt);
		opt.inSampleSize = calculateInSampleSize(opt, reqSizeWidth, reqSizeHeight);
		opt.inScaled = true;
		// After sampling, scaling by inTargetDensity/inDensity brings the width to about
		// reqSizeWidth: a 4000-wide image with factor 4 decodes 1000 wide, then scales by
		// 1080*4/4000 = 1.08 to reach 1080.
		opt.inDensity = opt.outWidth;
		opt.inTargetDensity = reqSizeWidth * opt.inSampleSize;
		opt.inJustDecodeBounds = false;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return BitmapFactory.decodeFile(path, opt);

	}

	public static Bitmap decodeSampledBitmapFromByte(Context context, byte[] data) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int screenWidth = 0;
		int screenHeight = 0;
		Point size = new Point();
		// Display.getSize exists from API 13; older releases use the width and height getters.
		if (Build.VERSION.SDK_INT >= 13) {
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
		return decodeSampledBitmapFromByte(data, screenWidth, screenHeight);
	}

	public static Bitmap decodeSampledBitmapFromByte(byte[] data, int reqSizeWidth, int reqSizeHeight) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;

		opt.inMutable = true;
		opt.inBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		opt.inSampleSize = calculateInSampleSize(opt, reqSizeWidth, reqSizeHeight);
		opt.inScaled = true;
		opt.inDensity = opt.outWidth;
		opt.inTargetDensity = reqSizeWidth * opt.inSampleSize;

		opt.inJustDecodeBounds = false;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		return BitmapFactory.decodeByteArray(data, 0, data.length, opt);
	}
}
