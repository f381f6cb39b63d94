/*
 * Couples a collapsible header (the last child) with a grid RecyclerView (the first child). The
 * header can be dragged by a strip along its bottom, can follow the list as it scrolls back to its
 * top, and snaps to an expanded or folded position. dispatchTouchEvent watches every gesture
 * without consuming it. It moves the header's translationY and, when a downward drag starts at the
 * list's top, scrolls item 0 along with it. On release, or when a list fling comes to rest,
 * headerExpand or headerFold animates the header and the list together. The edit image view is
 * disabled once a drag starts and is re-enabled only when an expand animation finishes.
 */
package com.quadavan.hiyd.photo.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;

public class CropWrapLayout extends RelativeLayout {


    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;

    /**
     * True from the first ACTION_MOVE that lands in the header's bottom strip until ACTION_UP;
     * while set, onScrolled and fling detection leave the header alone.
     */
    private boolean drag;
    /**
     * Set when onScrolled has moved the folded header along with item 0; it makes ACTION_UP settle
     * the header, lets headerExpand scroll item 0 back and blocks fling detection.
     */
    private boolean scroll;
    /**
     * 头部折叠后的小图模式
     */
    private boolean small;

    private View header;
    /**
     * Press position in this layout's coordinates, recorded in onInterceptTouchEvent and compared
     * with y on release.
     */
    private float downY;
    private float y;
    /**
     * Pixel height of the grab strip at the header's bottom, which also stays visible when the
     * header is folded.
     */
    private int shadowHeight;
    /**
     * Top of item 0 when a downward drag began, so the list can move by the same amount as the
     * header.
     */
    private float topOffset;
    /**
     * Set for a drag that starts downward from an expanded header while item 0 is visible; the
     * list then follows the finger.
     */
    private boolean recyclerViewScroll;
    /**
     * Set by the gesture detector on a list fling and cleared when the list goes idle; while set,
     * onScrolled does not move the header.
     */
    private boolean recyclerViewFling;
    private EditImageView editImageView;

