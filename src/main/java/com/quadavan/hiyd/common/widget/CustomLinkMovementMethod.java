/*
 * Routes touch events on a TextView. When a listener is set, lifting the finger over plain text
 * goes to that listener and is consumed. Every other event goes to the normal link handling, and
 * so does every event while no listener is set.
 */
package com.quadavan.hiyd.common.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement that also reports a tap on the plain text outside every link.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

    private TextClickedListener textClickedListener;

    public void setOnTextClickListener(TextClickedListener listener) {
        this.textClickedListener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && textClickedListener != null) {
            // Turns the touch point into layout coordinates by removing the padding and adding the
            // scroll, so the offset below is found in the laid-out text even when the view is
            // scrolled.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (links.length == 0) {
                textClickedListener.onTextClicked();
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    public interface TextClickedListener {
        void onTextClicked();
    }
}
