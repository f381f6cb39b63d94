/*
 * Draws the picture, then every sticker in list order, and routes touches to them. A press asks
 * the stickers from last to first, so the topmost wins; it selects that sticker, or clears the
 * selection on empty space, and records a mode. Later moves apply that mode to the selected
 * sticker until lift or cancel. Delete fires on press and does not remove the sticker: the
 * listener has to call removeHightlightView.
 */
package com.quadavan.hiyd.photo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quadavan.hiyd.photo.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture with its stickers over it. A touch selects the sticker under the finger (the one
 * added last wins); dragging moves it, the bottom right knob turns and sizes it and the top left
 * knob deletes it.
 */
public class ViewDrawableOverlay extends ImageViewTouch {

    /**
     * List order is draw order: later entries paint on top and win hit tests.
     */
    private final List<HighlightView> mOverlayViews = new ArrayList<>();
    private HighlightView mSelected;
    private int mMode = HighlightView.NONE;
    /**
     * Last touch point, updated after every event so each move gets the step since the one before.
     */
    private float mLastX;
    private float mLastY;

    public ViewDrawableOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHighlightView(HighlightView view) {
        mOverlayViews.add(view);
        invalidate();
    }

    public void removeHightlightView(HighlightView view) {
        mOverlayViews.remove(view);
        // Drops the selection when the removed sticker held it, so later moves cannot act on it.
        if (mSelected == view) {
            mSelected = null;
        }
        invalidate();
    }

    public void setSelectedHighlightView(HighlightView view) {
        // At most one sticker shows its frame and knobs at a time.
        if (mSelected != null) {
            mSelected.setSelected(false);
        }
        mSelected = view;
        if (view != null) {
            view.setSelected(true);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (HighlightView view : mOverlayViews) {
            view.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMode = HighlightView.NONE;
                HighlightView hit = null;
                for (int i = mOverlayViews.size() - 1; i >= 0 && hit == null; i--) {
                    // getHit runs before the selection changes, so only the sticker already
                    // selected answers on its knobs. A first press on another sticker selects it
                    // as a move.
                    int mode = mOverlayViews.get(i).getHit(x, y);
                    if (mode != HighlightView.NONE) {
                        hit = mOverlayViews.get(i);
                        mMode = mode;
                    }
                }
                // A miss passes null, which clears the selection.
                setSelectedHighlightView(hit);
                if (mMode == HighlightView.DELETE) {
                    // hit cannot be null here, since only a sticker reports DELETE. The mode is
                    // reset so the moves that follow do nothing.
                    hit.onDeleteClick();
                    mMode = HighlightView.NONE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSelected != null && mMode == HighlightView.MOVE) {
                    // Passes the step since the last event, in view pixels.
                    mSelected.moveBy(x - mLastX, y - mLastY);
                    invalidate();
                } else if (mSelected != null && mMode == HighlightView.GROW) {
                    // Passes the absolute finger point; growTo measures it from the sticker's
                    // centre.
                    mSelected.growTo(x, y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMode = HighlightView.NONE;
                break;
        }
        // Stored for every action, the press included, so the first move measures from the press
        // point.
        mLastX = x;
        mLastY = y;
        // Consumes every touch, so no other handler on the picture receives any.
        return true;
    }
}