    public CropWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = (RecyclerView) getChildAt(0);
        header = getChildAt(getChildCount() - 1);
        editImageView = findViewById(R.id.edit_image_view);
        float scale = getResources().getDisplayMetrics().scaledDensity;
        // Rounded to whole pixels: at a scaledDensity of 3 this is (int) 30.5 = 30.
        shadowHeight = (int) (10 * scale + 0.5f);
        layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // After a fling, the header expands if less than half of it is hidden, or if
                    // item 0 is laid out with less than half a header height scrolled off;
                    // otherwise it folds. With a height of 900 the threshold is -450.
                    if (recyclerViewFling) {
                        if (ViewCompat.getTranslationY(header) > -header.getHeight() / 2) {
                            headerExpand(300);
                        } else if (layoutManager.findViewByPosition(0) != null && layoutManager.findViewByPosition(0).getTop() > -header.getHeight() / 2) {
                            headerExpand(300);
                        } else {
                            headerFold(300);
                        }
                    }
                    // Cleared on every idle, so later onScrolled calls can track the header again.
                    recyclerViewFling = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!drag && !recyclerViewFling) {
                    if (small) {
                        if (layoutManager.findFirstVisibleItemPosition() == 0) {
                            if (dy < 0) {
                                int top = layoutManager.findViewByPosition(0).getTop();
                                // Folded translation, the same formula headerFold uses. A height
                                // of 900, minimum height 200 and strip 30 give -670. The header
                                // tracks item 0's top only while that top lies below this.
                                int offset = -header.getHeight() + ViewCompat.getMinimumHeight(header) + shadowHeight;
                                if (top > offset) {
                                    ViewCompat.setTranslationY(header, top);
                                    scroll = true;
                                }
                                Log.d("CropWrapLayout", String.format("offset: %d, top: %d", offset, top));
                            }
                        }
                    }
                }
            }
        });
        // The detector only flags list flings that happen outside a drag or a list-following
        // scroll.
        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!drag && !scroll) {
                    recyclerViewFling = true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });


        // The listener returns the detector's result; when that is true, the RecyclerView's own
        // onTouchEvent is skipped for the event.
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return detector.onTouchEvent(motionEvent);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ViewGroup checks onInterceptTouchEvent on each ACTION_DOWN that reaches
        // super.dispatchTouchEvent, so downY is kept even when dispatchTouchEvent skips its own
        // handling.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (layoutManager == null) return super.dispatchTouchEvent(ev);
        // With fewer than 12 children laid out by the grid, header gestures are ignored and events
        // pass straight through.
        if (layoutManager.getChildCount() < 12) {
            return super.dispatchTouchEvent(ev);
        }
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                Log.d("CropWrapLayout", "dispatchTouchEvent y: " + ev.getY());
                y = ev.getY();
                // A drag begins only on a move inside the header's bottom strip, although downY
                // may come from a press elsewhere.
                if (!drag && inChildBounds(header, (int) ev.getX(), (int) ev.getY())) {
                    drag = true;
                    Log.d("CropWrapLayout", "dispatchTouchEvent y: " + ev.getY() + ", downY: " + downY);
                    if ((downY - y) < 0 && !small && layoutManager.findFirstVisibleItemPosition() == 0) {
                        topOffset = layoutManager.findViewByPosition(0).getTop();
                        recyclerViewScroll = true;
                    }
                    // Stops the image from panning or zooming under the drag; headerExpand
                    // re-enables it when its animation ends.
                    editImageView.setEnabled(false);
                }
                if (drag) {
                    // Keeps the header's bottom strip under the finger. With height 900 and strip
                    // 30, y 400 gives -470, while y 1000 gives 130, which is clamped to 0 so the
                    // header never moves below its laid-out place.
                    float offset = -header.getHeight() + y + shadowHeight;
                    Log.d("CropWrapLayout", "dispatchTouchEvent offset: " + offset);
                    ViewCompat.setTranslationY(header, Math.min(offset, 0));
                    if (recyclerViewScroll) {
                        // Item 0 moves by the same offset from where it stood when the drag began.
                        float top = topOffset + offset;
                        layoutManager.scrollToPositionWithOffset(0, (int) top);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                if (drag || scroll) {
                    Log.d("CropWrapLayout", "dispatchTouchEvent ACTION_UP getTranslationY: " + ViewCompat.getTranslationY(header));
                    Log.d("CropWrapLayout", "dispatchTouchEvent ACTION_UP getHeight: " + header.getHeight());
                    Log.d("CropWrapLayout", "dispatchTouchEvent ACTION_UP getMinimumHeight: " + ViewCompat.getMinimumHeight(CropWrapLayout.this));
                    Log.d("CropWrapLayout", "dispatchTouchEvent ACTION_UP (downY  - y): " + (downY - y));
                    // More than 100 pixels of travel picks the direction outright. Shorter moves
                    // settle on whether over half the header is hidden: with height 900, a
                    // translation of -400 expands and -500 folds.
                    if ((y - downY) > 100) {
                        headerExpand(300);
                    } else if ((downY - y) > 100) {
                        headerFold(300);
                    } else {
                        if (ViewCompat.getTranslationY(header) > -header.getHeight() / 2) {
                            headerExpand(300);
                        } else {
                            headerFold(300);
                        }
                    }
                }
                // Reset after every release, drag or not; recyclerViewFling instead lasts until
                // the list goes idle.
                drag = false;
                scroll = false;
                recyclerViewScroll = false;
                break;
        }
        // Events always reach the children as well, since this layout only observes them.
        return super.dispatchTouchEvent(ev);
    }

    private boolean inChildBounds(View child, int x, int y) {
        Rect bounds = new Rect();
        child.getHitRect(bounds);
        // Narrows the header's rectangle (in this layout's coordinates, as the touch's are) to its
        // bottom shadowHeight pixels.
        bounds.top = bounds.bottom - shadowHeight;
        return bounds.contains(x, y);
    }

    private void headerFold(long duration) {
        // The header's minimum height plus the strip stays on screen when folded.
        int offset = -header.getHeight() + ViewCompat.getMinimumHeight(header) + shadowHeight;
        ViewCompat.animate(header).translationY(offset).setDuration(duration).setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
            }

            @Override
            public void onAnimationEnd(View view) {
                // The small-image state is entered only once the fold animation ends.
                small = true;
            }

            @Override
            public void onAnimationCancel(View view) {
            }
        }).start();

        // If item 0 is visible, its top is animated to the same offset, frame by frame, so the
        // list stays aligned under the folded header.
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(layoutManager.findViewByPosition(0).getTop(), offset);
            valueAnimator.setDuration(duration);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    Integer value = (Integer) animator.getAnimatedValue();
                    layoutManager.scrollToPositionWithOffset(0, value);
                }
            });
            valueAnimator.start();
        }
    }

    private void headerExpand(long duration) {
        ViewCompat.animate(header).translationY(0).setDuration(duration).setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
            }

            @Override
            public void onAnimationEnd(View view) {
                // Only a finished expand leaves the small state and gives touches back to the
                // image.
                small = false;
                editImageView.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(View view) {
            }
        }).start();
        // ACTION_UP calls this before clearing scroll, so the flag still holds here. Item 0 is
        // scrolled back to the top only when the header had been following the list.
        if (scroll && layoutManager.findFirstVisibleItemPosition() == 0) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(layoutManager.findViewByPosition(0).getTop(), 0);
            valueAnimator.setDuration(duration);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    Integer value = (Integer) animator.getAnimatedValue();
                    layoutManager.scrollToPositionWithOffset(0, value);
                }
            });
            valueAnimator.start();
        }
    }

}
