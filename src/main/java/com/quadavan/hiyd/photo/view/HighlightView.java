/*
 * Models one sticker over the picture, with its frame kept in picture coordinates in mCropRect.
 * Every draw and hit test maps that frame into the view through the image view's current matrix,
 * pads it, and turns it by mRotation about its centre. ViewDrawableOverlay drives it: getHit
 * classifies a touch, then moveBy or growTo change the frame, and draw paints the sticker. When
 * selected, draw also paints the frame and knobs. setup must run before any of these, since
 * mCropRect stays null until then.
 */
package com.quadavan.hiyd.photo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.photo.drawable.StickerDrawable;
import com.quadavan.hiyd.photo.imagezoom.ImageViewTouch;

/**
 * One sticker placed on the picture. Its frame is kept in picture coordinates, so it stays on
 * the same spot of the picture however the picture is shown. While selected it shows a frame
 * with a delete knob at the top left and a turn-and-size knob at the bottom right.
 */
public class HighlightView {

    public interface OnDeleteClickListener {
        void onDeleteClick();
    }

    /**
     * Results of getHit, which the overlay also keeps as its drag mode.
     */
    static final int NONE = 0;
    static final int MOVE = 1;
    static final int GROW = 2;
    static final int DELETE = 3;

    private final ImageViewTouch mContext;
    private final StickerDrawable mContent;
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Knob radius in pixels; touches count as hitting a knob within 1.5 times this distance.
     */
    private final float mKnobRadius;
    private RectF mCropRect;
    private float mRotation;
    /**
     * Padding in view pixels around the mapped frame; it does not scale with the picture.
     */
    private int mPadding;
    private boolean mSelected;
    private OnDeleteClickListener mDeleteClickListener;

