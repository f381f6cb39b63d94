/*
 * Makes a header view collapse and expand over a RecyclerView by vertical drags, keeping the
 * list's top padding equal to the header's bottom edge so items start right below it. The header's
 * y stays between minHeight minus its height (collapsed, with only minHeight pixels showing) and 0
 * (fully expanded). dispatchTouchEvent decides whether a move drags the header, and onTouchEvent
 * applies the drag through offsetHeaderAndRecyclerView and records the direction in up. On
 * release, isUp picks a target that headerRelease animates to. startP is the shared last touch
 * point, and each move measures its distance from it.
 */
package com.quadavan.hiyd.photo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.hiyd.R;

public class CoolLayout extends RelativeLayout {
    private RecyclerView recyclerView;
    private View header;
    private PointF startP = new PointF();
    /**
     * Collapsed visible height of the header in pixels, or 0 when the attribute is absent.
     */
    private int minHeight;

    public CoolLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 of the HeadSheetBehavior styleable supplies minHeight.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HeadSheetBehavior);
        minHeight = ta.getDimensionPixelSize(0, 0);
        ta.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child order matters: child 0 must be the RecyclerView, or the cast throws, and child 1
        // is the header.
        recyclerView = (RecyclerView) getChildAt(0);
        header = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A header at y 0 with height 300 gives the list a top padding of 300.
        recyclerView.setPadding(0, (int) (header.getY() + header.getHeight()), 0, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startP.set(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - startP.y;
                // The layout takes the move when the finger goes down while the list is scrolled
                // to its top, or when the finger is over the header.
                if ((dy > 0 && isReachTop(recyclerView)) || isPointInChildBounds(header, ev.getX(), ev.getY())) {
                    // Only a fully expanded header gets the move first; if it does not consume it,
                    // the layout drags instead.
                    if (header.getY() == 0) {
                        if (!header.dispatchTouchEvent(ev)) {
                            onTouchEvent(ev);
                        }
                    } else {
                        onTouchEvent(ev);
                    }
                    // Returning true keeps the move from reaching the list through super.
                    return true;
                } else {
                    // Resetting the start point means a later drag that does qualify measures dy
                    // from here, so the header does not jump by the distance moved while the list
                    // scrolled.
                    startP.set(ev.getX(), ev.getY());
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Direction of the last move: true when the finger moved up (negative dy).
     */
    private boolean up;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - startP.y;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // When already collapsed there is nothing to animate. Otherwise one animation
                // starts that targets whatever isUp decides.
                if (header.getY() != minHeight - header.getHeight())
                    headerRelease(isUp());
                break;
            case MotionEvent.ACTION_MOVE:
                if (dy < 0)
                    up = true;
                else up = false;
                // dy is relative to the previous move, because startP is reset right after, so the
                // header follows the finger step by step.
                offsetHeaderAndRecyclerView(header.getY() + dy);
                startP.set(ev.getX(), ev.getY());
                break;
        }
        return true;
    }

    private boolean isUp() {
        // Uses integer division. With height 300 and minHeight 100, collapsed y is -200 and mid is
        // -100. An upward release collapses once y is below -50, a downward one expands once y is
        // above -150, and otherwise a y below -100 collapses.
        float mid = (minHeight - header.getHeight()) / 2;
        if (up && header.getY() < -minHeight / 2) return true;
        if (!up && header.getY() > minHeight * 3 / 2 - header.getHeight()) return false;

        return header.getY() < mid;
    }

    private void headerRelease(boolean up) {
        ObjectAnimator animator;
        if (up) {
            animator = ObjectAnimator.ofFloat(header, "y", minHeight - header.getHeight());
        } else {
            animator = ObjectAnimator.ofFloat(header, "y", 0);
        }
        // Both listeners keep the list's padding in step with the animated header, and the end
        // listener applies the final position.
        animator.setDuration(200);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                recyclerView.setPadding(0, (int) (header.getY() + header.getHeight()), 0, 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                recyclerView.setPadding(0, (int) (header.getY() + header.getHeight()), 0, 0);
            }
        });
    }


    private boolean isPointInChildBounds(View child, float x, float y) {
        if (x < child.getX() || x > child.getX() + child.getWidth() || y < child.getY() || y > child.getY() + child.getHeight()) {
            return false;
        }
        return true;
    }

    private boolean isReachTop(View child) {
        RecyclerView recyclerView = (RecyclerView) child;
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        View topChild = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
        // Throws if the layout manager is not a GridLayoutManager. With no visible item the list
        // counts as being at its top.
        if (topChild == null) return true;
        // At the top only when item 0 is the first visible one and its top sits exactly at the
        // list's top padding.
        return topChild.getTop() == recyclerView.getPaddingTop() && layoutManager.findFirstVisibleItemPosition() == 0;
    }

    private void offsetHeaderAndRecyclerView(float moveY) {
        // Clamp: with height 300 and minHeight 100, a target of 20 becomes 0 and -250 becomes
        // -200.
        float moveMaxY = minHeight - header.getHeight();
        if (moveY > 0) {
            moveY = 0;
        } else if (moveY < moveMaxY) {
            moveY = moveMaxY;
        }
        header.setY(moveY);
        recyclerView.setPadding(0, (int) (header.getY() + header.getHeight()), 0, 0);
    }

}
