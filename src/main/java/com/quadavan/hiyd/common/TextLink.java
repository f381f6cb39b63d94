/*
 * Both public methods linkify a TextView's text in place. routeLinks then swaps every http link
 * span for one that opens through RedirectUtils.routeUrl, and the view gets a LinkMovementMethod
 * so the spans respond to taps.
 */
package com.quadavan.hiyd.common;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.quadavan.hiyd.RedirectUtils;

/**
 * Turns the web addresses in a shown text into links that open inside the app.
 */
public class TextLink {

    /**
     * Post text: addresses become links; the text keeps its other spans.
     */
    public static void setLink(TextView textView) {
        CharSequence text = textView.getText();
        // Existing Spannable text is changed in place; plain text is copied into a
        // SpannableString, which is set back only if links were found.
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        // addLinks returns false when nothing matched, so such text and the view's movement method
        // are left untouched.
        if (Linkify.addLinks(spannable, Linkify.WEB_URLS)) {
            routeLinks(spannable);
            textView.setText(spannable);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Chat and feedback text: addresses, phone numbers and mail addresses become links.
     */
    public static void setLink4feedback(TextView textView) {
        CharSequence text = textView.getText();
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        if (Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES)) {
            routeLinks(spannable);
            textView.setText(spannable);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    // Web links go through RedirectUtils so they open in the app's web page.
    private static void routeLinks(Spannable spannable) {
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            final String url = span.getURL();
            if (!url.startsWith("http")) {
                continue;
            }
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            // The replacement covers the same start and end; exclusive flags keep text typed at
            // either edge outside the link.
            spannable.setSpan(new URLSpan(url) {
                @Override
                public void onClick(View widget) {
                    RedirectUtils.routeUrl(widget.getContext(), url);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