    public HighlightView(ImageViewTouch context, int styleId, StickerDrawable content) {
        mContext = context;
        mContent = content;
        // Reads the accent colour from the given style for the frame and knobs, falling back to
        // white when the style has none.
        TypedArray a = context.getContext().obtainStyledAttributes(styleId, new int[]{R.attr.colorAccent});
        mFramePaint.setColor(a.getColor(0, Color.WHITE));
        a.recycle();
        mFramePaint.setStyle(Paint.Style.STROKE);
        // A 2 dp stroke, converted to pixels by screen density.
        mFramePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mKnobRadius = 12 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Places the sticker. cropRect is its frame in picture coordinates; matrix takes picture
     * coordinates to the view, whose bounds are imageRect.
     */
    public void setup(Context context, Matrix matrix, Rect imageRect, RectF cropRect, boolean maintainAspectRatio) {
        // Copied, so later moves and resizes never change the caller's rect; any earlier turn is
        // reset.
        mCropRect = new RectF(cropRect);
        mRotation = 0;
    }

    public void setPadding(int padding) {
        mPadding = padding;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        mDeleteClickListener = listener;
    }

    public StickerDrawable getContent() {
        return mContent;
    }

    /** The sticker's frame, unturned, in picture coordinates. */
    public RectF getCropRectF() {
        return new RectF(mCropRect);
    }

    /** A new matrix that turns the frame about its centre, in picture coordinates. */
    public Matrix getCropRotationMatrix() {
        Matrix m = new Matrix();
        // Degrees are the same clockwise-on-screen turn that draw applies with Canvas.rotate.
        m.postRotate(mRotation, mCropRect.centerX(), mCropRect.centerY());
        return m;
    }

    void setSelected(boolean selected) {
        mSelected = selected;
    }

    void onDeleteClick() {
        if (mDeleteClickListener != null) {
            mDeleteClickListener.onDeleteClick();
        }
    }

    /** The frame in view coordinates, unturned, padding included. */
    private RectF getDrawRect() {
        RectF r = new RectF();
        // Uses a fresh copy of the view matrix on every call, so zooming or moving the picture
        // carries the sticker with it.
        mContext.getImageViewMatrix().mapRect(r, mCropRect);
        // A negative inset grows the rect by mPadding on every side.
        r.inset(-mPadding, -mPadding);
        return r;
    }

    private float getScale() {
        float[] v = new float[9];
        mContext.getImageViewMatrix().getValues(v);
        // Reads only the x scale. A matrix that scales both axes alike, as FIT_CENTER gives,
        // yields the picture-to-view factor.
        return v[Matrix.MSCALE_X];
    }

    /** What a touch at the view point (x, y) takes hold of. */
    int getHit(float x, float y) {
        RectF r = getDrawRect();
        float[] p = {x, y};
        Matrix unturn = new Matrix();
        // Turns the touch back by the sticker's angle about the frame centre, so the tests below
        // run against the unturned rect.
        unturn.setRotate(-mRotation, r.centerX(), r.centerY());
        unturn.mapPoints(p);
        // Knobs count only while selected. Delete is tested first, so on a sticker small enough
        // for the two knob areas to overlap, delete wins.
        if (mSelected && Math.hypot(p[0] - r.left, p[1] - r.top) <= mKnobRadius * 1.5f) return DELETE;
        if (mSelected && Math.hypot(p[0] - r.right, p[1] - r.bottom) <= mKnobRadius * 1.5f) return GROW;
        // Anywhere inside the padded frame counts as a move hit, whether selected or not.
        return r.contains(p[0], p[1]) ? MOVE : NONE;
    }

    /** Moves the sticker by a distance in view pixels. */
    void moveBy(float dx, float dy) {
        float scale = getScale();
        // View pixels are divided by the scale to get picture units; at scale 2, a 10 px drag
        // moves the frame 5 units.
        mCropRect.offset(dx / scale, dy / scale);
    }

    /**
     * Turns and sizes the sticker so that its bottom right knob follows the view point (x, y),
     * keeping its centre and its shape, and not below the sticker's minimum size.
     */
    void growTo(float x, float y) {
        RectF r = getDrawRect();
        float dx = x - r.centerX();
        float dy = y - r.centerY();
        // Distance from the centre to the bottom-right corner of the padded view rect.
        float halfDiagonal = (float) Math.hypot(r.width() / 2, r.height() / 2);
        // Keeps the division below from running on a collapsed frame.
        if (halfDiagonal <= 0) return;
        // The finger's angle from the centre, less the angle of the unturned corner, puts that
        // corner under the finger. For a square frame the corner sits at 45°, and a finger
        // straight below the centre gives 90 - 45 = 45°.
        mRotation = (float) Math.toDegrees(Math.atan2(dy, dx) - Math.atan2(r.height(), r.width()));
        // Example: with a half diagonal of 100 px and the finger 150 px from the centre, the frame
        // grows 1.5 times.
        float factor = (float) Math.hypot(dx, dy) / halfDiagonal;
        float w = mCropRect.width() * factor;
        float h = mCropRect.height() * factor;
        // Below the minimum, the turn set above is kept but the size stays as it was.
        if (w < mContent.getMinWidth() || h < mContent.getMinHeight()) return;
        float cx = mCropRect.centerX();
        float cy = mCropRect.centerY();
        // Rebuilt about the old centre, so the sticker grows evenly on every side and keeps its
        // proportions.
        mCropRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
    }

    void draw(Canvas canvas) {
        RectF r = getDrawRect();
        // Saving the canvas state confines the turn to this sticker; it is restored at the end.
        int saveCount = canvas.save();
        canvas.rotate(mRotation, r.centerX(), r.centerY());
        RectF content = new RectF(r);
        // The sticker draws inside the padding, while the frame and knobs sit on the padded edge.
        content.inset(mPadding, mPadding);
        // Bounds are truncated to whole pixels.
        mContent.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
        mContent.draw(canvas);
        if (mSelected) {
            canvas.drawRect(r, mFramePaint);
            canvas.drawCircle(r.left, r.top, mKnobRadius, mFramePaint);
            // Delete knob: a circle crossed by an X that reaches half the radius each way.
            canvas.drawLine(r.left - mKnobRadius / 2, r.top - mKnobRadius / 2, r.left + mKnobRadius / 2, r.top + mKnobRadius / 2, mFramePaint);
            canvas.drawLine(r.left + mKnobRadius / 2, r.top - mKnobRadius / 2, r.left - mKnobRadius / 2, r.top + mKnobRadius / 2, mFramePaint);
            // Grow knob, at the same corner that getHit tests for GROW.
            canvas.drawCircle(r.right, r.bottom, mKnobRadius, mFramePaint);
        }
        canvas.restoreToCount(saveCount);
    }
}
