/*
 * Places sticker images on a zoomable photo view and later paints them into a saved picture.
 * addStickerImage decodes a resource and wraps it in a selectable HighlightView. It sizes and
 * centres the view, converts its rectangle to image coordinates and records it in a shared static
 * list. The delete listener removes a sticker from both the view and that list. applyOnSave draws
 * every recorded sticker onto a canvas, and clear empties the list without touching the views.
 */
package com.quadavan.hiyd.photo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.photo.drawable.StickerDrawable;
import com.quadavan.hiyd.photo.imagezoom.ImageViewTouch;
import com.quadavan.hiyd.photo.model.Addon;
import com.quadavan.hiyd.photo.view.HighlightView;
import com.quadavan.hiyd.photo.view.ViewDrawableOverlay;
import com.quadavan.library.util.UIUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EffectUtil {

	/**
	 * Copy-on-write list shared across calls; the loop in applyOnSave walks a snapshot, so a
	 * removal during that loop does not change it.
	 */
	private static List<HighlightView> hightlistViews = new CopyOnWriteArrayList<>();

	public static void clear(){
		hightlistViews.clear();
	}

	/**
	 * processImage must also be a ViewDrawableOverlay, because it is cast to one for every add,
	 * select and delete; the method returns null when the resource cannot be decoded.
	 */
	public static HighlightView addStickerImage(Context context, final ImageViewTouch processImage, Addon addon) {
		Bitmap sticker = BitmapFactory.decodeResource(context.getResources(), addon.res);
		if (sticker == null)
			return null;

		StickerDrawable mDrawable = new StickerDrawable(context.getResources(), sticker);
		mDrawable.setAntiAlias(true);
		mDrawable.setMinSize(30, 30);
		final HighlightView highlightView = new HighlightView(processImage, R.style.AppTheme, mDrawable);
		highlightView.setPadding(10);
		highlightView.setOnDeleteClickListener(new HighlightView.OnDeleteClickListener() {

			@Override
			public void onDeleteClick() {
				((ViewDrawableOverlay) processImage).removeHightlightView(highlightView);
				hightlistViews.remove(highlightView);
				((ViewDrawableOverlay) processImage).invalidate();
			}
		});

		Matrix mImageMatrix = processImage.getImageViewMatrix();
		int width = processImage.getWidth();
		int height = processImage.getHeight();

		int cropWidth = (int) mDrawable.getCurrentWidth();
		int cropHeight = (int) mDrawable.getCurrentHeight();
		RectF cropRect = null;
		// Shrinks only when the sticker's longer side exceeds the view's shorter side: 800x600 in
		// a 1080x720 view gives ratios 1.35 and 1.2, and the smaller is halved to 0.6, so the
		// sticker becomes 480x360 centred at (540,360), spanning 300..780 by 180..540.
		if (Math.max(cropWidth, cropHeight) > Math.min(processImage.getWidth(), processImage.getHeight())) {
			float widthRatio = (float) processImage.getWidth() / (float) cropWidth;
			float heightRatio = (float) processImage.getHeight() / (float) cropHeight;

			float ratio;
			if (widthRatio < heightRatio)
				ratio = widthRatio;
			else
				ratio = heightRatio;
			ratio /= 2;

			// The compound assignment truncates the scaled size back to int.
			cropWidth *= ratio;
			cropHeight *= ratio;
			int x = processImage.getWidth() / 2;
			int y = processImage.getHeight() / 2;
			cropRect = new RectF(x - cropWidth / 2, y - cropHeight / 2, x + cropWidth / 2, y + cropHeight / 2);
			cropRect.inset((cropRect.width() - cropWidth) / 2, (cropRect.height() - cropHeight) / 2);
		}

		int imageX;
		int imageY;
		if (cropRect != null) {
			imageX = (int) cropRect.left;
			imageY = (int) cropRect.top;
		} else {
			// Otherwise the sticker keeps its own size and is centred in the view.
			imageX = (width - cropWidth) / 2;
			imageY = (height - cropHeight) / 2;
		}
		int imageWidth = cropWidth;
		int imageHeight = cropHeight;
		// Inverting a copy of the view matrix turns view coordinates into image coordinates, so
		// the sticker stays fixed to the photo when it is zoomed or panned.
		Matrix m = new Matrix(mImageMatrix);
		m.invert(m);

		float[] pts = new float[] { imageX, imageY, imageX + imageWidth, imageY + imageHeight };
		MatrixUtils.mapPoints(m, pts);
		RectF cropRectF = new RectF(pts[0], pts[1], pts[2], pts[3]);
		highlightView.setup(context, mImageMatrix, new Rect(0, 0, width, height), cropRectF, false);
		((ViewDrawableOverlay) processImage).addHighlightView(highlightView);
		
		((ViewDrawableOverlay)processImage).setSelectedHighlightView(highlightView);
		hightlistViews.add(highlightView);
		
		return highlightView;
	}
	
	
	/**
	 * Converts a view distance to a 1242-wide reference scale, using the screen width when the
	 * view width is not positive; for example, 10 at width 621 gives 20.
	 */
	public static int getStandDis(float dis, float processImageWidth) {
		float screenWidth = processImageWidth <= 0 ? UIUtils.screenWidth : processImageWidth;
		return (int) (1242f / screenWidth * dis);
	}
	
	/**
	 * Inverse of getStandDis: 20 at width 621 gives 10.
	 */
	public static int getRealDis(float dis, float processImageWidth) {
		float screenWidth = processImageWidth <= 0 ? UIUtils.screenWidth : processImageWidth;
		return (int) (screenWidth / 1242f * dis);
	}

	public static void applyOnSave(Canvas canvas, ImageViewTouch processImage, float ratio, float ratioB) {
		for(HighlightView hightlistView:hightlistViews){
			applyOnSave(canvas, processImage, hightlistView, ratio, ratioB);
		}
	}
	
	private static  void applyOnSave(Canvas canvas, ImageViewTouch processImage, HighlightView selectedHighlightView, float ratio, float ratioB){
		if (selectedHighlightView != null) {
			if (selectedHighlightView.getContent() instanceof StickerDrawable) {
				StickerDrawable drawable = selectedHighlightView.getContent();
				RectF cropRectF = selectedHighlightView.getCropRectF();
				Rect cropRect = new Rect((int) cropRectF.left, (int) cropRectF.top, (int) cropRectF.right, (int) cropRectF.bottom);

				Matrix cropRotationMatrix = selectedHighlightView.getCropRotationMatrix();
				// Scales by the larger of the two ratios, applied after the sticker's own
				// rotation.
				if (ratio > ratioB) {
					cropRotationMatrix.postScale(ratio, ratio);
				} else {
					cropRotationMatrix.postScale(ratioB, ratioB);
				}

				int saveCount = canvas.save();
				canvas.concat(cropRotationMatrix);

				// The shadow is turned off for the saved output, and the save/restore pair keeps
				// the concatenated matrix from reaching later stickers.
				drawable.setDropShadow(false);
				selectedHighlightView.getContent().setBounds(cropRect);
				selectedHighlightView.getContent().draw(canvas);
				canvas.restoreToCount(saveCount);
			}
		}
		
	}
}
