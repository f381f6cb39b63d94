/*
 * Switches between content and lazily created progress, empty and offline overlays by toggling the
 * visibility of its children. Each show method first creates its overlay and adds it as a
 * full-size child, then calls setState. setState classifies every child by identity against the
 * overlay fields, and any child that matches none of them counts as content. Click listeners and
 * the empty image may be set before or after their views exist, because each setter both stores
 * the value and applies it to a view already built.
 */
package com.quadavan.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows one of four states over the same area: its own children (the content, state 0), a
 * progress spinner (1), an empty notice (2) or an offline notice (3). The state views are built
 * here when first shown; a caller may give its own empty view.
 */
public class StatefulLayout extends FrameLayout {

    private static final int STATE_CONTENT = 0;
    private static final int STATE_PROGRESS = 1;
    private static final int STATE_EMPTY = 2;
    private static final int STATE_OFFLINE = 3;

    /**
     * Children inflated from XML are visible from the start, because nothing hides them until
     * another state is shown.
     */
    private int state = STATE_CONTENT;
    private View progressView;
    private View emptyView;
    private ImageView emptyImage;
    /**
     * Holds an image id set before the empty notice exists, so showEmpty can apply it when it
     * builds the notice; 0 means no image.
     */
    private int emptyImageResource;
    private View offlineView;
    private OnClickListener emptyClick;
    private OnClickListener offlineClick;

    public StatefulLayout(Context context) {
        super(context);
    }

    public StatefulLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatefulLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getState() {
        return state;
    }

    public void showContent() {
        setState(STATE_CONTENT);
    }

    public void showProgress() {
        if (progressView == null) {
            // The spinner is created only once; centered also adds it as a child, so later calls
            // just switch visibility.
            progressView = centered(new ProgressBar(getContext()));
        }
        setState(STATE_PROGRESS);
    }

    public void showEmpty() {
        if (emptyView == null) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            emptyImage = new ImageView(getContext());
            if (emptyImageResource != 0) {
                emptyImage.setImageResource(emptyImageResource);
            }
            layout.addView(emptyImage);
            layout.addView(text("暂无数据"));
            // Going through setEmptyView attaches the stored empty click and adds the view by the
            // same rules as a caller's own view.
            setEmptyView(layout);
        }
        setState(STATE_EMPTY);
    }

    public void showOffline() {
        if (offlineView == null) {
            offlineView = centered(text("网络不给力，点击重试"));
            // A listener set earlier is attached here; setOfflineClick covers a listener set
            // later.
            offlineView.setOnClickListener(offlineClick);
        }
        setState(STATE_OFFLINE);
    }

    /**
     * Replaces the empty notice; the empty click, if set, moves to the new view.
     */
    public void setEmptyView(View view) {
        if (emptyView != null) {
            // The old view is removed so that only one child is ever treated as the empty notice.
            removeView(emptyView);
        }
        emptyView = view;
        emptyView.setOnClickListener(emptyClick);
        // Visibility follows the current state, so a replacement made while empty stays shown and
        // is hidden otherwise.
        emptyView.setVisibility(state == STATE_EMPTY ? VISIBLE : GONE);
        // Added last, so it draws above the content.
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shown in the empty notice this layout builds itself.
     */
    public void setEmptyImageResource(int resId) {
        emptyImageResource = resId;
        // When the built notice exists the image changes at once; otherwise showEmpty applies the
        // stored id later.
        if (emptyImage != null) {
            emptyImage.setImageResource(resId);
        }
    }

    public void setEmptyClick(OnClickListener listener) {
        emptyClick = listener;
        if (emptyView != null) {
            emptyView.setOnClickListener(listener);
        }
    }

    public void setOfflineClick(OnClickListener listener) {
        offlineClick = listener;
        if (offlineView != null) {
            offlineView.setOnClickListener(listener);
        }
    }

    private void setState(int state) {
        this.state = state;
        // Every child is visited, including ones added since the last change, so visibility is
        // recomputed from identity each time. For example, in state 2 the empty view becomes
        // VISIBLE and everything else GONE.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean visible;
            if (child == progressView) {
                visible = state == STATE_PROGRESS;
            } else if (child == emptyView) {
                visible = state == STATE_EMPTY;
            } else if (child == offlineView) {
                visible = state == STATE_OFFLINE;
            } else {
                visible = state == STATE_CONTENT;
            }
            // GONE is used rather than INVISIBLE, so hidden children take no part in layout.
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private TextView text(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private View centered(View view) {
        FrameLayout frame = new FrameLayout(getContext());
        // The inner view keeps its natural size and sits centred, while the outer frame fills the
        // layout and covers the content area.
        frame.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return frame;
    }
}
