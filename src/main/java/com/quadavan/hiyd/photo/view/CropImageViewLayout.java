/*
 * Hosts either a still image in editImageView, which can be panned and zoomed, or a video in
 * mVideoView, and exports the visible image area as a bitmap, a file or WEBP bytes. setImage and
 * setVideo switch between the two, and each clears the other's source. init needs editImageView,
 * mVideoView and mode already bound; CropImageViewLayout_ binds them and then calls it. It fits
 * each loaded image to the view, uses adjust to pull pans back inside the source after each
 * gesture, and makes mode toggle between fitting and filling. cropImage(int) decodes only the
 * visible source region at reduced resolution and caps its width at 1080, and the file and byte
 * methods compress that result and recycle it.
 */
package com.quadavan.hiyd.photo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.orhanobut.logger.Logger;
import com.quadavan.hiyd.common.widget.TextureVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageViewLayout extends SquaredLayout {

    /**
     * Bound by id in CropImageViewLayout_ before init runs; cropImage, adjust and setVideo use it
     * without null checks.
     */
    EditImageView editImageView;
    TextureVideoView mVideoView;
    /**
     * Toggle control, shown only for non-square images.
     */
    View mode;
    private SimpleOnImageEventListener onImageEventListener;

    public CropImageViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnImageEventListener(SimpleOnImageEventListener onImageEventListener) {
        this.onImageEventListener = onImageEventListener;
    }

    /**
     * After this, the video branches that test mVideoView for null are skipped.
     */
    public void destory() {
        if (editImageView != null)
            editImageView.recycle();

        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView = null;
        }
    }

    public String cropImage(File file, int cropSize) {
        // WEBP is the default format.
        return cropImage(file, cropSize, Bitmap.CompressFormat.WEBP);
    }

    /**
     * Returns the absolute path on success, or null for a null file, a failed crop or a file that
     * cannot be opened. The bitmap is recycled in finally once compress has written it, whatever
     * the outcome.
     */
    public String cropImage(File file, int cropSize, Bitmap.CompressFormat format) {
        if (file == null) return null;
        Logger.d("cropImage file: %s, cropSize: %d", file.getAbsoluteFile(), cropSize);
        Bitmap bitmap = cropImage(cropSize);

        if (bitmap != null) {
            try {
                FileOutputStream out = null;
                long t = System.currentTimeMillis();
                out = new FileOutputStream(file);
                // Quality 90.
                bitmap.compress(format, 90, out);
                Logger.d("compress file: %d, %s", System.currentTimeMillis() - t, file.getAbsolutePath());
                return file.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        return null;
    }

    /**
     * Any Throwable during compression gives null; the bitmap is recycled and the stream closed
     * either way.
     */
    public byte[] cropByteArray(int cropSize) {
        Bitmap bitmap = cropImage(cropSize);

        if (bitmap != null) {
            ByteArrayOutputStream stream = null;
            try {
                long t = System.currentTimeMillis();
                stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.WEBP, 90, stream);
                Logger.d("compress byte[]: %d", System.currentTimeMillis() - t);
                return stream.toByteArray();
            } catch (Throwable e) {
                return null;
            } finally {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Image source as a content URI, opened again through the ContentResolver on every crop, and
     * null while a video is shown.
     */
    Uri imageFile;
    String videoFile;

    /**
     * Returns null when no image is set, the view is not ready or has no center, or decoding
     * fails.
     */
    public Bitmap cropImage(int cropSize) {
        if (imageFile == null) return null;
        if (!editImageView.isReady()) return null;

        PointF center = editImageView.getCenter();
        if (center == null) return null;

        // The view's corners mapped to source pixels give the visible region, which can reach
        // outside the source when zoomed out.
        PointF point1 = editImageView.viewToSourceCoord(0, 0);
        PointF point2 = editImageView.viewToSourceCoord(editImageView.getWidth(), editImageView.getHeight());

        Logger.d("crop center: %f, %f", center.x, center.y);
        Logger.d("crop rect: %s", new RectF(point1.x, point1.y, point2.x, point2.y).toShortString());

        // Rounded and clamped to the source bounds so the decoder gets a valid region.
        int left = Math.round(point1.x), top = Math.round(point1.y), right = Math.round(point2.x), bottom = Math.round(point2.y);
        if (left < 0) left = 0;
        if (top < 0) top = 0;
        if (right > editImageView.getSWidth()) right = editImageView.getSWidth();
        if (bottom > editImageView.getSHeight()) bottom = editImageView.getSHeight();
        Rect rect = new Rect(left, top, right, bottom);
        Logger.d("crop rect result: %s", rect.toShortString());

        System.gc();
        long time = System.currentTimeMillis();
        Bitmap result = null;
        BitmapRegionDecoder decoder = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();;
            // Example: a 4000x3000 region with cropSize 1080 gives min(3.70, 2.77), truncated to
            // 2. A region smaller than cropSize gives 0, which BitmapFactory treats like 1,
            // meaning no subsampling.
            options.inSampleSize = (int) Math.min(rect.width() / (float)cropSize, rect.height() / (float)cropSize);
            Logger.d("crop inSampleSize: %d", options.inSampleSize);

            Uri uri = imageFile;
            ParcelFileDescriptor fileDescriptor = getContext().getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fd = fileDescriptor.getFileDescriptor();
            // Only the chosen region is decoded, so the full source is never loaded at once.
            decoder = BitmapRegionDecoder.newInstance(fd, false);

            result = decoder.decodeRegion(rect, options);
            Logger.d("decode use: %d",System.currentTimeMillis() - time);

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (decoder != null) {
                if (!decoder.isRecycled())
                    decoder.recycle();
            }
        }



        if (result != null) {
            // An OutOfMemoryError while scaling is swallowed, and result then holds whichever
            // bitmap was last assigned.
            try {
                // Without drawn marks the decoded bitmap is only shrunk. With marks it is redrawn
                // into a new bitmap so the marks can be painted on top at the same scale.
                if (!editImageView.isDrawMark()) {
                    Logger.d("bitmap w: %d, h: %d", result.getWidth(), result.getHeight());
                    if (result.getWidth() > 1080) {
                        // Example: a 2000x1500 result gives scale 0.54 and a 1080x810 bitmap.
                        float scale = 1080 * 1.0f / result.getWidth();
                        result = Bitmap.createScaledBitmap(result, Math.round(result.getWidth() * scale), Math.round(result.getHeight() * scale), true);
                        Logger.d("bitmap new: %d, h: %d", result.getWidth(), result.getHeight());
                    }
                    Logger.d("bitmap new use: %d",System.currentTimeMillis() - time);
                } else {
                    float scale = 1;

                    if (result.getWidth() > 1080) {
                        scale = 1080 * 1.0f / result.getWidth();
                    }
                    int w = (int) (result.getWidth() * scale);
                    int h = (int) (result.getHeight() * scale);

                    Logger.d("Canvas draw bitmap: %d, %d", w, h);

                    Bitmap thumbBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(thumbBitmap);
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    canvas.drawBitmap(result, matrix, null);

                    // The overlay is drawn scaled to w by h so it lines up with the shrunk image.
                    editImageView.overDrawDataScaled(canvas, w, h);
                    canvas.save();
                    result = thumbBitmap;
                }
            } catch (OutOfMemoryError ignored) {
            }

            return result;
        }
        return null;
    }

    /**
     * Runs after each touch gesture ends. minScale here is the fill scale, the smallest scale at
     * which the image covers the whole view. Every branch keeps the current scale and only moves
     * the center.
     */
    void adjust() {
        if (!editImageView.isReady()) return;
        float minScale = Math.max((editImageView.getWidth() * 1.0f) / editImageView.getSWidth(), (editImageView.getHeight() * 1.0f)/ editImageView.getSHeight());
        Logger.d("adjust: %f, %f", minScale, editImageView.getScale());
        // At the configured minimum scale the image is simply centered on the source middle.
        if (editImageView.getScale() == editImageView.getMinScale()) {
            PointF center = new PointF(editImageView.getSWidth() / 2, editImageView.getSHeight() / 2);
            editImageView.animateScaleAndCenter(editImageView.getScale(), center).withDuration(300).start();
        } else if (editImageView.getScale() < minScale) {
            float sx = (editImageView.getWidth() * 1.0f) / editImageView.getSWidth();
            float sy = (editImageView.getHeight() * 1.0f)/ editImageView.getSHeight();
            PointF center = editImageView.getCenter();
            PointF point1 = editImageView.viewToSourceCoord(0, 0);
            PointF point2 = editImageView.viewToSourceCoord(editImageView.getWidth(), editImageView.getHeight());

            if (sx < minScale) {
                if (point1.x < 0) {
                    center.x = center.x - point1.x;
                }
                if (point2.x > editImageView.getSWidth()) {
                    center.x = center.x - (point2.x - editImageView.getSWidth());
                }
                center.y = editImageView.getSHeight()/2;
            } else if (sy < minScale) {
                center.x = editImageView.getSWidth()/2;
                if (point1.y < 0) {
                    center.y = center.y - point1.y;
                }
                if (point2.y > editImageView.getSHeight()) {
                    center.y = center.y - (point2.y - editImageView.getSHeight());
                }
            }
            editImageView.animateScaleAndCenter(editImageView.getScale(), center).withDuration(300).start();
        } else {
            PointF center = editImageView.getCenter();
            PointF centerNew = new PointF(center.x, center.y);
            Logger.d("center: %f, %f", center.x, center.y);
            Logger.d("center new : %f, %f", centerNew.x, centerNew.y);

            PointF point1 = editImageView.viewToSourceCoord(0, 0);
            Logger.d("point1: %f, %f", point1.x, point1.y);

            PointF point2 = editImageView.viewToSourceCoord(editImageView.getWidth(), editImageView.getHeight());
            Logger.d("point2: %f, %f", point2.x, point2.y);

            // Each edge outside the source shifts the center back by the overshoot, so a visible
            // left edge at -50 moves the center 50 right. The right and bottom checks run later,
            // so they win when both edges of an axis overshoot.
            if (point1.x < 0) {
                centerNew.x = center.x - point1.x;
            }

            if (point1.y < 0) {
                centerNew.y = center.y - point1.y;
            }

            if (point2.x > editImageView.getSWidth()) {
                centerNew.x = center.x - (point2.x - editImageView.getSWidth());
            }

            if (point2.y > editImageView.getSHeight()) {
                centerNew.y = center.y - (point2.y - editImageView.getSHeight());
            }
            Logger.d("center new : %f, %f", centerNew.x, centerNew.y);
            editImageView.animateScaleAndCenter(editImageView.getScale(), centerNew).withDuration(300).start();
        }
    }

    void init() {
        // Keeps panning limited so the source center cannot leave the view.
        editImageView.setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_CENTER);
        editImageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the end of a gesture is consumed here; other events return false so the
                // image view still pans and zooms.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        adjust();
                        return true;
                }
                return false;
            }
        });

        editImageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {

            }

            @Override
            public void onImageLoaded() {

                if(editImageView.getSWidth() == editImageView.getSHeight()) {
                    mode.setVisibility(INVISIBLE);
                } else {
                    mode.setVisibility(VISIBLE);
                }

                editImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
                // Fit scale: the smaller ratio shows the whole image, while the larger would fill
                // the view. Example: a 1000x1000 view and a 4000x2000 source give 0.25.
                float scale = Math.min((editImageView.getWidth() * 1.0f) / editImageView.getSWidth(), (editImageView.getHeight() * 1.0f)/ editImageView.getSHeight());
                // Raised so a small source can be enlarged up to the fit scale.
                if (scale > editImageView.getMaxScale()) {
                    editImageView.setMaxScale(scale);
                }

                float minScale;
                // Same expression as scale, so the ratio below is 1 and the minimum scale becomes
                // the fit scale.
                minScale = Math.min((editImageView.getWidth() * 1.0f) / editImageView.getSWidth(), (editImageView.getHeight() * 1.0f)/ editImageView.getSHeight());
                if (scale / minScale > 2) {
                    editImageView.setMinScale(scale / 2);
                } else {
                    editImageView.setMinScale(minScale);
                }
                Logger.d("onImageLoaded scale: " + scale + ", minScale: " + minScale);
                PointF center = new PointF(editImageView.getSWidth()/2, editImageView.getSHeight()/2);
                editImageView.animateScaleAndCenter(scale, center).withDuration(200).start();

                // The host is told only after the fit animation has been started.
                if (onImageEventListener != null) {
                    onImageEventListener.onImageLoaded();
                }
            }

            @Override
            public void onPreviewLoadError(Exception e) {

            }

            @Override
            public void onImageLoadError(Exception e) {

            }

            @Override
            public void onTileLoadError(Exception e) {

            }
        });

        mode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(imageFile != null) {
                    if (!editImageView.isReady()) return;
                    float minScale;
                    // Fill scale. With a 1000x1000 view and a 2000x1000 source it is 1.0, against
                    // a fit of 0.5. A click at 0.5 zooms to fill, and a click at 1.0 or more
                    // returns to the minimum scale.
                    minScale = Math.max((editImageView.getWidth() * 1.0f) / editImageView.getSWidth(), (editImageView.getHeight() * 1.0f) / editImageView.getSHeight());
                    Logger.d("editImageView min: %f, max: %f, s: %f", editImageView.getMinScale(), editImageView.getMaxScale(), minScale);
                    if (editImageView.getScale() >= minScale) {
                        minScale = editImageView.getMinScale();
                    }
                    PointF center = new PointF(editImageView.getSWidth() / 2, editImageView.getSHeight() / 2);
                    editImageView.animateScaleAndCenter(minScale, center).withDuration(200).start();
                } else {
                    if(!TextUtils.isEmpty(videoFile) && mVideoView != null){
                        int videoWidth = mVideoView.getWidth();
                        int videoHeight = mVideoView.getHeight();
                        int viewWidth = getWidth();
                        // The video toggles between this scale and 1, and both ratios use the
                        // layout width.
                        float scale = Math.max((viewWidth * 1.0f) / videoWidth, (viewWidth * 1.0f)/ videoHeight);
                        Logger.d("video w: %d, layout w: %d", videoWidth, viewWidth);
                        if(mVideoView.getScaleX() == 1.0f && mVideoView.getScaleY() == 1.0f){
                            mVideoView.animate().scaleX(scale).scaleY(scale).setDuration(200).start();
                        } else {
                            mVideoView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
                        }
                    }
                }
            }
        });
    }

    /**
     * Switches to image mode: clears videoFile, and stops and hides the video.
     */
    public void setImage(Uri image) {
        this.imageFile = image;
        videoFile = null;

        if(mVideoView != null){
            mVideoView.stopPlayback();
            mVideoView.setVisibility(INVISIBLE);
        }

        if(editImageView != null) {
            editImageView.setVisibility(VISIBLE);
            editImageView.setEnabled(true);
            editImageView.setImage(ImageSource.uri(image));
        }
    }

    /**
     * Switches to video mode, and clearing imageFile makes cropImage return null from then on.
     * editImageView must already be bound.
     */
    public void setVideo(String video){
        this.videoFile = video;
        imageFile = null;
        editImageView.setVisibility(INVISIBLE);

        if(mVideoView != null){
            mVideoView.setVisibility(VISIBLE);
            mVideoView.setVideoPath(video);
        }
    }

    /**
     * Lets a host react once init has started fitting a newly loaded image.
     */
    public interface SimpleOnImageEventListener {
        /**
         * Called when source is loaded.
         */
        void onImageLoaded();
    }

}
